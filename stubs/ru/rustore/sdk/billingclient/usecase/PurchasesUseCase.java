/*
 * Stand-in for PurchasesUseCase of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central). RuStore
 * sells only to a signed-in RuStore user, and this stand-in pays a payment only when a test has
 * said so (RuStoreBillingClient's hooks): otherwise the payment sheet ends as cancelled. A paid
 * purchase stays the user's until it is confirmed.
 */
package ru.rustore.sdk.billingclient.usecase;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Reads and changes RuStoreBillingClient's static catalogue and owned list while locking that
 * class, and answers every call with a task that is already finished. The library's calls go to
 * RuStore's servers and finish later.
 */
public final class PurchasesUseCase {

    /**
     * Availability turns only on the signed-in flag, unlike the library, which also reports
     * payments unavailable when, for instance, the RuStore app is not installed.
     */
    public Task<FeatureAvailabilityResult> checkPurchasesAvailability() {
        if (!RuStoreBillingClient.userAuthorized()) {
            return Task.success((FeatureAvailabilityResult) new FeatureAvailabilityResult.Unavailable(
                    new IllegalStateException("RuStore user is not authorized")));
        }
        return Task.success((FeatureAvailabilityResult) new FeatureAvailabilityResult.Available());
    }

    /**
     * The quantity argument is ignored, and each paid call records a single purchase.
     */
    public Task<PaymentResult> purchaseProduct(String productId, String orderId, Integer quantity, String developerPayload) {
        synchronized (RuStoreBillingClient.class) {
            Product product = null;
            for (Product candidate : RuStoreBillingClient.catalogue()) {
                if (candidate.getProductId().equals(productId)) {
                    product = candidate;
                }
            }
            if (!RuStoreBillingClient.userAuthorized() || product == null) {
                return Task.success((PaymentResult) new PaymentResult.Failure());
            }
            if (!RuStoreBillingClient.takePaidProduct(productId)) {
                return Task.success((PaymentResult) new PaymentResult.Cancelled());
            }
            Purchase purchase = new Purchase(UUID.randomUUID().toString(), productId, product.getProductType(), orderId,
                    new Date(), developerPayload, PurchaseState.PAID);
            RuStoreBillingClient.owned().add(purchase);
            return Task.success((PaymentResult) new PaymentResult.Success(orderId, purchase.getPurchaseId(), productId));
        }
    }

    public Task<List<Purchase>> getPurchases() {
        synchronized (RuStoreBillingClient.class) {
            return Task.success((List<Purchase>) new ArrayList<>(RuStoreBillingClient.owned()));
        }
    }

    public Task<Purchase> getPurchaseInfo(String purchaseId) {
        synchronized (RuStoreBillingClient.class) {
            for (Purchase purchase : RuStoreBillingClient.owned()) {
                if (purchase.getPurchaseId().equals(purchaseId)) {
                    return Task.success(purchase);
                }
            }
        }
        return Task.failure(new IllegalArgumentException("Unknown purchase " + purchaseId));
    }

    /**
     * A paid consumable is consumed, a paid product or subscription confirmed.
     */
    public Task<Void> confirmPurchase(String purchaseId, String developerPayload) {
        synchronized (RuStoreBillingClient.class) {
            List<Purchase> owned = RuStoreBillingClient.owned();
            for (int i = 0; i < owned.size(); i++) {
                Purchase purchase = owned.get(i);
                if (purchase.getPurchaseId().equals(purchaseId) && purchase.getPurchaseState() == PurchaseState.PAID) {
                    owned.remove(i);
                    if (purchase.getProductType() != ru.rustore.sdk.billingclient.model.product.ProductType.CONSUMABLE) {
                        owned.add(new Purchase(purchase.getPurchaseId(), purchase.getProductId(), purchase.getProductType(),
                                purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getDeveloperPayload(), PurchaseState.CONFIRMED));
                    }
                    return Task.success(null);
                }
            }
        }
        return Task.failure(new IllegalStateException("Purchase " + purchaseId + " is not paid"));
    }
}
