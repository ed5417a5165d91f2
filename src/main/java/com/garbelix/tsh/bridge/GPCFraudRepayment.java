package com.garbelix.tsh.bridge;

import com.garbelix.util.LogUtils;

import org.json.JSONArray;

/**
 * Purchases left over from an earlier session: querying the registered repayment makes it commit
 * them, so after login a query is run whose result is only logged.
 */
public class GPCFraudRepayment {

    private static final String TAG = "GPCFraudRepayment";

    private final GPCBridgeDispatcher dispatcher;

    GPCFraudRepayment(GPCBridgeDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void commitAfterQuery() {
        // Both checks are needed, because a registered repayment cannot be queried before a page
        // has initialised it.
        if (!dispatcher.isRepaymentEnable() || !dispatcher.repaymentInitialized) {
            LogUtils.d(TAG, "commitAfterQuery: no repayment registered or not initialised yet");
            return;
        }
        dispatcher.onQueryProducts(new OnQueryProductsResultListener() {
            @Override
            public void onQueried(int code, JSONArray products, int extra) {
                // The products are ignored and only code and extra are logged, since the commit is
                // a side effect of the query itself.
                LogUtils.d(TAG, "commitAfterQuery code:" + code + " extra:" + extra);
            }
        });
    }
}
