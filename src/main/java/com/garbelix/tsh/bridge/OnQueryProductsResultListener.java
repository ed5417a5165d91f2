package com.garbelix.tsh.bridge;

import org.json.JSONArray;

/**
 * code: 100101 ok, 100102 failed, 100103 suspended; extra is the SDK's own code.
 */
public interface OnQueryProductsResultListener {

    /**
     * On the dispatcher's own no-repayment failure, products is an empty array, not null.
     */
    void onQueried(int code, JSONArray products, int extra);
}
