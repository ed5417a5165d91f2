/*
 * Takes sub and in-app game item lists, asks the payment client for SKU details of their IDs, and
 * writes the returned price fields into each matching item's purchase before notifying the
 * listener. The constructor builds an IGGPaymentClientProxy for the given payment type. It
 * initializes the proxy only when the wrapped client is a GoogleBillingPaymentClient, and
 * onInitialized does nothing with the result. Items are changed in place, and the same list
 * objects are handed back to the listener. destroy releases the proxy.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the game items with the prices queried from the payment client.
 */
public class IGGPaymentItemsComposer implements IGGPaymentClientInitializeListener {

    private static final String TAG = "IGGPaymentItemsComposer";
    private IGGPaymentClientProxy paymentClient;

    public IGGPaymentItemsComposer(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        paymentClient = new IGGPaymentClientProxy(activity, paymentType);
        if (paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient) {
            paymentClient.init(this);
        }
    }

    /**
     * compose only delegates; either list may be null, and a null list is then skipped both for ID
     * collection and for price filling.
     */
    public void compose(final ArrayList<IGGGameItem> subItems,
                        final ArrayList<IGGGameItem> items,
                        final IGGPaymentCardsComposedListener listener) {
        composeItems(subItems, items, listener);
    }

    private void composeItems(final ArrayList<IGGGameItem> subItems,
                              final ArrayList<IGGGameItem> items,
                              final IGGPaymentCardsComposedListener listener) {
        // IDs are turned into strings with String.valueOf so they can be matched against SKU
        // strings; empty ID lists are still passed to querySkuDetails.
        ArrayList<String> subItemIdList = new ArrayList<>();
        ArrayList<String> itemIdList = new ArrayList<>();
        if (subItems != null) {
            StringBuilder strBuilder = new StringBuilder("Sub item ID:");
            for (IGGGameItem subItem : subItems) {
                strBuilder.append(" ").append(subItem.getId());
                subItemIdList.add(String.valueOf(subItem.getId()));
            }
            LogUtils.i(TAG, strBuilder.toString());
        }

        if (items != null) {
            StringBuilder strBuilder = new StringBuilder("InApp item ID:");
            for (IGGGameItem item : items) {
                strBuilder.append(" ").append(item.getId());
                itemIdList.add(String.valueOf(item.getId()));
            }
            LogUtils.i(TAG, strBuilder.toString());
        }

        paymentClient.querySkuDetails(itemIdList, subItemIdList,
                new IGGPaymentClientQuerySkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(IGGException error, List<IGGPaymentClientSkuDetails> skuDetailsList) {
                        // The query's error is not read: unmatched items keep their old prices,
                        // and the listener is given a none exception in every case.
                        applySkuDetails(skuDetailsList, subItems);
                        applySkuDetails(skuDetailsList, items);
                        notifyComposed(IGGException.noneException(), listener, subItems, items);
                    }
                });
    }

    /**
     * Every SKU is compared against every item, so for 3 SKUs and 5 items this makes 15
     * comparisons.
     */
    private void applySkuDetails(List<IGGPaymentClientSkuDetails> skuDetailsList, final List<IGGGameItem> items) {
        if (items != null) {
            for (IGGPaymentClientSkuDetails skuDetails : skuDetailsList) {
                LogUtils.i(TAG, "SkuDetails ID:" + skuDetails.getSku()
                                + ", SkuDetails Price:" + skuDetails.getPrice()
                                + ", SkuDetails Price Currency Code:" + skuDetails.getPriceCurrencyCode()
                                + ", SkuDetails OriginalPrice： " + skuDetails.getOriginalPrice()
                );

                for (IGGGameItem item : items) {
                    fillThirdPlatformPrice(skuDetails, item);
                }
            }
        }
    }

    private void fillThirdPlatformPrice(IGGPaymentClientSkuDetails skuDetails, IGGGameItem item) {
        try {
            // Items match on the string form of their ID; for example, item ID 1001 matches SKU
            // "1001", and an item with no matching SKU is left unchanged.
            if (TextUtils.equals(item.getId().toString(), skuDetails.getSku())) {
                item.getPurchase().setGooglePlayPriceAmountMicros(skuDetails.getPriceAmountMicros());

                item.getPurchase().setThirdPlatformCurrencyPrice(skuDetails.getPrice());
                item.getPurchase().setThirdPlatformPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                item.getPurchase().setThirdPlatformOriginalCurrencyPrice(skuDetails.getOriginalPrice());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "fillThirdPlatformPrice", e);
        }
    }

    private void notifyComposed(IGGException error,
                                IGGPaymentCardsComposedListener listener,
                                List<IGGGameItem> subItems,
                                List<IGGGameItem> items) {
        // A null listener is allowed: the items are still updated, but no one is told.
        if (listener != null) {
            listener.onPaymentCardsComposed(error, subItems, items);
        }
    }

    /**
     * After destroy the proxy's own destroy has run, and this composer is not expected to be used
     * again.
     */
    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGPaymentItemsComposer destroy:" + paymentClient);

            paymentClient.destroy();
        }
    }

    public interface IGGPaymentCardsComposedListener {
        void onPaymentCardsComposed(IGGException error, List<IGGGameItem> subItems, List<IGGGameItem> items);
    }

    /**
     * The initialization result is not used, and compose does not wait for initialization.
     */
    @Override
    public void onInitialized(IGGException error) {
    }
}
