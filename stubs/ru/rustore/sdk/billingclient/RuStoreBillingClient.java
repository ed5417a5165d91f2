/*
 * Stand-in for RuStoreBillingClient of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central), made
 * by RuStoreBillingClientFactory. It holds RuStore as this stand-in sees it: nobody signed in, an
 * empty catalogue, nothing owned and every payment cancelled, unless a test's own calls say
 * otherwise through the test hooks (setUserAuthorizedForTest, addProductForTest,
 * payNextPurchaseForTest, resetForTest).
 */
package ru.rustore.sdk.billingclient;

import android.content.Intent;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

import java.util.ArrayList;
import java.util.List;

public final class RuStoreBillingClient {

    private static boolean sUserAuthorized;
    private static final List<Product> sCatalogue = new ArrayList<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final List<String> sPaidProducts = new ArrayList<>();

    /** Test hook: a RuStore user is signed in (or not). */
    public static synchronized void setUserAuthorizedForTest(boolean authorized) {
        sUserAuthorized = authorized;
    }

    /** Test hook: puts a product into the app's catalogue. */
    public static synchronized void addProductForTest(Product product) {
        sCatalogue.add(product);
    }

    /** Test hook: the next payment of this product is paid. */
    public static synchronized void payNextPurchaseForTest(String productId) {
        sPaidProducts.add(productId);
    }

    /** Test hook: nobody signed in, empty catalogue, nothing owned, nothing paid. */
    public static synchronized void resetForTest() {
        sUserAuthorized = false;
        sCatalogue.clear();
        sOwned.clear();
        sPaidProducts.clear();
    }

    public static synchronized boolean userAuthorized() {
        return sUserAuthorized;
    }

    public static synchronized List<Product> catalogue() {
        return new ArrayList<>(sCatalogue);
    }

    /** The purchases of the signed-in user (guarded by this class). */
    public static List<Purchase> owned() {
        return sOwned;
    }

    /** Whether a test has paid the next payment of the product; the hook is used up. */
    public static synchronized boolean takePaidProduct(String productId) {
        return sPaidProducts.remove(productId);
    }

    private final ProductsUseCase mProducts = new ProductsUseCase();
    private final PurchasesUseCase mPurchases = new PurchasesUseCase();

    RuStoreBillingClient() {
    }

    public ProductsUseCase getProducts() {
        return mProducts;
    }

    public PurchasesUseCase getPurchases() {
        return mPurchases;
    }

    /** The payment sheet of this stand-in returns no deeplink, so an intent changes nothing. */
    public void onNewIntent(Intent intent) {
    }
}
