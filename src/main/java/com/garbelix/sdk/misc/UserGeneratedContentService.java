/*
 * Runs two censor calls, a user-policy query and a text check. Each one first asks the current
 * session for an SSO token and then, inside the token callback, builds parameters from the
 * configuration's game id, the session's user id and the game delegate's server and character. It
 * dispatches the request through the service factory's call. Results come back through
 * UserPolicyFinishListener and DetectResultFinishListener, which map them to the caller's
 * listener. Both public methods return before the request is built, because all the work happens
 * once the token arrives.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentDetectResult;
import com.garbelix.sdk.blacklistedword.listener.GPCDetectResultListener;
import com.garbelix.sdk.blacklistedword.listener.GPCUserPolicyListener;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class UserGeneratedContentService {

    public static final String TAG = "UserGeneratedContentService";

    /**
     * query user policy
     *
     * @param listener    result
     */
    public void getUserPolicy(final GPCUserPolicyListener listener) {
        // The request is built only when the session delivers a token.
        requestSsoToken(new SsoTokenCallback() {
            @Override
            public void onSsoTokenReceived(String token) {
                final GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
                String gameId = configuration.getGameId();
                String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                // A server or character the game has not set yet is sent as an empty value.
                GPCGameDelegate.ServerInfo serverInfo = configuration.getGameDelegate().getServerInfo();
                GPCGameDelegate.Character character = configuration.getGameDelegate().getCharacter();
                // An id such as 3 is sent as "3"; a missing server or character gives "".
                String serverId = serverInfo == null ? "" : String.valueOf(serverInfo.getServerId());
                String charId = character == null ? "" : String.valueOf(character.getCharId());

                HashMap<String, String> params = new HashMap<>();
                params.put("sso_token", token);
                params.put("game_id", gameId);
                params.put("user_id", userId);
                params.put("char_id", charId);
                params.put("server_id", serverId);

                // The policy query sends its fields as query parameters with GET; detectContent
                // sends similar fields as a POST body.
                GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder(
                        "/business/game_censor/censor/user/v1/policies").parameters(params)
                        .method(GPCServiceRequest.RequestMethod.GET)
                        .requestFinishListener(new UserPolicyFinishListener(UserGeneratedContentService.this, listener));
                ModulesManager.serviceFactory().getServiceCall().call(builder.build());
            }
        });
    }

    /**
     * Detect content
     *
     * @param request   detect contents
     * @param listener  detect result listener
     */
    public void detectContent(final UgcDetectRequest request, final GPCDetectResultListener listener) {
        requestSsoToken(new SsoTokenCallback() {
            @Override
            public void onSsoTokenReceived(String token) {
                final GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
                String gameId = configuration.getGameId();
                String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                GPCGameDelegate.ServerInfo serverInfo = configuration.getGameDelegate().getServerInfo();
                GPCGameDelegate.Character character = configuration.getGameDelegate().getCharacter();
                String serverId = serverInfo == null ? "" : String.valueOf(serverInfo.getServerId());
                String charId = character == null ? "" : String.valueOf(character.getCharId());

                HashMap<String, String> params = new HashMap<>();
                params.put("sso_token", token);
                params.put("game_id", gameId);
                params.put("user_id", userId);
                params.put("char_id", charId);
                params.put("server_id", serverId);
                // Data id and data type are never empty here, because UgcDetectRequest fills
                // defaults for both.
                params.put("content", request.getContent());
                params.put("data_id", request.getDataId());
                params.put("data_type", request.getDataType());

                // Payload and scenario are optional and are left out when null or empty.
                if (!TextUtils.isEmpty(request.getPayload())) {
                    params.put("payload", request.getPayload());
                }

                if (!TextUtils.isEmpty(request.getScenario())) {
                    params.put("scenario", request.getScenario());
                }

                // Filled with the request's fields so the listener gets them back with the
                // verdict; the queue tag is not sent to the server and is only echoed back here.
                final GPCUserGeneratedContentDetectResult result = new GPCUserGeneratedContentDetectResult();
                result.setScenario(request.getScenario());
                result.setContent(request.getContent());
                result.setPayload(request.getPayload());
                result.setDataId(request.getDataId());
                result.setDataType(request.getDataType());
                result.setQueueTag(request.getQueueTag());

                GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder(
                        "/business/game_censor/censor/text/v1/check").body(params)
                        .method(GPCServiceRequest.RequestMethod.POST)
                        .requestFinishListener(new DetectResultFinishListener(UserGeneratedContentService.this, listener, result));
                ModulesManager.serviceFactory().getServiceCall().call(builder.build());
            }
        });
    }

    public final void requestSsoToken(final SsoTokenCallback callback) {
        GPCSessionManager.sharedInstance().currentSession()
                .requestSSOTokenForWeb("TAG_UGC", new GPCSession.GPCRequestSSOTokenForWebExceptionListener() {
                    @Override
                    public void onComplete(GPCSSOTokenException exception, String token) {
                        LogUtils.d(TAG, "SSO Token received.");
                        // The exception argument is not checked; the callback runs with whatever
                        // token was delivered.
                        callback.onSsoTokenReceived(token);
                    }
                });
    }

    public interface SsoTokenCallback {
        void onSsoTokenReceived(String ssoToken);
    }
}
