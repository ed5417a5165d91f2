/*
 * Holds one SDK's name, version and raw metadata JSON, plus the metadata's own format version.
 * create parses the raw text and takes the format version from "_".version, defaulting to "1".
 * Only for format "1" does it read the top-level "version" through parseV1; any other format
 * leaves the SDK version unset.
 */
package com.syvitia.sdk.jarvis.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK Metadata
 *
 */
public class JSDKMeta {

    private static final String TAG = "SDKMeta";

    protected static final String V_1 = "1";

    private String name;

    private String version;

    private String raw;

    /**
     * Format of the metadata JSON, separate from the SDK version held in version.
     */
    private String formatVersion;

    public JSDKMeta() {
    }

    public JSDKMeta(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getV() {
        return formatVersion;
    }

    public void setV(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static JSDKMeta create(String name, String raw) {
        try {
            JSONObject jsonObject = new JSONObject(raw);

            JSDKMeta meta = new JSDKMeta();
            meta.setName(name);
            meta.setRaw(raw);

            // A missing or null "_" object, or one without "version", means format "1"; e.g.
            // {"version":"2.0"} gives format "1" and SDK version "2.0".
            if (!jsonObject.isNull("_")) {
                JSONObject json_ = jsonObject.getJSONObject("_");

                if (!json_.isNull("version")) {
                    meta.setV(json_.getString("version"));
                } else {
                    meta.setV(V_1);
                }
            } else {
                meta.setV(V_1);
            }

            if (V_1.equals(meta.getV())) {
                parseV1(jsonObject, meta);
            } else {
                // The meta is still returned, with its SDK version left null.
                JLogUtils.e(TAG, "unsupport version:" + meta.getV());
            }
            return meta;
        } catch (Exception e) {
            JLogUtils.e(TAG, "name:" + name + ", raw:" + raw + "\n", e);
        }
        return null;
    }

    private static void parseV1(JSONObject jsonObject, JSDKMeta meta) throws JSONException {

        if (!jsonObject.isNull("version")) {
            meta.setVersion(jsonObject.getString("version"));
        } else {
            JLogUtils.e(TAG, "not found version.");
            // A missing version becomes an empty string rather than null.
            meta.setVersion("");
        }
    }
}
