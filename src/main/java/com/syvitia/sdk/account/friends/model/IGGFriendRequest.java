package com.syvitia.sdk.account.friends.model;

import com.syvitia.util.JsonParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incoming friend request built from one server JSON object; missing keys give an empty string or
 * 0, never an exception.
 */
public class IGGFriendRequest implements JsonParse {
    private String requestIGGId;
    
    private String extraInfo;
    private long addTime;

    /**
     * Default constructor
     */
    public IGGFriendRequest() {}
    
    /**
     * Returns the requester’s IGG ID.
     * 
     * @return the requester’s IGG ID
     */
    public String getRequestIGGId() {
        return requestIGGId;
    }

    /**
     * Sets the requester’s IGG ID.
     * 
     * @param requestIGGId
     *            the requester’s IGG ID.
     */
    public void setRequestIGGId(String requestIGGId) {
        this.requestIGGId = requestIGGId;
    }

    /**
     * Returns the extra information.
     * 
     * @return the extra information
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Sets the extra information.
     * 
     * @param extraInfo
     *            the extra information
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Returns the request time.
     * 
     * @return the request time
     */
    public long getAddTime() {
        return addTime;
    }

    /**
     * Sets the request time.
     * 
     * @param addTime
     *            the request time
     */
    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public void parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        // Requests use the same "friendIggid" key as friends; here it names the requester.
        String requestIGGId = jsonObject.optString("friendIggid");
        // The request message arrives under "msg", which is not the "info" key that friends use
        // for remarks.
        String extraInfo = jsonObject.optString("msg");
        long addTime = jsonObject.optLong("addTime");

        setRequestIGGId(requestIGGId);
        setExtraInfo(extraInfo);
        setAddTime(addTime);
    }
}
