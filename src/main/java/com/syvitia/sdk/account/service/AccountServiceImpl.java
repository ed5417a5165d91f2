/*
 * Builds account-server requests for guest and third-party login, binding checks, email and phone
 * binding, and account lookups, and turns their JSON replies into listener callbacks. Every method
 * fills a String map and hands it, with a path and an HTTP method, to an
 * IGGServiceRequestUMSBuilder. The built request then goes to a fresh IGGSDKServiceCall, and the
 * class keeps no state beyond its log tag. The first six methods pass the caller's finish listener
 * straight through. The rest wrap their typed listener in a handler that reads error.code, reports
 * success on code 0, and maps transport failures, server codes and JSON errors to distinct
 * IGGException codes. Server errors sent through handleErrorCode post a session-expired
 * notification when the code is 910.
 */
package com.syvitia.sdk.account.service;

import android.text.TextUtils;

import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AccountServiceImpl implements AccountService {
	/**
	 * Tag for the tagged LogUtils calls: raw responses, missing-listener warnings and parse
	 * errors; handleErrorCode logs without it.
	 */
	private static final String TAG = "AccountService";

	/**
	 * Sends the platform name as "type" and the whole profile serialized by toJson as
	 * "platform_token", the same pair checkThirdPartyAccountHasBind and
	 * createAndLoginWithThirdPartyAuthorization send. No reply handling happens here, because
	 * requestFinishListener is attached unwrapped.
	 */
	@Override
	public void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile tpAuthorizeProfile, IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("type", tpAuthorizeProfile.getPlatform());
		parameters.put("platform_token", tpAuthorizeProfile.toJson());
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/access_token/platform")
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(requestFinishListener);
		// A new IGGSDKServiceCall is created per request, so calls share no call object; every
		// method here follows the same pattern.
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * A GET that adds no parameters of its own; whatever the server needs to answer comes from the
	 * builder or the service call, not from this method.
	 */
	@Override
	public void checkDeviceHasBind(IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/binding/guest")
				.heads(null)
				.parameters(null)
				.method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(requestFinishListener);
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Same path as bindToThirdPartyAccount, but sent as GET and without access_token; the method
	 * and the missing token are the only differences in what is sent.
	 */
	@Override
	public void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile tpAuthorizeProfile, IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("type", tpAuthorizeProfile.getPlatform());
		parameters.put("platform_token", tpAuthorizeProfile.toJson());
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/binding/platform")
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(requestFinishListener);
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Posts the same type/platform_token pair as loginWithThirdPartyAccount, but to the member
	 * path instead of the access-token path.
	 */
	@Override
	public void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile tpAuthorizeProfile, IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("type", tpAuthorizeProfile.getPlatform());
		parameters.put("platform_token", tpAuthorizeProfile.toJson());
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/member/platform")
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(requestFinishListener);
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Parameterless POST; it differs from loginAsGuest only in its path, member/guest versus
	 * access_token/guest.
	 */
	@Override
	public void createAndLoginWithDevice(IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/member/guest")
				.heads(null)
				.parameters(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(requestFinishListener);
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	@Override
	public void loginAsGuest(IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/access_token/guest")
				.heads(null)
				.parameters(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(requestFinishListener);
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Verifies a token by GET on the access-token path. Results go to
	 * listener.onComplete(exception, valid, data), where a valid token carries the reply's data
	 * object re-serialized as a JSON string.
	 */
	@Override
	public void requestVerifyAccessKey(String accessTokenValue,
			final VerifyAccessKeyListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/access_token")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						// Logged before the listener check, so the raw reply appears even when no
						// listener was supplied.
						LogUtils.i(TAG, "(access_token)rawResponse:" + responseString);

						if (listener != null) {
							// Transport failures are translated through this call's code map,
							// falling back to 111901, and parsing is skipped by the return.
							if(exception.isOccurred()){
								listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, "111901")
										, false, null);
								return;
							}

							try {
								// Expects a reply shaped like {"error":{"code":0},"data":{...}}; a
								// missing error object or code throws JSONException and ends in
								// the 111905 branch.
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if (errorCode == 0) {
									String entryString = null;
									entryString = responseObject.getJSONObject("data").toString();
									listener.onComplete(IGGException.noneException(),true, entryString);
								} else if (errorCode == 910) {
									handleErrorCode(errorCode);
								} else {
									// Any other server code becomes 111904 with category "20" and
									// the server code as the underlying exception; for example,
									// code 1003 yields an underlying exception "1003".
									listener.onComplete(IGGException.exception("111904", "20").underlyingException(IGGException.exception("" + errorCode)), false, null);
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								// Unparseable replies become 111905 with category "10" and
								// underlying 5001, the same shape every handler in this class uses
								// for JSON failures.
								listener.onComplete(IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001"))
										, false, null);
							}
						} else {
							LogUtils.w(TAG, "unset IGGVerifyAccessKeyListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Fetches the member record for an access token; on code 0 the data object is passed on as a
	 * JSON string, and on failure the string is null.
	 */
	@Override
	public void requestAccountInfo(String accessTokenValue, final AccountInfoListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/member")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(member)rawResponse:" + responseString);

						if (listener != null) {
							if(exception.isOccurred()){
								listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101")
										, null);
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if (errorCode == 0) {
									String entryString = null;
									entryString = responseObject.getJSONObject("data").toString();
									listener.onComplete(IGGException.noneException(), entryString);
								} else {
									// Every non-zero code, 910 included, goes through
									// handleErrorCode and is then reported to the listener as
									// 112104.
									handleErrorCode(errorCode);
									listener.onComplete(IGGException.exception("112104", "20").underlyingException(IGGException.exception("" + errorCode))
											, null);
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onComplete(IGGException.exception("112105", "10").underlyingException(IGGException.exception("5001"))
										, null);
							}
						} else {
							LogUtils.w(TAG, "unset IGGAccountInfoListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Lists the account's bindings; a non-empty openId is sent as the "type" parameter.
	 */
	@Override
	public void requestBindingProfile(String accessTokenValue, String openId, final CheckBoundResultListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);
		// TextUtils.isEmpty is true for both null and "", so either value leaves "type" out of the
		// request.
		if(! TextUtils.isEmpty(openId)) {
			params.put("type", openId);
		}

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/member/binding")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(member/binding)rawResponse:" + responseString);

						if (listener != null) {
							if(exception.isOccurred()){
								listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP, "111501")
										, null);
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if (errorCode == 0) {
									List<String> entry = new ArrayList<String>();
									// isNull covers both an absent key and JSON null, so either
									// case yields an empty list rather than null.
									if(! responseObject.isNull("data")) {
										JSONArray data = responseObject.getJSONArray("data");
										int len = data.length();
										for (int i = 0; i < len; i++) {
											// Each array element is kept as its own JSON string;
											// for example, data [{"a":1},{"b":2}] gives a
											// two-element list.
											entry.add(data.getJSONObject(i).toString());
										}
									}
									listener.onComplete(IGGException.noneException(), entry);
								} else {
									handleErrorCode(errorCode);
									// Failures pass null instead of a list, so the exception, not
									// the list, tells success from failure.
									listener.onComplete(IGGException.exception("111504", "20").underlyingException(IGGException.exception("" + errorCode))
											, null);
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onComplete(IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001"))
										, null);
							}
						} else {
							LogUtils.w(TAG, "unset CheckBoundResultListener!");
						}

					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Binds a third-party profile to the account behind accessTokenValue. The listener gets
	 * (exception, boundIggId, profile), and at most one of the last two carries data for any
	 * outcome.
	 */
	@Override
	public void bindToThirdPartyAccount(String accessTokenValue, IGGThirdPartyAuthorizationProfile tpAuthorizeProfile, final BindThirdPartyAccountListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);
		params.put("platform_token", tpAuthorizeProfile.toJson());
		params.put("type", tpAuthorizeProfile.getPlatform());

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/binding/platform")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(binding/platform)rawResponse:" + responseString);

						if (null != listener) {
							if(exception.isOccurred()){
								// Failures other than 12204 pass "" rather than null as the bound
								// id.
								listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "111406")
										, "", null);
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if (errorCode == 0) {
									// IGGUserBindingProfile.create receives the whole reply
									// object, not only its data part.
									listener.onComplete(IGGException.noneException(), null, IGGUserBindingProfile.create(responseObject));
								} else if (errorCode == 12204) {
									String boundIGGId = null;
									JSONObject dataObject = responseObject.getJSONObject("data");
									boundIGGId = dataObject.getString("bound_iggid");
									listener.onComplete(IGGException.exception("111411", "20").underlyingException(IGGException.exception("" + errorCode))
											, boundIGGId, null);
								} else {
									handleErrorCode(errorCode);
									listener.onComplete(IGGException.exception("111409", "20").underlyingException(IGGException.exception("" + errorCode))
											, "", null);
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onComplete(IGGException.exception("111410", "10").underlyingException(IGGException.exception("5001"))
										, "", null);
							}
						} else {
							LogUtils.w(TAG, "unset BindResultListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Binds an email with a password; the overload that takes a verification code posts to a
	 * different path.
	 */
	@Override
	public void bindToEmail(String accessTokenValue, String email, String password, final BindEmailListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);
		params.put("email", email);
		// The MD5 digest from getMD5ofStr is sent in place of the password given; the
		// verification-code overload sends its password unchanged.
		params.put("password", new MD5().getMD5ofStr(password));

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/email/binding")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(email/binding)rawResponse:" + responseString);
						if(null != listener) {
							if(exception.isOccurred()) {
								listener.onBind(IGGException.createException(exception, IGGErrorCodeMaps.EMAIL_BIND_WITH_PASSWORD_CODE_MAP, "111605"), false, null);
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if(errorCode == 0) {
									// Success also requires data.bound_email; without it, the
									// JSONException path reports 111609 although the server
									// returned code 0.
									String boundEmail = responseObject.getJSONObject("data").getString("bound_email");
									listener.onBind(IGGException.noneException(), true, boundEmail);
								} else {
									handleErrorCode(errorCode);
									listener.onBind(IGGException.exception("111608", "20").underlyingException(IGGException.exception("" + errorCode)), false, null);
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onBind(IGGException.exception("111609", "10").underlyingException(IGGException.exception("5001")), false, null);
							}
						} else {
							LogUtils.w(TAG, "unset IGGBindEmailListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Binds through the email/new path with a verification code, sending the password exactly as
	 * passed.
	 */
	@Override
	public void bindToEmail(String accessTokenValue, String email, String password, String verificationCode, final BindEmailListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);
		params.put("email", email);
		params.put("password", password);
		params.put("verification_code", verificationCode);

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/email/new")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(email/new)rawResponse:" + responseString);
						if(null != listener) {
							if(exception.isOccurred()) {
								listener.onBind(IGGException.createException(exception, IGGErrorCodeMaps.EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP, "111610"), false, null);
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if(errorCode == 0) {
									// As in the password variant, a code-0 reply lacking
									// data.bound_email is reported as the 111614 parse error.
									String boundEmail = responseObject.getJSONObject("data").getString("bound_email");
									listener.onBind(IGGException.noneException(), true, boundEmail);
								} else {
									handleErrorCode(errorCode);
									listener.onBind(IGGException.exception("111613", "20").underlyingException(IGGException.exception("" + errorCode)), false, null);
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onBind(IGGException.exception("111614", "10").underlyingException(IGGException.exception("5001")), false, null);
							}
						} else {
							LogUtils.w(TAG, "unset IGGBindEmailListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Binds a phone number confirmed by verificationCode; the listener gets the server's
	 * bound_phone_no on success and "" on every failure path.
	 */
	private void bindPhoneNumber(String accessTokenValue, String phoneNo, String verificationCode, final PhoneNumberBindListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);
		params.put("phone_no", phoneNo);
		params.put("verification_code", verificationCode);

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/phone_no/binding")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(phone_no/binding)rawResponse:" + responseString);
						if (null != listener) {
							if(exception.isOccurred()) {
								listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.BIND_MOBILE_PHONENUMBER_CODE_MAP, "111401")
										, "");
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if (errorCode == 0) {
									String boundPhoneNo = null;
									JSONObject dataObject = responseObject.getJSONObject("data");
									// getString throws if bound_phone_no is absent, sending a
									// code-0 reply to the 111405 branch.
									boundPhoneNo = dataObject.getString("bound_phone_no");
									listener.onComplete(IGGException.noneException(), boundPhoneNo);
								}  else {
									handleErrorCode(errorCode);
									listener.onComplete(IGGException.exception("111404", "20").underlyingException(IGGException.exception("" + errorCode)), "");
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onComplete(IGGException.exception("111405", "10").underlyingException(IGGException.exception("5001")), "");
							}
						} else {
							LogUtils.w(TAG, "unset BindResultListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Posts only the token and a verification code to changing_current; its listener gets just an
	 * exception, noneException on success.
	 */
	private void changePhoneNumStepCurrent(String accessTokenValue, String verificationCode, final ChangePhoneNumStepCurrentListener listener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);
		params.put("verification_code", verificationCode);

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/phone_no/changing_current")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(phone_no/changing_current)rawResponse:" + responseString);
						if(null != listener) {
							if(exception.isOccurred()) {
								listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP, "112201"));
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if(errorCode == 0) {
									listener.onComplete(IGGException.noneException());
								} else {
									handleErrorCode(errorCode);
									listener.onComplete(IGGException.exception("112204", "20").underlyingException(IGGException.exception("" + errorCode)));
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onComplete(IGGException.exception("112205", "10").underlyingException(IGGException.exception("5001")));
							}
						} else {
							LogUtils.w(TAG, "unset IGGChangePhoneNumStepForCurrentListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Posts the new phone_no and its verification code to changing_confirm; on success the whole
	 * data object, serialized, is passed as the accessToken argument, not a single field.
	 */
	private void changePhoneNumStepConfirm(String accessTokenValue, String phoneNo, String verificationCode, final ChangePhoneNumStepConfirmListener listener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessTokenValue);
		params.put("phone_no", phoneNo);
		params.put("verification_code", verificationCode);

		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestUMSBuilder(
				"/client/phone_no/changing_confirm")
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String responseString) {
						LogUtils.i(TAG, "(phone_no/changing_confirm)rawResponse:" + responseString);
						if(null != listener) {
							if(exception.isOccurred()) {
								listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP, "112301")
										, null);
								return;
							}

							try {
								JSONObject responseObject = new JSONObject(responseString);

								int errorCode = responseObject.getJSONObject("error").getInt("code");
								if(errorCode == 0) {
									String accessToken = null;
									accessToken = responseObject.getJSONObject("data").toString();
									listener.onComplete(IGGException.noneException(), accessToken);
								}  else {
									handleErrorCode(errorCode);
									listener.onComplete(IGGException.exception("112304", "20").underlyingException(IGGException.exception("" + errorCode))
											, null);
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "", e);
								listener.onComplete(IGGException.exception("112305", "10").underlyingException(IGGException.exception("5001"))
										, null);
							}
						} else {
							LogUtils.w(TAG, "unset IGGChangePhoneNumStepForConfirmListener!");
						}
					}
				});
		new IGGSDKServiceCall().call(requestBuilder.build());
	}

	/**
	 * Logs every server error code but acts only on 910, broadcasting
	 * service_session_has_been_expired through the module notification center. Each caller decides
	 * separately whether to report the error to its own listener.
	 */
	private void handleErrorCode(int errorCode){
		LogUtils.d("errorCode is " + errorCode);
		if(errorCode == 910){
			LogUtils.d("notifySessionExpired");
			ModulesManager.notificationCenter().postNotification(new IGGNotification("service_session_has_been_expired"));
		}
	}

	/**
	 * Private callback types, used only by the three phone-number methods above; each receives the
	 * exception plus, where present, the result string.
	 */
	private interface PhoneNumberBindListener {
		void onComplete(IGGException exception, String boundPhoneNo);
	}

	private interface ChangePhoneNumStepCurrentListener{
		void onComplete(IGGException exception);
	}

	private interface ChangePhoneNumStepConfirmListener{
		void onComplete(IGGException exception, String accessToken);
	}
}
