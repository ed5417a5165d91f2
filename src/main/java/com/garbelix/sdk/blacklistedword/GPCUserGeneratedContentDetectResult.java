/*
 * Models one content detection result. setup fills the suggestion and the detail list from a
 * response JSON object and keeps its raw text. The scenario, queue tag, content, payload, data id
 * and data type come only through the setters, as the detector does when it builds a default
 * result. toString renders every field on its own line and logs the text at debug level. The
 * nested class parses each element of the details array into one entry.
 */
package com.garbelix.sdk.blacklistedword;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of the detection, including the suggestion and details
 */
public class GPCUserGeneratedContentDetectResult {
    public static final String TAG = "GPCUserGeneratedContentDetectResult";

    /**
     * All fields start null until setup or the setters assign them.
     */
    public GPCUserGeneratedContentDetectResult() {

    }

    public String getContent() {
        return content;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataType() {
        return dataType;
    }

    public List<GPCUserGeneratedContentDetectResultDetail> getDetails() {
        return details;
    }

    public String getPayload() {
        return payload;
    }

    public String getQueueTag() {
        return queueTag;
    }

    public String getRawData() {
        return rawData;
    }

    public String getScenario() {
        return scenario;
    }

    public GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion getSuggestion() {
        return suggestion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDetails(List<GPCUserGeneratedContentDetectResultDetail> details) {
        this.details = details;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setQueueTag(String queueTag) {
        this.queueTag = queueTag;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setSuggestion(GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Null data leaves every field unchanged. Otherwise rawData, suggestion and details are
     * replaced, while the scenario and the other setter-only fields are left alone.
     */
    public void setup(JSONObject data) {
        if (data == null) {
            LogUtils.e(TAG, "GPCUserGeneratedContentDetectResult data is null");
            return;
        }

        try {
            this.rawData = data.toString();

            String suggestionStr = data.optString("suggestion", "");
            // Pass is the default, so a missing, empty or unrecognized value such as "reject" ends
            // as Pass; matching ignores case, so "BLOCK" gives Block.
            this.suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Pass;

            if (!TextUtils.isEmpty(suggestionStr)) {
                if ("pass".equalsIgnoreCase(suggestionStr)) {
                    this.suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Pass;
                } else if ("review".equalsIgnoreCase(suggestionStr)) {
                    this.suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Review;
                } else if ("block".equalsIgnoreCase(suggestionStr)) {
                    this.suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Block;
                }
            }

            // A fresh list replaces any earlier details, and it stays empty when the key is
            // missing or is not an array.
            details = new ArrayList<>();
            JSONArray detailsArray = data.optJSONArray("details");
            if (detailsArray != null) {
                for (int i = 0; i < detailsArray.length(); ++i) {
                    JSONObject detailObject = detailsArray.optJSONObject(i);
                    // Non-object elements, such as a bare string, are skipped, so details can be
                    // shorter than the array.
                    if (detailObject == null) {
                        continue;
                    }
                    GPCUserGeneratedContentDetectResultDetail detailItem = new GPCUserGeneratedContentDetectResultDetail();
                    detailItem.setupData(detailObject);
                    details.add(detailItem);
                }
            }
        } catch (Exception e) {
            // The exception is logged, not thrown, and fields already assigned keep their new
            // values.
            LogUtils.e(TAG, "GPCUserGeneratedContentDetectResult setup error: " + e.getMessage());
        }
    }

    /**
     * Each field ends with ", " and a newline; null fields print as "null", except payload, which
     * prints empty.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Suggestion:").append(suggestion);
        sb.append(", \n");
        sb.append("Scenario:").append(scenario);
        sb.append(", \n");
        sb.append("QueueTag:").append(queueTag);
        sb.append(", \n");
        sb.append("DataId:").append(dataId);
        sb.append(", \n");
        sb.append("DataType:").append(dataType);
        sb.append(", \n");
        sb.append("Payload:").append(TextUtils.isEmpty(payload) ? "" : payload);
        sb.append(", \n");
        sb.append("Content:").append(content);
        sb.append(", \n");

        if (rawData != null && !rawData.isEmpty()) {
            // Line breaks and tabs are removed so that the raw JSON sits on one line; for example,
            // a pretty-printed object collapses to a single line.
            String text = rawData.replace("\r\n","")
                    .replace("\n","")
                    .replace("\r","")
                    .replace("\t","")
                    .trim();
            sb.append("RawData:").append(text);
            sb.append(", \n");
        }

        // The Details header is printed in both branches; a null list just has no entries under
        // it.
        if (details != null) {
            sb.append("Details:\n");
            for (GPCUserGeneratedContentDetectResultDetail detailItem : details) {
                sb.append(detailItem.toString()).append("\n");
            }
        } else {
            sb.append("Details:\n");
        }

        String result = sb.toString();
        // Every call logs the full text, raw data included.
        LogUtils.d(TAG, "toString : " + result);
        return result;
    }

    public String rawData;
    public String scenario;
    public String queueTag;
    public String content;
    public String payload;
    public String dataId;
    public String dataType;
    public List<GPCUserGeneratedContentDetectResultDetail> details;
    public GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion suggestion;

    /**
     * One detail entry, filled from a JSON object by setupData.
     */
    public static class GPCUserGeneratedContentDetectResultDetail {
        public String label;
        public String scene;
        public double rate;
        public String reason;
        public String suggestion;

        @Override
        public String toString() {
            String result = "GPCUserGeneratedContentDetectResultDetail{" +
                    "label='" + label + '\'' +
                    ", scene='" + scene + '\'' +
                    ", rate=" + rate +
                    ", reason='" + reason + '\'' +
                    ", suggestion='" + suggestion + '\'' +
                    '}';
            return result;
        }

        /**
         * Missing keys give empty strings and a rate of 0; data must not be null.
         */
        public void setupData(JSONObject data) {
            scene = data.optString("scene", "");
            label = data.optString("label", "");
            rate = data.optDouble("rate", 0);
            suggestion = data.optString("suggestion", "");
            reason = data.optString("extras.reason", "");
        }
    }
}
