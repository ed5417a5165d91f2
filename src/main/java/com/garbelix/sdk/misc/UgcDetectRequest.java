/*
 * Holds one content-check request as final fields. The constructor fills defaults: a null or empty
 * data id is replaced by a random UUID with its dashes removed, and a null or empty data type
 * becomes "default". The other fields are stored as given and may be null.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.blacklistedword.listener.GPCDetectResultListener;

import java.util.UUID;

public class UgcDetectRequest {

    public final String queueTag;
    public final String content;
    public final String scenario;
    public final String payload;
    public final String dataId;
    public final String dataType;
    public final GPCDetectResultListener listener;

    public UgcDetectRequest(String secnario, String queueTag, String content, String dataId, String dataType, String payload,
            GPCDetectResultListener listener) {
        this.scenario = secnario;
        this.queueTag = queueTag;
        this.content = content;
        this.payload = payload;

        if (TextUtils.isEmpty(dataId)) {
            // A UUID string has 36 characters including 4 dashes, so the generated id has 32 hex
            // characters.
            dataId = UUID.randomUUID().toString().replace("-", "");
        }
        this.dataId = dataId;

        if (TextUtils.isEmpty(dataType)) {
            dataType = "default";
        }
        this.dataType = dataType;
        this.listener = listener;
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

    public String getPayload() {
        return payload;
    }

    public String getQueueTag() {
        return queueTag;
    }

    public GPCDetectResultListener getListener() {
        return listener;
    }

    public String getScenario() {
        return scenario;
    }
}
