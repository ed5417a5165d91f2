package com.syvitia.sdk.account.friends.model;

import com.syvitia.util.JsonParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend entry built from one server JSON object through parseFromJsonObject; every field stays at
 * its default until it is parsed or set.
 */
public class IGGFriend implements JsonParse {
    private String friendIGGId;
    
    private String remarks;
    private long timeToBeFriend;

    /**
     * Default constructor
     */
    public IGGFriend() {}
    
    /**
     * Returns the friend’s IGG ID.
     * 
     * @return the friend’s IGG ID.
     */
    public String getFriendIGGId() {
        return friendIGGId;
    }

    /**
     * Sets the friend’s IGG ID.
     * 
     * @param friendIGGId
     *            the friend’s IGG ID.
     */
    public void setFriendIGGId(String friendIGGId) {
        this.friendIGGId = friendIGGId;
    }

    /**
     * Returns the remarks.
     * 
     * @return the remarks.
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * Sets remarks
     * 
     * @param remarks
     *            the remarks.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returns the time becoming friends.
     * 
     * @return the time becoming friends.
     */
    public long getTimeToBeFriend() {
        return timeToBeFriend;
    }

    /**
     * Sets the time becoming friends.
     * 
     * @param timeToBeFriend
     *            the time becoming friends.
     */
    public void setTimeToBeFriend(long timeToBeFriend) {
        this.timeToBeFriend = timeToBeFriend;
    }

    @Override
    public void parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        // optString and optLong never throw on a missing key: a missing ID or remark becomes an
        // empty string and a missing time becomes 0.
        String friendIGGId = jsonObject.optString("friendIggid");
        // The server field "info" carries the remark text.
        String remarks = jsonObject.optString("info");
        long timeToBeFriend = jsonObject.optLong("addTime");
        setFriendIGGId(friendIGGId);
        setRemarks(remarks);
        setTimeToBeFriend(timeToBeFriend);
    }
}
