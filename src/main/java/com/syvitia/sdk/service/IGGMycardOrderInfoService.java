package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class IGGMycardOrderInfoService.
 */
@Deprecated
public class IGGMycardOrderInfoService {
    /** The Constant TAG. */
    private static final String TAG = "IGGMycardOrderInfoService";

    /** The service. */
    private IGGPaymentService paymentService;

    /**
     * Load items.
     *
     * @param manager the manager
     * @param platform the platform
     * @param listener the listener
     */
    public void loadItems(String manager, String platform, final PaymentItemsListener listener) {
        // A new payment service is built on every load and kept in the field; getOrderNumber
        // reuses it, so it must not run before loadItems has been called at least once.
        paymentService = new IGGPaymentService();
        paymentService.loadItems(manager, platform, new IGGPaymentService.PaymentItemsListener() {

            @Override
            public void onPaymentItemsLoadFinished(IGGException error, String responseString) {
                // On a network error the raw error goes to the caller with a null list; only a
                // successful response reaches the JSON parsing below.
                if (error.isOccurred()) {
                    listener.onPaymentItemsLoadFinished(error, null);
                    return;
                }

                ArrayList<IGGGameItem> itemsList = new ArrayList<IGGGameItem>();

                try {
                    JSONObject responseObject = new JSONObject(responseString);

                    JSONObject errorObject = responseObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");
                    // A nonzero server code becomes the exception code as text, for example code 5
                    // gives exception "5", and no items are returned.
                    if (errorCode != 0) {
                        listener.onPaymentItemsLoadFinished(IGGException.exception("" + errorCode), null);
                        return;
                    }

                    JSONObject dataObject = responseObject.getJSONObject("data");
                    // card_data is read as a string and parsed a second time, so the server sends
                    // the array as JSON text inside the data object.
                    JSONArray cardsList = new JSONArray(dataObject.getString("card_data"));
                    for (int i = 0; i < cardsList.length(); i++) {
                        IGGGameItem card = IGGGameItem.createFromJSON(cardsList.getJSONObject(i));

                        itemsList.add(card);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    // A parse failure here reports the fixed code "120101" through
                    // IGGExceptionUtils, where IGGPaymentService.loadItemsList reports 100001.
                    listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException(
                            "120101",
                            "10", 301), null);
                    return;
                }

                // The original, non-occurred error is passed on with the list; an empty card_data
                // gives an empty list, not null.
                listener.onPaymentItemsLoadFinished(error, itemsList);
            }

        });
    }

    /**
     * Gets the order number.
     *
     * @param manager the manager
     * @param iggID the user id
     * @param itemID the item id
     * @param amount the amount
     * @param callbackURI the callback uri
     * @param listener the listener
     */
    public void getOrderNumber(String manager, String iggID, int itemID, int amount, String callbackURI, final PaymentItemsOrdersSerialListener listener) {

        // Character and server fields are sent empty when the caller gives none.
        getOrderNumber(manager, iggID, itemID, amount, "", "", callbackURI, listener);

    }

    /**
     * Gets the order number.
     *
     * @param manager the manager id
     * @param iggID the user id
     * @param itemID the item id
     * @param amount the amount
     * @param chaID the character id
     * @param chaLevel the server id
     * @param callbackURI the callback uri
     * @param listener the listener
     */
    public void getOrderNumber(String manager, String iggID, int itemID, int amount, String chaID, String chaLevel, String callbackURI, final PaymentItemsOrdersSerialListener listener) {
        // Currency is always sent empty from this class.
        paymentService.getOrdersSerialNumber(manager, iggID, itemID, amount, "", chaID, chaLevel, callbackURI, new IGGPaymentService.PaymentItemsOrdersSerialListener() {

            @Override
            public void onPaymentItemsOrdersSerialFinished(IGGException error, String ordersSerialNo) {
                String orderNo = null;
                // Any failure, network or server, comes back as an empty order number; this
                // listener has no error argument, so callers must treat "" as failure.
                if (ordersSerialNo == null) {
                    orderNo = "";
                } else {
                    orderNo = ordersSerialNo;
                }

                listener.onPaymentItemsOrdersSerialFinished(orderNo);

            }
        });

    }

    public static interface PaymentItemsListener {
        public void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> allItems);
    }

    public static interface PaymentItemsOrdersSerialListener {
        public void onPaymentItemsOrdersSerialFinished(String ordersSerialNo);
    }

}
