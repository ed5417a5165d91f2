/*
 * Stand-in for HMS IAP's ConsumePurchaseReq (com.huawei.hms.support.api.entity.iap; Huawei's own
 * repository): the purchase to consume.
 */
package com.huawei.hms.support.api.entity.iap;

public class ConsumePurchaseReq {
    public String purchaseToken;
}
