/*
 * Turns a file path into an IGGStorageUpload and posts the file through the legacy service client.
 * prepare fixes the file's name, the game id and the timestamp. perform checks the file, builds
 * the signed form fields and picks the endpoint by whether a shelf time is set. post sends the
 * file and turns the server's reply into a listener call. The protracted path first fetches a web
 * SSO token from the current session, so its request starts only inside that callback.
 */
package com.syvitia.sdk.storage.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.IGGExceptionMapping;
import com.syvitia.sdk.service.helper.APIGateway_API;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.storage.IGGCDNUploader;
import com.syvitia.sdk.storage.bean.IGGStorageShelfTime;
import com.syvitia.sdk.storage.bean.IGGStorageUpload;
import com.syvitia.sdk.storage.error.IGGStorageErrorCode;
import com.syvitia.sdk.storage.listener.IGGCDNUploaderListener;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a file to game storage under a unique name; the CDN URL is the one the prepared
 * IGGStorageUpload describes. With a shelf time the file is kept that many days (game storage
 * push), without one it is kept for good (protracted CDN push, which needs the player's web SSO
 * token).
 */
public class CDNUploaderImpl implements IGGCDNUploader {

    private static final String TAG = "CDNUploaderImpl";
    private static final String API_VERSION = "3";
    private static final String FIELD_NAME = "video";
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    @Override
    public IGGStorageUpload prepare(String fileName, IGGStorageShelfTime shelfTime) {
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        // The millisecond timestamp enters the hash, so the same path prepared twice gets two
        // different names unless both calls fall in the same millisecond; the same value later
        // becomes the request's timestamp field.
        long timestamp = System.currentTimeMillis();
        // The unique name keeps the file's extension, e.g. "/sdcard/a.mp4" gives "<md5>.mp4".
        String baseName = new File(fileName).getName();
        int dot = baseName.lastIndexOf('.');
        // The extension keeps its dot; a name without a dot gets none, and a name like ".nomedia"
        // counts entirely as extension.
        String extension = dot < 0 ? "" : baseName.substring(dot);
        String uniqueName = new MD5().getMD5ofStr(gameId + fileName + timestamp).toLowerCase(Locale.US) + extension;
        return new IGGStorageUpload(fileName, uniqueName, gameId, timestamp, shelfTime);
    }

    @Override
    public IGGStorageUpload prepare(String fileName) {
        // A null shelf time makes perform take the protracted, keep-for-good path.
        return prepare(fileName, null);
    }

    @Override
    public void upload(String fileName, IGGCDNUploaderListener listener) {
        perform(prepare(fileName), listener);
    }

    @Override
    public void upload(String fileName, IGGStorageShelfTime shelfTime, IGGCDNUploaderListener listener) {
        perform(prepare(fileName, shelfTime), listener);
    }

    /**
     * Lower-case MD5 of game id, unique name and salt, in that order.
     */
    public static String sign(String gameId, String uniqueName) {
        // perform passes the same game id as the g_id field, and post sends the same unique name
        // with the file, so all three values agree.
        return new MD5().getMD5ofStr(gameId + uniqueName + SIGN_SALT).toLowerCase(Locale.US);
    }

    @Override
    public void perform(final IGGStorageUpload storageUpload, final IGGCDNUploaderListener listener) {
        final boolean protracted = storageUpload.getShelfTime() == null;
        File file = new File(storageUpload.getFilePath());
        // A missing path, a directory or a zero-length file fails here, before any network call,
        // with the error code of the path that would have been taken.
        if (!file.isFile() || file.length() <= 0) {
            LogUtils.e(TAG, "file not found or empty: " + storageUpload.getFilePath());
            listener.onFailure(IGGException.exception(protracted ? IGGStorageErrorCode.STORAGE_UPLOAD_ERROR_FOR_FILE
                    : IGGStorageErrorCode.STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_FILE));
            return;
        }
        // The map is final because the SSO callback adds sso_token to it later; shelf uploads
        // never carry that field.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", API_VERSION);
        params.put("g_id", storageUpload.getGameId());
        // The timestamp is in seconds.
        params.put("timestamp", "" + storageUpload.getTimestamp() / 1000);
        params.put("sign", sign(storageUpload.getGameId(), storageUpload.getUniqueName()));
        if (!protracted) {
            // Only shelf uploads send the day count, and they need no session.
            params.put("day", "" + storageUpload.getShelfTime().getDays());
            post(APIGateway_API.STORAGE_GAME_STORAGE_PUSH, storageUpload, params, IGGStorageErrorCode.STORAGE_UPLOAD_SHELF_TIME_EX,
                    IGGStorageErrorCode.STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_BUSINESS, listener);
            return;
        }
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        if (session == null) {
            listener.onFailure(IGGException.exception(IGGStorageErrorCode.STORAGE_UPLOAD_ERROR_FOR_USER_SESSION_IS_NULL));
            return;
        }
        // post is called from inside onComplete, on whatever thread delivers it.
        session.requestSSOTokenForWeb("TAG_STORAGE", new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException e, String ssoToken) {
                if (e.isOccurred()) {
                    LogUtils.e(TAG, "request web sso token error.");
                    // The token error is wrapped by STORAGE_UPLOAD_EX, the same mapping the
                    // protracted post uses for its own failures.
                    listener.onFailure(IGGStorageErrorCode.STORAGE_UPLOAD_EX.generate(e));
                    return;
                }
                params.put("sso_token", ssoToken);
                post(APIGateway_API.STORAGE_PROTRACTED_CDN_PUSH, storageUpload, params, IGGStorageErrorCode.STORAGE_UPLOAD_EX,
                        IGGStorageErrorCode.STORAGE_UPLOAD_ERROR_FOR_BUSINESS, listener);
            }
        });
    }

    private void post(String path, final IGGStorageUpload storageUpload, HashMap<String, String> params,
                      final IGGExceptionMapping mapping, final String businessCode, final IGGCDNUploaderListener listener) {
        ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();
        serviceClient.postFile(path, storageUpload.getFilePath(), storageUpload.getUniqueName(), FIELD_NAME,
                new HashMap<String, String>(), params, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.FilePostListener() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onProgress(long total, long completed) {
                        // The client reports (total, completed); the uploader listener takes them
                        // the other way round.
                        listener.onProgress(completed, total);
                    }

                    @Override
                    public void onSuccess(HTTPResponse response) {
                        try {
                            JSONObject json = new JSONObject(response.getBody().getString());
                            // A reply without errcode throws and ends in the catch below; a
                            // numeric errcode is read as its text, so 0 still counts as success.
                            String errorCode = json.getString("errcode");
                            if (!"0".equals(errorCode)) {
                                LogUtils.w(TAG, "upload refused: " + json.optString("errmsg"));
                                // The caller sees the path's business code, with the server's
                                // errcode kept as the underlying exception.
                                listener.onFailure(IGGException.exception(businessCode).underlyingException(IGGException.exception(errorCode)));
                                return;
                            }
                            listener.onSuccess(storageUpload.url());
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // A body that is not a JSON object, or that lacks errcode, is reported
                            // as code 5001 passed through the path's mapping.
                            listener.onFailure(mapping.generate(IGGException.exception("5001")));
                        }
                    }

                    @Override
                    public void onRemoteServiceFailure(IGGException error, HTTPResponse response) {
                        // Remote-service and connection failures both go through the same path
                        // mapping.
                        listener.onFailure(mapping.generate(error));
                    }

                    @Override
                    public void onConnectionError(IGGException error) {
                        listener.onFailure(mapping.generate(error));
                    }
                });
    }
}
