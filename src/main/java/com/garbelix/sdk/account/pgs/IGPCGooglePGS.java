/*
 * Declares the Google PGS operations the SDK exposes: login, create-and-login, auto login,
 * candidate check, automatic bind, resume, bound check, fetching the authentication profile and
 * manual bind, each reporting through a listener instead of a return value. Three setters and
 * resetPGSPopCount configure whether the automatic flows may pop up the PGS login and how many
 * times.
 */
package com.garbelix.sdk.account.pgs;

import com.garbelix.sdk.account.pgs.helper.GPCGetGooglePGSAuthenticationProfileResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCHasBoundPGSForCurrentUserIdResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCLoginGooglePGSResultListener;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGetGooglePGSAuthenticationProfileResult;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;

public interface IGPCGooglePGS {
    void setCanPopUpGooglePGSLoginForAutoLogin(boolean canPopUpGooglePGSLoginForAutoLogin);

    void setCanPopUpGooglePGSLoginForAutoBindAndResume(boolean canPopUpGooglePGSLoginForAutoBindAndResume);

    void setPopUpGooglePGSMaxCount(int popUpGooglePGSLoginFailMaxCount);

    void resetPGSPopCount();

    void login(GPCLoginGooglePGSResultListener listener);

    void createAndLogin(GPCLoginGooglePGSResultListener listener);

    // bind
    void checkCandidate(
            GPCCheckCandidateResultListener listener
    );

    /**
     * The two autoBind overloads, like the two resume overloads below, differ only in whether the
     * caller supplies a GPCUserProfile, and both report through the same listener type.
     */
    void autoBind(
            GPCAutoBindAndResumeIfNeedResultListener listener
    );

    void autoBind(
            GPCUserProfile currentProfile,
            GPCAutoBindAndResumeIfNeedResultListener listener
    );


    void resume(
            GPCAutoBindAndResumeIfNeedResultListener listener
    );

    void resume(
            GPCUserProfile profile,
            GPCAutoBindAndResumeIfNeedResultListener listener
    );
    void autoLogin(GPCAutoLoginGooglePGSResultListener listener);

    void hasBoundGooglePGSForCurrentUserId(
            GPCHasBoundPGSForCurrentUserIdResultListener listener
    );

    /**
     * 取得 game center 的玩家驗證資料
     */
    void getAuthenticationProfile(
            GPCGetGooglePGSAuthenticationProfileResultListener listener
    );

    /**
     * Takes a GPCGetGooglePGSAuthenticationProfileResult, the type named by the listener that
     * getAuthenticationProfile uses, and reports through a binding-scene listener rather than the
     * auto-bind listener.
     */
    void manualBind(
            GPCGetGooglePGSAuthenticationProfileResult gpcGetGooglePGSAuthenticationProfileResult,
            GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener bindListener
    );
}
