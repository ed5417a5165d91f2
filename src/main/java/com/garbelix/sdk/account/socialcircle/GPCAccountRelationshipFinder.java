/*
 * Looks up account user ids for a batch of third-party account ids on one social network by
 * posting them to a service endpoint and reporting back through a listener. Both find forms lead
 * into requestFindByKeys; the list form first joins the ids into one comma-separated string.
 * requestFindByKeys checks the session, builds POST parameters from the session access key, the
 * configured game id and the network name, and sends the request. Its finish callback turns the
 * JSON reply into relationship objects, or turns transport failures and nonzero reply codes into
 * exceptions, with convertException remapping transport error codes.
 */
package com.garbelix.sdk.account.socialcircle;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestUMSBuilder;
import com.garbelix.sdk.service.request.prefixe.GPCSDKServiceCall;
import com.garbelix.util.LogUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCAccountRelationshipFinder {
    public static final String TAG = "RelationshipFinder";

    /**
     * Its name is sent as the s_type parameter and every relationship is built with it; it is
     * dereferenced without a null check once the session checks pass.
     */
    public GPCAcceptedNetwork network;

    /**
     * On failure the error is set and the list is null; on success the error is
     * GPCException.noneException() and the list holds one entry per id the server returned.
     */
    public interface GPCAccountRelationshipFinderListener {
        void onFindingFinished(GPCException error, List<GPCAccountRelationship> relationships);
    }

    public GPCSession session;

    public GPCAccountRelationshipFinder(GPCSession session, GPCAcceptedNetwork network) {
        this.session = session;
        this.network = network;
    }

    /**
     * The string goes out unchanged as b_key, with no empty check, so a caller may also pass ids
     * it has already joined with commas.
     */
    public void find(String thirdPlatformAccountId, final GPCAccountRelationshipFinderListener listener) {
        requestFindByKeys(thirdPlatformAccountId, listener);
    }

    public void find(List<String> thirdPlatformAccountIds, final GPCAccountRelationshipFinderListener listener) {
        // A null or empty list fails at once without any request; the listener must be non-null
        // here and in every path below.
        if (thirdPlatformAccountIds == null || thirdPlatformAccountIds.size() == 0) {
            listener.onFindingFinished(GPCExceptionUtils.instantiatedException(
                    "111119",
                    "20",
                    HttpURLConnection.HTTP_MOVED_PERM), null);
        } else {
            // For ["a", "b"] the loop builds "a,b,"; since the list is non-empty there is always a
            // trailing comma to delete, giving "a,b".
            StringBuilder b = new StringBuilder();
            b.append("");

            for (String key : thirdPlatformAccountIds) {
                b.append(key);
                b.append(",");
            }

            b.deleteCharAt(b.length() - 1);
            String keys = b.toString();

            requestFindByKeys(keys, listener);
        }
    }


    public final void requestFindByKeys(String keys, final GPCAccountRelationshipFinderListener listener) {
        // Login type and access key are required, because the access key is sent as a parameter
        // and the server call cannot be made without it.
        if (session == null || session.getLoginType() == null || session.getAccesskey() == null) {
            listener.onFindingFinished(GPCExceptionUtils.instantiatedException(
                    "111119",
                    "20",
                    HttpURLConnection.HTTP_MOVED_PERM), null);
            return;
        }

        String socialNetworkType = network.name;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_key", session.getAccesskey());
        parameters.put("m_game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        parameters.put("s_type", socialNetworkType);
        parameters.put("b_key", keys);

        GPCServiceRequestUMSBuilder requestBuilder = new GPCServiceRequestUMSBuilder("/public/GetMIDBy3rdIdBatch?short_code=1");
        GPCServiceRequest request = requestBuilder.heads(null)
                .parameters(parameters).method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String response, GPCServiceRequest.ResponseExtraData extraData) {
                        if (error.isOccurred()) {
                            LogUtils.w(TAG, "find thirdPlatformAccountIds request failed: " + response);
                            listener.onFindingFinished(convertException(error), null);
                            return;
                        }
                        LogUtils.i(TAG, "find thirdPlatformAccountIds request : " + response);

                        try {
                            // A missing shortErrCode or result field throws JSONException and ends
                            // in the catch below.
                            String shortErrCode = new JSONObject(response).getString("shortErrCode");
                            LogUtils.i(TAG, "shortErrCode:" + shortErrCode);

                            int code = com.garbelix.util.safelang.Integer.parseIntSafety(shortErrCode);
                            if (code == 0) {
                                List<GPCAccountRelationship> relationshipList = new ArrayList<>();
                                // Expected shape:
                                // {"shortErrCode":"0","result":{"0":{"<thirdId>":"<userId>",...}}};
                                // each key of result."0" becomes one relationship.
                                JSONObject result = new JSONObject(response).getJSONObject("result");
                                JSONObject data = result.getJSONObject("0");
                                Iterator<String> id = data.keys();
                                while (id.hasNext()) {
                                    String relationId = id.next();
                                    GPCAccountRelationship relationship = GPCAccountRelationship.relationship(network, relationId);
                                    String key = relationship.getRelationshipId();
                                    // The value is read back by getRelationshipId(), so this
                                    // relies on that id matching the key the relationship was
                                    // built from.
                                    String userId = data.getString(key);
                                    relationship.setUserId(userId);

                                    relationshipList.add(relationship);
                                }
                                listener.onFindingFinished(GPCException.noneException(), relationshipList);
                                return;
                            }

                            // A nonzero server code is reported as is, as the third argument of
                            // the exception.
                            listener.onFindingFinished(
                                    GPCExceptionUtils.instantiatedException(
                                            "111114",
                                            "20",
                                            code
                                    ),
                                    null
                            );

                        } catch (JSONException e) {
                            LogUtils.e(TAG, "find thirdPlatformAccountIds JSONException: " + e.getMessage(), e);
                            LogUtils.e("", "", e);
                            listener.onFindingFinished(
                                    GPCExceptionUtils.instantiatedException(
                                            "111113",
                                            "20",
                                            HttpURLConnection.HTTP_MOVED_PERM
                                    ),
                                    null
                            );
                        }
                    }
                }).build();

        // The request is only sent here, after build(), and the callback above delivers the
        // outcome to the listener.
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(request);
    }

    /**
     * The original code is kept as the underlying exception; for example 5001 becomes
     * "111703"/"20", 4000 becomes "111702"/"32", and any other code, such as 404, becomes
     * "111701"/"10".
     */
    public final GPCException convertException(GPCException underlyingException) {
        GPCException wrappedException = GPCException.exception(underlyingException.getCode());
        GPCException convertedException = null;
        int code = underlyingException.getCodeInteger();
        switch (code) {
            case 4000:
            case 6000:
                convertedException = GPCException.exception("111702", "32");
                break;

            case 5000:
            case 5001:
                convertedException = GPCException.exception("111703", "20");
                break;

            default:
                convertedException = GPCException.exception("111701", "10");
                break;
        }

        return convertedException.underlyingException(wrappedException);
    }
}
