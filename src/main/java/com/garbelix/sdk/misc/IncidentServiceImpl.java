/*
 * Builds and sends one incident report. collect copies the incident's fields into two parallel
 * maps, one for the request body and one for signing. It signs the sorted sign map and adds the
 * result to the body as "sign", attaches an optional post file after checking where the file lives
 * and which permissions are granted, then posts everything through the module service factory. The
 * caller learns the outcome only through OnCollectListener.onFinished: either early, when the file
 * is rejected, or from the request callback, where mapErrorCode turns a server error code into one
 * of three SDK codes.
 */
package com.garbelix.sdk.misc;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.incident.service.OnCollectListener;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.PermissionsChecker;
import com.garbelix.util.SignatureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IncidentServiceImpl implements IncidentService {

    public static final String TAG = "IncidentServiceAGImpl";
    public Context context;
    /**
     * Key passed to SignatureUtils.hamcMD5 when collect signs the sorted parameter string.
     */
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    public IncidentServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Returns what PermissionsChecker.lacksPermissions reports for the read and write external
     * storage pair; collect consults it only below API 29, and only for a file outside the cache
     * directory.
     */
    public boolean needsStoragePermission() {
        return PermissionsChecker.lacksPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void collect(GPCIncident incident, final OnCollectListener listener) {

        String gid = incident.getGid();
        // Raw maps: every value put into both is a String, and the (String) cast in the signing
        // loop depends on that.
        HashMap gpcBodyDataKeyValue = new HashMap();
        HashMap gpcSignDataKeyValue = new HashMap();

        final String deviceId = incident.getDeviceId();
        final String deviceMode = incident.getDeviceMode();

        final String url = "/report_center/app_bug_collect/collect";
        // gid, device_id and device_mode go in unconditionally, so a null value is still signed
        // and appears as the text null in the base string; the optional fields below are added
        // only when non-null and non-empty.
        gpcSignDataKeyValue.put("gid", gid);
        gpcBodyDataKeyValue.put("gid", gid);

        gpcSignDataKeyValue.put("device_id", deviceId);
        gpcBodyDataKeyValue.put("device_id", deviceId);

        gpcSignDataKeyValue.put("device_mode", deviceMode);
        gpcBodyDataKeyValue.put("device_mode", deviceMode);

        String userId = incident.getUserId();
        if (userId != null && !userId.equals("")) {
            gpcSignDataKeyValue.put("user_id", userId);
            gpcBodyDataKeyValue.put("user_id", userId);
        }

        int devicePlatform = incident.getDevicePlatform();
        // The platform int is converted to text so the sign map holds only Strings.
        gpcSignDataKeyValue.put("device_platform", "" + devicePlatform);
        gpcBodyDataKeyValue.put("device_platform", "" + devicePlatform);

        String gameVersion = incident.getGameVersion();
        if (gameVersion != null && !gameVersion.equals("")) {
            gpcSignDataKeyValue.put("game_version", "" + gameVersion);
            gpcBodyDataKeyValue.put("game_version", gameVersion);
        }

        String summary = incident.getSummary();
        if (summary != null && !summary.equals("")) {
            gpcSignDataKeyValue.put("summary", "" + summary);
            gpcBodyDataKeyValue.put("summary", summary);
        }

        String vcsVersion = incident.getVcsVersion();
        if (vcsVersion != null && !vcsVersion.equals("")) {
            gpcSignDataKeyValue.put("svn_version", "" + vcsVersion);
            gpcBodyDataKeyValue.put("svn_version", vcsVersion);
        }

        String extraFields1 = incident.getExtraFields1();
        if (extraFields1 != null && !extraFields1.equals("")) {
            gpcSignDataKeyValue.put("param_1", "" + extraFields1);
            gpcBodyDataKeyValue.put("param_1", extraFields1);
        }

        String extraFields2 = incident.getExtraFields2();
        if (extraFields2 != null && !extraFields2.equals("")) {
            gpcSignDataKeyValue.put("param_2", "" + extraFields2);
            gpcBodyDataKeyValue.put("param_2", extraFields2);
        }

        String extraFields3 = incident.getExtraFields3();
        if (extraFields3 != null && !extraFields3.equals("")) {
            gpcSignDataKeyValue.put("param_3", "" + extraFields3);
            gpcBodyDataKeyValue.put("param_3", extraFields3);
        }

        String extraFields4 = incident.getExtraFields4();
        if (extraFields4 != null && !extraFields4.equals("")) {
            gpcSignDataKeyValue.put("param_4", "" + extraFields4);
            gpcBodyDataKeyValue.put("param_4", extraFields4);
        }


        // Keys are sorted in natural String order and joined as key=value&...; e.g. {gid=7,
        // device_id=d1, device_mode=m, device_platform=2} gives
        // device_id=d1&device_mode=m&device_platform=2&gid=7 once the trailing & is dropped.
        StringBuilder basestring = new StringBuilder("");
        List<String> keys = new ArrayList<String>(gpcSignDataKeyValue.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            String value = (String) gpcSignDataKeyValue.get(key);
            basestring.append(key).append("=").append(value).append("&");
        }
        // Guards removal of the trailing ampersand; with the three unconditional keys the builder
        // is never empty at this point.
        if (basestring.length() > 0) {
            basestring.deleteCharAt(basestring.length() - 1);
        }
        String sign = SignatureUtils.hamcMD5(basestring.toString(), SIGN_SECRET);
        // The sign goes into the body map only, after the base string is built, so it is never
        // part of what it signs.
        gpcBodyDataKeyValue.put("sign", sign);

        //file
        final HashMap<String, File> filePara = new HashMap<>();
        // A file in the app cache directory is always attached. Otherwise API 29 and up rejects
        // it, and older versions attach it only when storage permissions are granted. Each
        // rejection calls onFinished with code 220105 and an empty string, then returns before any
        // request is made.
        if (incident.getPostFile() != null) {
            File file = incident.getPostFile();
            if (FileUtils.isFileInCacheDir(context, file.getAbsolutePath())) {
                filePara.put("post_file", file);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtils.e(TAG, "Build.VERSION.SDK_INT >= 29 ,file need in cache dir.");
                    listener.onFinished(GPCException.exception("220105"), "");
                    return;
                } else {
                    if (needsStoragePermission()) {
                        LogUtils.e(TAG, "Lack Permissions please request external storage permissions.");
                        listener.onFinished(GPCException.exception("220105"), "");
                        return;
                    } else {
                        filePara.put("post_file", file);
                    }
                }
            }
        }
        // The body map, the file map (empty when there is no file) and 15 * 1000 are handed to
        // postRequest; on this path the listener fires only from the callback below.
        ModulesManager.serviceFactory().getService().postRequest(url, gpcBodyDataKeyValue, filePara, 15 * 1000, null, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException e, Integer integer, String s) {
                // Errors are translated by mapErrorCode and success reports noneException; in both
                // cases the response text s is passed through unchanged.
                if (e.isOccurred()) {
                    LogUtils.w(TAG, "saveIncident request failed: " + s);
                    listener.onFinished(mapErrorCode(e), s);
                } else {
                    listener.onFinished(GPCException.noneException(), s);
                }
            }
        });
    }

    /**
     * Builds a new SDK exception from the original's code and keeps the original as its underlying
     * exception. 5000 or 5001 give 220104 with "20", 4000 or 6000 give 220103 with "32", and
     * anything else gives 220101 with "10". A code that doesn't parse as an int leaves serverCode
     * at 0 and falls to the default, so "abc" yields 220101.
     */
    public GPCException mapErrorCode(GPCException originalException) {
        // A copy of the original code, attached as the underlying exception in every branch.
        GPCException exceptionOut = GPCException.exception(originalException.getCode());
        int serverCode = 0;
        try {
            serverCode = Integer.parseInt(originalException.getCode());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // map the server's code to the SDK's error code
        switch (serverCode) {
            case 5000:
            case 5001:
                return GPCException.exception("220104", "20").underlyingException(exceptionOut);
            case 4000:
            case 6000:
                return GPCException.exception("220103", "32").underlyingException(exceptionOut);
            default:
                return GPCException.exception("220101", "10").underlyingException(exceptionOut);
        }

    }
}
