/*
 * Holds one shared Samsung IAP operation mode, production unless changed, which the static methods
 * switch to test, production or test-failure for every later reader.
 */
package com.syvitia.sdk.payment.flow.client.samsung;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

public class SamsungPaymentConfig {
    public static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    public static void testMode() {
        IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST;
    }

    public static void productionMode() {
        IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    }

    public static void testFailurenMode() {
        IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE;
    }
}
