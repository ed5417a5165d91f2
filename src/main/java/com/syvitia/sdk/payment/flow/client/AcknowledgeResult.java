/*
 * Source-only int codes for an acknowledge outcome: 0 means success and -1 means failure.
 */
package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AcknowledgeResult {
    int OK = 0;

    int FAIL = -1;
}
