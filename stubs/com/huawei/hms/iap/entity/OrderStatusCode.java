/*
 * Stand-in for OrderStatusCode of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central).
 */
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_PRODUCT_NOT_EXIST = 60003;
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
    public static final int ORDER_PRODUCT_OWNED = 60051;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054;
}
