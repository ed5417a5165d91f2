/*
 * Tests GPCPayment's Google Play flow under Robolectric. setUp starts GameBackendStandIn and
 * registers the game with a one-card list for android. It starts GPCModules on the configured
 * domain and gives BillingClient store details for product 1001 priced in TWD. load() drives
 * loadItems, while prepare() drives initialize and logs every purchase callback as a string in
 * events. paid() queues a purchase signed by a chosen key pair, gatewayKnowsTheKey() publishes the
 * test key's public half, and pay() waits for the next event. tearDown destroys the payment and
 * clears every static map and the BillingClient test state, which would otherwise carry over into
 * the next test.
 */
package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.google.gson.JsonParser;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import backend.GameBackendStandIn;
import backend.GarbelixPaymentPaths;
import backend.SyvitiaPaymentPaths;

/**
 * The Google Play purchase flow and item loading against the Billing Library stand-in and the
 * backend stand-in. The test makes its own RSA key pair, gives the gateway its public key and
 * signs its own purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCPaymentTest {
    /**
     * User id given to every GPCPayment here; it is also the suffix of the USER_LIMITS and
     * SUBSCRIPTIONS keys, and delivered results are checked against it.
     */
    private static final String USER = "2001";
    /**
     * The platform's item list: one card, id 1001, priced 0.99 USD, with no subscription cards;
     * its id matches the productId the store knows, so the two can be joined.
     */
    private static final String CARDS = "{\"card_list\":[{\"id\":1001,\"name\":\"gems\",\"type\":1,\"category\":1,"
            + "\"price_cfg\":{\"USD\":0.99},\"price_usd\":\"0.99\"}],\"sub_card_list\":[]}";

    private Activity activity;
    /**
     * Made fresh in setUp; paid(key) signs with its private half and gatewayKnowsTheKey()
     * publishes its public half, so only purchases signed by this pair verify.
     */
    private KeyPair key;
    private GPCPayment payment;
    /**
     * Ordered log of listener callbacks; tests read the last entry or wait for the list to grow.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Last exception seen by a failure or not-started callback; read for its code.
     */
    private GPCException failure;
    /**
     * Gateway result from a finish or redelivery callback; it stays null when neither fires.
     */
    private GPCPaymentGatewayResult delivered;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(GPCModules.GAME_ID, GPCModules.SECRET);
        // The card list is keyed by game id plus "/android", the platform it is served for.
        SyvitiaPaymentPaths.CARDS.put(GPCModules.GAME_ID + "/android", JsonParser.parseString(CARDS).getAsJsonObject());
        GPCModules.start("[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // paid() signs with SHA1withRSA using this pair's private key.
        key = generator.generateKeyPair();
        // Store side of item 1001: NT$30, 30000000 micros (30 × 1,000,000) in TWD;
        // itemsAreComposedWithTheStorePrices checks these three values reach the composed item.
        BillingClient.addProductDetailsForTest(new ProductDetails("{\"productId\":\"1001\",\"type\":\"inapp\",\"name\":\"gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"NT$30\",\"priceAmountMicros\":30000000,\"priceCurrencyCode\":\"TWD\"}}"));
    }

    @After
    public void tearDown() {
        // Only set once load() or prepare() has built a payment.
        if (payment != null) {
            payment.destroy();
        }
        GPCModules.stop();
        GameBackendStandIn.stop();
        // These static maps and the BillingClient test state outlive a single test, so each is
        // cleared here.
        SyvitiaPaymentPaths.clear();
        GarbelixPaymentPaths.clear();
        BillingClient.resetForTest();
    }

    private List<GPCGameItem> load() throws InterruptedException {
        // One entry per listener call; loadItems calls the listener twice.
        final List<List<GPCGameItem>> results = new ArrayList<>();
        payment = new GPCPayment(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, GPCModules.GAME_ID, USER);
        // The listener hears the platform's items first, then the items with store prices.
        payment.loadItems((exception, items) -> results.add(items));
        // Waiting for the second call means index 1 is the list with store prices merged in.
        GPCModules.await(() -> results.size() == 2);
        return results.get(1);
    }

    private void prepare() throws InterruptedException {
        payment = new GPCPayment(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, GPCModules.GAME_ID, USER);
        // A successful redelivery carries code "0", so it logs "redelivered 0", which
        // anUndeliveredPurchaseIsRedeliveredAtTheNextStart expects as the very first event.
        payment.setRedeliveryListener((exception, purchase, result) -> {
            events.add("redelivered " + exception.getCode());
            delivered = result;
        });
        // Each callback logs a distinct string, so the last event tells which path the flow took.
        payment.initialize(new GPCPayment.GPCPurchaseListener() {
            @Override
            public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String extra) {
                events.add("pending");
            }

            @Override
            public void onGPCPurchaseFailed(GPCException exception, GPCPayment.GPCPurchaseFailureType failureType, GPCPaymentClientPurchase purchase) {
                failure = exception;
                events.add("failed " + failureType);
            }

            @Override
            public void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result) {
                delivered = result;
                events.add("finished");
            }

            @Override
            public void onGPCPurchasePreparingFinished(GPCException exception) {
                events.add("prepared " + exception.getCode());
            }

            @Override
            public void onGPCPurchaseStartingFinished(GPCException exception, GPCGameItem gameItem, GPCSubscriptionPayload paymentPayload) {
                failure = exception;
                events.add("not started");
            }

            @Override
            public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem, GPCGameItem subscription, GPCSubscriptionPayload paymentPayload) {
                events.add("recurring");
            }
        });
        // pay and subscribe are only called after initialize has reported through
        // onGPCPurchasePreparingFinished.
        GPCModules.await(() -> events.stream().anyMatch(e -> e.startsWith("prepared")));
    }

    /** The store pays the next flow of item 1001 with a purchase signed by {@code signer}. */
    private void paid(KeyPair signer) throws Exception {
        // productId 1001 matches the card, purchaseState 0 and acknowledged false; the signature
        // covers the exact UTF-8 bytes of this string, so any change to it breaks verification.
        String json = "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.example.game\",\"productId\":\"1001\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        // Only the next billing flow receives this purchase, with its signature in base64.
        BillingClient.setNextPurchaseForTest(new Purchase(json, Base64.getEncoder().encodeToString(signature.sign())));
    }

    private void gatewayKnowsTheKey() {
        // getEncoded gives the X.509 form of the RSA public key; it is stored in base64 under the
        // game id for the gateway to verify signatures.
        SyvitiaPaymentPaths.PLAY_KEYS.put(GPCModules.GAME_ID, Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
    }

    private void pay() throws InterruptedException {
        // Snapshot of the event count, so the wait ends on the first event caused by this pay.
        int before = events.size();
        // The payload's "char-9" later appears as cha_id in the order the gateway records.
        payment.pay("1001", new IGGPaymentPayload("char-9", 7));
        GPCModules.await(() -> events.size() > before);
    }

    /** The purchases Google Play still holds (not consumed). */
    private List<Purchase> owned() {
        // A separate client on the same activity reads what the store still holds, apart from
        // payment's own client.
        BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener((r, p) -> { }).build();
        client.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Consumed purchases drop out of this list, so size 1 means the purchase was left
        // unconsumed and size 0 means it was consumed.
        return client.queryPurchases(BillingClient.ProductType.INAPP).getPurchasesList();
    }

    @Test
    public void itemsAreComposedWithTheStorePrices() throws Exception {
        GPCGameItem item = load().get(0);
        assertEquals(1001, item.getId().intValue());
        assertEquals("NT$30", item.getPurchase().getThirdPlatformCurrencyPrice());
        assertEquals("TWD", item.getPurchase().getThirdPlatformPriceCurrencyCode());
        assertEquals(30000000L, item.getPurchase().getGooglePlayPriceAmountMicros());
    }

    @Test
    public void theLimitsThatApplyCombineIntoThePurchaseLimit() throws Exception {
        // Three limits: types 10 and 20 have limit true, type 11 has limit false; only the two
        // true entries are ORed into the purchase limit.
        SyvitiaPaymentPaths.USER_LIMITS.put(GPCModules.GAME_ID + "/" + USER, JsonParser.parseString(
                "[{\"type\":10,\"limit\":true,\"message\":\"user\"},{\"type\":20,\"limit\":true,\"message\":\"device\"},"
                        + "{\"type\":11,\"limit\":false,\"message\":\"quota\"}]").getAsJsonArray());
        load();
        assertEquals(GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationUser.getValue()
                | GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationDevice.getValue(), payment.getPurchaseLimit());
    }

    @Test
    public void aPurchaseThatDoesNotVerifyIsNotDelivered() throws Exception {
        gatewayKnowsTheKey();
        prepare();
        // A second, unrelated pair signs the purchase; the gateway knows only key's public half,
        // so verification fails.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        paid(generator.generateKeyPair());
        pay();
        // Failure type GPC_GATEWAY: nothing is delivered, no order is recorded and the purchase
        // stays owned.
        assertEquals("failed GPC_GATEWAY", events.get(events.size() - 1));
        assertNull(delivered);
        assertTrue(SyvitiaPaymentPaths.ORDERS.isEmpty());
        assertEquals(1, owned().size());
    }

    @Test
    public void aVerifiedPurchaseIsNotifiedThenConsumed() throws Exception {
        gatewayKnowsTheKey();
        prepare();
        paid(key);
        pay();
        assertEquals("finished", events.get(events.size() - 1));
        assertEquals(USER, delivered.getUserId());
        Map<String, String> order = SyvitiaPaymentPaths.ORDERS.get(0);
        // A verified purchase is notified on this path, with the payload carried as JSON.
        assertEquals("/pay/gateway/android/app/notify", order.get("path"));
        assertEquals("char-9", JsonParser.parseString(order.get("payload")).getAsJsonObject().get("cha_id").getAsString());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void anUndeliveredPurchaseIsRedeliveredAtTheNextStart() throws Exception {
        // The gateway has no key yet, so the first pay cannot verify and the purchase stays owned.
        prepare();
        paid(key);
        pay();
        assertEquals(1, owned().size());
        // The first instance is ended before a second is built on the same activity.
        payment.destroy();
        gatewayKnowsTheKey();
        events.clear();
        // The second initialize picks up the held purchase; its redelivery event comes before
        // "prepared", after which the purchase is consumed and the order recorded.
        prepare();
        assertEquals("redelivered 0", events.get(0));
        assertEquals(USER, delivered.getUserId());
        assertTrue(owned().isEmpty());
        assertEquals("char-9", JsonParser.parseString(SyvitiaPaymentPaths.ORDERS.get(0).get("payload"))
                .getAsJsonObject().get("cha_id").getAsString());
    }

    @Test
    public void aSubscriptionTheUserHoldsIsNotBoughtAgain() throws Exception {
        // A "gameId/user/productId" entry marks sub30days as already held by this user.
        SyvitiaPaymentPaths.SUBSCRIPTIONS.add(GPCModules.GAME_ID + "/" + USER + "/sub30days");
        prepare();
        int before = events.size();
        // A refused start is reported through onGPCPurchaseStartingFinished, logged as "not
        // started", with code 120305.
        payment.subscribeToDeprecated("sub30days", new IGGPaymentPayload("char-9", 7));
        GPCModules.await(() -> events.size() > before);
        assertEquals("not started", events.get(events.size() - 1));
        assertEquals("120305", failure.getCode());
    }
}
