/*
 * Source-only string constants for the two purchase types: in-app items ("inapp") and
 * subscriptions ("subs").
 */
package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseFlowType {
    String INAPP = "inapp";

    String SUBS = "subs";
}
