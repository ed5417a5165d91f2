/*
 * Uploads a player's friends from one named network to a remote social-circle service and fetches
 * suggested players, reporting each outcome through an IGGSocialCircleListener. Both requests send
 * a parameter map signed with a lowercase MD5 of the parameters joined as key=value in
 * alphabetical key order, with the proxy's private key appended. One preferences file per IGG id
 * keeps a JSON array of uploaded uniqueIds for each network, and the last suggestion ETag and
 * body, which are replayed when the server reports no change. Transport failures are remapped to
 * this module's codes, with the original error kept as the underlying exception.
 */
package com.syvitia.sdk.account.socialcircle;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IGGSocialCircle class, which provides interface to find accounts which may be
 * your friends, and suggest players you may know by their acceptedNetworks.
 */
public class IGGSocialCircle {

    private static final String TAG = "IGGSocialCircle";

    /**
     * Local codes passed as the third argument when this class builds its own errors, one per
     * cause: 100 no network, 101 nothing to upload, 102 non-zero response code on register, 103
     * register body unreadable, 104 suggestion body unreadable.
     */
    private static final int REGISTER_NO_NETWORK_CODE = 100;

    private static final int REGISTER_NO_USERS_CODE = 101;

    private static final int REGISTER_RESPONSE_ERROR_CODE = 102;

    private static final int REGISTER_FRIENDS_PARSE_ERROR_CODE = 103;

    private static final int FIND_PEOPLE_PARSE_ERROR_CODE = 104;

    /**
     * Joined with the current session's IGG id to name the preferences file, so each player's
     * upload record and suggestion cache are kept apart.
     */
    private static final String SOCIAL_CIRCLE_PREFS_PREFIX = "social_circle_";

    /**
     * Joined with a network name to form the key of that network's JSON array of already uploaded
     * uniqueIds.
     */
    private static final String LAST_UPLOAD_USERS_PREFIX = "last_upload_users_";

    /**
     * The ETag and body are always written together, so the cached body is the one that the stored
     * tag describes.
     */
    private static final String PEOPLE_MAY_KNOW_ETAG_KEY = "find_people_player_may_know_etag";

    private static final String PEOPLE_MAY_KNOW_VALUE_KEY = "find_people_player_may_know_value";

    /**
     * Created once in the constructor from the service factory; both requests go through it.
     */
    private ILegacyServiceClient serviceClient;

    /**
     * Read on every call and again inside response callbacks, so session, context, device id and
     * key come from whichever proxy is set at that moment.
     */
    private IGGSocialCircleCompatProxy proxy = new IGGSocialCircleCompatDefaultProxy();

    /**
     * Replacing the proxy also affects requests already in flight, because their callbacks read
     * the proxy again when they save results.
     */
    public void setProxy(IGGSocialCircleCompatProxy proxy) {
        this.proxy = proxy;
    }

    public IGGSocialCircle() {
        serviceClient = Factory.serviceFactory().createService();
    }

    /**
     * Creates and returns an IGGAccountRelationshipFinder instance to find
     * accounts which may be your friends from the specified network.
     * 
     * @param acceptedNetwork
     *            The source of your friends for finding.
     * @return The instance of IGGAccountRelationshipFinder.
     */
    public IGGAccountRelationshipFinder findFriendsComeFrom(IGGAcceptedNetwork acceptedNetwork) {
        // The session is read from the proxy once, here, and handed to the new finder.
        return new IGGAccountRelationshipFinder(proxy.playerSession(), acceptedNetwork);
    }

    /**
     * Sends your accepted network information to IGG server in order to find
     * accounts that may be your friends.<br/>
     * You can subscribe to IGGSocialCircleListener to be notified when the
     * told-server operation is performed.<br/>
     * At the time this method is called, you should have an online service
     * session.<br/>
     * Users that were already uploaded for this network are skipped.
     * 
     * @param acceptedNetwork
     *            The network to be told to server.
     * @param acceptedNetworkUsers
     *            The accounts that associated with your acceptedNetwork. These
     *            accounts are the information about the same accounts with
     *            which you intend to be associated.
     * @param listener
     *            IGGSocialCircleListener instance to be notified for the
     *            operation result.
     */
    public void registerFriends(final IGGAcceptedNetwork acceptedNetwork, ArrayList<IGGAcceptedNetworkUser> acceptedNetworkUsers, final IGGSocialCircleListener listener) {

        // A null network or one with an empty name fails at once through the listener, and no
        // request is sent; the listener must not be null.
        if (acceptedNetwork == null || TextUtils.isEmpty(acceptedNetwork.name)) {
            listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112005", "10", REGISTER_NO_NETWORK_CODE));
            return;
        }

        // Example: users A, B and C with A already stored under this network name leaves B and C
        // to send. A null list makes the filter hit an exception, which it catches, so it returns
        // an empty list.
        final ArrayList<IGGAcceptedNetworkUser> filteredUsers = filterUnuploadedUsers(acceptedNetwork.name, acceptedNetworkUsers);

        // When the list is empty, null, or fully uploaded already, the call reports code 101 and
        // sends nothing.
        if (filteredUsers == null || filteredUsers.size() == 0) {
            listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112006", "10", REGISTER_NO_USERS_CODE));
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("type", acceptedNetwork.name);
        param.put("access_token", proxy.playerSession().getAccesskey());
        // Unix time in whole seconds, as a decimal string; the same string is both sent and
        // signed.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        param.put("timestamp", timestamp);
        param.put("device_id", proxy.getDeviceId());
        // The same JSON string goes into the map and into the signed text, so the two must stay
        // identical.
        final String allFriends = IGGAcceptedNetworkUser.convertArrayToJson(filteredUsers);
        param.put("platform_friends", allFriends);
        // Pairs are joined with & in alphabetical key order, and the values are not encoded; the
        // private key is appended with no separator. Adding or renaming a parameter means changing
        // this string to match.
        String rawData = "access_token=" + proxy.playerSession().getAccesskey() + "&device_id=" + proxy.getDeviceId() + "&platform_friends=" + allFriends + "&timestamp=" + timestamp + "&type=" + acceptedNetwork.name
                + proxy.getPrivateKey();

        LogUtils.i(TAG, "sign UP:" + new MD5().getMD5ofStr(rawData));
        // The digest is lowercased before it is sent, so the signature is always lowercase hex.
        String sign = new MD5().getMD5ofStr(rawData).toLowerCase();

        LogUtils.i(TAG, "sign:" + sign);
        param.put("sign", sign);

        serviceClient.postRequest(IGGURLHelper.getSocialCircleAPI() + "/platform_friend/add", param, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException error, Integer reqCode, String ret) {
                // isNone means the transport succeeded; after that, the code inside the body's
                // error object decides the result.
                if (error.isNone()) {
                    try {
                        JSONObject jObject = new JSONObject(ret);
                        // Users are recorded only when the body's code is 0, so a rejected or
                        // failed upload sends the same users again on the next call.
                        if (jObject.getJSONObject("error").getInt("code") == 0) {
                            saveUploadedUsers(filteredUsers, acceptedNetwork);
                            listener.onRegisteringFinished(IGGException.noneException());
                        } else {
                            listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112001", "10", REGISTER_RESPONSE_ERROR_CODE));
                        }
                    } catch (Exception e) {
                        // Any exception here, such as a body that is not JSON or has no error
                        // object, is reported as code 103.
                        listener.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112003", "10", REGISTER_FRIENDS_PARSE_ERROR_CODE));
                    }
                } else {
                    listener.onRegisteringFinished(mapRegisterException(error));
                }
            }
        });
    }

    /**
     * Keeps the input order and drops users whose uniqueId is already stored for this type. A
     * failed lookup counts as not uploaded, so that user is sent again.
     */
    private ArrayList<IGGAcceptedNetworkUser> filterUnuploadedUsers(String type, ArrayList<IGGAcceptedNetworkUser> users) {
        ArrayList<IGGAcceptedNetworkUser> filteredUsers = new ArrayList<IGGAcceptedNetworkUser>();
        try {
            for (IGGAcceptedNetworkUser user : users) {
                boolean isUploaded = isUserUploaded(type, user.uniqueId);
                if (!isUploaded) {
                    filteredUsers.add(user);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return filteredUsers;
    }

    private boolean isUserUploaded(String type, String uniqueId) {
        try {
            // Reads the file of the player whose session is current when the check runs.
            SharedPreferences preference = proxy.getContext().getSharedPreferences(SOCIAL_CIRCLE_PREFS_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
            // A missing key gives "[]", so nothing counts as uploaded; a stored value that cannot
            // be parsed is logged and treated the same way.
            JSONArray storedUsersArray = new JSONArray(preference.getString(LAST_UPLOAD_USERS_PREFIX + type, "[]"));
            for (int i = 0, n = storedUsersArray.length(); i < n; i++) {
                // Exact, case-sensitive string match; a null uniqueId never matches.
                if (storedUsersArray.getString(i).equals(uniqueId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }

    /**
     * Appends the given uniqueIds to that network's stored array without checking for duplicates,
     * so the array grows with each successful upload. An empty or null list writes nothing.
     */
    private void saveUploadedUsers(ArrayList<IGGAcceptedNetworkUser> users, IGGAcceptedNetwork network) {
        if (users != null && users.size() > 0) {
            try {
                SharedPreferences preference = proxy.getContext().getSharedPreferences(SOCIAL_CIRCLE_PREFS_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
                JSONArray storedUsersArray = new JSONArray(preference.getString(LAST_UPLOAD_USERS_PREFIX + network.name, "[]"));
                for (IGGAcceptedNetworkUser user : users) {
                    storedUsersArray.put(user.uniqueId);
                }

                // commit writes to disk synchronously on the thread that delivers the callback.
                preference.edit().putString(LAST_UPLOAD_USERS_PREFIX + network.name, storedUsersArray.toString()).commit();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * Builds an error from the raw error code and parses that code as an int to pick this module's
     * code. Example: "4000" becomes 112002 with "32", wrapping the raw error.
     */
    private IGGException mapRegisterException(IGGException error) {
        IGGException exception = IGGException.exception(error.getCode() + "");
        int code = 0;
        try {
            // A code that is not numeric throws here and is caught; code stays 0 and falls to the
            // default branch.
            code = Integer.valueOf(error.getCode());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        switch (code) {
        case 5000:
        case 5001:
            exception = IGGException.exception("112003", "20").underlyingException(exception);
            break;
        case 4000:
        case 6000:
            exception = IGGException.exception("112002", "32").underlyingException(exception);
            break;
        default:
            exception = IGGException.exception("112001", "10").underlyingException(exception);
            break;
        }
        return exception;

    }

    /**
     * This method provides the ETag mechanism to improve discovery speed. After
     * first call of this method, an etag is stored, and a local IGGSocialCircle
     * resource is put into central catch. In subsequent calls, if there is no
     * updates to the list of suggestion results, the suggestion results in
     * central catch will be returned, and the SDK will not request remote
     * resource.
     * 
     * @param listener
     *            IGGSocialCircleListener instance to get the suggested list of
     *            players.
     */
    public void findPeoplePlayerMayKnow(final IGGSocialCircleListener listener) {

        // An empty string means no ETag is stored yet, so the server is expected to return a full
        // body.
        SharedPreferences preference = proxy.getContext().getSharedPreferences(SOCIAL_CIRCLE_PREFS_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
        String valueETag = preference.getString(PEOPLE_MAY_KNOW_ETAG_KEY, "");
        LogUtils.i(TAG, "valueETag:" + valueETag);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", proxy.playerSession().getAccesskey());
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        param.put("timestamp", timestamp);
        param.put("device_id", proxy.getDeviceId());
        // Signs access_token, device_id and timestamp in that alphabetical order, with the private
        // key appended.
        String rawData = "access_token=" + proxy.playerSession().getAccesskey() + "&device_id=" + proxy.getDeviceId() + "&timestamp=" + timestamp + proxy.getPrivateKey();

        LogUtils.i(TAG, "sign UP:" + new MD5().getMD5ofStr(rawData));
        String sign = new MD5().getMD5ofStr(rawData).toLowerCase();

        LogUtils.i(TAG, "sign:" + sign);
        param.put("sign", sign);

        // The stored ETag goes with the request. The listener reports whether the resource
        // changed, the ETag now in effect, and the body.
        serviceClient.getRequest(IGGURLHelper.getSocialCircleAPI() + "/suggest/get", param, valueETag, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GetRequestWithETagListener() {

            @Override
            public void onFinished(IGGException error, boolean isSourceUpdate, String eTag, String ret) {
                LogUtils.i(TAG, "retETag:" + eTag);
                if (error.isNone()) {
                    try {

                        LogUtils.i(TAG, "isSourceUpdate:" + isSourceUpdate);
                        // A changed resource overwrites both the tag and the body before the
                        // body's code is checked, so the stored body is exactly what a later
                        // unchanged reply replays.
                        if (isSourceUpdate) {
                            SharedPreferences.Editor editor = proxy.getContext().getSharedPreferences(SOCIAL_CIRCLE_PREFS_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE).edit();
                            editor.putString(PEOPLE_MAY_KNOW_ETAG_KEY, eTag);
                            editor.putString(PEOPLE_MAY_KNOW_VALUE_KEY, ret);
                            editor.commit();
                        } else {
                            SharedPreferences preference = proxy.getContext().getSharedPreferences(SOCIAL_CIRCLE_PREFS_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
                            // If no body was cached, this yields an empty string, which fails to
                            // parse below and is reported as code 104.
                            ret = preference.getString(PEOPLE_MAY_KNOW_VALUE_KEY, "");
                        }
                        LogUtils.i(TAG, "ret:" + ret);

                        JSONObject jObject = new JSONObject(ret);
                        // A non-zero code is passed through as the third argument of the error,
                        // and the suggestion list is null.
                        int responseCode = jObject.getJSONObject("error").getInt("code");
                        if (responseCode == 0) {
                            List<IGGSocialCircleSuggestion> suggestions = new ArrayList<IGGSocialCircleSuggestion>();
                            // Only data _version 1 is read; any other version still reports
                            // success, with an empty list.
                            if (jObject.getJSONObject("data").getInt("_version") == 1) {
                                JSONArray suggestList = jObject.getJSONObject("data").getJSONArray("suggest_list");
                                for (int i = 0, m = suggestList.length(); i < m; i++) {
                                    JSONObject suggest = suggestList.getJSONObject(i);
                                    IGGSocialCircleSuggestion suggestion = new IGGSocialCircleSuggestion();
                                    // A suggestion or connection missing iggid, connection, type
                                    // or nickname throws, and the whole result fails as a parse
                                    // error.
                                    suggestion.setIggId(suggest.getString("iggid"));
                                    List<IGGSocialCircleSuggestion.Connection> connections = new ArrayList<IGGSocialCircleSuggestion.Connection>();
                                    JSONArray connectionList = suggest.getJSONArray("connection");
                                    for (int j = 0, n = connectionList.length(); j < n; j++) {
                                        JSONObject connectionObject = connectionList.getJSONObject(j);
                                        IGGAcceptedNetwork sourceNetwork = new IGGAcceptedNetwork();
                                        // The network is rebuilt with only its name set from the
                                        // connection's type.
                                        sourceNetwork.name = connectionObject.getString("type");
                                        connections.add(new IGGSocialCircleSuggestion.Connection(sourceNetwork, connectionObject.getString("nickname")));
                                    }
                                    suggestion.setConnections(connections);
                                    suggestions.add(suggestion);
                                }
                            }
                            listener.onFindingFinished(IGGException.noneException(), suggestions);
                        } else {
                            listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("112007", "10", responseCode), null);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("112009", "10", FIND_PEOPLE_PARSE_ERROR_CODE), null);
                    }
                } else {
                    // Transport failures become this module's find codes, and the list is null.
                    listener.onFindingFinished(mapFindException(error), null);
                }
            }

        });
    }

    /**
     * Same mapping as for register but with the find codes. Example: "5001" becomes 112009 with
     * "20", and non-numeric codes become 112007.
     */
    private IGGException mapFindException(IGGException error) {
        IGGException exception = IGGException.exception(error.getCode() + "");
        int code = 0;
        try {
            code = Integer.valueOf(error.getCode());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        switch (code) {
        case 5000:
        case 5001:
            exception = IGGException.exception("112009", "20").underlyingException(exception);
            break;
        case 4000:
        case 6000:
            exception = IGGException.exception("112008", "32").underlyingException(exception);
            break;
        default:
            exception = IGGException.exception("112007", "10").underlyingException(exception);
            break;
        }
        return exception;

    }
}
