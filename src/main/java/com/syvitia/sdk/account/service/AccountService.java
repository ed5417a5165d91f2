/*
 * Declares account operations against the member service, all returning void so results arrive
 * only through a listener. Login, device and binding-check calls report through the generic
 * request-finish listener, while the access-key, account-info, binding-list and bind calls use
 * dedicated listener types.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;

public interface AccountService {

    void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile profile, IGGServiceRequest.IGGServiceRequestFinishListener listener);

    void checkDeviceHasBind(IGGServiceRequest.IGGServiceRequestFinishListener listener);

    void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile profile, IGGServiceRequest.IGGServiceRequestFinishListener listener);

    void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile profile, IGGServiceRequest.IGGServiceRequestFinishListener listener);

    void createAndLoginWithDevice(IGGServiceRequest.IGGServiceRequestFinishListener listener);

    void loginAsGuest(IGGServiceRequest.IGGServiceRequestFinishListener listener);

    /**
     * Reports through VerifyAccessKeyListener rather than the generic request-finish listener used
     * by the calls above.
     */
    void requestVerifyAccessKey(String iggAccessKey, VerifyAccessKeyListener listener);

    /**
     * 查询指定IGG账号的个人信息接口. （GET /ums/member/get）
     * @param iggAccessKey accessKey
     * @param listener 请求结果监听
     */
    void requestAccountInfo(String iggAccessKey, AccountInfoListener listener);

    /**
     * 查询游戏内绑定信息接口.
     * @param accessToken accessToken
     * @param type 绑定的账号类型（绑定平台的平台号。
     *             值如果为null或长度为0，则为查询全部绑定情况）
     * @param listener 请求结果监听
     */
    void requestBindingProfile(String accessToken, String type, CheckBoundResultListener listener);

    /**
     * Takes the account's access token together with the third-party profile to attach to it.
     */
    void bindToThirdPartyAccount(String accessToken, IGGThirdPartyAuthorizationProfile authorizationProfile, BindThirdPartyAccountListener listener);

    /**
     * The two bindToEmail overloads differ only by the added verification code argument.
     */
    void bindToEmail(String accessToken, String email, String pwd, BindEmailListener listener);

    void bindToEmail(String accessToken, String email, String pwd, String verficationCode, BindEmailListener listener);
}
