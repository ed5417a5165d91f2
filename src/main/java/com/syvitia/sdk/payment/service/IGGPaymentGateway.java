/*
 * Sends a store purchase to a payment server by POST and turns the server's JSON reply into a
 * listener callback. Each public submit method packs its inputs into a SubmittalParams, which
 * builds the form fields for the given payment type. It then picks a server path with
 * buildCallbackPath and hands both to a matching post method. Each post method attaches headers
 * from the one shared header delegate, builds and sends the request, and reads the reply's "code"
 * field in its finish listener. There are three listener types because the generic, Amazon and T
 * store paths report results in different shapes.
 */
package com.syvitia.sdk.payment.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

@Deprecated
public class IGGPaymentGateway {

	/**
	 * Handed back as retryInSeconds on every outcome of the generic submit path, success or
	 * failure; the Amazon and T store paths carry no retry value.
	 */
	public static final int DEFAULT_RETRY_INTERVAL = 30;
	
	private static final String TAG = "IGGPaymentGateway";

	/**
	 * Used only in the Samsung field set, under protocol_version.
	 */
	private static final String PROTOCOL_VERSION = "5.0";

	/**
	 * Created once in the constructor and shared by all three post methods; getHeaders is called
	 * again for each request rather than cached here.
	 */
	private IGGDeviceInfoHeaderDelegate headerProvider;
	
	public IGGPaymentGateway() {
		headerProvider = new IGGDeviceInfoHeaderDelegate();
	}
	
	/**
	 * The purchase-based field builders (Google Play, Huawei, Samsung, Bazaar) read the purchase
	 * set by this path. The same purchase object is passed back unchanged in the callback, so the
	 * caller can match a reply to its request.
	 */
	public void submitPurchase(IGGSDKConstant.PaymentType paymentType, final IGGPaymentClientPurchase purchase, String gameId, String userId, String serverId, String orderCustomJson, String chaId, final SubmittalFinishedListener listener) {
		SubmittalParams submittalParams = new SubmittalParams(paymentType, purchase, gameId, userId, serverId, orderCustomJson, chaId);
		String callbackPath = buildCallbackPath(paymentType, gameId);		
		postSubmittal(callbackPath, submittalParams.buildParameters(), purchase, listener);
	}

	private void postSubmittal(String callbackPath, final HashMap<String, String> parameters, final IGGPaymentClientPurchase purchase, final SubmittalFinishedListener listener) {
		IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(callbackPath);
		builder.heads(headerProvider.getHeaders());
		builder.parameters(parameters);
		IGGServiceRequest request = builder.method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			
			@Override
			public void onFinished(IGGException error, String result) {
				// A transport error, a null body or an empty body all count as failure with a null
				// delivery state; nothing is resent here, only the retry hint is passed on.
				if (error.isOccurred() || result == null || result.equals("")) {
					listener.onIGGPurchaseSubmittalFinished(false, null, purchase, DEFAULT_RETRY_INTERVAL);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// getString throws if the key is missing, which lands in the catch below and
					// reports failure, as does a body that is not valid JSON.
					String code = json.getString("code");
					LogUtils.i(TAG, "code in result" + code);
					// Only "0", "1" and "2" count as success; any other code reports failure with
					// a null state.
					if (code.equals("0") || code.equals("1") || code.equals("2")) {
						// The state starts at REQUEST_ACK and each ternary overwrites it only on
						// its own code. For code "1" the first ternary keeps REQUEST_ACK, the
						// second sets PROCESSING and the third leaves it, so PROCESSING is
						// reported.
						IGGPaymentDeliveryState deliverState = IGGPaymentDeliveryState.REQUEST_ACK;
						deliverState = code.equals("0") ? IGGPaymentDeliveryState.REQUEST_ACK : deliverState;
						deliverState = code.equals("1") ? IGGPaymentDeliveryState.PROCESSING : deliverState;
						deliverState = code.equals("2") ? IGGPaymentDeliveryState.DELIVERED : deliverState;
						listener.onIGGPurchaseSubmittalFinished(true, deliverState, purchase, DEFAULT_RETRY_INTERVAL);
					} else {
						listener.onIGGPurchaseSubmittalFinished(false, null, purchase, DEFAULT_RETRY_INTERVAL);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "",e);
					listener.onIGGPurchaseSubmittalFinished(false, null, purchase, DEFAULT_RETRY_INTERVAL);
				}				
			}
		}).build();
		// A fresh service call object is made for each request, and this class keeps no reference
		// to it.
		IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
		serviceCall.call(request);		
	}
	
	public void submitAmazonPurchase(String strToken,String amazonId,String gameId, String userId, String productSku, String serverId,String orderCustomJson, final SubmittalAmazonOfPurchaseFinishedListener listener) {
		// The Amazon receipt token travels as strToken; amazonParameters sends it under both
		// purchase_token and receipt_id.
		SubmittalParams submittalParams = new SubmittalParams(IGGSDKConstant.PaymentType.AMAZON, strToken, amazonId, gameId, userId, productSku, serverId, orderCustomJson);
		String callbackPath = buildCallbackPath(IGGSDKConstant.PaymentType.AMAZON, gameId);
		postAmazonSubmittal(callbackPath, submittalParams.buildParameters(), listener);
	}

	private void postAmazonSubmittal(String callbackPath, final HashMap<String, String> parameters, final SubmittalAmazonOfPurchaseFinishedListener listener) {
		IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(callbackPath);
		builder.heads(headerProvider.getHeaders());
		builder.parameters(parameters);
		IGGServiceRequest request = builder.method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException error, String result) {
				// On transport error or an empty body both flags are false; the token is read back
				// from the receipt_id field so the caller gets the same id it submitted.
				if (error.isOccurred() || result == null || result.equals("")) {
					listener.onIGGPurchaseSubmittalFinished(false, false, parameters.get("receipt_id"));
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					LogUtils.i(TAG, "code in result" + code);
					// Code "0" gives (true, true) and "-8" gives (true, false), the only way to
					// get success without the second flag. Every other code, or a parse failure,
					// gives (false, false).
					if (TextUtils.equals(code, "0")) {
						listener.onIGGPurchaseSubmittalFinished(true, true, parameters.get("receipt_id"));
					} else if (TextUtils.equals(code,"-8")) {
						listener.onIGGPurchaseSubmittalFinished(true, false, parameters.get("receipt_id"));
					}
					else {
						listener.onIGGPurchaseSubmittalFinished(false, false, parameters.get("receipt_id"));
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "",e);
					listener.onIGGPurchaseSubmittalFinished(false, false, parameters.get("receipt_id"));
				}
			}
		}).build();
		IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
		serviceCall.call(request);
	}
	
	/**
	 * The argument order here differs from the SubmittalParams constructor (gameId comes first
	 * here, then txId and token); the values are rearranged in the call below.
	 */
	public void submitTstorePurchase(String gameId, String strTxId,String strToken, String userId, String clientVersion, String deviceId, String serverId,String orderCustomJson, final SubmittalPurchaseFinishedListener listener) {
		SubmittalParams submittalParams = new SubmittalParams(IGGSDKConstant.PaymentType.TSTORE, strTxId, strToken, gameId, userId, clientVersion, deviceId, serverId, orderCustomJson);
		String callbackPath = buildCallbackPath(IGGSDKConstant.PaymentType.TSTORE, gameId);
		postTstoreSubmittal(callbackPath, submittalParams.buildParameters(), listener);
	}

	private void postTstoreSubmittal(String callbackPath, final HashMap<String, String> parameters, final SubmittalPurchaseFinishedListener listener) {
		IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(callbackPath);
		builder.heads(headerProvider.getHeaders());
		builder.parameters(parameters);
		IGGServiceRequest request = builder.method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException error, String result) {
				// Unlike the Amazon path, the first flag is true on every outcome here, including
				// transport errors and parse failures; only the second flag tells code "0" apart
				// from everything else.
				if (error.isOccurred() || result == null || result.equals("")) {
					listener.onIGGPurchaseSubmittalFinished(true, false, parameters.get("receipt_id"));
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					LogUtils.e(TAG, "code in result:" + code);
					if (code.equals("0")) {
						listener.onIGGPurchaseSubmittalFinished(true, true, parameters.get("receipt_id"));
					} else {
						listener.onIGGPurchaseSubmittalFinished(true, false, parameters.get("receipt_id"));
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "",e);
					listener.onIGGPurchaseSubmittalFinished(true, false, parameters.get("receipt_id"));
				}
			}
		}).build();
		IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
		serviceCall.call(request);
	}
	
	/**
	 * Google Play and Huawei share one path. Samsung's path carries no gameid, while
	 * samsungParameters puts gameid in the form fields. A payment type without a case yields an
	 * empty path.
	 */
	private String buildCallbackPath(IGGSDKConstant.PaymentType paymentType, String gameId) {
		String callbackPath = "";
		switch (paymentType) {	
			case GOOGLE_PLAY:
			case HUAWEI:
				callbackPath = "/android/callback.php?gameid=" + gameId;	
				break;
			case SAMSUNG:
				callbackPath = "/samsung/app/notify";
				break;
			case BAZAAR:
				callbackPath = "/cafebazaar/callback.php?gameid=" + gameId;	
				break;
			case AMAZON:
					callbackPath = "/amazon_mobile/callback.php?gameid=" + gameId;	
					break;
			case TSTORE:
				// Control then reaches the default branch, which only breaks, so the T store path
				// is kept.
				callbackPath = "/tstore/callback.php?gameid=" + gameId;
			default:
				break;
		}
		return callbackPath;
	}

	/**
	 * Receives the result of submitPurchase: the success flag, the delivery state (null on
	 * failure), the submitted purchase and the fixed retry hint.
	 */
	public interface SubmittalFinishedListener {
		public abstract void onIGGPurchaseSubmittalFinished(boolean success, IGGPaymentDeliveryState deliveryState, IGGPaymentClientPurchase purchase, int retryInSeconds);
	}
	
	/**
	 * For Amazon, transactionId is the receipt token that was submitted.
	 */
	public interface SubmittalAmazonOfPurchaseFinishedListener{
		public abstract void onIGGPurchaseSubmittalFinished(boolean success, boolean state, String transactionId);
	}
	
	public interface SubmittalPurchaseFinishedListener{
		public abstract void onIGGPurchaseSubmittalFinished(boolean success, boolean state, String transactionId);
	}
	
	/**
	 * Holds one submission's inputs. Each constructor fills only the fields its payment family
	 * needs and leaves the rest null. buildParameters therefore relies on the paymentType set by
	 * the matching constructor: the purchase-based builders call methods on purchase, which stays
	 * null after the other two constructors.
	 */
	private static class SubmittalParams {

		private IGGSDKConstant.PaymentType paymentType;
		private IGGPaymentClientPurchase purchase;
		private String gameId;
		private String userId;
		private String serverId;
		private String chaId;
		private String payload;
		private String token;
		private String amazonUserId;
		private String sku;
		private String txId;
		private String clientVersion;
		private String deviceId;

		public SubmittalParams(IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase purchase, String gameId, String userId, String serverId, String orderCustomJson, String chaId) {
			this.paymentType = paymentType;
			this.purchase = purchase;
			this.gameId = gameId;
			this.userId = userId;
			this.serverId = serverId;
			this.chaId = chaId;
			this.payload = orderCustomJson;
		}

		public SubmittalParams(IGGSDKConstant.PaymentType paymentType, String strToken,
				String amazonId, String gameId, String userId,
				String productSku, String serverId, String orderCustomJson) {
			this.paymentType = paymentType;
			this.token = strToken;
			this.amazonUserId = amazonId;
			this.gameId = gameId;
			this.userId = userId;
			this.sku = productSku;
			this.serverId = serverId;
			this.payload = orderCustomJson;
		}
		
		public SubmittalParams(IGGSDKConstant.PaymentType paymentType,
				String strTxId, String strToken, String gameId, String userId,
				String strClientVersion, String strDeviceId,
				String strServerId, String orderCustomJson) {
			this.paymentType = paymentType;
			this.txId = strTxId;
			this.token = strToken;
			this.gameId = gameId;
			this.userId = userId;
			this.clientVersion = strClientVersion;
			this.deviceId = strDeviceId;
			this.serverId = strServerId;
			this.payload = orderCustomJson;
		}

		/**
		 * Dispatches on paymentType to one field builder and copies its map into a fresh one; a
		 * type without a case returns an empty map.
		 */
		public HashMap<String, String> buildParameters() {
			HashMap<String, String> parameters = new HashMap<String, String>();
			switch (paymentType) {
			case GOOGLE_PLAY:
			case HUAWEI:
				parameters.putAll(googlePlayParameters());
				break;

			case SAMSUNG:
				parameters.putAll(samsungParameters());
				break;

			case BAZAAR:
				parameters.putAll(bazaarParameters());
				break;

			case AMAZON:
				parameters.putAll(amazonParameters());
				break;
			
			case TSTORE:
				parameters.putAll(tstoreParameters());
				break;
				
			default:
				break;
			}
			return parameters;
		}

		/**
		 * Google Play and Huawei share this set, which differs from bazaarParameters only by
		 * adding payment_type from the type's name. Null inputs such as a missing chaId go in as
		 * null values, which HashMap accepts.
		 */
		private HashMap<String, String> googlePlayParameters() {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("signed_data", purchase.getOriginalJson());
			parameters.put("signature", purchase.getSignature());
			parameters.put("server_id", serverId);
			parameters.put("cha_id", chaId);
			parameters.put("u_id", userId);
			parameters.put("payment_type", paymentType.getName());
			parameters.put("payload", payload);
			return parameters;
		}

		private HashMap<String, String> samsungParameters() {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("gameid", gameId);
			parameters.put("u_id", userId);
			parameters.put("server_id", serverId);
			parameters.put("cha_id", chaId);
			parameters.put("protocol_version", PROTOCOL_VERSION);
			// Samsung sends the purchase id in place of the signed data and signature used by the
			// other purchase-based stores.
			parameters.put("purchase_id", purchase.getPurchaseId());
			parameters.put("payload", payload);
			return parameters;
		}

		private HashMap<String, String> bazaarParameters() {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("signed_data", purchase.getOriginalJson());
			parameters.put("signature", purchase.getSignature());
			parameters.put("server_id", serverId);
			parameters.put("cha_id", chaId);
			parameters.put("u_id", userId);
			parameters.put("payload", payload);
			return parameters;
		}

		private HashMap<String, String> amazonParameters(){
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("purchase_token", token);
			// The same token is stored under two keys; postAmazonSubmittal reads receipt_id back
			// to identify the purchase in its callback.
			parameters.put("receipt_id", token);
			parameters.put("amazon_user_id", amazonUserId);
			parameters.put("v", "2");
			parameters.put("payload", payload);
			LogUtils.i(TAG, "payload:" + payload);

			// server_id and sku are left out when null rather than sent empty; when present, sku
			// is sent as both sku and product_id.
			if(serverId != null) {
				parameters.put("server_id", serverId);
			}
			if(sku != null){
				parameters.put("sku", sku);
				parameters.put("product_id", sku);	
			}
			parameters.put("u_id", userId);
			return parameters;
		}
		
		private HashMap<String, String> tstoreParameters(){
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("txid", txId);
			parameters.put("signdata", token);
			parameters.put("u_id", userId);
			parameters.put("payload", payload);
			// A missing client version, device id or server id is sent as an empty string. In
			// contrast, txid, signdata, u_id and payload are put exactly as given, null included.
			if (clientVersion == null) {
				parameters.put("client_ver", "");
			} else {
				parameters.put("client_ver", clientVersion);
			}
			if (deviceId == null) {
				parameters.put("device_id", "");
			} else {
				parameters.put("device_id", deviceId);
			}
			if (serverId == null) {
				parameters.put("server_id", "");
			} else {
				parameters.put("server_id", serverId);
			}
			return parameters;
		}

	}

}
