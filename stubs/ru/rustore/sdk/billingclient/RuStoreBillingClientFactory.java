/*
 * Stand-in for RuStoreBillingClientFactory of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central).
 */
package ru.rustore.sdk.billingclient;

import android.content.Context;
import android.text.TextUtils;

import ru.rustore.sdk.billingclient.presentation.BillingClientThemeProvider;

public final class RuStoreBillingClientFactory {

    public static final RuStoreBillingClientFactory INSTANCE = new RuStoreBillingClientFactory();

    private RuStoreBillingClientFactory() {
    }

    /** As the library: the app's RuStore console id and its payment deeplink scheme are required. */
    public RuStoreBillingClient create(Context context, String consoleApplicationId, String deeplinkScheme,
                                       BillingClientThemeProvider themeProvider) {
        if (TextUtils.isEmpty(consoleApplicationId)) {
            throw new IllegalArgumentException("consoleApplicationId is empty");
        }
        if (TextUtils.isEmpty(deeplinkScheme)) {
            throw new IllegalArgumentException("deeplinkScheme is empty");
        }
        return new RuStoreBillingClient();
    }
}
