/*
 * Stand-in for HMS IAP's SkuDetail (com.huawei.hms.support.api.entity.iap; Huawei's own
 * repository): a product of the store's catalogue, with the fields this project reads.
 */
package com.huawei.hms.support.api.entity.iap;

public class SkuDetail {
    public String productId;
    public int priceType;
    public String price;
    public long microsPrice;
    public String currency;
    public String productName;
    public String productDesc;
}
