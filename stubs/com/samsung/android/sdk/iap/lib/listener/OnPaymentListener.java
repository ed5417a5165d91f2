/*
 * Stand-in for Samsung In-App Purchase's OnPaymentListener (com.samsung.android.sdk.iap.lib; Samsung's
 * own download, not Maven Central).
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
