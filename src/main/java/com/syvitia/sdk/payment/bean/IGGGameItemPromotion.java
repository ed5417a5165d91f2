/*
 * Holds one promotion attached to a game item (bonus points, an end time, a percent and a memo)
 * and parses it from one entry of the item's "present_list".
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.bean.IGGEasternStandardTime;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItemPromotion {
    private int freePoints;
    private IGGEasternStandardTime endAt;
    /**
     * Exposed through getAccountsFor and setAccountsFor rather than through accessors named after
     * the field.
     */
    private int percent;
    private String localizedMemo;

    public int getFreePoints() {
        return freePoints;
    }

    public void setFreePoints(int freePoints) {
        this.freePoints = freePoints;
    }

    public IGGEasternStandardTime getEndAt() {
        return endAt;
    }

    public void setEndAt(IGGEasternStandardTime endAt) {
        this.endAt = endAt;
    }

    public int getAccountsFor() {
        return percent;
    }

    public void setAccountsFor(int percent) {
        this.percent = percent;
    }

    public String getLocalizedMemo() {
        return localizedMemo;
    }

    public void setLocalizedMemo(String localizedMemo) {
        this.localizedMemo = localizedMemo;
    }

    /**
     * All four keys are required, and any missing one throws JSONException. "end_time" is taken as
     * seconds since the epoch and wrapped in a new IGGEasternStandardTime.
     */
    public static IGGGameItemPromotion createFromJson(JSONObject json) throws JSONException {
        IGGGameItemPromotion newObj = new IGGGameItemPromotion();
        newObj.setFreePoints(json.getInt("point"));

        IGGEasternStandardTime est = new IGGEasternStandardTime();
        est.initWithTimestampOfSecond(json.getLong("end_time"));
        newObj.setEndAt(est);

        newObj.setLocalizedMemo(json.getString("memo"));
        newObj.setAccountsFor(json.getInt("percent"));
        return newObj;
    }
}
