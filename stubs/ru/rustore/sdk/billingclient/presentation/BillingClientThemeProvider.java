/*
 * Stand-in for BillingClientThemeProvider of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central).
 */
package ru.rustore.sdk.billingclient.presentation;

public interface BillingClientThemeProvider {
    BillingClientTheme provide();
}
