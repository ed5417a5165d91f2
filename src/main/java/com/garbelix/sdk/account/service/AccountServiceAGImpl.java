/*
 * Implements AccountService against the /ums/member backend endpoints. Each method fills a string
 * map, wraps it in a GPCServiceRequestAGBuilder with the path, HTTP method and a finish listener,
 * and dispatches it through ModulesManager.serviceFactory().getServiceCall(). The check, create
 * and login methods pass the caller's listener straight through, so those callers parse the raw
 * response themselves. The bind, binding-profile and verify methods install their own listener,
 * which reads error.code from the JSON reply and turns request failures, server codes and parse
 * errors into GPCException codes before calling the typed listener. handleErrorCode is shared by
 * the bind, binding-profile and verify parsers and posts a session-expired notification for code
 * 910.
 */
package com.garbelix.sdk.account.service;

import android.text.TextUtils;

import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServiceAGImpl implements AccountService {
    public static final String TAG = "AccountService";


    // ------------------------------------------------ 檢查狀態 ------------------------------------------------------

    /**
     * 檢查該裝置是否已綁定帳號
     */
    @Override
    public void checkDeviceHasBind(final GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // The guest id comes from the data center module; here it goes through parameters() on a
        // GET, while loginAsGuest and createAndLoginWithDevice send the same key through body() on
        // POST.
        final Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("guest_id", ModulesManager.dataCenterModule().getGuestId());
        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/binding/guest")
                .heads(null)
                .parameters(bodyMap)
                .method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(listener);

        // Nothing is returned; the caller's listener receives the raw response and must parse it
        // itself.
        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }

    @Override
    public void checkThirdPartyAccountHasBind(final GPCThirdPartyAuthorizationProfile profile, final GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // profile is dereferenced for both entries, so it must not be null; its whole JSON form
        // travels as platform_token and its platform as type.
        final Map<String, String> sendMap = new HashMap<>();
        sendMap.put("type", profile.getPlatform());
        sendMap.put("platform_token", profile.toJson());

        // The caller's listener gets the raw reply, so deciding whether the account is bound is
        // left to it.
        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/binding/platform")
                .heads(null)
                .parameters(sendMap)
                .method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(listener);

        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }

    @Override
    public void autoBindToThirdPartyAccount(String guestId, final GPCThirdPartyAuthorizationProfile profile, final BindThirdPartyAccountListener listener) {
        // The guest id is sent under the access_token key, not guest_id.
        final Map<String, String> sendMap = new HashMap<>();
        sendMap.put("access_token", guestId);
        sendMap.put("platform_token", profile.toJson());
        sendMap.put("type", profile.getPlatform());

        // This request sends the map through body(), whereas bindToThirdPartyAccount posts the
        // same three keys through parameters().
        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/binding/auto")
                .heads(null)
                .body(sendMap)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exception, String rawResponse, GPCServiceRequest.ResponseExtraData responseExtraData) {
                        LogUtils.d(TAG, "(binding/auto)rawResponse:" + rawResponse);
                        // With no listener the request is still sent, and its response is only
                        // logged.
                        if (listener == null) {
                            LogUtils.w(TAG, "unset BindResultListener!");
                            return;
                        }
                        // A failed request is converted with AUTO_BIND_THIRDPARTY_ACCOUNT_CODE_MAP
                        // and 116101; the bound id is empty and the profile null.
                        if (exception.isOccurred()) {
                            listener.onComplete(GPCException.createException(exception, GPCErrorCodeMaps.AUTO_BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "116101"), "", null);
                        } else {
                            try {//解析結果
                                // Parsing starts only after a successful request; rawResponse must
                                // be a JSON object or the constructor throws into the catch.
                                JSONObject resultJson = new JSONObject(rawResponse);

                                // getJSONObject and getInt throw JSONException when error or code
                                // is absent, which lands in the catch and yields 116110.
                                JSONObject errorJa = resultJson.getJSONObject("error");//error
                                int errorCode = errorJa.getInt("code");//error_code

                                if (errorCode == 0) {
                                    // On success the id argument is null, not empty, and the
                                    // binding profile is built from the whole response.
                                    listener.onComplete(GPCException.noneException(), null, GPCUserBindingProfile.create(resultJson));
                                } else if (errorCode == 13204) {
                                    // For 13204 the data object is read leniently: bound_iggid is
                                    // tried first, then bound_user_id, and if both are absent the
                                    // id stays empty and a warning is logged. Any Throwable here
                                    // is only logged, so this branch always reaches the listener
                                    // with a 116111 exception.
                                    String id = "";
                                    try {
                                        JSONObject data = resultJson.optJSONObject("data");
                                        if (data != null) {
                                            id = data.optString("bound_iggid", "");
                                            if (TextUtils.isEmpty(id)) {
                                                id = data.optString("bound_user_id", "");
                                            }
                                        }
                                        if (TextUtils.isEmpty(id)) {
                                            LogUtils.w(TAG, "autoBindToThirdPartyAccount missing bound user id");
                                        }
                                    } catch (Throwable t) {
                                        LogUtils.e(TAG, "autoBindToThirdPartyAccount", t);
                                    }
                                    // The server code travels as a string in the underlying
                                    // exception; for example 13204 becomes exception("13204")
                                    // under 116111.
                                    listener.onComplete(GPCException.exception("116111", "20").underlyingException(GPCException.exception("" + errorCode)), id, null);
                                } else {
                                    // Other non-zero codes give 116109 with an empty id; this
                                    // parser does not call handleErrorCode, so code 910 posts no
                                    // session notification here.
                                    listener.onComplete(GPCException.exception("116109", "20").underlyingException(GPCException.exception("" + errorCode)), "", null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Malformed JSON reports 116110 with 5001 as the underlying code.
                                listener.onComplete(GPCException.exception("116110", "10").underlyingException(GPCException.exception("5001")), "", null);
                            }
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }

    /**
     * 呼叫後端綁定第三方帳號
     */
    @Override
    public void bindToThirdPartyAccount(String guestId, final GPCThirdPartyAuthorizationProfile profile, final BindThirdPartyAccountListener listener) {
        // Same three keys as autoBindToThirdPartyAccount, with the guest id again under
        // access_token.
        final Map<String, String> sendMap = new HashMap<>();
        sendMap.put("access_token", guestId);
        sendMap.put("platform_token", profile.toJson());
        sendMap.put("type", profile.getPlatform());
        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/binding/with_platform")
                .heads(null)
                .parameters(sendMap)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exception, String rawResponse, GPCServiceRequest.ResponseExtraData responseExtraData) {
                        // 結果
                        LogUtils.i(TAG, "(binding/platform)rawResponse:" + rawResponse);
                        // As in the auto bind, a null listener still sends the request, and the
                        // reply is only logged.
                        if (listener == null) {
                            LogUtils.w(TAG, "unset BindResultListener!");
                            return;
                        }

                        if (exception.isOccurred()) {
                            // A failed request is converted with BIND_THIRDPARTY_ACCOUNT_CODE_MAP
                            // and 111406.
                            listener.onComplete(GPCException.createException(exception, GPCErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "111406"), "", null);
                        } else {
                            try {//解析結果
                                JSONObject resultJson = new JSONObject(rawResponse);

                                JSONObject errorJa = resultJson.getJSONObject("error");//error
                                int errorCode = errorJa.getInt("code");//error_code

                                if (errorCode == 0) {
                                    // Success passes a null id and the profile built from the full
                                    // response, matching the auto bind.
                                    listener.onComplete(GPCException.noneException(), null, GPCUserBindingProfile.create(resultJson));
                                } else if (errorCode == 12204) {
                                    // Unlike the 13204 branch of the auto bind, this read is
                                    // strict: a missing data object or bound_user_id throws
                                    // JSONException, and the caller gets 111410 instead of 111411.
                                    JSONObject dataJa = resultJson.getJSONObject("data");//data
                                    String id = dataJa.getString("bound_user_id");
                                    listener.onComplete(GPCException.exception("111411", "20").underlyingException(GPCException.exception("" + errorCode)), id, null);
                                } else {
                                    // handleErrorCode runs before the listener, so for 910 the
                                    // session-expired notification is posted and then 111409 is
                                    // still reported.
                                    handleErrorCode(errorCode);
                                    listener.onComplete(GPCException.exception("111409", "20").underlyingException(GPCException.exception("" + errorCode)), "", null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(GPCException.exception("111410", "10").underlyingException(GPCException.exception("5001")), "", null);
                            }
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }


    // ------------------------------------------------ 建立 與 登入 ------------------------------------------------------

    @Override
    public void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // There is no parsing here: the caller's listener gets the raw response of the POST to
        // /ums/member/platform.
        Map<String, String> sendMap = new HashMap<>();
        sendMap.put("type", profile.getPlatform());
        sendMap.put("platform_token", profile.toJson());

        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/platform")
                .heads(null)
                .parameters(sendMap)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(listener);

        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }

    /**
     * 以訪客方式登入
     */
    @Override
    public void loginAsGuest(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // Uses the same guest id as createAndLoginWithDevice; the two requests differ only in
        // endpoint path.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("guest_id", ModulesManager.dataCenterModule().getGuestId());
        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/access_token/guest")
                .heads(null)
                .body(bodyMap)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(listener);


        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }

    /**
     * 以訪客方式建立帳號並登入
     */
    @Override
    public void createAndLoginWithDevice(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        Map<String, String> bodyMap = new HashMap<>();
        // The guest id is the same one used by the binding check and guest login, so all three
        // address one stored guest id.
        bodyMap.put("guest_id", ModulesManager.dataCenterModule().getGuestId());
        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/guest")
                .heads(null)
                .body(bodyMap)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(listener);


        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }


    /**
     * 以第三方帳號登入
     *
     * @param profile 把要登入的第三方平台和Token傳入作為參數使用.
     */
    @Override
    public void loginWithThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // Unlike createAndLoginWithThirdPartyAuthorization, which uses parameters(), this method
        // sends the platform type and token through body().
        Map<String, String> parameter = new HashMap<>();
        parameter.put("type", profile.getPlatform());
        parameter.put("platform_token", profile.toJson());

        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/access_token/platform")
                .heads(null)
                .body(parameter)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(listener);

        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }

    // ------------------------------------------------ accessKey ------------------------------------------------------

    /**
     * 透過 AccessToken 獲取綁定的帳號輪廓
     *
     * @param accessToken 玩家當前訪問令牌
     */
    @Override
    public void requestBindingProfile(String accessToken, String thirdpartyType, final CheckBoundResultListener listener) {
        // type is added only when thirdpartyType is non-empty; a null or empty value leaves it out
        // of the request.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("access_token", accessToken);
        if (!TextUtils.isEmpty(thirdpartyType)) {
            parameter.put("type", thirdpartyType);
        }

        // GET to /ums/member/binding; unlike the pass-through methods, this one parses the reply
        // itself before calling the listener.
        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/binding")
                .heads(null)
                .parameters(parameter)
                .method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exception, String rawResponse, GPCServiceRequest.ResponseExtraData responseExtraData) {
                        // 結果
                        LogUtils.i(TAG, "(member/binding)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset CheckBoundResultListener!");
                            return;
                        }

                        if (exception.isOccurred()) {
                            // A failed request is converted with REQUEST_BINDING_PROFILE_CODE_MAP
                            // and 111501, with a null list.
                            listener.onComplete(GPCException.createException(exception, GPCErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP, "111501"), null);
                        } else {
                            try {//解析結果
                                // The same error.code envelope as the bind calls is expected; a
                                // missing error object throws into the 111505 catch.
                                JSONObject resultJson = new JSONObject(rawResponse);

                                JSONObject errorJa = resultJson.getJSONObject("error");//error
                                int errorCode = errorJa.getInt("code");//error_code

                                if (errorCode == 0) {
                                    // Each element of the data array is re-serialized to its own
                                    // JSON string; an absent or null data gives an empty list
                                    // rather than null, since isNull is true in both cases. For
                                    // example, data [{"a":1},{"b":2}] yields two strings. A data
                                    // value that is not an array throws and ends in 111505.
                                    List<String> dataList = new ArrayList<>();
                                    if (!resultJson.isNull("data")) {
                                        JSONArray ja = resultJson.getJSONArray("data");
                                        int length = ja.length();
                                        for (int i = 0; i < length; i++) {
                                            dataList.add(ja.getJSONObject(i).toString());
                                        }
                                    }
                                    listener.onComplete(GPCException.noneException(), dataList);
                                } else {//例外錯誤
                                    // Non-zero codes first pass through handleErrorCode, then the
                                    // caller gets 111504 and a null list.
                                    handleErrorCode(errorCode);
                                    listener.onComplete(GPCException.exception("111504", "20").underlyingException(GPCException.exception("" + errorCode)), null);
                                }
                            } catch (JSONException e) {//JSON解析錯誤
                                LogUtils.e(TAG, "", e);
                                // Parse failures give 111505 with underlying 5001 and a null list.
                                listener.onComplete(GPCException.exception("111505", "10").underlyingException(GPCException.exception("5001")), null);
                            }
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());

    }

    @Override
    public void requestVerifyAccessKey(String accessToken, final VerifyAccessKeyListener listener) {
        Map<String, String> parameter = new HashMap<>();
        // Only the access token is sent; when the reply is valid, its data object is handed back
        // as a string.
        parameter.put("access_token", accessToken);

        GPCServiceRequest.Builder serviceRequest = new GPCServiceRequestAGBuilder("/ums/member/access_token/get")
                .heads(null)
                .parameters(parameter)
                .method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exception, String rawResponse, GPCServiceRequest.ResponseExtraData responseExtraData) {
                        // 結果
                        LogUtils.d(TAG, "(access_token)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset VerifyAccessKeyListener!");
                            return;
                        }
                        if (exception.isOccurred()) {
                            // A failed request is converted with
                            // REQUEST_VERIFY_ACCESS_KEY_CODE_MAP and 111901, reporting false and
                            // null data.
                            listener.onComplete(GPCException.createException(exception, GPCErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, "111901"), false, null);
                        } else {
                            try {//解析結果
                                JSONObject resultJson = new JSONObject(rawResponse);

                                JSONObject errorJa = resultJson.getJSONObject("error");//error
                                int errorCode = errorJa.getInt("code");//error_code

                                if (errorCode == 0) {
                                    // getJSONObject throws if data is missing, so a zero code
                                    // without data ends in 111905 rather than success.
                                    JSONObject dataJa = resultJson.getJSONObject("data");//data
                                    listener.onComplete(GPCException.noneException(), true, dataJa.toString());
                                } else if (errorCode == 910) {
                                    handleErrorCode(errorCode);
                                } else {//例外錯誤
                                    // Other codes report 111904 without passing through
                                    // handleErrorCode.
                                    listener.onComplete(GPCException.exception("111904", "20").underlyingException(GPCException.exception("" + errorCode)), false, null);
                                }
                            } catch (JSONException e) {//JSON解析錯誤
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(GPCException.exception("111905", "10").underlyingException(GPCException.exception("5001")), false, null);
                            }
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest.build());
    }

    /**
     * 判斷統一錯誤代號 做特殊處理的
     */
    public void handleErrorCode(int errorCode) {
        // Called by bindToThirdPartyAccount, requestBindingProfile and requestVerifyAccessKey
        // after a non-zero code; any code other than 910 is only logged.
        LogUtils.d("errorCode is " + errorCode);
        // 910: 會話已過期
        if (errorCode == 910) {
            LogUtils.d("notifySessionExpired");
            // A new notification named service_session_has_been_expired is posted each time 910 is
            // seen; no other state changes here.
            ModulesManager.notificationCenter().postNotification(new GPCNotification("service_session_has_been_expired"));
        }
    }
}
