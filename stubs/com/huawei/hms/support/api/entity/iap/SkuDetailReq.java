/*
 * Stand-in for HMS IAP's SkuDetailReq (com.huawei.hms.support.api.entity.iap; Huawei's own
 * repository): the products to describe.
 */
package com.huawei.hms.support.api.entity.iap;

import java.util.List;

public class SkuDetailReq {
    public int priceType;
    public List<String> skuIds;
}
