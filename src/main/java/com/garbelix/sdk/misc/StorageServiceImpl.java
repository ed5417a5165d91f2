/*
 * Uploads a file as multipart "video" through the legacy client with form fields for API version
 * 3, standard format, game id, an optional timestamp in seconds and a signature. Both upload
 * methods first request a web SSO token from the current session and post to the protracted CDN
 * push path. Both uploadWithTimeValidity methods post at once to the plain push path with a day
 * count and no token. The deprecated overloads always compute the signature locally, while the
 * others use the caller's signature unless it is empty. FileUploadListenerAdapter turns the
 * client's callbacks into UploadListener calls and reads the success body.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.storage.service.UploadListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class StorageServiceImpl implements StorageService {

    public static final String LOG_TAG = "StorageServiceAGImpl";

    public static final String VIDEO_TYPE = "video";
    public static final String API_VERSION = "3";
    public static final String FORMAT_STANDARD = "standard";
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    @Override
    public void upload(final String filePath, final String fileName, final String sign, final String appId, final long timestamp, final UploadListener listener) {

        // A current session is required; the upload only starts inside the token callback, which
        // is requested under the tag "TAG_STORAGE".
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        session.requestSSOTokenForWeb("TAG_STORAGE", new GPCSession.GPCRequestSSOTokenForWebExceptionListener() {
            @Override
            public void onComplete(GPCSSOTokenException error, String ssoToken) {
                // If the token request fails, the listener gets the token error and no upload is
                // sent.
                if (error.isOccurred()) {
                    LogUtils.e(LOG_TAG, "request web sso token error.errorcode.");
                    error.printReadableUniqueCode();
                    listener.onFailure(error.getException());
                    return;
                }
                // The media map is sent empty; all parameters go in the json map.
                HashMap<String, String> mediaFile = new HashMap<String, String>();
                HashMap<String, String> json = new HashMap<String, String>();
                json.put("v", API_VERSION);
                json.put("fo", FORMAT_STANDARD);
                json.put("g_id", appId);
                // Milliseconds are turned into whole seconds, so 12345678 becomes "12345"; a zero
                // or negative timestamp leaves the field out.
                if (timestamp > 0) {
                    json.put("timestamp", "" + (timestamp / 1000));
                }
                // A null or empty sign falls back to computeSign; any other value is sent as
                // given.
                if (TextUtils.isEmpty(sign)) {
                    json.put("sign", computeSign(appId, fileName));
                } else {
                    json.put("sign", sign);
                }
                json.put("sso_token", ssoToken);
                serviceClient.postFile("/storage/game_storage/protracted/cdn/push", filePath, fileName, VIDEO_TYPE, mediaFile, json, new GPCDefaultRequestHeaders(), new FileUploadListenerAdapter(listener));
            }
        });
    }

    @Override
    public void uploadWithTimeValidity(String filePath, String fileName, String sign, String appId, int day, long timestamp, UploadListener listener) {

        HashMap<String, String> mediaFile = new HashMap<String, String>();
        HashMap<String, String> json = new HashMap<String, String>();
        json.put("v", API_VERSION);
        json.put("fo", FORMAT_STANDARD);
        json.put("g_id", appId);
        json.put("day", "" + day);
        if (timestamp > 0) {
            json.put("timestamp", "" + (timestamp / 1000));
        }
        if (TextUtils.isEmpty(sign)) {
            json.put("sign", computeSign(appId, fileName));
        } else {
            json.put("sign", sign);
        }
        serviceClient.postFile("/storage/game_storage/push", filePath, fileName, VIDEO_TYPE, mediaFile, json, new GPCDefaultRequestHeaders(), new FileUploadListenerAdapter(listener));
    }

    @Deprecated
    @Override
    public void upload(final String filePath, final String fileName, final String appId, final long timestamp, final UploadListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        session.requestSSOTokenForWeb("TAG_STORAGE", new GPCSession.GPCRequestSSOTokenForWebExceptionListener() {
            @Override
            public void onComplete(GPCSSOTokenException error, String ssoToken) {
                if (error.isOccurred()) {
                    LogUtils.e(LOG_TAG, "request web sso token error.errorcode.");
                    error.printReadableUniqueCode();
                    listener.onFailure(error.getException());
                    return;
                }
                HashMap<String, String> mediaFile = new HashMap<String, String>();
                HashMap<String, String> json = new HashMap<String, String>();
                json.put("v", API_VERSION);
                json.put("fo", FORMAT_STANDARD);
                json.put("g_id", appId);
                if (timestamp > 0) {
                    json.put("timestamp", "" + (timestamp / 1000));
                }
                // Unlike the newer overload, the signature here is always computed from the app id
                // and file name.
                json.put("sign", computeSign(appId, fileName));
                json.put("sso_token", ssoToken);
                serviceClient.postFile("/storage/game_storage/protracted/cdn/push", filePath, fileName, VIDEO_TYPE, mediaFile, json, new GPCDefaultRequestHeaders(), new FileUploadListenerAdapter(listener));
            }
        });
    }

    @Deprecated
    @Override
    public void uploadWithTimeValidity(String filePath, String fileName, String appId, int day, long timestamp, UploadListener listener) {

        HashMap<String, String> mediaFile = new HashMap<String, String>();

        HashMap<String, String> json = new HashMap<String, String>();
        json.put("v", API_VERSION);
        json.put("fo", FORMAT_STANDARD);
        json.put("g_id", appId);
        json.put("day", "" + day);
        if (timestamp > 0) {
            json.put("timestamp", "" + (timestamp / 1000));
        }
        // The signature is always computed here; a caller cannot supply one.
        json.put("sign", computeSign(appId, fileName));

        serviceClient.postFile("/storage/game_storage/push", filePath, fileName, VIDEO_TYPE, mediaFile, json, new GPCDefaultRequestHeaders(), new FileUploadListenerAdapter(listener));
    }

    // Lower-case MD5 of app id, file name and the signing key.
    public String computeSign(String appId, String fileName) {
        String key = "YOUR_SIGN_KEY";
        MD5 md5 = new MD5();
        // The parts are joined with no separator, so app "ab" with file "c" signs the same input
        // as app "a" with file "bc"; Locale.US keeps the lower-casing independent of the device
        // locale.
        return md5.getMD5ofStr(appId + fileName + key).toLowerCase(Locale.US);
    }

    /**
     * Each upload creates its own adapter around the caller's listener, so it holds no state
     * shared between uploads.
     */
    public static class FileUploadListenerAdapter implements ILegacyServiceClient.FilePostListener {

        public final UploadListener listener;

        public FileUploadListenerAdapter(UploadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart() {
            LogUtils.d(LOG_TAG, "onStart");
            listener.onStart();
        }

        @Override
        public void onProgress(long loaded, long total) {
            LogUtils.d(LOG_TAG, "upload file:" + loaded + "/" + total);
            listener.onProgress(loaded, total);
        }

        @Override
        public void onSuccess(HTTPResponse response) {
            try {
                // An HTTP success still needs the body's business success flag; if it is false,
                // the error is wrapped under "8000", and a body that cannot be parsed gives
                // "5001".
                GPCGeneralResponse result = GPCGeneralResponse.generator(response.getBody().getString());
                if (result.isSuccess()) {
                    LogUtils.d(LOG_TAG, "upload file success.");
                    listener.onSuceess(result.getData());
                } else {
                    LogUtils.d(LOG_TAG, "upload file failure.");
                    GPCException error = result.createException();
                    error.printReadableUniqueCode();
                    listener.onFailure(GPCException.exception("8000").underlyingException(error));
                }
            } catch (JSONException e) {
                LogUtils.e(LOG_TAG, "", e);
                listener.onFailure(GPCException.exception("5001"));
            }
        }

        @Override
        public void onConnectionError(GPCException exception) {
            // Connection errors are logged and passed to the listener unchanged.
            LogUtils.e(LOG_TAG, "onConnectionError request failed.");
            exception.printReadableUniqueCode();
            listener.onFailure(exception);
        }

        @Override
        public void onRemoteServiceFailure(GPCException exception, HTTPResponse response) {
            // Remote service failures are passed on unchanged; the HTTP response is not read.
            LogUtils.e(LOG_TAG, "onRemoteServiceFailure request failed.");
            exception.printReadableUniqueCode();
            listener.onFailure(exception);
        }
    }

}
