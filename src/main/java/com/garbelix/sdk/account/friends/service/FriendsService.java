/*
 * Fetches pages of the current user's friends or friend requests from the API gateway. Both public
 * calls share requestList, which sends a GET with the access key and paging values and hands
 * either the parsed data or a numeric error code to the DefaultCallback, which turns codes into
 * exceptions.
 */
package com.garbelix.sdk.account.friends.service;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Client for the friend list endpoints of the API gateway, on behalf of the current session.
 */
public class FriendsService {
    private static final String TAG = "FriendsService";
    /**
     * Joined with "relation/list" or "request/list" to form the full request path.
     */
    private static final String friendsBasePath = "/sdk/friend/v2/friends/";

    public void getRelationList(int page, int pageSize, DefaultCallback callback) {
        requestList("relation/list", page, pageSize, callback);
    }

    public void getRequestList(int page, int pageSize, DefaultCallback callback) {
        requestList("request/list", page, pageSize, callback);
    }

    private void requestList(String path, int page, int pageSize, final DefaultCallback callback) {
        Map<String, String> params = new HashMap<>();
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // Without a session an empty token is sent instead of failing locally.
        params.put("access_token", session == null ? "" : session.getAccesskey());
        params.put("page", page + "");
        params.put("page_size", pageSize + "");
        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder(friendsBasePath + path)
                .heads(null)
                .parameters(params)
                .method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exception, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        // A transport failure goes to onConnectionError with its code, and the
                        // body is not parsed.
                        if (exception.isOccurred()) {
                            callback.onConnectionError(exception.getCodeInteger());
                            return;
                        }
                        try {
                            JSONObject root = new JSONObject(rawResponse);
                            // A body with no "error" object or no integer code throws and ends in
                            // the 5001 data format error below; any nonzero code, such as 5002,
                            // goes through DefaultCallback's mapping.
                            int code = root.getJSONObject("error").getInt("code");
                            if (code != 0) {
                                callback.onError(code);
                                return;
                            }
                            // An empty or missing data field counts as an empty result.
                            JSONObject data = root.optJSONObject("data");
                            callback.onSuccess(data == null ? new JSONObject() : data);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            // 5001 is mapped to the caller's data format error code.
                            callback.onError(5001);
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }
}
