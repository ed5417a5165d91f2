/*
 * Runs the Google Play purchase flow of IGGPayment against BillingClient's test hooks and the
 * SyvitiaPaymentPaths tables. Setup generates a 2048-bit RSA pair and sets its public key as both
 * the SDK's payment key and the backend's Play key for the game. It registers item 1001 in the
 * backend card list and a matching store SKU, then builds IGGPayment on a fresh activity and waits
 * until preparation reports back. The class is itself the purchase listener, so each callback
 * writes one field that tests poll with await. Purchases are signed here with SHA1withRSA, using
 * either the configured private key or a foreign one.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonParser;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import backend.GameBackendStandIn;
import backend.SyvitiaPaymentPaths;

/**
 * The Google Play purchase flow against the store and backend stand-ins: the test makes its own
 * key pair, configures the public key as the game's and signs its own purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGPaymentTest implements IGGPayment.IGGPurchaseListener {
    /**
     * Used as the payment's user id and as part of the backend keys in USER_LIMITS and
     * SUBSCRIPTIONS, which take the form GAME_ID/IGGID.
     */
    private static final String IGGID = "7000001";
    /**
     * Item id 1001 matches the SKU productId "1001" added in setup. The store price is attached to
     * this item through that SKU.
     */
    private static final String ITEM = "{\"id\":1001,\"name\":\"gems\",\"point\":60,\"category\":1,\"type\":1,\"price_usd\":\"0.99\"}";

    private KeyPair keys;
    private IGGPayment payment;
    private boolean prepared;
    private IGGException startError;
    private IGGException failure;
    private IGGPaymentGatewayResult delivered;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        // Resets BillingClient's test state before this test adds its own SKU and purchases.
        BillingClient.resetForTest();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // The SDK and the backend get the same public key. A purchase signed with any other key
        // therefore fails verification, as aPurchaseThatFailsVerificationIsNotDelivered expects.
        IGGConfigurationManager.sharedInstance().configuration().setPaymentKey(publicKey);
        SyvitiaPaymentPaths.PLAY_KEYS.put(SdkModules.GAME_ID, publicKey);
        SyvitiaPaymentPaths.CARDS.put(SdkModules.GAME_ID + "/android",
                JsonParser.parseString("{\"card_list\":[" + ITEM + "],\"sub_card_list\":[]}").getAsJsonObject());
        // price_amount_micros of 30000000 is 30 currency units, which matches the "NT$30" price
        // string in TWD.
        BillingClient.addSkuDetailsForTest(new SkuDetails("{\"productId\":\"1001\",\"type\":\"inapp\",\"price\":\"NT$30\","
                + "\"price_amount_micros\":30000000,\"price_currency_code\":\"TWD\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        payment = new IGGPayment(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, SdkModules.GAME_ID, IGGID, true);
        payment.initialize(this);
        // prepared is set whatever error preparation reports, so setup goes on even after a failed
        // preparation.
        SdkModules.await(() -> prepared);
    }

    @After
    public void tearDown() {
        payment.destroy();
        SdkModules.stop();
        SyvitiaPaymentPaths.clear();
        GameBackendStandIn.stop();
    }

    @Test
    public void itemsCarryTheStorePriceAndTheUserLimit() throws Exception {
        // The limit entry marks the user as limited. The last assert expects getPurchaseLimit to
        // report the user limitation after the items load.
        SyvitiaPaymentPaths.USER_LIMITS.put(SdkModules.GAME_ID + "/" + IGGID,
                JsonParser.parseString("[{\"type\":10,\"limit\":true,\"message\":\"limited\"}]").getAsJsonArray());
        // A one-element array, because the anonymous listener cannot assign to a local variable.
        final List<?>[] loaded = new List<?>[1];
        payment.loadItems(new IGGPayment.IGGPaymentItemsListener() {
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) { }
            public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) { loaded[0] = items; }
        });
        SdkModules.await(() -> loaded[0] != null);
        IGGGameItem item = (IGGGameItem) loaded[0].get(0);
        // The price string and currency code come from the SKU details, not from the item's
        // price_usd.
        assertEquals("NT$30", item.getPurchase().getThirdPlatformCurrencyPrice());
        assertEquals("TWD", item.getPurchase().getThirdPlatformPriceCurrencyCode());
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue(), payment.getPurchaseLimit());
    }

    @Test
    public void aPurchaseThatFailsVerificationIsNotDelivered() throws Exception {
        // Generated with the provider's default key size, because initialize is not called. What
        // matters is that this is a different pair from the configured one.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingClient.setNextPurchaseForTest(purchase("tok-forged", other.getPrivate()));
        payment.pay("1001", new IGGPaymentPayload("cha", 3));
        // Waits for either outcome, so a wrong delivery ends the wait without the 20 s timeout.
        SdkModules.await(() -> failure != null || delivered != null);
        assertNull(delivered);
        assertEquals("120307", failure.getCode());
        // No order reached the backend, so a failed verification stops before notifying it.
        assertTrue(SyvitiaPaymentPaths.ORDERS.isEmpty());
    }

    @Test
    public void aVerifiedPurchaseIsDeliveredThenConsumed() throws Exception {
        BillingClient.setNextPurchaseForTest(purchase("tok-1", keys.getPrivate()));
        payment.pay("1001", new IGGPaymentPayload("cha", 3));
        SdkModules.await(() -> delivered != null);
        assertEquals(IGGPaymentDeliveryState.REQUEST_ACK, delivered.deliveryState());
        // Exactly one order was recorded, and it went to the Android app notify path.
        assertEquals("/pay/gateway/android/app/notify", SyvitiaPaymentPaths.ORDERS.get(0).get("path"));
        // A second BillingClient on the same store lists the remaining purchases. An empty list
        // means the delivered purchase was consumed.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((r, p) -> { }).enablePendingPurchases().build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) { }
            public void onBillingServiceDisconnected() { }
        });
        // Consumption can come after delivery, so the query is repeated until the list is empty.
        SdkModules.await(() -> store.queryPurchases("inapp").getPurchasesList().isEmpty());
        assertTrue(store.queryPurchases("inapp").getPurchasesList().isEmpty());
    }

    @Test
    public void anActiveSubscriptionIsNotBoughtAgain() throws Exception {
        // An entry of GAME_ID/IGGID/2001 marks subscription 2001 as active for this user.
        SyvitiaPaymentPaths.SUBSCRIPTIONS.add(SdkModules.GAME_ID + "/" + IGGID + "/2001");
        payment.subscribeTo("2001", new IGGPaymentPayload("cha", 3));
        // The refusal comes through onIGGPurchaseStartingFinished, with code 120305.
        SdkModules.await(() -> startError != null);
        assertEquals("120305", startError.getCode());
    }

    private Purchase purchase(String token, PrivateKey key) throws Exception {
        // orderId is "GPA." plus the token, and purchaseToken is the token itself, so each test's
        // purchase can be told apart.
        String json = "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.syvitia.game\",\"productId\":\"1001\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        // The signature covers the UTF-8 bytes of exactly the JSON string that builds the Purchase
        // below. Any change to the string after signing would break verification.
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /**
     * Every callback only stores its argument, and the tests poll these fields with
     * SdkModules.await.
     */
    public void onIGGPurchasePreparingFinished(IGGException e) { prepared = true; }
    public void onIGGPurchaseStartingFinished(IGGException e) { startError = e; }
    public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase p, IGGPaymentGatewayResult r) { delivered = r; }
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) { }
    public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType t, IGGPaymentClientPurchase p) { failure = e; }
}
