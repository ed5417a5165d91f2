/*
 * Only state SUCCESS counts as success, so a null state reads as failure; IGGID travels alongside
 * the state.
 */
package com.syvitia.sdk.payment.service.bean;

public class IGGNotifySubscriptionResult {
    public IGGNotifySubscriptionResultState state;
    public String IGGID;

    public boolean isSuccess() {
        return state == IGGNotifySubscriptionResultState.SUCCESS;
    }
}
