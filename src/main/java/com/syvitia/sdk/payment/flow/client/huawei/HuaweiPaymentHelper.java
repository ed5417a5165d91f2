package com.syvitia.sdk.payment.flow.client.huawei;

import android.text.TextUtils;

/**
 * 华为支付的辅助方法
 */
public class HuaweiPaymentHelper {

    /**
     * Huawei price type of a purchase flow type: 0 (consumable) for "inapp", 2 (subscription) for
     * any other type.
     */
    public static int purchaseFlowTypeToHuaweiPriceType(String purchaseFlowType) {
        // A null type is not equal to "inapp" here, so it also maps to 2.
        return TextUtils.equals(purchaseFlowType, "inapp") ? 0 : 2;
    }
}
