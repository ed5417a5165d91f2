/*
 * Wraps one legacy HTTP client to call payment endpoints: purchase-limit checks, product list
 * loading, order serial numbers, order creation on two channel endpoints, and an approval
 * notification. Each public method builds a URL or parameter map from IGGURLHelper and the game id
 * held by IGGConfigurationManager, sends a GET or POST on the instance's client, and answers
 * through the listener passed for that call. Inside each callback a transport error is forwarded
 * unchanged; otherwise the body is parsed as JSON, a nonzero server code usually becomes
 * IGGException.exception of that code, and a parse failure usually becomes
 * PAYMENT_RETURN_HANDLE_ERROR. loadItemsList layers parsing on loadItems, and getApprovalAppNotify
 * hands the work to IGGNewPaymentGateway instead of the client.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class IGGPaymentService.
 */
@Deprecated
public class IGGPaymentService {
    private static String TAG = "IGGPaymentService";

    /**
     * Created once per instance in the constructor and shared by every request method, so an
     * instance must be constructed before any call.
     */
    private ILegacyServiceClient service = null;

    /**
     * Sent as the string "100001" through IGGException.exception when a response cannot be parsed
     * or lacks an expected key; getOrdersSerialNumber and loadItems never use it.
     */
    private static final int PAYMENT_RETURN_HANDLE_ERROR = 100001;

    public IGGPaymentService() {
    	service = Factory.serviceFactory().createService();

    	// Added before any request runs, so every request made through this instance passes
    	// through IGGStringContentCacheInterceptor.
    	service.addHTTPInterceptor(new IGGStringContentCacheInterceptor());
    }

    /**
     * Returns a single result: the first entry the server marks as limited, or a built unlimited
     * result when none is. The query always enables anti-addiction with a monthly time range and
     * sends restriction.getMonthly() as the pcq value, so restriction must be non-null.
     */
    public void requestLimitState(final String merchant, final String game, final int pcID, final IGGPurchaseRestriction restriction, final boolean is_standby,
            final PaymentLimitStateWithPriorityListener listener) {
        final String urlString = (is_standby ? IGGURLHelper.getStandbyPaymentLimitStateAPI() : IGGURLHelper.getPaymentLimitStateAPI()) + "?m_id=" + merchant + "&g_id=" + game + "&pc_id=" + pcID
                + "&anti_addiction_enabled=1&anti_addiction_time_range=month&&anti_addiction_pcq="
                + restriction.getMonthly();

        // Both timeout arguments are 5*1000 and the headers come from IGGDeviceInfoHeaderDelegate;
        // no parameter map is sent because every value is already in the query string.
        service.getRequest(urlString, null, 5*1000, 5*1000, new
                IGGDeviceInfoHeaderDelegate(), new ILegacyServiceClient.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                // With a null listener the response is ignored entirely, so the call still goes
                // out but nobody hears the result.
                if (listener == null) {
                    return;
                }

                if (error.isOccurred()) {
                    // network failure
                    listener.onPaymentLimitStateFinished(error, null);
                    return;
                }

                LogUtils.i(TAG, "responseString:" + responseString);

                try {
                    JSONObject responeObject = new JSONObject(responseString);

                    // Both error.code and error.message must exist; a missing message throws into
                    // the catch below, so even a zero-code response then ends as
                    // PAYMENT_RETURN_HANDLE_ERROR.
                    int errCode = responeObject.getJSONObject("error").getInt("code");
                    String errMsg = responeObject.getJSONObject("error").getString("message");

                    if (errCode == 0) {
                        JSONArray limitItems = responeObject.getJSONArray("data");
                        int itemsCount = limitItems.length();
                        for (int i = 0; i < itemsCount; i++) {
                            JSONObject limitItem = limitItems.getJSONObject(i);

                            IGGPaymentLimitStateResult paymentLimitStateResult = new IGGPaymentLimitStateResult();

                            int type = limitItem.getInt("type");
                            IGGPaymentPurchaseLimitation limitation;
                            // Server type numbers map to limitation kinds: 10 to user, 11 to run
                            // out of quota, 20 to device, and any other value to None rather than
                            // to an error.
                            switch (type) {
                                case 10:
                                    limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
                                    break;
                                case 11:
                                    limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
                                    break;
                                case 20:
                                    limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
                                    break;
                                default:
                                    limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
                                    break;
                            }

                            paymentLimitStateResult.setLimitation(limitation);
                            paymentLimitStateResult.setLimit(limitItem.getBoolean("limit"));
                            paymentLimitStateResult.setMessage(limitItem.getString("message"));

                            // Returns on the first limited entry: for data [{type 10, limit
                            // false}, {type 20, limit true}] the listener gets a Device result and
                            // any later entries are never read.
                            if (paymentLimitStateResult.isLimit()) {
                                listener.onPaymentLimitStateFinished(IGGException.noneException(), paymentLimitStateResult);
                                return;
                            }
                        }

                        // Reached when data is empty or no entry is limited; the listener then
                        // gets limitation None, limit false and an empty message with no error,
                        // never a null result.
                        IGGPaymentLimitStateResult paymentLimitStateResult = new IGGPaymentLimitStateResult();
                        paymentLimitStateResult.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone);
                        paymentLimitStateResult.setLimit(false);
                        paymentLimitStateResult.setMessage("");
                        listener.onPaymentLimitStateFinished(IGGException.noneException(), paymentLimitStateResult);
                    } else {
                        listener.onPaymentLimitStateFinished(IGGException.exception(errCode + ""), null);
                    }
                } catch (Exception e) {
                    // Catches Exception, not only JSONException, so a non-JSON body, a missing key
                    // or a wrong value type all end with a null result and
                    // PAYMENT_RETURN_HANDLE_ERROR.
                    LogUtils.e(TAG, "", e);

                    listener.onPaymentLimitStateFinished(IGGException.exception(PAYMENT_RETURN_HANDLE_ERROR + ""), null);
                }
            }
        });

    }

    /**
     * Reports every entry instead of only the first limited one, and lets the caller choose the
     * anti-addiction flag and the pcq value; no time range parameter is sent. The float pcq is
     * appended in Java's default float form, so 50 is sent as 50.0.
     */
    public void requestLimitState(final String merchant, final String game, final int pcID, final int antiAddictionEnabled, final float antiAddictionPcq,
            final boolean is_standby, final IGGPaymentLimitStateListener listener) {
        final String urlString = (is_standby ? IGGURLHelper.getStandbyPaymentLimitStateAPI() : IGGURLHelper.getPaymentLimitStateAPI()) + "?m_id=" + merchant + "&g_id=" + game + "&pc_id=" + pcID
                + "&anti_addiction_enabled=" + antiAddictionEnabled + "&anti_addiction_pcq=" + antiAddictionPcq;

        service.getRequest(urlString, null, 5*1000, 5*1000, new
                IGGDeviceInfoHeaderDelegate(), new ILegacyServiceClient.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                // Here the null-listener check wraps the whole body rather than returning early;
                // the effect is the same as in the other overload.
                if (listener != null) {
                    if (error.isOccurred()) {
                        // network failure
                        listener.onPaymentLimitStateFinished(error, null);
                        return;
                    }

                    LogUtils.i(TAG, "responseString:" + responseString);

                    try {
                        JSONObject responeObject = new JSONObject(responseString);

                        int errCode = responeObject.getJSONObject("error").getInt("code");
                        String errMsg = responeObject.getJSONObject("error").getString("message");

                        if (errCode == 0) {
                            // Entries are kept in server order, including those with limit false,
                            // so an empty data array gives an empty list rather than null.
                            List<IGGPaymentLimitStateResult> paymentLimitStateResults = new ArrayList<IGGPaymentLimitStateResult>();
                            JSONArray limitItems = responeObject.getJSONArray("data");
                            int itemsCount = limitItems.length();
                            for (int i = 0; i < itemsCount; i++) {
                                JSONObject limitItem = limitItems.getJSONObject(i);

                                IGGPaymentLimitStateResult paymentLimitStateResult = new IGGPaymentLimitStateResult();

                                int type = limitItem.getInt("type");
                                IGGPaymentPurchaseLimitation limitation;
                                switch (type) {
                                    case 10:
                                        limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
                                        break;
                                    case 11:
                                        limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
                                        break;
                                    case 20:
                                        limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
                                        break;
                                    default:
                                        limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
                                        break;
                                }

                                paymentLimitStateResult.setLimitation(limitation);
                                paymentLimitStateResult.setLimit(limitItem.getBoolean("limit"));
                                paymentLimitStateResult.setMessage(limitItem.getString("message"));
                                paymentLimitStateResults.add(paymentLimitStateResult);
                            }

                            listener.onPaymentLimitStateFinished(IGGException.noneException(), paymentLimitStateResults);
                        } else {
                            listener.onPaymentLimitStateFinished(IGGException.exception(errCode + ""), null);
                        }
                    } catch (Exception e) {
                        LogUtils.e("", "", e);

                        listener.onPaymentLimitStateFinished(IGGException.exception(PAYMENT_RETURN_HANDLE_ERROR + ""), null);
                    }
                }
            }
        });

    }

    /**
     * Load items.
     *
     * @param manager the manager
     * @param platform the platform
     * @param listener the listener
     */
    public void loadItems(String manager, String platform, final PaymentItemsListener listener) {
        // Passes no payment filter and useCache true, so this short form always allows cached
        // responses.
        loadItems(manager, platform, null, true, listener);
    }

    /**
     * Load items.
     *
     * @param manager the manager
     * @param platform the platform
     * @param paymentFilter payment filter
     * @param useCache use cache or not
     * @param listener the listener
     */
    public void loadItems(String manager, String platform, String paymentFilter, boolean useCache, final PaymentItemsListener listener) {
    	// While the configuration is in compliance review the caller's platform is replaced with
    	// "approval", which also means the short timeouts below never apply during review.
    	if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
    		LogUtils.e(TAG, "合规性审查中，使用送审渠道");
    		platform = "approval";
    	}

        // The game id comes from the configuration, not from a parameter, and limitcheck=1 and
        // version=3 are always sent.
        String unfilteredURLString = IGGURLHelper.getProductAPI() + "?m_id=" + manager + "&g_id=" + IGGConfigurationManager.sharedInstance().configuration().getGameId() + "&p_name=" + platform
                + "&limitcheck=1&version=3";

        String urlString;

        // A null or empty filter adds nothing; any other value is appended as a label parameter
        // after the fixed ones.
        if (!TextUtils.isEmpty(paymentFilter)) {
            urlString = unfilteredURLString + String.format("&label=%s", paymentFilter);
        } else {
            urlString = unfilteredURLString;
        }

        int connTimeout = 15*1000;
        int readTimeout = 15*1000;


        // The platform literals "android", "amazonmobile" and "samsung" get 4*1000 connect and
        // 6*1000 read timeouts; every other platform keeps 15*1000 for both. platform must be
        // non-null, since equals is called on it.
        if (platform.equals("android")
                || platform.equals("amazonmobile")
                || platform.equals("samsung")) {
            //fast response
            connTimeout = 4*1000;
            readTimeout = 6*1000;
        }

        // The only call in this class that passes useCache to getRequest; the other requests use
        // overloads without it.
        service.getRequest(urlString, null, connTimeout, readTimeout, useCache, new
                IGGDeviceInfoHeaderDelegate(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                if (listener != null) {
                    if (error.isOccurred()) {
                        // network failure
                        listener.onPaymentItemsLoadFinished(error, null);
                        return;
                    }

                    LogUtils.i(TAG, "responseString:" + responseString);

                    // The body is passed on unparsed with the same non-occurred error, so checking
                    // the server's own error code is left to the listener, as loadItemsList does.
                    listener.onPaymentItemsLoadFinished(error, responseString);
                }
            }
        });
    }

    /**
     * Load items.
     *
     * @param manager the manager
     * @param platform the platform
     * @param listener the listener
     */
    public void loadItemsList(String manager, String platform, final PaymentItemsListListener listener) {

        // Goes through the three-argument loadItems, so it keeps the compliance override and
        // cached requests, then turns the body into IGGGameItem objects.
        loadItems(manager, platform, new PaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException error, String responseString) {
                // listener must be non-null; every path below calls it without a check.
                if (error.isOccurred()) {
                    listener.onPaymentItemsLoadFinished(error, null);
                    return;
                }

                ArrayList<IGGGameItem> itemsList = new ArrayList<IGGGameItem>();

                try {
                    JSONObject responseObject = new JSONObject(responseString);

                    JSONObject errorObject = responseObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");
                    if (errorCode != 0) {
                        listener.onPaymentItemsLoadFinished(IGGException.exception("" + errorCode), null);
                        return;
                    }

                    JSONObject dataObject = responseObject.getJSONObject("data");
                    // card_data is read with getString and that text parsed again as a JSON array;
                    // each element becomes one IGGGameItem through createFromJSON, in array order.
                    JSONArray cardsList = new JSONArray(dataObject.getString("card_data"));
                    for (int i = 0; i < cardsList.length(); i++) {
                        IGGGameItem card = IGGGameItem.createFromJSON(cardsList.getJSONObject(i));

                        itemsList.add(card);
                    }

                } catch (JSONException e) {
                    // Only JSONException is caught; the partly filled list is dropped and the
                    // caller gets PAYMENT_RETURN_HANDLE_ERROR with a null list.
                    LogUtils.e(TAG, "", e);

                    listener.onPaymentItemsLoadFinished(IGGException.exception(PAYMENT_RETURN_HANDLE_ERROR + ""), null);
                    return;
                }

                // Success passes on the original transport error object, which reported nothing,
                // together with the full list.
                listener.onPaymentItemsLoadFinished(error, itemsList);
            }
        });

    }

    /**
     * Gets the order number.
     *
     * @param manager the manager id
     * @param iggID the user id
     * @param itemID the item id
     * @param amount the amount
     * @param currency the currency
     * @param chaID the character id
     * @param chaLevel the server id
     * @param callbackURI the callback uri
     * @param listener the listener
     */
    public void getOrdersSerialNumber(String manager, String iggID, int itemID, int amount, String currency, String chaID, String chaLevel, String callbackURI, final PaymentItemsOrdersSerialListener listener) {
        // The endpoint path depends on manager, while the game id comes from the configuration and
        // chaLevel is sent under server_id; all values go as a parameter map on a GET with default
        // headers.
        String urlString = IGGURLHelper.getProductOrderNumberAPI(manager);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", iggID);
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("item_id", itemID + "");
        params.put("amount", amount + "");
        params.put("currency", currency);
        params.put("cha_id", chaID);
        params.put("server_id", chaLevel);
        params.put("payload", callbackURI);

        service.getRequest(urlString, params, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                // listener must be non-null; no path checks it.
                if (error.isOccurred()) {
                    // network failure
                    listener.onPaymentItemsOrdersSerialFinished(error, null);

                    return;
                }

                try {
                    LogUtils.i(TAG, "responseString:" + responseString);
                    JSONObject responeObject = new JSONObject(responseString);
                    // This endpoint puts code at the top level as a string, not under error, and
                    // returns the serial as sn. On a nonzero code or any exception the listener
                    // still gets the original non-occurred error with a null serial, so callers
                    // can only detect failure by the null.
                    String code = responeObject.getString("code");
                    if (code.equals("0")) {
                        String sn = responeObject.getString("sn");

                        listener.onPaymentItemsOrdersSerialFinished(error, sn);
                    } else {
                        listener.onPaymentItemsOrdersSerialFinished(error, null);
                    }


                } catch (Exception e) {
                    LogUtils.e("", "", e);
                    listener.onPaymentItemsOrdersSerialFinished(error, null);
                }
            }

        });
    }

    /**
     * Gets the order number.
     *
     * @param iggID the user id
     * @param itemID the item id
     * @param amount the amount
     * @param currency the currency
     * @param chaID the character id
     * @param chaLevel the server id
     * @param callbackURI the callback uri
     * @param listener the listener
     */
    public void getBlueOrdersSerialNumber(String iggID, int itemID, int amount, String currency, String chaID, String chaLevel, String callbackURI,
            final PaymentItemsOrdersSerialListener listener) {
        // Same request as getOrdersSerialNumber with the manager fixed to "BlueMobile".
        getOrdersSerialNumber("BlueMobile", iggID, itemID, amount, currency, chaID, chaLevel, callbackURI, listener);
    }

    /**
     * Gets the samsung order number.
     *
     * @param iggID the user id
     * @param itemID the item id
     * @param chaID the character id
     * @param chaLevel the server id
     * @param listener the listener
     */
    public void getSamsungOrdersSerialNumber(String iggID, String itemID, String chaID, String chaLevel, final PaymentItemsOrdersSerialListener listener) {
        // Uses a different endpoint and different parameter names (gameid, characterId, serverId)
        // from getOrdersSerialNumber, and takes itemID as a string.
        String urlString = IGGURLHelper.getSamsungOrderNumberAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameid", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("u_id", iggID);
        params.put("item_id", itemID);
        params.put("characterId", chaID);
        params.put("serverId", chaLevel);


        service.getRequest(urlString, params, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                if (error.isOccurred()) {
                    // network failure
                    listener.onPaymentItemsOrdersSerialFinished(error, null);
                    return;
                }

                try {
                    LogUtils.i(TAG, "responseString:" + responseString);
                    JSONObject responeObject = new JSONObject(responseString);
                    // Unlike getOrdersSerialNumber, a nonzero code here becomes
                    // IGGException.exception of that code, and on success the data member's text
                    // is passed on as the order info.
                    String code = responeObject.getString("code");

                    if (code.equals("0")) {
                        String orderInfo = responeObject.getString("data");

                        listener.onPaymentItemsOrdersSerialFinished(error, orderInfo);
                    } else {
                        listener.onPaymentItemsOrdersSerialFinished(IGGException.exception(code + ""), null);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    listener.onPaymentItemsOrdersSerialFinished(IGGException.exception(PAYMENT_RETURN_HANDLE_ERROR + ""), null);
                }
            }

        });
    }

    /**
     * Gets the wei xin order.
     *
     * @param iggID the user id
     * @param itemID the item id
     * @param itemName the item name
     * @param unitPrice the unit price
     * @param quantity the quantity
     * @param payload the payload
     * @param listener the listener
     */
    public void getWeChatOrder(String iggID, String itemID, String itemName, String unitPrice, String quantity, String payload, final PaymentAdvanceOrderDataListener listener) {
        // Holds the game id despite its name, and is sent as gid; the parameters go in a POST with
        // default headers.
        String merchantId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        String urlString = IGGURLHelper.getWeiXinPayAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", merchantId);
        params.put("iggid", iggID);
        params.put("itemId", itemID);
        params.put("itemName", itemName);
        params.put("unitPrice", unitPrice);
        params.put("quantity", quantity);
        params.put("payload", payload);

        service.postRequest(urlString, params, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                if (error.isOccurred()) {
                    // network failure
                    listener.onPaymentLoadDataFinished(error, false, null);
                    return;
                }

                try {
                    LogUtils.i(TAG, "responseString:" + responseString);
                    JSONObject responeObject = new JSONObject(responseString);

                    // Success depends on error.code being the string "0"; then the data member's
                    // text goes to the listener as orderInfo with success true.
                    String code = responeObject.getJSONObject("error").getString("code");

                    if (code.equals("0")) {
                        String orderInfo = responeObject.getString("data");
                        listener.onPaymentLoadDataFinished(IGGException.noneException(), true, orderInfo);
                    } else {
                        // On a server error the third argument carries the text of the whole error
                        // member, not order data, with success false.
                        String errMsg = responeObject.getString("error");
                        listener.onPaymentLoadDataFinished(IGGException.exception(code + ""), false, errMsg);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);

                    // Any parse failure gives success false, a null orderInfo and
                    // PAYMENT_RETURN_HANDLE_ERROR.
                    listener.onPaymentLoadDataFinished(IGGException.exception(PAYMENT_RETURN_HANDLE_ERROR + ""), false, null);
                }
            }

        });
    }

    /**
     * Gets the alipay order.
     *
     * @param iggID the user id
     * @param itemID the item id
     * @param itemName the item name
     * @param unitPrice the unit price
     * @param quantity the quantity
     * @param orderInfo the order info
     * @param payload the payload
     * @param listener the listener
     */
    public void getAlipayOrder(String iggID, String itemID, String itemName, String unitPrice, String quantity, String orderInfo, String payload,
            final PaymentOrdersNoListener listener) {

        // The game id goes as gid and the caller's orderInfo is sent among the parameters of a
        // POST with default headers.
        String merchantId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        String urlString = IGGURLHelper.getAlipayAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", merchantId);
        params.put("iggid", iggID);
        params.put("itemId", itemID);
        params.put("itemName", itemName);
        params.put("unitPrice", unitPrice);
        params.put("quantity", quantity);
        params.put("orderInfo", orderInfo);
        params.put("payload", payload);

        service.postRequest(urlString, params, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                // Logged before the error check, so the body appears in debug logs even after a
                // transport failure.
                LogUtils.d(TAG, "responseString:" + responseString);

                // Every failure path passes empty strings, never null, for the order number, sign
                // and notify URL.
                if (error.isOccurred()) {
                    // network failure
                    listener.onPaymentOrdersNoLoadFinished(error, "", "", "");
                    return;
                }

                try {
                    JSONObject responseObject = new JSONObject(responseString);

                    JSONObject errorObj = responseObject.getJSONObject("error");
                    String errorCode = errorObj.getString("code");

                    if (errorCode != null && errorCode.equals("0")) {
                        JSONObject dataObject = responseObject.getJSONObject("data");

                        String sign = dataObject.getString("sign");

                        LogUtils.d(TAG, "返回签名(JSONObject):" + sign);

                        try {
                            // The sign is URL-encoded as UTF-8 before it reaches the listener; if
                            // encoding throws, the raw sign is kept and the flow continues.
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.e("", "", e);
                        }
                        // The orderInfo returned here is only logged; the listener receives
                        // orderNo, the encoded sign and notifyUrl.
                        String orderNo = dataObject.getString("orderNo");
                        String notifyUrl = dataObject.getString("notifyUrl");
                        String orderInfo = dataObject.getString("orderInfo");
                        LogUtils.d(TAG, "返回签名(encode):" + sign);
                        LogUtils.d(TAG, "返回订单号:" + orderNo);
                        LogUtils.d(TAG, "接口返回的orderInfo:" + orderInfo);


                        listener.onPaymentOrdersNoLoadFinished(IGGException.noneException(), orderNo, sign, notifyUrl);
                    } else {
                        listener.onPaymentOrdersNoLoadFinished(IGGException.exception(errorCode + ""), "", "", "");
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught, and it maps to PAYMENT_RETURN_HANDLE_ERROR
                    // with empty strings.
                    LogUtils.e("", "", e);

                    listener.onPaymentOrdersNoLoadFinished(IGGException.exception(PAYMENT_RETURN_HANDLE_ERROR + ""), "", "", "");
                }
            }

        });
    }

    /**
     * Creates a new IGGNewPaymentGateway for each call and forwards its single onComplete error to
     * this class's listener; the instance's own client is not used.
     */
    public void getApprovalAppNotify(String iggId, String gameId, String transactionId,
                                     String orderId, String signature, String notifyPayload, final ApprovalAppNotifyListener listener) {
        IGGNewPaymentGateway newPaymentGateway = new IGGNewPaymentGateway();
        newPaymentGateway.getApprovalAppNotify(iggId, gameId, transactionId,
                orderId, signature, notifyPayload, new IGGNewPaymentGateway.ApprovalAppNotifyListener() {
                    @Override
                    public void onComplete(IGGException error) {
                        listener.onComplete(error);
                    }
                });
    }

    /**
     * Receives at most one result, from the overload of requestLimitState that takes an
     * IGGPurchaseRestriction; the result is null whenever error reports a failure.
     */
    public static interface PaymentLimitStateWithPriorityListener {
        public void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult paymentLimitStateResult);
    }

    /**
     * Receives every limit entry from the other requestLimitState overload, in server order, or
     * null on failure.
     */
    public static interface IGGPaymentLimitStateListener {
        public void onPaymentLimitStateFinished(IGGException error, List<IGGPaymentLimitStateResult> paymentLimitStateResultList);
    }

    /**
     * Receives the raw response text; checking the server's error code is up to the implementer.
     */
    public static interface PaymentItemsListener {
        public void onPaymentItemsLoadFinished(IGGException error, String responseString);
    }

    public static interface PaymentItemsListListener {
        public void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> allItems);
    }

    /**
     * The serial number may be null on failure even when error reports nothing, as
     * getOrdersSerialNumber does.
     */
    public static interface PaymentItemsOrdersSerialListener {
        public void onPaymentItemsOrdersSerialFinished(IGGException error, String ordersSerialNo);
    }

    /**
     * The success flag tells order data in orderInfo apart from error text or null.
     */
    public static interface PaymentAdvanceOrderDataListener {
        public void onPaymentLoadDataFinished(IGGException error, boolean success, String orderInfo);
    }

    public static interface PaymentOrdersNoListener {
        // Url Encode
        public void onPaymentOrdersNoLoadFinished(IGGException error, String orderNo, String sign, String notifyUrl);
    }

    public interface ApprovalAppNotifyListener {
        public void onComplete(IGGException error);
    }
}
