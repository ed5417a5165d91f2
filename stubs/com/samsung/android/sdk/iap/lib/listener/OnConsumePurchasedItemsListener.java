/*
 * Stand-in for Samsung In-App Purchase's OnConsumePurchasedItemsListener (com.samsung.android.sdk.iap.lib; Samsung's
 * own download, not Maven Central).
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList);
}
