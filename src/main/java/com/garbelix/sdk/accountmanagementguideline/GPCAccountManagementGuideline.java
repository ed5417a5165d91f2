/*
 * Keeps one cached profile of the signed-in user, fills its binding list from the account service,
 * and hands out lazily built bind, login and PGS scenes. loadUser serves the cached profile while
 * it belongs to the current session's user; otherwise it rebuilds it through loadUserFromNetwork
 * and loadBindingProfiles. A new-user-login notification clears the cached id and bindings to
 * force that refetch. The PGS scene calls back into this object through bindingContext to load,
 * refresh or extend the profile. Static helpers choose a localized strings asset from the game id
 * and read keys from it, caching file text per language.
 */
package com.garbelix.sdk.accountmanagementguideline;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginDelegate;
import com.garbelix.sdk.account.GPCPGSCoordinator;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.devices.manager.GPCLoginedDevicesManager;
import com.garbelix.sdk.account.devices.manager.listener.GPCLoginedDeviceManagerListener;
import com.garbelix.sdk.account.pgs.GPCPGSBindingContext;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.CheckBoundResultListener;
import com.garbelix.sdk.accountmanagementguideline.pgsscene.GPCPGSAccountScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCAccountManagementGuideline {

    public static final String TAG = "Guideline";
    public static GPCAccountManagementGuideline instance;
    /**
     * Asset JSON text keyed by language code, not by asset path; it is shared by every instance
     * and filled by readLocalizedAsset.
     */
    public static HashMap<String, String> languageStringCache = new HashMap<>();
    public AccountService accountService;
    /**
     * Starts as the default proxy; its supported login types decide which bindings
     * loadBindingProfiles asks the service about.
     */
    public GPCAccountManagerGuidelineCompatProxy compatProxy = new GPCAccountManagerGuidelineDefaultCompatProxy();
    public GPCAccountManagementGuidelineDelegate delegate;
    public GPCUserProfile userProfile;
    public GPCLogin login;
    public GPCAccountLoginScene loginScene;

    public GPCAccountManagementGuideline(GPCLogin login) {
        this.login = login;
        accountService = MiscFactory.getAccountService();
        // Clearing only the id and bindings is enough to make the next loadUser miss the cache,
        // because it refetches when either one is empty or null.
        ModulesManager.notificationCenter().addObserver("new_user_login", new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notification) {
                LogUtils.d(TAG, "rec new user login.");
                getUserProfile().setUserId(null);
                getUserProfile().setBindingProfiles(null);
            }
        });
    }

    public GPCAccountBindScene bindScene;

    /**
     * Built once with the first caller's context; contexts passed on later calls are ignored.
     */
    public GPCAccountBindScene getAccountBindScene(Context context) {
        if (bindScene == null) {
            bindScene = new GPCAccountBindScene(context, this);
        }
        return bindScene;
    }

    /**
     * Like the bind scene, this is created once with the first context and reused after that.
     */
    public GPCAccountLoginScene getAccountLoginScene(Context context) {
        if (loginScene == null) {
            loginScene = new GPCAccountLoginScene(context, login);
        }
        return loginScene;
    }

    public GPCPGSAccountScene pgsScene;

    /**
     * The coordinator gets bindingContext so the PGS scene can read and update this object's
     * profile. bindingContext is a field initializer, so it is already set before any method runs.
     * Later calls only swap in the new context.
     */
    public GPCPGSAccountScene getPGSAccountScene(Context context) {
        if (pgsScene == null) {
            GPCPGSCoordinator coordinator = new GPCPGSCoordinator(login);
            coordinator.setBindingContext(bindingContext);
            pgsScene = new GPCPGSAccountScene(context, coordinator, getAccountBindScene(context).getThirdPartyAccountBindingScene());
        } else {
            pgsScene.setContext(context);
        }
        return pgsScene;
    }

    /**
     * Null input is ignored. Entries are appended without checking for an existing profile of the
     * same type.
     */
    public void addUserBindingProfile(GPCUserBindingProfile userBindingProfile) {
        if (userBindingProfile != null) {
            GPCUserProfile profile = getUserProfile();
            if (profile.getBindingProfiles() == null) {
                profile.setBindingProfiles(new ArrayList<GPCUserBindingProfile>());
            }
            profile.getBindingProfiles().add(userBindingProfile);
        }
    }

    /**
     * Copies the real-name state stored in the data center under its key into the current profile.
     * Nothing changes when the module or the entry is absent.
     */
    public void syncRealNameVerificationState() {
        if (ModulesManager.dataCenterModule() == null) return;
        GPCRealNameVerificationResult realNameVerificationResult = (GPCRealNameVerificationResult) ModulesManager.dataCenterModule().get("RealnameVerificationState");
        if (realNameVerificationResult != null) {
            userProfile.setRealNameVerificationState(realNameVerificationResult.getState());
        }
    }

    public GPCAccountManagerGuidelineCompatProxy getProxy() {
        return compatProxy;
    }


    /**
     * Lazily creates an empty profile, so callers never get null from here; loadUserFromNetwork
     * replaces the instance outright.
     */
    public GPCUserProfile getUserProfile() {
        if (userProfile == null) {
            userProfile = new GPCUserProfile();
        }
        return userProfile;
    }

    public void loadUser(final GPCAccountManagementGuidelineListener listener) {
        GPCUserProfile userProfile = getUserProfile();
        // The cache is used only when bindings were loaded and the cached user id matches the
        // current session's user. For example, after another account logs in the ids differ and
        // the network path runs.
        if (userProfile == null || userProfile.getBindingProfiles() == null || TextUtils.isEmpty(userProfile.getUserId())
                || !userProfile.getUserId().equals(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
            loadUserFromNetwork(listener);
        } else {
            // On the mainland configuration the real-name state is refreshed from the data center
            // even on a cache hit.
            if (GPCConfigurationManager.sharedInstance().configuration().isChinaMainland()) {
                syncRealNameVerificationState();
                listener.onComplete(GPCException.noneException(), userProfile);
            } else {
                listener.onComplete(GPCException.noneException(), userProfile);
            }
        }
    }

    /**
     * Starts from a fresh profile holding only the session's id and login type; bindings arrive
     * later and asynchronously through loadBindingProfiles.
     */
    public void loadUserFromNetwork(final GPCAccountManagementGuidelineListener listener) {
        userProfile = new GPCUserProfile();
        String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
        userProfile.setUserId(userId);
        userProfile.setLoginType(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSessionManager.sharedInstance().currentSession().getLoginType()));
        loadBindingProfiles(userId, listener);
    }

    /**
     * Shares the instance lock with setAccountManagementGuidelineDelegate, so reading the delegate
     * here does not interleave with its assignment.
     */
    public synchronized void notifySessionExpired(GPCSession session) {
        if (delegate != null) {
            delegate.onSessionExpired(session);
        }
    }

    public synchronized void setAccountManagementGuidelineDelegate(GPCAccountManagementGuidelineDelegate delegate) {
        this.delegate = delegate;
        // Replaces whatever delegate the login had, routing its session-expired callback through
        // notifySessionExpired.
        login.setLoginDelegate(new GPCLoginDelegate() {
            @Override
            public void onSessionExpired(GPCSession oldSession) {
                notifySessionExpired(oldSession);
            }
        });
    }

    public void setCompatProxy(GPCAccountManagerGuidelineCompatProxy compatProxy) {
        // A null proxy is ignored and the current one is kept.
        if (compatProxy == null) {
            return;
        }
        this.compatProxy = compatProxy;
    }

    public void showLoginedDevicesManagerPanel(Context context, GPCLoginedDeviceManagerListener listener) {
        new GPCLoginedDevicesManager().showPanel(context, listener);
    }

    public void release() {

    }

    /**
     * Asks the account service which of the supported login types are bound for the current access
     * key. Each returned entry is a JSON string carrying type, key and label.
     */
    public final void loadBindingProfiles(final String userId, final GPCAccountManagementGuidelineListener listener) {
        String loginTypes = joinLoginTypes(compatProxy.getSupportedLoginTypes());
        final CheckBoundResultListener checkBoundResultListener = new CheckBoundResultListener() {
            @Override
            public void onComplete(GPCException exception, List<String> boundList) {
                // A service error is passed on with a null profile and leaves the cached bindings
                // untouched.
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null);
                } else {
                    List<GPCUserBindingProfile> profiles = new ArrayList<>();
                    if (boundList != null && boundList.size() != 0) {
                        try {
                            for (int i = 0; i < boundList.size(); i++) {
                                String boundOne = boundList.get(i);
                                // getString throws when type, key or label is missing. That aborts
                                // the whole list and goes to the catch below, so profiles are
                                // stored only after every entry parses.
                                JSONObject boundObj = new JSONObject(boundOne);
                                final GPCUserBindingProfile bindingProfile = new GPCUserBindingProfile();
                                bindingProfile.setType(boundObj.getString("type"));
                                bindingProfile.setHasBound(true);
                                bindingProfile.setKey(boundObj.getString("key"));
                                String bindingNickName = boundObj.getString("label");
                                // An empty label leaves the profile's default display name in
                                // place.
                                if (!TextUtils.isEmpty(bindingNickName)) {
                                    bindingProfile.setDisplayName(bindingNickName);
                                }
                                profiles.add(bindingProfile);
                            }
                            // Reads the userProfile field when the callback runs rather than a
                            // reference captured at request time, so the bindings land in
                            // whichever profile is current then.
                            extractUserProfile(GPCAccountManagementGuideline.this).setBindingProfiles(profiles);
                            if (GPCConfigurationManager.sharedInstance().configuration().isChinaMainland()) {
                                syncRealNameVerificationState();
                            }
                            listener.onComplete(exception, extractUserProfile(GPCAccountManagementGuideline.this));
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // A malformed response is reported as a fixed SDK error wrapping a
                            // second code, with no profile.
                            GPCException gpcException = GPCException.exception("111505", "10")
                                    .underlyingException(GPCException.exception("5001"));
                            listener.onComplete(gpcException, null);
                        }
                    } else {
                        // 当前账号无绑定账号
                        GPCAccountManagementGuideline.extractUserProfile(GPCAccountManagementGuideline.this).setBindingProfiles(profiles);
                        listener.onComplete(exception, extractUserProfile(GPCAccountManagementGuideline.this));
                    }
                }
            }
        };
        accountService.requestBindingProfile(GPCSessionManager.sharedInstance().currentSession().getAccesskey(), loginTypes, checkBoundResultListener);
    }

    public static GPCUserProfile extractUserProfile(GPCAccountManagementGuideline guideline) {
        return guideline.userProfile;
    }

    /**
     * Joins with commas and drops the trailing one: ["a", "b"] becomes "a,b", and an empty list
     * gives an empty string.
     */
    public final String joinLoginTypes(List<String> supportedLoginTypes) {
        String loginTypes = "";
        for (int i = 0; i < supportedLoginTypes.size(); i++) {
            loginTypes += supportedLoginTypes.get(i) + ",";
        }
        if (!loginTypes.equals("")) {
            loginTypes = loginTypes.substring(0, loginTypes.length() - 1);
        }
        return loginTypes;
    }

    public interface GPCAccountManagementGuidelineListener {
        void onComplete(GPCException exception, GPCUserProfile profile);
    }

    /**
     * The length check guards resolveLanguageCode, which reads the characters at indexes 4 and 5
     * of the id.
     */
    public static boolean isValidGameId() {
        final String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        return !TextUtils.isEmpty(gameId) && (gameId.length() == 10 || gameId.length() == 11);
    }

    /**
     * Without a valid game id the English table is used. A missing key or an unreadable asset
     * yields an empty string.
     */
    public static String localStringByKey(Context context, String key) {
        if (isValidGameId()) {
            String languageCode = GPCAccountManagementGuideline.resolveLanguageCode();
            String json = GPCAccountManagementGuideline.readLocalizedAsset(context, GPCAccountManagementGuideline.getStringsAssetPath(languageCode), languageCode);
            return GPCAccountManagementGuideline.getJsonString(json, key);
        } else {
            String json = GPCAccountManagementGuideline.readLocalizedAsset(context, GPCAccountManagementGuideline.getStringsAssetPath("en"), "en");
            return GPCAccountManagementGuideline.getJsonString(json, key);
        }
    }

    /**
     * Reads the whole asset, joining lines without separators, and caches it under the language
     * code. A cached empty string counts as a miss and triggers another read. On failure the
     * cached value, possibly null, is returned unchanged.
     */
    public static String readLocalizedAsset(Context context, String asset, String code) {
        String json = languageStringCache.get(code);
        if (TextUtils.isEmpty(json)) {
            StringBuilder stringBuilder = new StringBuilder("");
            try {
                InputStream is = context.getAssets().open(asset);
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }
                br.close();
                json = stringBuilder.toString();
                languageStringCache.put(code, json);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return json;
    }

    /**
     * Any failure, including null or malformed JSON or a missing key, is logged and gives an empty
     * string.
     */
    public static String getJsonString(String json, String key) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            value = jsonObject.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return value;
    }

    public static String resolveLanguageCode() {
        final String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // The two digits at indexes 4 and 5 pick the language; for example, an id with "02" there
        // gives "zh-Hant", and an unlisted code such as "03" falls back to "en". Callers must
        // check isValidGameId first, because a shorter id makes substring throw.
        final String languageCode = gameId.substring(4, 6);
        LogUtils.i(TAG, "languageCode:" + languageCode);
        if (TextUtils.equals(languageCode, "01")) {
            return "en";
        } else if (TextUtils.equals(languageCode, "02")) {
            return "zh-Hant";
        } else if (TextUtils.equals(languageCode, "05")) {
            return "de";
        } else if (TextUtils.equals(languageCode, "06")) {
            return "fr";
        } else if (TextUtils.equals(languageCode, "07")) {
            return "ru";
        } else if (TextUtils.equals(languageCode, "08")) {
            return "ja";
        } else if (TextUtils.equals(languageCode, "09")) {
            return "es";
        } else if (TextUtils.equals(languageCode, "10")) {
            return "th";
        } else if (TextUtils.equals(languageCode, "11")) {
            return "id";
        } else if (TextUtils.equals(languageCode, "12")) {
            return "it";
        } else if (TextUtils.equals(languageCode, "13")) {
            return "kr";
        } else if (TextUtils.equals(languageCode, "14")) {
            return "my";
        } else if (TextUtils.equals(languageCode, "15")) {
            return "vi";
        } else if (TextUtils.equals(languageCode, "16")) {
            return "tr";
        } else if (TextUtils.equals(languageCode, "18")) {
            return "ar";
        } else if (TextUtils.equals(languageCode, "19")) {
            return "zh-Hans";
        } else if (TextUtils.equals(languageCode, "22")) {
            return "pt";
        } else if (TextUtils.equals(languageCode, "24")) {
            return "uk";
        } else {
            return "en";
        }
    }

    /**
     * Maps each code returned by resolveLanguageCode to its asset folder, for example "id" to
     * tips-in-rID and "kr" to tips-ko. Any other code gets the English folder.
     */
    public static String getStringsAssetPath(String languageCode) {
        if (TextUtils.equals(languageCode, "en")) {
            return "guideline-localization/tips/strings.json";
        } else if (TextUtils.equals(languageCode, "zh-Hant")) {
            return "guideline-localization/tips-zh-rTW/strings.json";
        } else if (TextUtils.equals(languageCode, "de")) {
            return "guideline-localization/tips-de/strings.json";
        } else if (TextUtils.equals(languageCode, "fr")) {
            return "guideline-localization/tips-fr/strings.json";
        } else if (TextUtils.equals(languageCode, "ru")) {
            return "guideline-localization/tips-ru/strings.json";
        } else if (TextUtils.equals(languageCode, "ja")) {
            return "guideline-localization/tips-ja/strings.json";
        } else if (TextUtils.equals(languageCode, "es")) {
            return "guideline-localization/tips-es/strings.json";
        } else if (TextUtils.equals(languageCode, "th")) {
            return "guideline-localization/tips-th/strings.json";
        } else if (TextUtils.equals(languageCode, "id")) {
            return "guideline-localization/tips-in-rID/strings.json";
        } else if (TextUtils.equals(languageCode, "it")) {
            return "guideline-localization/tips-it/strings.json";
        } else if (TextUtils.equals(languageCode, "kr")) {
            return "guideline-localization/tips-ko/strings.json";
        } else if (TextUtils.equals(languageCode, "my")) {
            return "guideline-localization/tips-ms-rMY/strings.json";
        } else if (TextUtils.equals(languageCode, "vi")) {
            return "guideline-localization/tips-vi/strings.json";
        } else if (TextUtils.equals(languageCode, "tr")) {
            return "guideline-localization/tips-tr-rTR/strings.json";
        } else if (TextUtils.equals(languageCode, "ar")) {
            return "guideline-localization/tips-ar/strings.json";
        } else if (TextUtils.equals(languageCode, "zh-Hans")) {
            return "guideline-localization/tips-zh-rCN/strings.json";
        } else if (TextUtils.equals(languageCode, "pt")) {
            return "guideline-localization/tips-pt/strings.json";
        } else if (TextUtils.equals(languageCode, "uk")) {
            return "guideline-localization/tips-uk-rUA/strings.json";
        }
        return "guideline-localization/tips/strings.json";
    }


    /**
     * Lets the PGS scene reach this object: load follows loadUser's cache rule, refresh always
     * goes to the network, and cache appends one binding to the current profile.
     */
    public final GPCPGSBindingContext bindingContext = new GPCPGSBindingContext() {
        @Override
        public void loadCurrentUserProfile(final UserProfileListener listener) {
            loadUser(new GPCAccountManagementGuidelineListener() {
                @Override
                public void onComplete(GPCException exception, GPCUserProfile profile) {
                    listener.onComplete(exception, profile);
                }
            });
        }

        @Override
        public void refreshCurrentUserProfile(final UserProfileListener listener) {
            loadUserFromNetwork(new GPCAccountManagementGuidelineListener() {
                @Override
                public void onComplete(GPCException exception, GPCUserProfile profile) {
                    listener.onComplete(exception, profile);
                }
            });
        }

        @Override
        public void cacheUserBindingProfile(GPCUserBindingProfile profile) {
            addUserBindingProfile(profile);
        }
    };
}
