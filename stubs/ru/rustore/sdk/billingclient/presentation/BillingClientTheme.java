/*
 * Stand-in for BillingClientTheme of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central).
 */
package ru.rustore.sdk.billingclient.presentation;

public enum BillingClientTheme {
    Light,
    Dark
}
