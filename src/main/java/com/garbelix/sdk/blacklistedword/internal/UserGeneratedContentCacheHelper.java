/*
 * Fetches a user's content-scenario policy from the server on the network executor and keeps it in
 * two places: an in-memory data center entry and a persistent cache entry, both under the same
 * session-scoped key. savePolicy writes both places, and readCachedPolicy parses the persisted
 * JSON back into a policy. fetchUserPolicy always asks the server and falls back to the persisted
 * copy on error. fetchScenePolicy tries memory first, then the server, then the persisted copy,
 * and resolves the policy type for one scenario.
 */
package com.garbelix.sdk.blacklistedword.internal;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentConst;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentScenarioPolicy;
import com.garbelix.sdk.blacklistedword.listener.GPCUserPolicyListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.UserGeneratedContentService;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class UserGeneratedContentCacheHelper {

    public static final String logTag = "UserGeneratedContentCacheHelper";

    /**
     * Both fetch methods send their server request through this instance.
     */
    public UserGeneratedContentService policyClient = new UserGeneratedContentService();
    public ICache cache;

    public UserGeneratedContentCacheHelper() {
        // Persistent store that holds the policy as JSON text; the in-memory copy lives in the
        // data center module instead.
        cache = ModulesManager.cacheModule().createUGCCache();
    }

    /**
     * Skips the in-memory copy and always sends a request. The listener gets the server's error
     * object unchanged, so a caller can tell a fresh policy from a cached one.
     */
    public void fetchUserPolicy(final GetUserPolicyListener listener) {
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                policyClient.getUserPolicy((e, policy) -> {
                    // On success the server's policy goes to the listener as returned; savePolicy
                    // ignores a null policy, so nothing is stored in that case.
                    if (e.isNone()) {
                        LogUtils.d(logTag, "GetUserPolicy success, save to cache");
                        LogUtils.d(logTag, "Return runtime cache policy, from server");
                        savePolicy(policy);
                    } else {
                        LogUtils.e(logTag, "GetUserPolicy failed, error code: " + e.getReadableUniqueCode());
                        LogUtils.d(logTag, "Return cache policy");
                        // The server result is replaced by the persisted one, which is null when
                        // nothing is stored under the current key or its JSON fails to parse.
                        policy = readCachedPolicy();
                    }
                    if (listener != null) {
                        listener.onResult(e, policy);
                    }
                });
            }
        });
    }

    /**
     * Returns null for a missing or empty value and for text that fails to parse. An entry saved
     * without origin data is stored as "", so it also reads back as null.
     */
    public GPCUserGeneratedContentScenarioPolicy readCachedPolicy() {
        String key = buildCacheKey();
        String value = cache.read(key);
        LogUtils.d(logTag, "readUserScenarioPolicy key : " + key + ", value : " + value);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                return new GPCUserGeneratedContentScenarioPolicy(json);
            } catch (Exception e) {
                LogUtils.e(logTag, "readUserScenarioPolicy error: " + e.getMessage());
            }
        }
        return null;
    }

    public void fetchScenePolicy(final String scenarioName, final GetUserScenePolicyListener listener) {
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(logTag, "getUserPolicy scenarioName : " + scenarioName);
                // Set by savePolicy under the same key, so a policy cached for one session is not
                // seen after the user, server or character changes.
                GPCUserGeneratedContentScenarioPolicy cachePolicy = (GPCUserGeneratedContentScenarioPolicy) ModulesManager.dataCenterModule()
                        .get(buildCacheKey());
                if (cachePolicy != null) {
                    LogUtils.d(logTag, "Return runtime cache policy,from memory cache");
                    GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType policy = cachePolicy
                            .getPolicy(scenarioName);
                    if (listener != null) {
                        listener.onResult(policy);
                    }
                } else {
                    LogUtils.d(logTag, "getUserPolicy from server");
                    policyClient.getUserPolicy(new GPCUserPolicyListener() {
                        @Override
                        public void onComplete(GPCException e, GPCUserGeneratedContentScenarioPolicy policy) {
                            LogUtils.d(logTag, "getUserPolicy onComplete, error code : " + e.getReadableUniqueCode());
                            // Used when neither the server nor the persistent cache supplies a
                            // policy, so the listener always gets a non-null fallback rather than
                            // nothing.
                            GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType scenePolicyType = GPCUserGeneratedContentConst.
                                    GPCUserGeneratedContentPolicyType.None;
                            // A null policy with no error is handled like a failed request and
                            // falls back to the cache.
                            if (e.isNone() && policy != null) {
                                savePolicy(policy);
                                scenePolicyType = policy.getPolicy(scenarioName);
                                LogUtils.d(logTag, "Return runtime cache policy,from server");
                                if (listener != null) {
                                    listener.onResult(scenePolicyType);
                                }
                            } else {
                                LogUtils.d(logTag, "Return cache policy");
                                LogUtils.d(logTag, "getUserPolicy from server failed, try to read from cache");
                                GPCUserGeneratedContentScenarioPolicy cachePolicy = readCachedPolicy();
                                if (cachePolicy != null) {
                                    scenePolicyType = cachePolicy.getPolicy(scenarioName);
                                    LogUtils.d(logTag, "getUserPolicy from cache : " + scenePolicyType);
                                }
                                if (listener != null) {
                                    listener.onResult(scenePolicyType);
                                }
                                return;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives only the resolved type, with no error, so callers cannot tell which source
     * answered.
     */
    public interface GetUserScenePolicyListener {
        void onResult(GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType scenePolicy);
    }

    public interface GetUserPolicyListener {
        void onResult(GPCException e, GPCUserGeneratedContentScenarioPolicy policy);
    }

    public void savePolicy(GPCUserGeneratedContentScenarioPolicy policy) {
        // Logs before the null check, so a null save still leaves a log line.
        LogUtils.d(logTag, "saveUserScenarioPolicy, policy : " + (policy != null ? String.valueOf(policy.getOriginData()) : "null"));
        if (policy == null) {
            return;
        }
        String key = buildCacheKey();
        // Memory is written first and then the persistent cache, both under one key computed once,
        // so the two copies cannot end up under different sessions.
        ModulesManager.dataCenterModule().put(key, policy);
        // Missing origin data is persisted as an empty string, which readCachedPolicy treats as
        // absent.
        String value = policy.getOriginData() != null ? policy.getOriginData().toString() : "";
        LogUtils.d(logTag, "saveUserScenarioPolicy key : " + key + ", value : " + value);
        cache.write(key, value);
    }

    /**
     * Scoped by game, user, server and character, so a change in any of them selects a separate
     * entry. For example, game G, user U, server 3 and character 7 give "gpc.sdk.ugc_G_U_3_7". The
     * values are read at call time, so a save and a later read under another session use different
     * keys. A server or character the game has not set yet counts as empty, as in
     * "gpc.sdk.ugc_G_U__".
     */
    public final String buildCacheKey() {
        // Reads the configuration and game delegate on every call instead of caching them, so the
        // key follows the current game state.
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        GPCGameDelegate.ServerInfo serverInfo = configuration.getGameDelegate().getServerInfo();
        GPCGameDelegate.Character character = configuration.getGameDelegate().getCharacter();
        return String.format("gpc.sdk.ugc_%s_%s_%s_%s", configuration.getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getUserId(),
                serverInfo == null ? "" : String.valueOf(serverInfo.getServerId()),
                character == null ? "" : String.valueOf(character.getCharId()));
    }
}
