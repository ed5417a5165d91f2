/*
 * Wraps a Google Play Games sign-in client, an account router and a local key-value store so that
 * game code can authenticate a player, fetch a verified profile and then log in, create, bind or
 * check an SDK account with it. Profile retrieval always runs as an authentication check, then an
 * optional interactive sign-in, then a server-access code request followed by a player lookup.
 * Account operations turn that profile into an authorization and answer through result listeners,
 * mostly as asynchronous callbacks. A pop counter, a skip marker and the last-login id persist in
 * the store between runs, and analytics events record each state reached.
 */
package com.garbelix.sdk.account.pgs.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.account.pgs.GPCPGSBindingContext;
import com.garbelix.sdk.account.pgs.helper.bean.GPCDetectPGSBindResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGetGooglePGSAuthenticationProfileResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGuestLoginResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCPGSLoginResult;
import com.garbelix.sdk.account.pgs.helper.bean.PGSPlayer;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.DefaultPgsAccountBackend;
import com.garbelix.sdk.misc.PgsAccountRouter;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class GPCPGSHelper {
    public static final String TAG = "GPCPGSHelper";
    public static final String GOOGLE_PLAY_GAMES_PACKAGE = "com.google.android.play.games";
    /**
     * Scene labels are passed as the "scenes" value of analytics events, and SCENES_AUTO_LOGIN is
     * also the scene given to device login.
     */
    public static final String SCENES_RESUME = "resume";
    public static final String SCENES_MANUAL_BIND = "manual_bind";
    public static final String SCENES_AUTO_BIND = "auto_bind";
    public static final String SCENES_AUTO_LOGIN = "auto_login";
    public static final String SCENES_LOGIN_PGS = "login_pgs";
    public static final String SCENES_CREATE_AND_LOGIN_PGS = "create_and_login_pgs";
    public static final String SCENES_CHECK_CANDIDATE = "check_candidate";
    public static final String SCENES_CHECK_BIND_SAME_PGS = "check_bind_same_pgs";
    /**
     * Values for the "state" field of the authenticated event: signed in, not signed in, or the
     * check itself failed.
     */
    public static final String AUTHENTICATED_HAS = "authenticated_has";
    public static final String AUTHENTICATED_HAS_NOT = "authenticated_has_not";
    public static final String AUTHENTICATED_EXCEPTION = "authenticated_exception";
    /**
     * Name of the local storage file that holds the pop count, skip marker and last-login keys
     * below.
     */
    public static final String PGS_PROCESS_PROFILE = "pgs_process_profile.cache";
    public static final String PGS_PROCESS_SKIP_KEY_PRE = "pgs_process_skip_";
    /**
     * Storage keys: the user id whose resume step is skipped, the user id last logged in through
     * PGS, and the running pop count.
     */
    public static final String PGS_PROCESS_SKIP_KEY = "pgs_process_skip_for_current";
    public static final String PGS_LAST_LOGIN_KEY = "pgs_last_login";
    public static final String PGS_POP_COUNT_KEY = "pgs_pop_count_key";
    /**
     * Used for the Play Games client, the storage file and the package manager lookup in
     * hasInstalled.
     */
    public Activity activity;
    public PGSClient pgsClient;
    public LocalStorage localStorage;
    /**
     * Target of every account call (login, create, bind, binding checks, current session), built
     * once in the constructor.
     */
    public final PgsAccountRouter accountProxy;

    /**
     * Consulted only when sign-in is enabled and the player is not yet authenticated; returning
     * false suppresses the sign-in prompt.
     */
    public interface IGPCPGSPopStrategy {
        boolean canPop(); // 提供給 user 決定何時才要喚起 PGS 登入
    }

    /**
     * Receives a profile only with a none exception; on failure the profile is null.
     */
    public interface OnGooglePGSVerifyProfileListener {
        void onComplete(GPCException result, GPCGetGooglePGSAuthenticationProfileResult profile);
    }

    /**
     * The router is handed the caller's proxy together with a default backend built from the login
     * object, the account service and the binding context.
     */
    public GPCPGSHelper(GPCLogin ggAccount, Activity activity, String serverClientId, GPCPGSBindingContext bindCtx, GPCPGSAccountProxy pgsProxy) {
        this.activity = activity;
        this.pgsClient = new PGSClient(this.activity, serverClientId);
        this.localStorage = new LocalStorage(activity, PGS_PROCESS_PROFILE);
        DefaultPgsAccountBackend backend = new DefaultPgsAccountBackend(ggAccount, MiscFactory.getAccountService(), bindCtx);
        this.accountProxy = new PgsAccountRouter(pgsProxy, backend);
    }

    /**
     * Checks authentication first; an authenticated player goes straight to fetchVerifiedProfile,
     * otherwise sign-in is attempted only if enableSignin is true and the strategy is null or
     * allows it, and every other path reports a none exception with a null profile.
     */
    public void getGooglePGSAuthenticationProfile(boolean enableSignin, IGPCPGSPopStrategy strategy, String scenes, GPCGetGooglePGSAuthenticationProfileResultListener listener) {
        LogUtils.i(TAG, "getGooglePGSAuthenticationProfile");
        this.pgsClient.isAuthenticated(new PGSClient.OnAuthenticateListener() {
            @Override
            public void onComplete(GPCException result, Exception exception, boolean isAuthenticated) {
                LogUtils.i(TAG, "isAuthenticated onComplete");
                // A failed check is logged and recorded as the exception state, but control still
                // falls through to the isAuthenticated branch below.
                if (result.isOccurred()) {
                    LogUtils.e(TAG, "getGooglePGSAuthenticationProfile", exception);
                    logPGSError("account.pgs.call.isauthenticated", exception);
                    sdkLogPGSAuthenticatedState(AUTHENTICATED_EXCEPTION, scenes, enableSignin);
                }
                if (isAuthenticated) {
                    sdkLogPGSAuthenticatedState(AUTHENTICATED_HAS, scenes, enableSignin);
                    LogUtils.d(TAG, "isAuthenticated：" + isAuthenticated);
                    fetchVerifiedProfile(new OnGooglePGSVerifyProfileListener() {
                        @Override
                        public void onComplete(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult result) {
                            // The verified profile is forwarded only on success; failures pass the
                            // original exception with a null profile.
                            if (exception.isNone()) {
                                listener.onGetted(GPCException.noneException(), result);
                            } else {
                                LogUtils.e(TAG, "getGooglePGSVerifyProfile", exception);
                                listener.onGetted(exception, null);
                            }
                        }
                    });
                } else {
                    sdkLogPGSAuthenticatedState(AUTHENTICATED_HAS_NOT, scenes, enableSignin);
                    LogUtils.d(TAG, "canPopUpGooglePGSLogin：" + enableSignin);
                    if (enableSignin) {
                        // A null strategy counts as permission to pop, so callers that pass none
                        // always get the sign-in prompt when enableSignin is true.
                        if (strategy == null || strategy.canPop()) {
                            LogUtils.d(TAG, "strategy == null || strategy.canPop()");
                            signinGooglePGS(listener);
                        } else {
                            LogUtils.d(TAG, "！！ strategy == null || strategy.canPop()");
                            // Declined pops are not errors: the listener gets a none exception and
                            // a null profile, the same shape as the not-enabled case.
                            listener.onGetted(GPCException.noneException(), null);
                        }
                    } else {
                        LogUtils.d(TAG, "isAuthenticated：" + isAuthenticated);
                        listener.onGetted(GPCException.noneException(), null);
                    }
                }
            }
        });
    }

    /**
     * Scans the user's binding list and returns the first entry whose type is "googlepgs"; a null
     * user, null list or empty list returns null without scanning.
     */
    public GPCUserBindingProfile checkBindGooglePGS(GPCUserProfile userProfile) {
        if (userProfile != null && userProfile.getBindingProfiles() != null && userProfile.getBindingProfiles().size() > 0) {
            for (GPCUserBindingProfile bindProfile : userProfile.getBindingProfiles()) {
                if (TextUtils.equals(bindProfile.getType(), "googlepgs")) {
                    LogUtils.i(TAG, "checkBindGooglePGS：true");
                    return bindProfile;
                }
            }
        }
        LogUtils.i(TAG, "checkBindGooglePGS：false");
        return null;
    }

    /**
     * Sends the profile's code and player id to the router; the session, possibly null, is wrapped
     * in a login result regardless of outcome.
     */
    public void createAndLoginGooglePGS(GPCGetGooglePGSAuthenticationProfileResult profile, GPCLoginGooglePGSResultListener listener) {
        this.accountProxy.createAndLoginPgs(buildAuthorization(profile), new GPCPGSAccountProxy.SessionCallback() {
            @Override
            public void onComplete(GPCException exception, GPCSession session) {
                listener.onLogined(exception, buildLoginResult(session));
            }
        });
    }

    /**
     * Read back from the same storage file written by addPGSPopCount and resetPGSPopCount.
     */
    public int currentPGSPopCount() {
        return this.localStorage.readInt(PGS_POP_COUNT_KEY);
    }

    public GPCSession currentSession() {
        return this.accountProxy.getCurrentSession();
    }

    public void forceSignIn(PGSClient.OnSignInListener listener) {
        this.pgsClient.signIn(listener);
    }

    /**
     * Maps the router's current-binding answer to a flag and player id, using false and "" when no
     * result object arrives.
     */
    public void hasBoundGooglePGSForCurrentUserId(final GPCHasBoundPGSForCurrentUserIdResultListener listener) {
        LogUtils.i(TAG, "hasBoundGooglePGSForCurrentUserId：loadUser");
        this.accountProxy.queryCurrentBinding(new GPCPGSAccountProxy.CurrentBindingCallback() {
            @Override
            public void onComplete(GPCException exception, GPCPGSAccountProxy.CurrentBindingResult result) {
                listener.onDetected(exception, result != null && result.hasBound(), result != null ? result.getPlayerId() : "");
            }
        });
    }

    /**
     * The result object always gets authCode and playerId copied from the supplied profile when it
     * is non-null, even if the binding check failed and hasBound or boundUserID stay unset.
     */
    public void hasBoundUserIdForGooglePGS(final GPCGetGooglePGSAuthenticationProfileResult profile, final GPCPGSHasBoundUserIdResultListener listener) {
        this.accountProxy.checkPgsBinding(buildAuthorization(profile), new GPCPGSAccountProxy.BindingCheckCallback() {
            @Override
            public void onComplete(GPCException exception, GPCPGSAccountProxy.BindingCheckResult result) {
                GPCDetectPGSBindResult detectPGSBindResult = new GPCDetectPGSBindResult();
                if (result != null) {
                    detectPGSBindResult.hasBound = result.hasBound();
                    detectPGSBindResult.boundUserID = result.getBoundUserId();
                }
                if (profile != null) {
                    detectPGSBindResult.authCode = profile.authCode;
                    detectPGSBindResult.playerId = profile.playerId;
                }
                listener.onDetected(exception, detectPGSBindResult);
            }
        });
    }

    /**
     * Probes for the Play Games app by package lookup; any exception, such as the package not
     * being found, leaves the result false.
     */
    public boolean hasInstalled() {
        boolean result = false;
        try {
            // API 33 and later take the PackageInfoFlags overload, while older versions use the
            // int-flags form; both request no extra info.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.getPackageManager().getPackageInfo(GOOGLE_PLAY_GAMES_PACKAGE, PackageManager.PackageInfoFlags.of(0L));
            } else {
                activity.getPackageManager().getPackageInfo(GOOGLE_PLAY_GAMES_PACKAGE, 0);
            }
            result = true;
        } catch (Exception ex) {
        }
        return result;   // true: 有安裝 PGS
    }

    /**
     * Reports whether the account the PGS profile is bound to equals the current session's user
     * id.
     */
    public void isBindSameGooglePGS(final GPCGetGooglePGSAuthenticationProfileResult profile, final GPCIsBindSamePGSResultListener listener) {
        this.accountProxy.checkPgsBinding(buildAuthorization(profile), new GPCPGSAccountProxy.BindingCheckCallback() {
            @Override
            public void onComplete(GPCException exception, GPCPGSAccountProxy.BindingCheckResult result) {
                GPCSession session = currentSession();
                // With no result the bound id becomes "", so a null session or a differing id
                // yields isSame false; for example session "u1" and bound id "u1" gives true.
                String boundUserId = result != null ? result.getBoundUserId() : "";
                boolean isSame = false;
                if (session != null) {
                    isSame = TextUtils.equals(session.getUserId(), boundUserId);
                }
                listener.onDetected(exception, isSame, boundUserId);
            }
        });
    }

    /**
     * Only reports whether PGS is authenticated, logged under the resume scene with can_pop true.
     */
    public void isPGSAccoutAvailable(GPCIsPGSAccountAvailableResultListener listener) {
        this.pgsClient.isAuthenticated(new PGSClient.OnAuthenticateListener() {
            @Override
            public void onComplete(GPCException exception, Exception exception2, boolean authenticated) {
                // State selection example: no error and authenticated gives authenticated_has, no
                // error and not authenticated gives authenticated_has_not, and any error gives
                // authenticated_exception.
                String state = exception.isNone() ? (authenticated ? AUTHENTICATED_HAS : AUTHENTICATED_HAS_NOT) : AUTHENTICATED_EXCEPTION;
                sdkLogPGSAuthenticatedState(state, SCENES_RESUME, true);
                // The listener always receives a none exception here; a failed check surfaces only
                // through the logged state and the authenticated flag.
                listener.onDetected(GPCException.noneException(), authenticated);
            }
        });
    }

    /**
     * True only when a session exists and its login type is the PGS type.
     */
    public boolean isPGSLogined() {
        GPCSession session = currentSession();
        return session != null && session.getLoginType() == GPCSDKConstant.GPCLoginType.GOOGLE_PGS;
    }

    public void loginGooglePGS(GPCGetGooglePGSAuthenticationProfileResult profile, final GPCLoginGooglePGSResultListener listener) {
        // A missing profile or empty auth code skips the router and fails immediately with the
        // fixed code used below.
        if (profile != null && !TextUtils.isEmpty(profile.authCode)) {
            this.accountProxy.loginPgs(buildAuthorization(profile), new GPCPGSAccountProxy.SessionCallback() {
                @Override
                public void onComplete(GPCException exception, GPCSession session) {
                    listener.onLogined(exception, buildLoginResult(session));
                }
            });
        } else {
            listener.onLogined(GPCException.exception("117102"), null);
        }
    }

    /**
     * Device login under the auto_login scene; the session, possibly null, is wrapped along with
     * the exception.
     */
    public void loginGuest(final GPCLoginGuestResultListener listener) {
        this.accountProxy.deviceLogin(SCENES_AUTO_LOGIN, new GPCPGSAccountProxy.SessionCallback() {
            @Override
            public void onComplete(GPCException exception, GPCSession session) {
                GPCGuestLoginResult result = new GPCGuestLoginResult();
                result.session = session;
                listener.onLogined(exception, result);
            }
        });
    }

    /**
     * Checks the binding with the given profile's code, then delegates to verifyAndLogin, which
     * fetches a new profile instead of reusing this one.
     */
    public void loginOrCreateGooglePGS(GPCGetGooglePGSAuthenticationProfileResult profile, final GPCLoginGooglePGSResultListener listener) {
        if (profile != null && !TextUtils.isEmpty(profile.authCode)) {
            this.accountProxy.checkPgsBinding(buildAuthorization(profile), new GPCPGSAccountProxy.BindingCheckCallback() {
                @Override
                public void onComplete(GPCException exception, GPCPGSAccountProxy.BindingCheckResult bindingCheck) {
                    // Errors from the binding check are passed through unchanged; a missing result
                    // with no error becomes a separate fixed error code.
                    if (exception.isOccurred()) {
                        listener.onLogined(exception, null);
                        return;
                    }
                    if (bindingCheck == null) {
                        listener.onLogined(GPCException.exception("117401"), null);
                        return;
                    }
                    // A bound PGS account leads to a plain login, an unbound one to
                    // create-and-login.
                    verifyAndLogin(bindingCheck.hasBound(), listener);
                }
            });
        } else {
            listener.onLogined(GPCException.exception("117102"), null);
        }
    }

    public void manualBindGooglePGS(final GPCGetGooglePGSAuthenticationProfileResult profile, final GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener listener) {
        this.accountProxy.manualBindPgs(buildAuthorization(profile), new GPCPGSAccountProxy.ManualBindCallback() {
            @Override
            public void onComplete(GPCException exception, GPCPGSAccountProxy.ManualBindResult result) {
                // The listener gets the bound user id from the result, or "" when no result
                // arrives.
                String currentUserId = result == null ? "" : result.getBoundUserId();
                listener.onComplete(exception, currentUserId);
            }
        });
    }

    public void resetPGSPopCount() {
        this.localStorage.writeInt(PGS_POP_COUNT_KEY, 0);
    }

    /**
     * Each analytics helper builds a JSON payload and logs one named event; a failure building or
     * sending it is logged locally and never thrown to the caller.
     */
    public void sdkLogPGSAuthenticatedState(String state, String scenes, boolean enableSignin) {
        JSONObject data = new JSONObject();
        try {
            data.put("state", state);
            data.put("scenes", scenes);
            data.put("can_pop", enableSignin);
            SDKEventHelper.Companion.logEvent("account.pgs.authenticated", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "sdkLogPGSAuthenticatedState", e);
        }
    }

    public void sdkLogPGSInstallState(boolean install, String scenes) {
        JSONObject data = new JSONObject();
        try {
            data.put("install", install);
            data.put("scenes", scenes);
            SDKEventHelper.Companion.logEvent("account.pgs.installed", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "sdkLogPGSInstallState", e);
        }
    }

    public void sdkLogPGSPopButCancelCount(int count, String scenes) {
        JSONObject data = new JSONObject();
        try {
            data.put("count", count);
            data.put("scenes", scenes);
            SDKEventHelper.Companion.logEvent("account.pgs.canceled", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "sdkLogPGSPopButCancelCount", e);
        }
    }

    public void sdkLogPopPGSResult(boolean pop, String exception, String playerId, String scenes) {
        JSONObject data = new JSONObject();
        try {
            data.put("pop", pop);
            data.put("exception", exception);
            data.put("player_id", playerId);
            data.put("scenes", scenes);
            SDKEventHelper.Companion.logEvent("account.pgs.tologin.result", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "sdkLogPopPGSRestlt", e);
        }
    }

    /**
     * Read-modify-write on the stored count; the increment is based on whatever currentPGSPopCount
     * returns.
     */
    public void addPGSPopCount() {
        int currect = currentPGSPopCount();
        this.localStorage.writeInt(PGS_POP_COUNT_KEY, currect + 1);
    }

    /**
     * Skipping requires the user id to match both the skip marker and the last PGS login id; for
     * example marker "u1" and last login "u1" give true for "u1", while a last login of "u2" gives
     * false.
     */
    public boolean canSkipResumePGS(String userId) {
        String pgsResume = this.localStorage.readString(PGS_PROCESS_SKIP_KEY);
        String lastUserId = this.localStorage.readString(PGS_LAST_LOGIN_KEY);
        return TextUtils.equals(userId, lastUserId) && TextUtils.equals(userId, pgsResume);
    }

    /**
     * Written here and read back only by canSkipResumePGS.
     */
    public void skipResumePGS(String userId) {
        this.localStorage.writeString(PGS_PROCESS_SKIP_KEY, userId);
    }

    public void writeLastLoginPGS(String userId) {
        this.localStorage.writeString(PGS_LAST_LOGIN_KEY, userId);
    }

    /**
     * Only the exception reaches the listener; the router's bind result object is discarded.
     */
    public void autoBindGooglePGS(GPCGetGooglePGSAuthenticationProfileResult profile, final GPCBindPGSResultListener listener) {
        this.accountProxy.autoBindPgs(buildAuthorization(profile), new GPCPGSAccountProxy.AutoBindCallback() {
            @Override
            public void onComplete(GPCException exception, GPCPGSAccountProxy.AutoBindResult result) {
                listener.onBound(exception);
            }
        });
    }

    /**
     * Interactive sign-in: on success with authentication the verified profile is fetched, on
     * success without authentication the listener gets a none exception and null profile, and on
     * failure the sign-in error is logged and passed on.
     */
    public final void signinGooglePGS(GPCGetGooglePGSAuthenticationProfileResultListener listener) {
        this.pgsClient.signIn(new PGSClient.OnSignInListener() {
            @Override
            public void onComplete(GPCException result, Exception exception, boolean isAuthenticated) {
                if (result.isNone()) {
                    LogUtils.d(TAG, "isAuthenticated：" + isAuthenticated);
                    if (isAuthenticated) {
                        fetchVerifiedProfile(new OnGooglePGSVerifyProfileListener() {
                            @Override
                            public void onComplete(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult profile) {
                                if (exception.isNone()) {
                                    listener.onGetted(GPCException.noneException(), profile);
                                } else {
                                    LogUtils.e(TAG, "getGooglePGSVerifyProfile", exception);
                                    listener.onGetted(exception, null);
                                }
                            }
                        });
                    } else {
                        LogUtils.e(TAG, "signinGooglePGS", exception);
                        listener.onGetted(GPCException.noneException(), null);
                    }
                } else {
                    LogUtils.e(TAG, "signinGooglePGS", exception);
                    logPGSError("account.pgs.call.signin", exception);
                    listener.onGetted(result, null);
                }
            }
        });
    }

    /**
     * Two chained client calls: the server-side access code from the first is captured and
     * combined with player data from the second into one profile, so the profile is only built
     * when both succeed.
     */
    public void fetchVerifiedProfile(OnGooglePGSVerifyProfileListener listener) {
        LogUtils.i(TAG, "getGooglePGSVerifyProfile");
        this.pgsClient.requestServerSideAccess(new PGSClient.OnRequestServerSideAccessListener() {
            @Override
            public void onComplete(GPCException result, Exception exception, String code) {
                if (result.isNone()) {
                    pgsClient.getPlayer(new PGSClient.OnGetPlayerListener() {
                        @Override
                        public void onComplete(GPCException result, Exception exception, PGSPlayer player) {
                            // The auth code comes from the outer callback while name, title,
                            // player id and timestamp come from the player object.
                            if (result.isNone()) {
                                GPCGetGooglePGSAuthenticationProfileResult profile = new GPCGetGooglePGSAuthenticationProfileResult();
                                profile.authCode = code;
                                profile.playerId = player.getPlayerId();
                                profile.title = player.getTitle();
                                profile.displayName = player.getDisplayName();
                                profile.retrievedTimestamp = player.getRetrievedTimestamp();
                                listener.onComplete(GPCException.noneException(), profile);
                            } else {
                                LogUtils.e(TAG, "getPlayer", exception);
                                logPGSError("account.pgs.call.getplayer", exception);
                                listener.onComplete(result, null);
                            }
                        }
                    });
                } else {
                    LogUtils.e(TAG, "requestServerSideAccess", exception);
                    logPGSError("account.pgs.call.requestserversideaccess", exception);
                    listener.onComplete(result, null);
                }
            }
        });
    }

    /**
     * Fetches a fresh verified profile and then logs in (isLogin true, scene login_pgs) or creates
     * and logs in (false, scene create_and_login_pgs).
     */
    public final void verifyAndLogin(boolean isLogin, GPCLoginGooglePGSResultListener listener) {
        String scenes = isLogin ? SCENES_LOGIN_PGS : SCENES_CREATE_AND_LOGIN_PGS;
        fetchVerifiedProfile(new OnGooglePGSVerifyProfileListener() {
            @Override
            public void onComplete(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult profile) {
                // Presence of a profile with a non-empty auth code decides success, rather than
                // the exception state.
                if (profile != null && !TextUtils.isEmpty(profile.authCode)) {
                    // The pop result event records the exception's readable code and the fetched
                    // player id before the router call starts.
                    sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), profile.playerId, scenes);
                    if (isLogin) {
                        accountProxy.loginPgs(buildAuthorization(profile), new GPCPGSAccountProxy.SessionCallback() {
                            @Override
                            public void onComplete(GPCException exception, GPCSession session) {
                                listener.onLogined(exception, buildLoginResult(session));
                            }
                        });
                    } else {
                        accountProxy.createAndLoginPgs(buildAuthorization(profile), new GPCPGSAccountProxy.SessionCallback() {
                            @Override
                            public void onComplete(GPCException exception, GPCSession session) {
                                listener.onLogined(exception, buildLoginResult(session));
                            }
                        });
                    }
                } else {
                    sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", scenes);
                    // Profile failures are reported under the fixed code with the fetch exception
                    // attached as the underlying cause, and a null result.
                    GPCException result = GPCException.exception("117102");
                    result.underlyingException(exception);
                    listener.onLogined(result, null);
                }
            }
        });
    }

    /**
     * The profile must be non-null, since its fields are read directly; a null profile throws
     * NullPointerException.
     */
    public final GPCPGSAccountProxy.Authorization buildAuthorization(GPCGetGooglePGSAuthenticationProfileResult profile) {
        return new GPCPGSAccountProxy.Authorization(profile.authCode, profile.playerId);
    }

    /**
     * Wraps the session as-is, so a failed login yields a result whose session is null.
     */
    public final GPCPGSLoginResult buildLoginResult(GPCSession result) {
        GPCPGSLoginResult pgsResult = new GPCPGSLoginResult();
        pgsResult.session = result;
        return pgsResult;
    }

    /**
     * Logs through the pre-initialization path under "pgs.error." plus the key, for example
     * "pgs.error.account.pgs.call.signin"; a null exception throws inside the try and is only
     * logged locally.
     */
    public final void logPGSError(String key, Exception ex) {
        JSONObject data = new JSONObject();
        try {
            data.put("exception", ex.getMessage());
            SDKEventHelper.Companion.sdkLogBeforeInit("pgs.error." + key, data);
        } catch (Exception e) {
            LogUtils.e(TAG, "sdkLog", e);
        }
    }
}
