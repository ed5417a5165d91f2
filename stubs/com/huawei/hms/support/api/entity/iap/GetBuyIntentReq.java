/*
 * Stand-in for HMS IAP's GetBuyIntentReq (com.huawei.hms.support.api.entity.iap; Huawei's own
 * repository): the product to buy.
 */
package com.huawei.hms.support.api.entity.iap;

public class GetBuyIntentReq {
    public String productId;
    public int priceType;
    public String developerPayload;
}
