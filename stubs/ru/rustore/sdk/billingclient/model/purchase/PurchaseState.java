/*
 * Stand-in for PurchaseState of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central).
 */
package ru.rustore.sdk.billingclient.model.purchase;

public enum PurchaseState {
    CREATED,
    INVOICE_CREATED,
    PAID,
    CONFIRMED,
    CANCELLED,
    CONSUMED,
    CLOSED
}
