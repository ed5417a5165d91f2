/*
 * Stand-in for HMS IAP's GetPurchaseReq (com.huawei.hms.support.api.entity.iap; Huawei's own
 * repository): the kind of purchases to list (priceType 0 consumable, 1 non-consumable, 2 subscription).
 */
package com.huawei.hms.support.api.entity.iap;

public class GetPurchaseReq {
    public int priceType;
}
