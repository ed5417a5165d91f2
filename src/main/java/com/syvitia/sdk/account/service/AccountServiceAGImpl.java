/*
 * Implements the account service against the UMS member endpoints. Each method fills a string map
 * and builds a request with IGGServiceRequestAGBuilder, naming the path, HTTP method and finish
 * listener. It then hands the request to the service call obtained from ModulesManager and returns
 * without a result. Login and binding-check methods pass the caller's listener through and leave
 * the raw response to it. The verify, account-info, binding-list and bind methods parse the
 * response here. A transport error, a non-zero code in the response's error object and malformed
 * JSON each map to a distinct exception code. Code 910 posts a session-expired notification
 * through handleErrorCode.
 */
package com.syvitia.sdk.account.service;

import android.text.TextUtils;

import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestAGBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServiceAGImpl implements AccountService {

    private static final String TAG = "AccountService";

    @Override
    public void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile profile, IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // The platform and the profile's JSON form go in the request body, making this the only
        // call here that fills body rather than parameters.
        HashMap<String, String> paramsBody = new HashMap<>();
        paramsBody.put("type", profile.getPlatform());
        paramsBody.put("platform_token", profile.toJson());

        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/access_token/platform")
                .heads(null).body(paramsBody).method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(listener);
        // Nothing is returned; the listener alone receives the error and the raw response text,
        // which this method does not parse.
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void checkDeviceHasBind(IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // A GET with neither headers nor parameters set here; the listener gets the raw response.
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/binding/guest")
                .heads(null).parameters(null).method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(listener);
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile profile, IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // Same type and platform_token pair as the third-party login, but sent as GET parameters
        // to the binding lookup path.
        HashMap<String, String> paramsUrl = new HashMap<>();
        paramsUrl.put("type", profile.getPlatform());
        paramsUrl.put("platform_token", profile.toJson());
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/binding/platform")
                .heads(null).parameters(paramsUrl).method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(listener);
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile profile, IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // Same parameters as checkThirdPartyAccountHasBind, but POSTed to the member creation
        // path, and placed in parameters rather than the body used by loginWithThirdPartyAccount.
        HashMap<String, String> paramsUrl = new HashMap<>();
        paramsUrl.put("type", profile.getPlatform());
        paramsUrl.put("platform_token", profile.toJson());

        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/platform")
                .heads(null).parameters(paramsUrl).method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(listener);
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void createAndLoginWithDevice(IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // The device and guest calls carry no parameters of their own: this one POSTs to the
        // member guest path, while loginAsGuest POSTs to the access-token guest path.
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/guest").heads(null)
                .parameters(null).method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(listener);
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void loginAsGuest(IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/access_token/guest").heads(null)
                .parameters(null).method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(listener);
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void requestVerifyAccessKey(String iggAccessKey, final VerifyAccessKeyListener listener) {
        HashMap<String, String> paramsUrl = new HashMap<>();
        paramsUrl.put("access_token", iggAccessKey);
        // The anonymous callback captures the listener parameter, which is why that parameter is
        // declared final.
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/access_token/get")
                .heads(null).parameters(paramsUrl).method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String result) {
                        // 响应中含有访问令牌, 不输出原始内容
                        LogUtils.i(TAG, "(access_token)rawResponse received");
                        // With no listener the response is dropped after logging, even on success;
                        // the other parsing callbacks below do the same.
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGVerifyAccessKeyListener!");
                            return;
                        }

                        // The error is dereferenced without a null check, so the service call must
                        // always supply an exception object and use isOccurred to flag failure. A
                        // transport failure is translated through
                        // REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, with 111901 passed as the code, and
                        // reported as not verified.
                        if (error.isOccurred()) {
                            listener.onComplete(
                                    IGGException.createException(error, IGGErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, "111901"),
                                    false, null);
                            return;
                        }

                        try {
                            // The expected shape is {"error":{"code":N},"data":{...}}. A missing
                            // error object or a non-integer code throws JSONException and ends in
                            // the catch.
                            JSONObject jsonObj = new JSONObject(result);
                            int errorCode = jsonObj.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                // On code 0 the data object is re-serialized and passed as the
                                // access token string with a true result, so a data of {"x":1} is
                                // handed on as the text {"x":1}.
                                String accessToken = jsonObj.getJSONObject("data").toString();
                                listener.onComplete(IGGException.noneException(), true, accessToken);
                            } else {
                                // Code 910 only posts the session-expired notification and
                                // returns, so the listener gets no callback for it. Every other
                                // non-zero code goes to the listener without handleErrorCode.
                                if (errorCode == 910) {
                                    handleErrorCode(errorCode);
                                    return;
                                }
                                // The server code is kept as the underlying exception: code 12
                                // gives 111904 wrapping "12".
                                listener.onComplete(
                                        IGGException.exception("111904", "20").underlyingException(
                                                IGGException.exception("" + errorCode)), false, null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // Unparseable JSON, including a missing data object on code 0, reports
                            // 111905 wrapping 5001.
                            listener.onComplete(
                                    IGGException.exception("111905", "10").underlyingException(
                                            IGGException.exception("5001")),
                                    false, null);
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void requestAccountInfo(String iggAccessKey, final AccountInfoListener listener) {
        HashMap<String, String> paramsUrl = new HashMap<>();
        paramsUrl.put("access_token", iggAccessKey);
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/get")
                .heads(null).parameters(paramsUrl).method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String result) {
                        LogUtils.i(TAG, "(member)rawResponse:" + result);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGAccountInfoListener!");
                            return;
                        }
                        // Transport errors map through REQUEST_ACCOUNT_INFO_CODE_MAP with 112101
                        // as the given code and a null info string.
                        if (error.isOccurred()) {
                            listener.onComplete(
                                    IGGException.createException(error, IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101"),
                                    null);
                            return;
                        }
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // Same envelope as the access-key check: the integer under error.code
                            // decides success.
                            int errorCode = jsonObj.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                String accountInfoJson = jsonObj.getJSONObject("data").toString();
                                listener.onComplete(IGGException.noneException(), accountInfoJson);
                            } else {
                                // Unlike requestVerifyAccessKey, every non-zero code here, 910
                                // included, runs handleErrorCode first and still reaches the
                                // listener with 112104.
                                handleErrorCode(errorCode);
                                listener.onComplete(
                                        IGGException.exception("112104", "20").underlyingException(
                                                IGGException.exception("" + errorCode)), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // Malformed JSON or a missing data object on code 0 yields 112105
                            // wrapping 5001 and a null info string.
                            listener.onComplete(
                                    IGGException.exception("112105", "10").underlyingException(
                                            IGGException.exception("5001")),
                                    null);
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void requestBindingProfile(String iggAccessKey, String type, final CheckBoundResultListener listener) {
        HashMap<String, String> paramsUrl = new HashMap<>();
        paramsUrl.put("access_token", iggAccessKey);
        // Null and empty type are both left out of the query.
        if (!TextUtils.isEmpty(type)) {
            paramsUrl.put("type", type);
        }
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/binding")
                .heads(null).parameters(paramsUrl).method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String result) {
                        LogUtils.i(TAG, "(member/binding)rawResponse:" + result);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset CheckBoundResultListener!");
                            return;
                        }
                        // Transport errors use REQUEST_BINDING_PROFILE_CODE_MAP with 111501 as the
                        // given code and a null list.
                        if (error.isOccurred()) {
                            listener.onComplete(
                                    IGGException.createException(error, IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP, "111501"),
                                    null);
                            return;
                        }

                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            int errorCode = jsonObj.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                // The list starts empty, so a successful response with no bindings
                                // yields an empty list; the failure paths in this method pass null
                                // instead.
                                List<String> bindingProfilelist = new ArrayList<String>();
                                // isNull is true both when data is absent and when it is JSON
                                // null, so {"error":{"code":0}} gives an empty list.
                                if (!jsonObj.isNull("data")) {
                                    JSONArray bindingProfiles = jsonObj.getJSONArray("data");
                                    int bindingProfilesCount = bindingProfiles.length();
                                    for (int i = 0; i < bindingProfilesCount; i++) {
                                        // Each element must be an object. A single non-object
                                        // element throws, the partial list is discarded, and the
                                        // catch reports 111505.
                                        JSONObject bindingProfileJsonObj = bindingProfiles.getJSONObject(i);
                                        bindingProfilelist.add(bindingProfileJsonObj.toString());
                                    }
                                }
                                listener.onComplete(IGGException.noneException(), bindingProfilelist);
                            } else {
                                // Non-zero codes run handleErrorCode, so 910 also posts the
                                // session-expired notification, then report 111504 wrapping the
                                // server code.
                                handleErrorCode(errorCode);
                                listener.onComplete(
                                        IGGException.exception("111504", "20").underlyingException(
                                                IGGException.exception("" + errorCode)), null);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(
                                    IGGException.exception("111505", "10").underlyingException(
                                            IGGException.exception("5001")),
                                    null);
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void bindToThirdPartyAccount(String accessToken, IGGThirdPartyAuthorizationProfile authorizationProfile, final BindThirdPartyAccountListener listener) {
        // Unlike the login calls, this request carries the access token of the account the
        // platform profile is being attached to.
        HashMap<String, String> paramsUrl = new HashMap<>();
        paramsUrl.put("access_token", accessToken);
        paramsUrl.put("platform_token", authorizationProfile.toJson());
        paramsUrl.put("type", authorizationProfile.getPlatform());
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/binding/with_platform")
                .heads(null).parameters(paramsUrl).method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String result) {
                        LogUtils.i(TAG, "(binding/platform)rawResponse:" + result);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset BindResultListener!");
                            return;
                        }
                        // Transport errors use BIND_THIRDPARTY_ACCOUNT_CODE_MAP with 111406 given.
                        // Every failure except 12204 passes an empty string as the bound id, and
                        // every failure passes a null profile.
                        if (error.isOccurred()) {
                            listener.onComplete(
                                    IGGException.createException(error, IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "111406"),
                                    "", null);
                            return;
                        }
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            int errorCode = jsonObj.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                // Success passes a null bound id and builds the binding profile
                                // from the whole response object, not just its data.
                                listener.onComplete(IGGException.noneException(), null, IGGUserBindingProfile.create(jsonObj));
                            } else if (errorCode == 12204) {
                                // 已绑定到其他IGG账号
                                JSONObject dataObj = jsonObj.getJSONObject("data");
                                // getString throws if bound_iggid is missing, which sends this
                                // case to the catch as 111410 instead of 111411; the 12204 branch
                                // also skips handleErrorCode.
                                String boundIggid = dataObj.getString("bound_iggid");
                                listener.onComplete(
                                        IGGException.exception("111411", "20").underlyingException(
                                                IGGException.exception("" + errorCode)),
                                        boundIggid, null);
                            } else {
                                // Other non-zero codes post the session-expired notification on
                                // 910 via handleErrorCode, then report 111409 wrapping the server
                                // code.
                                handleErrorCode(errorCode);
                                listener.onComplete(
                                        IGGException.exception("111409", "20").underlyingException(
                                                IGGException.exception("" + errorCode)),
                                        "", null);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, a missing error object, or a 12204 reply lacking
                            // data or bound_iggid all end here.
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(
                                    IGGException.exception("111410", "10").underlyingException(
                                            IGGException.exception("5001")),
                                    "", null);
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void bindToEmail(String accessToken, String email, String pwd, BindEmailListener listener) {
        LogUtils.e(TAG, "Not implement.");
    }

    @Override
    public void bindToEmail(String accessToken, String email, String pwd, String verficationCode, BindEmailListener listener) {
        LogUtils.e(TAG, "Not implement.");
    }

    /**
     * Called by the account-info, binding-list and bind callbacks after a non-zero server code,
     * and by the access-key check for 910 alone. Only 910 does more than log: it posts a
     * service_session_has_been_expired notification through the notification center. Being
     * protected, it can be overridden by a subclass.
     */
    protected void handleErrorCode(int errorCode) {
        LogUtils.d("errorCode is " + errorCode);
        // 910: 会话已过期
        if (errorCode == 910) {
            LogUtils.d("notifySessionExpired");
            ModulesManager.notificationCenter()
                    .postNotification(new IGGNotification("service_session_has_been_expired"));
        }
    }
}
