/*
 * Stand-in for HMS IAP's GetBuyIntentWithPriceReq (com.huawei.hms.support.api.entity.iap; Huawei's own
 * repository): a purchase of a given amount.
 */
package com.huawei.hms.support.api.entity.iap;

public class GetBuyIntentWithPriceReq {
    public String productId;
    public String productName;
    public String amount;
    public String currency;
    public String country;
    public int priceType;
    public String developerPayload;
    public String sdkChannel;
    public String serviceCatalog;
}
