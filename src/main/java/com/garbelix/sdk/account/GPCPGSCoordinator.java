/*
 * Routes PGS auto-login, auto-bind, resume, manual bind and binding checks either to an injected
 * IGPCGooglePGS instance or to a GPCGooglePGS built from the configured main activity and web
 * client id. Pop-up settings are stored in popUpState and applied to every instance when it is
 * injected or created. autoBindOrResume needs setBindingContext to have been called first; it
 * refreshes the user profile, then resumes when a "googlepgs" binding exists and auto-binds
 * otherwise. Feature switches come from the data center module. When PGS is not configured, login
 * falls back to device login and the other operations report error codes through their listeners.
 */
package com.garbelix.sdk.account;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultExtensional;
import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultListener;
import com.garbelix.sdk.account.pgs.GPCAutoLoginGooglePGSResultListener;
import com.garbelix.sdk.account.pgs.GPCGooglePGS;
import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.account.pgs.GPCPGSBindingContext;
import com.garbelix.sdk.account.pgs.IGPCGooglePGS;
import com.garbelix.sdk.account.pgs.helper.GPCGetGooglePGSAuthenticationProfileResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCHasBoundPGSForCurrentUserIdResultListener;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGetGooglePGSAuthenticationProfileResult;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.GooglePgsPopUpSettings;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

public class GPCPGSCoordinator {
    public static final String TAG = "GPCPGSCoordinator";

    public final GPCLogin login;
    /**
     * Holds the pop-up settings independently of any PGS instance, so values set before an
     * instance exists still reach it through applyTo.
     */
    public final GooglePgsPopUpSettings popUpState = new GooglePgsPopUpSettings();
    /**
     * Stays null until setBindingContext is called; autoBindOrResume fails with 117105 while it is
     * null, and createGooglePGS passes whatever value it holds into each new instance.
     */
    public GPCPGSBindingContext bindingContext;
    public GPCPGSAccountProxy accountProxy;
    /**
     * When non-null, autoBind, resume, hasBoundForCurrentUserId, loginWithPGS and resetPopCount
     * use it instead of creating an instance; getAuthenticationProfile and manualBind never
     * consult it.
     */
    public IGPCGooglePGS interceptedPGSInstance;

    public GPCPGSCoordinator(GPCLogin login) {
        this.login = login;
    }

    /**
     * Intercepting auto linking
     */
    public void autoBind(GPCAutoBindAndResumeIfNeedResultListener listener) {
        LogUtils.d(TAG, "autoBind");
        // A null profile selects the IGPCGooglePGS overload that takes no profile.
        autoBind(null, listener);
    }

    /**
     * Refresh current userProfile value.
     * Judge if it have already bind the pgs account.
     * If there do not have then do the autoBind function.
     * else do the resume function
     */
    public void autoBindOrResume(final GPCAutoBindAndResumeIfNeedResultListener listener) {
        LogUtils.d(TAG, "autoBindOrResume");
        if(this.bindingContext == null) {
            LogUtils.d(TAG, "autoBindOrResume bindingContext is null");
            listener.onProccess(GPCException.exception("117105"), GPCAutoBindAndResumeIfNeedResultExtensional.onPrepareFail);
            return;
        }

        this.bindingContext.refreshCurrentUserProfile(new GPCPGSBindingContext.UserProfileListener() {
            @Override
            public void onComplete(GPCException exception, GPCUserProfile userProfile) {
                // Success requires a non-null exception whose isOccurred() is false plus a
                // non-null profile. A null exception, or a "none" exception with a null profile,
                // is replaced by 117105, while a real error is passed on unchanged.
                if(exception == null || exception.isOccurred() || userProfile == null) {
                    if(exception == null || exception.isNone()) {
                        exception = GPCException.exception("117105");
                    }

                    LogUtils.d(TAG, "autoBindOrResume prepare fail: " + exception.getReadableUniqueCode());
                    listener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onPrepareFail);
                    return;
                }

                // The refreshed profile is passed on so resume or autoBind can use it instead of
                // the profile-less overloads.
                if(hasPGSBinding(userProfile)) {
                    LogUtils.d(TAG, "autoBindOrResume hasPGSBinding");
                    resume(userProfile, listener);
                }
                else {
                    LogUtils.d(TAG, "autoBindOrResume noPGSBinding");
                    autoBind(userProfile, listener);
                }
            }
        });
    }

    public void autoBind(GPCUserProfile userProfile, GPCAutoBindAndResumeIfNeedResultListener listener) {
        LogUtils.d(TAG, "autoBind with userProfile");
        // The app-config switch is checked before configuration, so a disabled switch reports
        // 117106 even when PGS is not configured.
        if(!this.isAutoBindEnabled()) {
            LogUtils.d(TAG, "appconfig close autobind pgs");
            listener.onProccess(GPCException.exception("117106"), GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindCloseByAppConfig);
            return;
        }

        // The field is read once into a local, so the null check and the later call work on the
        // same instance.
        IGPCGooglePGS pgs = this.interceptedPGSInstance;
        if(pgs == null) {
            LogUtils.d(TAG, "autoBind interceptedPGSInstance is null");
            if(!this.isGooglePGSConfigured()) {
                LogUtils.e(TAG, "autoBind error!");
                listener.onProccess(GPCException.exception("117105"), GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindInit);
                return;
            }

            LogUtils.i(TAG, "autoBind for pgs");
            // A fresh GPCGooglePGS is built on every call; nothing is cached in the coordinator.
            pgs = this.createGooglePGS();
        }

        if(userProfile != null) {
            LogUtils.d(TAG, "autoBind with userProfile");
            pgs.autoBind(userProfile, listener);
        }
        else {
            LogUtils.d(TAG, "autoBind without userProfile");
            pgs.autoBind(listener);
        }
    }

    /**
     * Intercepting auto login linking
     */
    public void quickLogin(final GPCLoginListener listener) throws Exception {
        LogUtils.d(TAG, "quickLogin");
        // The PGS login is passed to login.start as a Runnable, so loginWithPGS runs only if and
        // when start invokes it.
        this.login.start(listener, new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "quickLogin run");
                loginWithPGS(listener);
            }
        });
    }

    /**
     * Get the GPCGooglePGSProfile of current pgs
     *
     */
    public void getAuthenticationProfile(GPCGetGooglePGSAuthenticationProfileResultListener listener) {
        LogUtils.d(TAG, "getAuthenticationProfile");
        // Always builds a new instance and does not check isGooglePGSConfigured first, so a
        // missing activity or web client id goes straight into the constructor.
        IGPCGooglePGS pgs = this.createGooglePGS();
        pgs.getAuthenticationProfile(listener);
    }

    /**
     * Judge if there have been pgs binding account
     *
     */
    public void hasBoundForCurrentUserId(GPCHasBoundPGSForCurrentUserIdResultListener listener) {

        LogUtils.i(TAG, "hasBoundForCurrentUserId for pgs");
        IGPCGooglePGS pgs = this.interceptedPGSInstance;
        if(pgs == null) {
            LogUtils.d(TAG, "hasBoundForCurrentUserId interceptedPGSInstance is null");
            if(!this.isGooglePGSConfigured()) {
                LogUtils.d(TAG, "hasBoundForCurrentUserId error!");
                // Reports code 117303 with a false result and an empty string when neither an
                // intercepted instance nor a PGS configuration is available.
                listener.onDetected(GPCException.exception("117303"), false, "");
                return;
            }

            pgs = this.createGooglePGS();
        }

        LogUtils.d(TAG, "hasBoundForCurrentUserId pgs");
        pgs.hasBoundGooglePGSForCurrentUserId(listener);
    }

    /**
     * Manual binding of pgs
     *
     */
    public void manualBind(GPCGetGooglePGSAuthenticationProfileResult googlePGSProfile, GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener listener) {
        LogUtils.d(TAG, "manualBind");
        // Like getAuthenticationProfile, this ignores the intercepted instance and skips the
        // configuration check.
        IGPCGooglePGS pgs = this.createGooglePGS();
        pgs.manualBind(googlePGSProfile, listener);
    }

    /**
     * Automatic login through pgs, falling back to device login when pgs is disabled or not configured.
     */
    public final void loginWithPGS(final GPCLoginListener listener) {
        LogUtils.d(TAG, "loginWithPGS");
        // The switch is tested first, so when it is off even an intercepted instance is bypassed
        // and device login is used.
        if(!this.isAutoLoginEnabled()) {
            LogUtils.i(TAG, "appconfig close autologin pgs");
            //do login with device
            this.login.loginWithDevice(listener);
            return;
        }


        if(this.interceptedPGSInstance != null) {
            //intercepting
            LogUtils.i(TAG, "interceptedPGSInstance != null");
            // The exception and session from PGS auto-login go unchanged to the caller's
            // onLoginFinished.
            this.interceptedPGSInstance.autoLogin(new GPCAutoLoginGooglePGSResultListener() {
                @Override
                public void onLogined(GPCException exception, GPCSession session) {
                    listener.onLoginFinished(exception, session);
                }
            });
        }
        else {
            // Configured means both a main activity and a non-empty web client id; lacking either
            // forces device login instead of an error.
            if(!this.isGooglePGSConfigured()) {
                //pgs没有配置过不走pgs
                LogUtils.i(TAG, "loginWithDevice for force");
                LogUtils.e(TAG, "you do not config google pgs config!!!");
                this.login.loginWithDevice(listener);
                return;
            }
            else {
                LogUtils.i(TAG, "autoLogin for pgs");
                IGPCGooglePGS pgs = this.createGooglePGS();
                pgs.autoLogin(new GPCAutoLoginGooglePGSResultListener() {
                    @Override
                    public void onLogined(GPCException exception, GPCSession session) {
                        listener.onLoginFinished(exception, session);
                    }
                });
            }
        }
    }

    /**
     * Automatic resume.
     */
    public void resume(GPCAutoBindAndResumeIfNeedResultListener listener) {
        LogUtils.d(TAG, "resume");
        this.resume(null, listener);
    }

    /**
     * Unlike autoBind, resume checks no app-config switch, so it proceeds whenever an instance is
     * available.
     */
    public void resume(GPCUserProfile userProfile, GPCAutoBindAndResumeIfNeedResultListener listener) {
        LogUtils.d(TAG, "resume with userProfile");
        IGPCGooglePGS pgs = this.interceptedPGSInstance;
        if(pgs == null) {
            LogUtils.d(TAG, "resume interceptedPGSInstance is null");
            if(!this.isGooglePGSConfigured()) {
                LogUtils.e(TAG, "resume error!");
                // A missing configuration is reported as 117202 with the onAutoBindInit result
                // type.
                listener.onProccess(GPCException.exception("117202"), GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindInit);
                return;
            }

            LogUtils.i(TAG, "resume for pgs");
            pgs = this.createGooglePGS();
        }

        if(userProfile != null) {
            LogUtils.d(TAG, "resume with userProfile");
            pgs.resume(userProfile, listener);
        }
        else {
            LogUtils.d(TAG, "resume without userProfile");
            pgs.resume(listener);
        }
    }


    /**
     *
     * Intercepting Google Play
     */
    public void setInterceptedGooglePGSInstance(IGPCGooglePGS instance) {
        LogUtils.d(TAG, "setInterceptedGooglePGSInstance");
        this.interceptedPGSInstance = instance;
        // Applies the stored pop-up settings so that values set before injection take effect on
        // the injected instance.
        this.popUpState.applyTo(instance);
    }

    /**
     *
     * 执行重置弹出次数的操作
     */
    public void resetPopCount() {
        LogUtils.d(TAG, "resetPopCount");
        // The reset goes only to the intercepted instance when there is one. Otherwise a throwaway
        // instance is built and reset if PGS is configured; if not, nothing happens.
        IGPCGooglePGS pgs = this.interceptedPGSInstance;
        if(pgs != null) {
            pgs.resetPGSPopCount();
            return;
        }

        if(this.isGooglePGSConfigured()) {
            IGPCGooglePGS gooogle = this.createGooglePGS();
            gooogle.resetPGSPopCount();
        }
    }

    /**
     *
     * Set the maximum number of pop-ups.
     */
    public void setPopUpMaxCount(int count) {
        LogUtils.d(TAG, "setPopUpMaxCount: " + count);
        // The value is stored first for instances created later. The intercepted instance is
        // updated directly because applyTo runs only at injection or creation.
        this.popUpState.setPopUpMaxCount(count);
        IGPCGooglePGS pgs = this.interceptedPGSInstance;
        if(pgs != null) {
            pgs.setPopUpGooglePGSMaxCount(count);
        }
    }

    /**
     *
     * Set the state of the popup.
     */
    public void setCanPopUpForAutoBindAndResume(boolean canPopUp) {
        LogUtils.d(TAG, "setCanPopUpForAutoBindAndResume: " + canPopUp);
        // Same pattern as setPopUpMaxCount: stored for future instances and pushed to the current
        // intercepted one.
        this.popUpState.setCanPopUpForAutoBindAndResume(canPopUp);
        IGPCGooglePGS pgs = this.interceptedPGSInstance;
        if(pgs != null) {
            pgs.setCanPopUpGooglePGSLoginForAutoBindAndResume(canPopUp);
        }
    }

    /**
     * Sets the web client ID used for Google Play Games; empty values are ignored.
     */
    public void setWebClientId(String webClientId) {
        LogUtils.d(TAG, "setWebClientId: " + webClientId);
        // Null or empty input returns early and keeps the previous id, so this method cannot clear
        // an id once it is set.
        if(TextUtils.isEmpty(webClientId)) {
            return;
        }
        // The id goes into the shared configuration; createGooglePGS and isGooglePGSConfigured
        // read it from there on each call, so later instances pick it up.
        GPCConfigurationManager.sharedInstance().configuration().setGooglePGSWebClientId(webClientId);
    }

    /**
     *
     * Set the state of pops for auto login
     */
    public void setCanPopUpForAutoLogin(boolean canPopUp) {
        LogUtils.d(TAG, "setCanPopUpForAutoLogin: " + canPopUp);
        // Stored for future instances and applied at once to an intercepted instance if one is
        // set.
        this.popUpState.setCanPopUpForAutoLogin(canPopUp);
        IGPCGooglePGS pgs = this.interceptedPGSInstance;
        if(pgs != null) {
            pgs.setCanPopUpGooglePGSLoginForAutoLogin(canPopUp);
        }
    }

    public void setAccountProxy(GPCPGSAccountProxy proxy) {
        LogUtils.d(TAG, "setAccountProxy");
        this.accountProxy = proxy;
    }

    public void setBindingContext(GPCPGSBindingContext context) {
        LogUtils.d(TAG, "setBindingContext");
        this.bindingContext = context;
    }

    public IGPCGooglePGS createGooglePGS() {
        Activity activity = GPCConfigurationManager.sharedInstance().configuration().getMainActivity();
        String webClientId = GPCConfigurationManager.sharedInstance().configuration().getGooglePGSWebClientId();
        // Passes the current bindingContext and accountProxy, which may still be null if their
        // setters have not been called.
        GPCGooglePGS googlePGS = new GPCGooglePGS(this.login, activity, webClientId, this.bindingContext, this.accountProxy);
        this.popUpState.applyTo(googlePGS);
        return googlePGS;
    }

    public void setLoginDelegate(GPCLoginDelegate delegate) {
        this.login.setLoginDelegate(delegate);
    }

    /**
     * userProfile must be non-null because it is dereferenced directly. Null entries are skipped
     * and the type must equal "googlepgs" exactly; for example, "GooglePGS" does not count.
     */
    public final boolean hasPGSBinding(GPCUserProfile userProfile) {
        if(userProfile.getBindingProfiles() == null) {
            LogUtils.d(TAG, "hasPGSBinding bindingProfiles is null");
            return false;
        }

        for(GPCUserBindingProfile binding : userProfile.getBindingProfiles()) {
            if(binding != null && TextUtils.equals(binding.getType(), "googlepgs")) {
                return true;
            }
        }

        return false;
    }

    public final boolean isAutoLoginEnabled() {
        // A missing data center module counts as enabled. Otherwise only the exact string "1"
        // enables; for example, "0", "true" or null return false.
        if(ModulesManager.dataCenterModule() == null) {
            //no data center module: treated as enabled
            return true;
        }

        String googlePGSAutoLoginSwitch = ModulesManager.dataCenterModule().getPGSAutoLoginSwitch();
        return TextUtils.equals(googlePGSAutoLoginSwitch, "1");
    }

    public final boolean isAutoBindEnabled() {
        if(ModulesManager.dataCenterModule() == null) {
            //no data center module: treated as enabled
            return true;
        }

        // Same rule as isAutoLoginEnabled: only "1" enables auto-bind when the module exists.
        String enabledStr = ModulesManager.dataCenterModule().getPGSAutoBindSwitch();
        return TextUtils.equals(enabledStr, "1");
    }

    public final boolean isGooglePGSConfigured() {
        Activity activity = GPCConfigurationManager.sharedInstance().configuration().getMainActivity();
        String webClientId = GPCConfigurationManager.sharedInstance().configuration().getGooglePGSWebClientId();
        // For example, a set main activity with a null or "" web client id gives false, and so
        // does a valid id with no activity.
        return activity != null && !TextUtils.isEmpty(webClientId);
    }
}
