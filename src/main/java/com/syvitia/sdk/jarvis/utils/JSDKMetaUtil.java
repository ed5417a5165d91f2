/*
 * Gathers bundled SDK metadata from the files under the "sdk-metas" assets folder. Each file is
 * parsed by JSDKMeta.create and named after its file name without extension. When a file's version
 * is the "{version}" placeholder and its name matches the basic meta, it takes the basic meta's
 * version. If no file yields a meta, only the basic meta is returned. getJson flattens such a list
 * into a name-to-version JSON object.
 */
package com.syvitia.sdk.jarvis.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tool class of SDK metadata
 *
 */
public class JSDKMetaUtil {

    private static final String TAG = "SDKMetaUtil";

    /**
     * SDK version placeholder in the bundled metadata
     */
    public static final String VERSION_PLACEHOLDER = "{version}";

    /**
     * Null or empty input gives an empty object; with duplicate names, the later meta's version
     * overwrites the earlier one.
     */
    public static JSONObject getJson(List<JSDKMeta> sdkMetas) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (sdkMetas == null || sdkMetas.isEmpty()) {
            return jsonObject;
        }

        for (JSDKMeta meta : sdkMetas) {
            jsonObject.put(meta.getName(), meta.getVersion());
        }
        return jsonObject;
    }

    public static List<JSDKMeta> getSDKMetas(Context context, JSDKMeta basicSDKMeta) {
        List<JSDKMeta> sdkMetas = new ArrayList<JSDKMeta>();
        try {
            AssetManager am = context.getAssets();
            String[] arrStr = am.list("sdk-metas");
            if (null != arrStr && arrStr.length > 0) {
                for (String fileName : arrStr) {
                    // Any asset name ending in "json" qualifies; files that fail to parse are
                    // skipped because create returns null for them.
                    if (fileName.endsWith("json")) {
                        JLogUtils.d(TAG, "integration:" + fileName);

                        String jsonStr = JFileUtils.readTxtFileFromAssets(context, "sdk-metas" + File.separator + fileName);
                        JSDKMeta sdkMeta = JSDKMeta.create(JFileUtils.getFileNameWithoutEx(fileName), jsonStr);

                        if (sdkMeta != null) {
                            JLogUtils.i(TAG, "orginal:" + sdkMeta.getName() + " Version:" + sdkMeta.getVersion());

                            // E.g. a placeholder file whose derived name equals the basic meta's
                            // name, with basic version "4.2", ends up with version "4.2".
                            if (basicSDKMeta != null && basicSDKMeta.getName().equals(sdkMeta.getName())
                                    && VERSION_PLACEHOLDER.equals(sdkMeta.getVersion())) {
                                sdkMeta.setVersion(basicSDKMeta.getVersion());
                                JLogUtils.i(TAG, sdkMeta.getName() + " Version:" + sdkMeta.getVersion());
                            }

                            sdkMetas.add(sdkMeta);
                        }
                    }
                }
            }

            // The fallback applies only when nothing was parsed at all, not when just some files
            // were skipped.
            if (sdkMetas.size() == 0 && basicSDKMeta != null) {
                JLogUtils.w(TAG, "sdk-metas error.");

                sdkMetas.add(basicSDKMeta);
            }
        } catch (Exception e) {
            // An exception stops the scan and returns whatever was collected before it, without
            // the basic-meta fallback.
            JLogUtils.e(TAG, "read assets error.", e);
        }

        return sdkMetas;
    }
}
