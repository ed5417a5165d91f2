/*
 * Builds the friends-feature requests and sends them through the HTTP service. Each public method
 * checks the friend IGG id when it takes one, fills a map of string parameters, and sends a GET
 * for lists and lookups or a POST for changes under friendsBasePath. It wraps the Callback in
 * APIGatewayCallbackImpl, so the reply arrives as onSuccess, onError or onConnectionError. Headers
 * come from FriendsHeadersBuilder, which reads the game id and access key from a proxy that can be
 * swapped. An invalid id ends the call with onError(5002) before any network request.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.syvitia.sdk.service.request.api.HTTPService;
import com.syvitia.sdk.utils.modules.ModulesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FriendsService {

    private static final String friendsBasePath = "/sdk/friend/v2/friends/";
    /**
     * Digits only; the * also matches the empty string, which isValidIGGId rejects before it uses
     * this pattern.
     */
    private static final Pattern iggIdPattern = Pattern.compile("[0-9]*");

    private HTTPService apiGateway;
    private FriendsHeadersBuilder headersBuilder;

    /**
     * A null proxy falls back to FriendsDefaultCompatProxy, so the headers builder has a proxy
     * from construction on.
     */
    public FriendsService(IGGFriendsCompatProxy iggFriendsCompatProxy) {

        if(iggFriendsCompatProxy == null) {
            iggFriendsCompatProxy = new FriendsDefaultCompatProxy();
        }

        headersBuilder = new FriendsHeadersBuilder(iggFriendsCompatProxy);
        // Installs the friends header builder on the service obtained here, so each request this
        // class sends carries its headers.
        apiGateway = ModulesManager.serviceFactory().getHTTPService();
        apiGateway.setHeadersBuilder(headersBuilder);
    }

    /**
     * Takes effect for headers built after this call, since the builder reads the proxy on each
     * build.
     */
    public void setIGGFriendsProxy(IGGFriendsCompatProxy iggFriendsCompatProxy) {
        headersBuilder.setIGGFriendsProxy(iggFriendsCompatProxy);
    }

    /**
     * Page and size are sent as decimal strings with no range check; for example, page 2 and size
     * 20 send page=2 and page_size=20.
     */
    public void getRelationList(int page, int page_size, Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.get(friendsBasePath + "relation/list", params, null, callbackImpl);
    }

    public void getFriendInfo(String friend_iggid, Callback callback)  {

        // Rejects null, empty or non-digit ids such as "12a" by calling onError(5002)
        // synchronously, which DefaultCallback maps to the illegal-parameter code.
        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.get(friendsBasePath + "relation/info", params, null, callbackImpl);
    }

    /**
     * Same id check and GET form as getFriendInfo, sent to the relation/exist path.
     */
    public void isRelationExist(String friend_iggid,Callback callback) {
        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.get(friendsBasePath + "relation/exist", params, null, callbackImpl);

    }

    /**
     * POST with the params passed as the body argument; info is not checked.
     */
    public void updateFriendInfo(String friend_iggid, String info,Callback callback) {
        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        params.put("info", info);
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.post(friendsBasePath + "relation/update", null,params, callbackImpl);

    }

    /**
     * together is passed through as a decimal string without any check.
     */
    public void deleteRelation(String friend_iggid, int together, Callback callback) {
        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        params.put("together", together + "");
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.post(friendsBasePath + "relation/delete", null, params, callbackImpl);

    }

    /**
     * Same paging form as getRelationList, sent to request/list.
     */
    public void getRequestList(int page, int page_size, Callback callback)  {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.get(friendsBasePath + "request/list", params, null, callbackImpl);

    }

    /**
     * Only friend_iggid is validated; info and msg are sent unchecked.
     */
    public void createRequest(String friend_iggid, String info, String msg, Callback callback) {
        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        params.put("info", info);
        params.put("msg", msg);
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.post(friendsBasePath + "request/create", null, params, callbackImpl);

    }

    /**
     * Sends only friend_iggid to request/cancel after the usual id check.
     */
    public void cancelRequest(String friend_iggid,Callback callback) {

        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.post(friendsBasePath + "request/cancel", null, params, callbackImpl);
    }

    /**
     * Sends only friend_iggid to request/delete after the usual id check.
     */
    public void deleteRequest(String friend_iggid,Callback callback) {
        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.post(friendsBasePath + "request/delete", null, params, callbackImpl);

    }

    /**
     * status is sent as a decimal string with no range check.
     */
    public void dealRequest(String friend_iggid, int status, String info,Callback callback) {
        if(!isValidIGGId(friend_iggid)){
            callback.onError(5002, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("friend_iggid", friend_iggid);
        params.put("info", info);
        params.put("status", status + "");
        APIGatewayCallbackImpl callbackImpl = new APIGatewayCallbackImpl(callback);
        apiGateway.post(friendsBasePath + "request/deal", null, params, callbackImpl);

    }

    /**
     * Returns true only for a non-empty, all-digit string: "1001" passes, while "" and "10-1"
     * fail.
     */
    private boolean isValidIGGId(String iggId) {
        if(iggId == null  || "".equals(iggId)){
            return false;
        }
        return iggIdPattern.matcher(iggId).matches();
    }

    /**
     * Adds the IGG-AccessToken header on top of the default gateway headers and takes the game id
     * from the proxy.
     */
    private static class FriendsHeadersBuilder extends APIGatewayDefaultHeadersBuilder{

        private IGGFriendsCompatProxy iggFriendsCompatProxy;

        public void setIGGFriendsProxy(IGGFriendsCompatProxy friendsCompatProxy) {
            iggFriendsCompatProxy = friendsCompatProxy;
        }

        public FriendsHeadersBuilder(IGGFriendsCompatProxy iggFriendsCompatProxy) {
            // Both base constructor arguments are null, and getGameId is overridden to read the
            // proxy.
            super(null, null);
            this.iggFriendsCompatProxy = iggFriendsCompatProxy;
        }

        @Override
        protected String getGameId() {
            return this.iggFriendsCompatProxy.getGameId();
        }

        @Override
        public Map<String, String> build(HTTPRequest httpRequest) {
            // The proxy is read on every build, so a swapped proxy or a new session affects the
            // next request; with the default proxy and no session, the token is an empty string.
            Map<String, String> headers = super.build(httpRequest);
            headers.put("IGG-AccessToken", this.iggFriendsCompatProxy.getAccessKey());
            return headers;
        }
    }


}
