/*
 * Supplies the IGG ID that IGGRepayment reads once during initialize.
 */
package com.syvitia.sdk.payment;

public interface IGGRepaymentCompatProxy {
    String getIGGID();
}
