/*
 * Declares the account operations: logging in or creating an account by device, as a guest or
 * through third-party authorization, checking and creating bindings, and verifying access keys.
 * Every method returns void and reports its outcome only through the listener passed in, so
 * callers must handle results in those callbacks.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

public interface AccountService {
    void loginWithThirdPartyAccount(GPCThirdPartyAuthorizationProfile authorizationProfile,
                                    GPCServiceRequest.GPCServiceRequestFinishListener finishListener);
    void checkThirdPartyAccountHasBind(GPCThirdPartyAuthorizationProfile authorizationProfile,
                                       GPCServiceRequest.GPCServiceRequestFinishListener finishListener);
    void checkDeviceHasBind(GPCServiceRequest.GPCServiceRequestFinishListener finishListener);
    void createAndLoginWithDevice(GPCServiceRequest.GPCServiceRequestFinishListener finishListener);
    void loginAsGuest(GPCServiceRequest.GPCServiceRequestFinishListener finishListener);
    void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile authorizationProfile,
                                                   GPCServiceRequest.GPCServiceRequestFinishListener finishListener);
    /**
     * Unlike the login and check methods above, these take a caller-supplied access key or user id
     * and report through their own listener types rather than GPCServiceRequestFinishListener.
     */
    void requestVerifyAccessKey(String accessKey, VerifyAccessKeyListener listener);
    void autoBindToThirdPartyAccount(String userId, GPCThirdPartyAuthorizationProfile authorizationProfile, BindThirdPartyAccountListener listener);
    void bindToThirdPartyAccount(String userId, GPCThirdPartyAuthorizationProfile authorizationProfile, BindThirdPartyAccountListener listener);
    void requestBindingProfile(String userId, String accessKey, CheckBoundResultListener listener);
}
