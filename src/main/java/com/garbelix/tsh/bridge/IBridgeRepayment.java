package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * One repayment implementation as the web bridge sees it (RepaymentV1 over IGPCRepayment).
 */
public interface IBridgeRepayment {

    void init(Activity activity, OnBridgeRepaymentInitListener listener);

    void queryProducts(OnQueryProductsResultListener listener);

    void repay(String itemId);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    /**
     * GPCBridgeDispatcher calls this when a repayment is replaced and when the dispatcher itself
     * is destroyed.
     */
    void destroy();
}
