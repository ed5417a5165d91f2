/*
 * Implements the fallback account operations on top of GPCLogin, AccountService and
 * GPCPGSBindingContext. Each operation turns the PGS authorization into a
 * GPCGooglePGSAuthenticationProfile through toThirdPartyProfile, calls the matching account API
 * and converts the listener's result into the proxy's callback type. The two bind operations need
 * the binding context and a current session, and on success they cache the returned binding
 * profile in that context. The binding query reads the current user profile from the same context.
 * Callbacks are invoked from inside the account listeners, with no thread switch or duplicate
 * guard in this class.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCGooglePGSAuthenticationProfile;
import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.account.pgs.GPCPGSBindingContext;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.BindThirdPartyAccountListener;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;

/** 基于 GPC 账号 API 的默认实现。 */
public final class DefaultPgsAccountBackend implements PgsAccountBackend {
    public final GPCLogin login;
    public final AccountService accountService;
    /**
     * May be null. In that case the binding query and both bind operations fail at once with an
     * error code and never call the account services.
     */
    public final GPCPGSBindingContext bindingContext;

    public DefaultPgsAccountBackend(GPCLogin login, AccountService accountService, GPCPGSBindingContext bindingContext) {
        this.login = login;
        this.accountService = accountService;
        this.bindingContext = bindingContext;
    }

    @Override
    public void createAndLoginPgs(GPCPGSAccountProxy.Authorization authorization,
                                  final GPCPGSAccountProxy.SessionCallback callback) {
        // The login result, success or failure, passes straight through. The router has already
        // wrapped this callback so that it flags a new account.
        login.createAndLoginWithThirdPartyAuthorization(
                toThirdPartyProfile(authorization),
                new GPCLoginListener() {
                    @Override
                    public void onLoginFinished(GPCException exception, GPCSession session) {
                        callback.onComplete(exception, session);
                    }
                }
        );
    }

    @Override
    public void deviceLogin(GPCPGSAccountProxy.DeviceLoginRequest request, final GPCPGSAccountProxy.SessionCallback callback) {
        // The request, including its login entry and request id, is not read; only the device
        // login of GPCLogin runs.
        login.loginWithDevice(new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                callback.onComplete(exception, session);
            }
        });
    }

    @Override
    public void queryCurrentBinding(GPCPGSAccountProxy.CurrentBindingRequest request,
                                    final GPCPGSAccountProxy.CurrentBindingCallback callback) {
        if (bindingContext == null) {
            // 没有绑定上下文时直接失败。
            callback.onComplete(GPCException.exception("117303"), null);
            return;
        }

        bindingContext.loadCurrentUserProfile(new GPCPGSBindingContext.UserProfileListener() {
            @Override
            public void onComplete(GPCException exception, GPCUserProfile userProfile) {
                // Looks in the loaded profile for the first googlepgs binding. A null profile, as
                // after a failed load, yields no binding.
                GPCUserBindingProfile pgsProfile = findPgsBindingProfile(userProfile);
                // A result is built even when the exception reports a failure. For example, a
                // profile with a googlepgs binding keyed K gives (true, K), and a profile without
                // one gives (false, "").
                callback.onComplete(
                        exception,
                        new GPCPGSAccountProxy.CurrentBindingResult(
                                pgsProfile != null,
                                pgsProfile != null ? pgsProfile.getKey() : ""
                        )
                );
            }
        });
    }

    @Override
    public void checkPgsBinding(GPCPGSAccountProxy.Authorization authorization,
                                final GPCPGSAccountProxy.BindingCheckCallback callback) {
        // The canAutoBind flag from the listener is dropped, so only hasBound and userId reach the
        // result, which is also built on failure.
        login.checkThirdPartyAccountHasBind(toThirdPartyProfile(authorization), new GPCLogin.GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException exception, String userId, boolean hasBound, boolean canAutoBind) {
                callback.onComplete(
                        exception,
                        new GPCPGSAccountProxy.BindingCheckResult(hasBound, userId)
                );
            }
        });
    }

    @Override
    public void loginPgs(GPCPGSAccountProxy.Authorization authorization,
                         final GPCPGSAccountProxy.SessionCallback callback) {
        login.loginWithThirdPartyAccount(
                toThirdPartyProfile(authorization),
                new GPCLoginListener() {
                    @Override
                    public void onLoginFinished(GPCException exception, GPCSession session) {
                        callback.onComplete(exception, session);
                    }
                }
        );
    }

    @Override
    public void autoBindPgs(GPCPGSAccountProxy.AutoBindRequest request,
                            final GPCPGSAccountProxy.AutoBindCallback callback) {
        // Auto-binding needs the binding context and a logged-in session, because the session's
        // access key authorizes the bind.
        if (bindingContext == null || request.getCurrentSession() == null) {
            callback.onComplete(GPCException.exception("117105"), null);
            return;
        }

        // Calls the service's auto-bind, whereas manualBindPgs calls the plain bind with the same
        // access key and profile.
        accountService.autoBindToThirdPartyAccount(
                request.getCurrentSession().getAccesskey(),
                toThirdPartyProfile(request.getAuthorization()),
                new BindThirdPartyAccountListener() {
                    @Override
                    public void onComplete(GPCException exception, String info, GPCUserBindingProfile bindingProfile) {
                        // On success the returned binding profile is cached in the binding
                        // context. The result carries the player id from the request's
                        // authorization, not from that profile.
                        if (exception.isNone()) {
                            bindingContext.cacheUserBindingProfile(bindingProfile);
                            callback.onComplete(
                                    GPCException.noneException(),
                                    new GPCPGSAccountProxy.AutoBindResult(
                                            request.getAuthorization().getPlayerId()
                                    )
                            );
                        } else if (!TextUtils.isEmpty(info)) {
                            // Info is checked before the base code, so a failure that carries info
                            // maps to 117104 even when its base code is 13205. The original error
                            // stays attached as the underlying exception.
                            callback.onComplete(
                                    GPCException.exception("117104").underlyingException(exception),
                                    null
                            );
                        } else if (TextUtils.equals("13205", exception.getBaseErrorCode())) {
                            // A failure without info whose base error code is 13205 is reported as
                            // 117103, wrapping the original error.
                            callback.onComplete(
                                    GPCException.exception("117103").underlyingException(exception),
                                    null
                            );
                        } else {
                            // Any other failure passes through unchanged, with no result.
                            callback.onComplete(exception, null);
                        }
                    }
                }
        );
    }

    @Override
    public void manualBindPgs(GPCPGSAccountProxy.ManualBindRequest request,
                              final GPCPGSAccountProxy.ManualBindCallback callback) {
        if (request == null || bindingContext == null || request.getCurrentSession() == null || request.getAuthorization() == null) {
            // 请求必须关联当前登录用户。
            callback.onComplete(GPCException.exception("117105"), null);
            return;
        }

        // Requires the request, the binding context, a current session and an authorization, all
        // checked above before this call.
        accountService.bindToThirdPartyAccount(request.getCurrentSession().getAccesskey(), toThirdPartyProfile(request.getAuthorization()), new BindThirdPartyAccountListener() {
            @Override
            public void onComplete(GPCException exception, String info, GPCUserBindingProfile bindingProfile) {
                // Success caches the returned binding profile in the context before the callback
                // runs.
                if (exception != null && exception.isNone()) {
                    bindingContext.cacheUserBindingProfile(bindingProfile);
                }
                // The result stays null only for a failure with empty info. Success gives a result
                // with info "", and a failure with info returns that info next to the error.
                GPCPGSAccountProxy.ManualBindResult result = null;
                if (exception != null && exception.isNone()) {
                    result = new GPCPGSAccountProxy.ManualBindResult("");
                } else if (!TextUtils.isEmpty(info)) {
                    result = new GPCPGSAccountProxy.ManualBindResult(info);
                }
                callback.onComplete(exception, result);
            }
        });
    }

    public final GPCGooglePGSAuthenticationProfile toThirdPartyProfile(
            GPCPGSAccountProxy.Authorization authorization) {
        // Creates a new profile on each call, carrying only the authorization's auth code and
        // player id.
        GPCGooglePGSAuthenticationProfile profile = new GPCGooglePGSAuthenticationProfile();
        profile.setGameAuthCode(authorization.getAuthCode());
        profile.setPlayerId(authorization.getPlayerId());
        return profile;
    }

    public final GPCUserBindingProfile findPgsBindingProfile(GPCUserProfile userProfile) {
        // Returns null when there is no user profile or no binding list.
        if (userProfile == null || userProfile.getBindingProfiles() == null) {
            return null;
        }
        for (GPCUserBindingProfile profile : userProfile.getBindingProfiles()) {
            // TextUtils.equals tolerates a null type, and when several googlepgs entries exist the
            // first one wins.
            if (TextUtils.equals(profile.getType(), "googlepgs")) {
                return profile;
            }
        }
        return null;
    }

}
