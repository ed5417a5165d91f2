/*
 * Wraps the Play Billing client for one Activity and forwards its results to a
 * BillingUpdatesListener. The constructor builds the client with this object as its purchase
 * listener and starts a connection, reporting setup success or failure to the listener. Each
 * public billing operation is wrapped in runWhenConnected, which runs the work at once while the
 * connected flag is set and otherwise opens a new connection and runs it only if setup returns OK.
 * Purchase results from Play and locally built ERROR results both reach the listener through
 * onPurchasesUpdated, while consume results go to onConsumeFinished after the token leaves the
 * pending set.
 */
package com.syvitia.sdk.payment.flow.client.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * A reference to BillingClient
     **/
    private BillingClient billingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean connected;

    private final Activity activity;
    private final BillingUpdatesListener updatesListener;
    /**
     * Tokens whose consume request has been sent but not yet answered; created on the first
     * consume call and used to drop repeat requests for the same token.
     */
    private Set<String> pendingConsumeTokens;

    private String publicKey;

    /**
     * Filled only by processPurchase with purchases whose signature checks out, and emptied by
     * handleQueryPurchasesResult.
     */
    private final List<Purchase> verifiedPurchases = new ArrayList<>();

    public static final int RESPONSE_UNKNOWN = -1;

    /**
     * Stays RESPONSE_UNKNOWN until the first setup callback arrives, then holds the latest setup
     * response code, whether OK or not.
     */
    private int setupResponseCode = RESPONSE_UNKNOWN;

    private IGGSDKTask task = new IGGSDKTask();

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<Purchase> inapps, List<Purchase> subs);
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result);

        void onPurchasesUpdated(@BillingClient.BillingResponseCode int result, List<Purchase> purchases);
    }


    /**
     * The client is built before connect is called because connect calls startConnection on it;
     * setListener(this) routes every Play purchase result into onPurchasesUpdated below.
     */
    public BillingManager(final Activity activity, String publicKey, final BillingUpdatesListener updatesListener) {
        LogUtils.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.publicKey = publicKey;
        this.updatesListener = updatesListener;

        billingClient = BillingClient.newBuilder(this.activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        LogUtils.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        connect(new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();
            }
        }, new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFail();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + billingResult.getDebugMessage());

        updatesListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchaseFlow(String skuId, String skuType, String orderNo, String next) {
        // A null old-SKU list only changes the log line in launchPurchaseFlowReplacing;
        // launchBillingFlow never sets replacement parameters from it.
        launchPurchaseFlowReplacing(skuId, null, skuType, orderNo, next);
    }

    /**
     * Start a purchase flow for the given SKU
     */
    public void launchPurchaseFlowReplacing(final String skuId, final ArrayList<String> oldSkus,
                                            final String skuType, final String orderNo, final String next) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));

                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);
                querySkuDetails(skuType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        LogUtils.d(TAG, "initiatePurchaseFlow-querySkuDetailsAsync:" + billingResult.getDebugMessage());
                        launchBillingFlow(skuDetailsList, skuId, orderNo, next, oldSkus);
                    }
                });
            }
        });
    }

    /**
     * Picks the entry whose SKU equals skuId, so a response carrying extra SKUs still works; a
     * null or empty list, as querySkuDetails passes on an exception, leaves skuDetails null.
     */
    private void launchBillingFlow(List<SkuDetails> skuDetailsList, String skuId, String orderNo, String next, ArrayList<String> oldSkus) {
        SkuDetails skuDetails = null;
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails2 : skuDetailsList) {
                if (TextUtils.equals(skuId, skuDetails2.getSku())) {
                    skuDetails = skuDetails2;
                    LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + skuDetails);
                    break;
                }
            }
        }
        if (skuDetails != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            // When the payload decodes to null the account and profile ids are left unset and the
            // flow still launches with only the SKU details.
            PurchasePayloadCodec.PayloadIds payloadIds = PurchasePayloadCodec.decode(next);
            if (payloadIds != null) {
                builder.setObfuscatedAccountId(payloadIds.accountId);
                builder.setObfuscatedProfileId(payloadIds.profileId);
            } else {
                LogUtils.e(TAG, "obfuscated data is null! payload:" + next);
            }

            builder.setSkuDetails(skuDetails);

            BillingFlowParams flowParams = builder.build();
            billingClient.launchBillingFlow(activity, flowParams);
        } else {
            // No match becomes an ERROR result, for example skuId "a" with a list holding only "b"
            // gives the message "not find SKU:a", delivered with null purchases.
            BillingResult billingResult = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .setDebugMessage("not find SKU:" + skuId)
                    .build();

            onPurchasesUpdated(billingResult, null);
        }
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Clean up billing manager. Should be called when your Activity is destroyed
     */
    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");

        // The client is ended and cleared only when it reports ready; a client that is not ready
        // keeps its reference and connection state.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * The listener is called once per query, either from Play's response or, if building or
     * sending the request throws, with an ERROR result and a null list.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                try {
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    LogUtils.d(TAG, "querySkuDetailsAsync:" + billingResult.getDebugMessage());
                                    listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                                }
                            });
                } catch (Exception e) {
                    LogUtils.e(TAG, "querySkuDetailsAsync!", e);

                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("querySkuDetailsAsync exception")
                            .build();

                    listener.onSkuDetailsResponse(billingResult, null);
                }
            }
        });
    }

    /**
     * Failures thrown while building or sending the request are turned into an ERROR result for
     * the same listener, so the caller gets a response on both paths while connected.
     */
    public void acknowledgePurchase(final String purchaseToken, final String accountId,
                                    final AcknowledgePurchaseResponseListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchaseToken);
                    TextUtils.isEmpty(accountId);
                    AcknowledgePurchaseParams params = builder.build();
                    billingClient.acknowledgePurchase(params, listener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "acknowledgePurchaseAsync!!", e);

                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("acknowledgePurchaseAsync exception")
                            .build();

                    listener.onAcknowledgePurchaseResponse(billingResult);
                }
            }
        });
    }

    /**
     * Repeat calls for a token still in flight return at once; for example, two calls with token
     * "t" before Play answers send one request, and once the answer removes "t" a later call sends
     * again.
     */
    public void consume(final String purchaseToken, final String accountId) {
        // When the set is first created it is empty, so the contains check is not needed on that
        // path.
        if (pendingConsumeTokens == null) {
            pendingConsumeTokens = new HashSet<>();
        } else if (pendingConsumeTokens.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        pendingConsumeTokens.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult result, final String purchaseToken) {
                LogUtils.d(TAG, "consumeAsync:" + result.getDebugMessage());

                pendingConsumeTokens.remove(purchaseToken);
                updatesListener.onConsumeFinished(purchaseToken, result.getResponseCode());
            }
        };

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(purchaseToken);
                    TextUtils.isEmpty(accountId);
                    ConsumeParams params = builder.build();

                    billingClient.consumeAsync(params, consumeListener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "consumeAsync!!", e);

                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("consumeAsync exception")
                            .build();

                    // Feeding the synthetic ERROR through the same listener removes the token from
                    // the pending set, so a failed send does not block later consume attempts for
                    // it.
                    consumeListener.onConsumeResponse(billingResult, purchaseToken);
                }
            }
        });
    }

    public int getSetupResponseCode() {
        return setupResponseCode;
    }

    /**
     * Calls the client directly rather than through runWhenConnected, so it relies on the client
     * already being connected; any code other than OK counts as unsupported.
     */
    public boolean areSubscriptionsSupported2() {
        final int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Results arrive only through the listener, called from inside queryRunnable; the task's
     * result callback is empty, so nothing is reported if the runnable ends with an exception.
     */
    public void queryPurchases2(final QueryPurchasesListener listener) {
        final Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();

                Purchase.PurchasesResult inapPurchaseResult = null;
                try {
                    // A thrown exception leaves the result null, which the check below turns into
                    // an empty in-app list instead of a failure.
                    inapPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                } catch (Exception e) {
                    LogUtils.e(TAG, "queryPurchases(INAPP)!", e);
                }
                LogUtils.d(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");

                List<Purchase> inapps = new ArrayList<>();
                if (inapPurchaseResult != null && inapPurchaseResult.getPurchasesList() != null) {
                    inapps.addAll(inapPurchaseResult.getPurchasesList());
                }

                // Query for subscription purchases
                Purchase.PurchasesResult subscriptionResult = null;
                try {
                    // Subscriptions are queried only when the feature check returns OK; otherwise
                    // the subs list passed on is empty.
                    if (areSubscriptionsSupported2()) {
                        subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        LogUtils.d(TAG, "Querying purchases and subscriptions elapsed time: " +
                                (System.currentTimeMillis() - time) + "ms");

                        int subResultCode = subscriptionResult.getResponseCode();
                        // A non-OK subscription code is logged, but any purchase list the result
                        // carries is still copied below.
                        if (subResultCode != BillingClient.BillingResponseCode.OK) {
                            LogUtils.e(TAG, "Querying subscriptions result code: " + subResultCode);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "queryPurchases(SUBS)!", e);
                }

                List<Purchase> subs = new ArrayList<>();
                if (subscriptionResult != null && subscriptionResult.getPurchasesList() != null) {
                    subs.addAll(subscriptionResult.getPurchasesList());
                }

                listener.onQueryPurchasesFinished(inapps, subs);
            }
        };

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // The queries are handed to the SDK task helper, so both lists are built and the
                // listener is called from wherever that helper runs its work.
                task.excuteForFrequently(new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
                    @Override
                    public Object run() throws Exception {
                        queryRunnable.run();
                        return null;
                    }
                }, new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
                    @Override
                    public void onResult(IGGException e, Object o) {

                    }
                });
            }
        });
    }

    /**
     * Purchases with a bad signature, or whose check throws IOException, are logged and left out
     * of verifiedPurchases.
     */
    private void processPurchase(Purchase purchase) {
        boolean valid = isSignatureValid(purchase.getOriginalJson(), purchase.getSignature());
        if (!valid) {
            LogUtils.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        LogUtils.d(TAG, "Got a verified purchase: " + purchase);

        verifiedPurchases.add(purchase);
    }

    /**
     * Gives up on a cleared client or a non-OK code; otherwise empties verifiedPurchases and
     * passes Play's list unchanged to onPurchasesUpdated with an OK code, without checking
     * signatures.
     */
    private void handleQueryPurchasesResult(Purchase.PurchasesResult data) {
        List<Purchase> purchases;

        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || data.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "Billing client was null or result code (" + data.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        LogUtils.d(TAG, "Query inventory was successful.");

        verifiedPurchases.clear();

        purchases = data.getPurchasesList();

        LogUtils.d(TAG, "Purchases Size:" + purchases.size());

        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), data.getPurchasesList());
    }

    /**
     * The first runnable runs on an OK setup, the second on any other code; a later service
     * disconnect only clears the flag and runs neither.
     */
    public void connect(final Runnable runnableSetupFinished, final Runnable initTask) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                final int responseCode = result.getResponseCode();
                LogUtils.d(TAG, "Setup finished. Response message: " + result.getDebugMessage());
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;

                    if (runnableSetupFinished != null) {
                        runnableSetupFinished.run();
                    }
                } else {
                    connected = false;

                    if (initTask != null) {
                        initTask.run();
                    }
                }

                // Set after the runnables run, so code inside them that calls getSetupResponseCode
                // still sees the previous value, which is RESPONSE_UNKNOWN on the first setup.
                setupResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                connected = false;
            }
        });
    }

    /**
     * Each call made while disconnected starts its own connection attempt, and because no failure
     * runnable is passed, work requested during a failed setup is dropped and its caller gets no
     * callback.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            connect(runnable, null);
        }
    }

    /**
     * Only IOException is mapped to false here; other exceptions from the verifier reach the
     * caller.
     */
    private boolean isSignatureValid(String signedData, String signature) {
        try {
            return PurchaseVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            LogUtils.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
