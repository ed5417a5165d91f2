/*
 * Holds a repayment's id and extra string pairs; private status starts at 1.
 */
package com.syvitia.sdk.payment.bean;

import java.util.Map;

public class IGGRepaymentItem {
    public String id;
    private int status = 1;
    public Map<String, String> extras;

}
