/*
 * Stand-in for Samsung In-App Purchase's OnGetOwnedListListener (com.samsung.android.sdk.iap.lib; Samsung's
 * own download, not Maven Central).
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList);
}
