/*
 * Looks up IGG ids for a batch of external-network ids using the current session. Both find
 * overloads end in requestRelationships. That method checks the session and posts the comma-joined
 * ids with the access key, game id and network name. It then parses the reply into
 * IGGAccountRelationship objects for the listener, and reports failures as an exception with a
 * null list.
 */
package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountRelationshipFinder {

    private static final String TAG = "RelationshipFinder";
    private IGGSession session;
    public interface IGGAccountRelationshipFinderListener {
        void onFindingFinished(IGGException error, List<IGGAccountRelationship> result);
    }

    private IGGAcceptedNetwork acceptedNetwork;

    public IGGAccountRelationshipFinder(IGGSession session, IGGAcceptedNetwork acceptedNetwwork){
        this.session = session;
        this.acceptedNetwork = acceptedNetwwork;
    }

    public void find(String input, IGGAccountRelationshipFinderListener listener){
        // The single string is sent as it is, so callers may pass ids already joined with commas;
        // no empty check is done on this path.
        requestRelationships(input, listener);
    }

    public void find(List<String> inputList, IGGAccountRelationshipFinderListener listener){
        if(null == inputList || inputList.size() == 0){
            listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111119", "20", 301), null);
            return;
        }
        // Joins the ids with commas, so [a, b, c] becomes a,b,c: a comma follows every id and the
        // last one is deleted, which works because the list was checked as non-empty above.
        StringBuilder sb = new StringBuilder("");
        Iterator<String> iterator = inputList.iterator();
        while(iterator.hasNext()){
            sb.append(iterator.next());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length()-1);
        requestRelationships(sb.toString(), listener);
    }

    private void requestRelationships(String contacts, final IGGAccountRelationshipFinderListener listener){
        // A missing session, login type or access key fails with 111119/"20"/301, the same error
        // as an empty id list, before any request is made.
        if (null == this.session
                || null == this.session.getLoginType()
                || null == this.session.getAccesskey()) {
            listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111119", "20", 301), null);
            return;
        }
        final String relationshipURL = "/public/GetMIDBy3rdIdBatch?short_code=1";
        String accesstokenKey = "access_key";
        String gameidKey = "m_game_id";
        // The finder's network name, not the session's login type, is what gets sent as s_type.
        String loginType = this.acceptedNetwork.name;
        String type = "s_type";
        String contacts_bKey = "b_key";

        String accesstoken = this.session.getAccesskey();

        String m_gameid = IGGConfigurationManager.sharedInstance().configuration().getGameId();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(accesstokenKey, accesstoken);
        params.put(gameidKey, m_gameid);
        params.put(type, loginType);
        params.put(contacts_bKey, contacts);

        IGGServiceRequest.Builder b = new IGGServiceRequestUMSBuilder(relationshipURL).heads(null)
                .parameters(params).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener(){
                    @Override
                    public void onFinished(IGGException error, String result) {
                        // Transport errors are remapped by translateException rather than passed
                        // through.
                        if(error.isOccurred()){
                            LogUtils.w(TAG, "find thirdPlatformAccountIds request failed: " + result);
                            listener.onFindingFinished(translateException(error), null);
                            return;
                        }

                        LogUtils.i(TAG, "find thirdPlatformAccountIds request : " + result);
                        try {
                            String shortErContant = new JSONObject(result).getString("shortErrCode");
                            LogUtils.i(TAG, "shortErrCode:"+shortErContant);
                            int shortErrCode = com.syvitia.util.safelang.Integer.parseIntSafety(shortErContant);
                            // Only a short error code of 0 counts as success; any other value is
                            // reported as 111114/"20" carrying that code.
                            if(shortErrCode == 0){
                                List<IGGAccountRelationship> list = new ArrayList<IGGAccountRelationship>();
                                // The matches sit under result."0", keyed by external id with the
                                // IGG id as the value. For example, {"x1":"123"} gives one
                                // relationship with id x1 and IGG id 123. The list follows the
                                // JSON object's key iteration order.
                                JSONObject resultObject = new JSONObject(result).getJSONObject("result").getJSONObject("0");
                                Iterator<String> iterator = resultObject.keys();
                                while(iterator.hasNext()){
                                    IGGAccountRelationship relationship = IGGAccountRelationship.relationship(acceptedNetwork, iterator.next());
                                    relationship.setIGGId(resultObject.getString(relationship.getRelationshipId()));
                                    list.add(relationship);
                                }
                                listener.onFindingFinished(IGGException.noneException(), list);
                            }else{
                                listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111114", "20", shortErrCode), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "find thirdPlatformAccountIds JSONException: "+e.getMessage(), e);
                            LogUtils.e("", "", e);
                            // Bodies that do not parse or lack the expected fields end as
                            // 111113/"20"/301.
                            listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111113", "20", 301), null);
                        }

                    }
                });
        
        IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
        IGGServiceRequest request = b.build();
        serviceCall.call(request);
        
    }

    /**
     * Maps transport codes to this feature's errors, each wrapping a new exception that carries
     * the original code: 4000 and 6000 give 111702/"32", 5000 and 5001 give 111703/"20", and
     * anything else gives 111701/"10".
     */
    private IGGException translateException(IGGException exception) {
        IGGException exceptionBase = IGGException.exception(exception.getCode());
        switch (exception.getCodeInteger()) {
            case 4000:
            case 6000:
                return IGGException.exception("111702", "32").underlyingException(exceptionBase);
            case 5000:
            case 5001:
                return IGGException.exception("111703", "20").underlyingException(exceptionBase);
            default:
                return IGGException.exception("111701", "10").underlyingException(exceptionBase);
        }
    }
}
