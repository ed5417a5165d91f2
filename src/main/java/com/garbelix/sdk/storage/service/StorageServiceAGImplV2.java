/*
 * Obtains an upload token for the current game and user, then sends files to the game storage
 * service with it. getToken prefers a cached token that is not within an hour of expiry; otherwise
 * it requests a new one and caches it. When the request or its parsing fails, it falls back to any
 * cached token, even an expired one. upload chains getToken, doUpload, an SSO token request and a
 * file put, whose response UploadPostListener turns into a CDN result or a wrapped error code.
 * Tokens live in a local store under a key built from the game id and current user id, so each
 * user keeps a separate token.
 */
package com.garbelix.sdk.storage.service;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.storage.bean.GPCCDNUploaderResultV2;
import com.garbelix.sdk.storage.bean.GPCStorageFileV2;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTimeV2;
import com.garbelix.sdk.storage.error.GPCStorageErrorCode;
import com.garbelix.sdk.storage.listener.GPCCDNPrepareAndUploaderListenerV2;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListenerV2;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageServiceAGImplV2 implements StorageServiceV2 {

    /**
     * Prefix of the cache key; getKeyWithUserInfo appends the game id and user id to it.
     */
    public final String tokenCacheKey = "storage_v2_token_info";
    /**
     * A cached token counts as expired once fewer than this many seconds remain before its
     * expires_at.
     */
    public final int tokenExpiryMarginSeconds = 3600;
    /**
     * Holds the JSON token records written by writeTokenToCache.
     */
    public final LocalStorage localStorage = new LocalStorage(ModulesManager.getContext(),
            "storage_v2_status");
    public final String gameStorageUrl;
    public final String staticsUrl;

    /**
     * Both base URLs are read once here, so configuration changes after construction are not seen
     * by this instance.
     */
    public StorageServiceAGImplV2() {
        this.gameStorageUrl = ModulesManager.getLocalConfigManager().getGeneralUrl("game-storage").URL();
        this.staticsUrl = ModulesManager.getLocalConfigManager().getStaticsUrl("statics-global").URL();
    }

    @Override
    public void getToken(final OnGetTokenListener listener) {
        // Fast path: a stored token with more than an hour left is returned without any network
        // call.
        String accessToken = readValidTokenFromCache();
        if (!TextUtils.isEmpty(accessToken)) {
            LogUtils.d(TAG, "[getToken] token is success.");
            listener.onCompleted(GPCException.noneException(), accessToken);
            return;
        }

        final HashMap<String, String> params = new HashMap<String, String>();
        // The token request carries only the configured game id as a parameter.
        params.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());

        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/storage/game/c/get_token")
                .heads(null)
                .parameters(params)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException ex, String data,
                            GPCServiceRequest.ResponseExtraData rawResponse) {
                        // Transport failure: an earlier token, checked only for presence and not
                        // for expiry, is preferred over reporting the error.
                        if (ex.isOccurred()) {
                            LogUtils.d(TAG, "request is error.");
                            String token = cachedTokenOf(StorageServiceAGImplV2.this);
                            if (!TextUtils.isEmpty(token)) {
                                LogUtils.i(TAG, "get token from cache.");
                                listener.onCompleted(GPCException.noneException(), token);
                                return;
                            }
                            GPCException gpcException = GPCStorageErrorCode.STORAGE_V2_GET_TOKEN
                                    .generate(ex);
                            listener.onCompleted(gpcException, "");
                            return;
                        }

                        try {
                            GPCGeneralResponse response = GPCGeneralResponse.generator(data);
                            // The server answered but rejected the request. The same cache
                            // fallback applies; without a cached token, the error is code 8000
                            // nested under 400304.
                            if (!response.isSuccess()) {
                                String cachedToken = cachedTokenOf(StorageServiceAGImplV2.this);
                                if (!TextUtils.isEmpty(cachedToken)) {
                                    LogUtils.i(TAG, "get token from cache.");
                                    listener.onCompleted(GPCException.noneException(),
                                            cachedToken);
                                    return;
                                }
                                GPCException requestFailureEx = GPCException
                                        .exception("8000")
                                        .underlyingException(response.createException());
                                GPCException underlyingEx = GPCExceptionUtils
                                        .instantiatedException("400304", "20")
                                        .underlyingException(requestFailureEx);
                                listener.onCompleted(underlyingEx, "");
                                return;
                            }

                            /* if success, call onCompleted. */
                            JSONObject innerData = new JSONObject(response.getData());
                            String token = innerData.getString("token");
                            long expiresAt = innerData.getLong("expires_at");
                            // Saving before notifying means a getToken call made from inside the
                            // listener can already hit the cache.
                            saveToken(StorageServiceAGImplV2.this, token, expiresAt);
                            listener.onCompleted(GPCException.noneException(), token);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);

                            /* During JSONObject parsing, fall back to cache if available */
                            String cachedToken = cachedTokenOf(StorageServiceAGImplV2.this);
                            if (!TextUtils.isEmpty(cachedToken)) {
                                LogUtils.i(TAG, "get token from cache.");
                                listener.onCompleted(GPCException.noneException(), cachedToken);
                                return;
                            }

                            GPCException parseEx = GPCException
                                    .exception("5001");
                            GPCException parseUnderlyingEx = GPCException
                                    .exception("400305", "10")
                                    .underlyingException(parseEx);
                            listener.onCompleted(parseUnderlyingEx, "");
                        }
                    }
                });

        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    @Override
    public void prepareAndUpload(GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime,
            GPCCDNPrepareAndUploaderListenerV2 listener) {
        // Passes the file, shelf time and caller's listener to PrepareAndUploadTokenListener,
        // which receives the getToken outcome.
        getToken(new PrepareAndUploadTokenListener(this, listener, file, shelfTime));
    }

    @Override
    public void upload(final GPCStorageFileV2 file, final GPCStorageShelfTimeV2 shelfTime,
            final GPCCDNUploaderListenerV2 listener) {
        getToken(new OnGetTokenListener() {
            @Override
            public void onCompleted(GPCException ex, String token) {
                // Token errors reach onFailure unchanged, so no upload is attempted without a
                // token.
                if (ex.isOccurred()) {
                    LogUtils.e(TAG, "get token error.");
                    ex.printReadableUniqueCode();
                    listener.onFailure(ex);
                    return;
                }

                doUpload(token, file, shelfTime, listener);
            }
        });
    }

    /**
     * Maps the legacy client's callbacks onto the V2 uploader listener and wraps each failure in a
     * storage code. A rejected response gives 400504, unparsable JSON gives 400505, connection
     * errors give 400502 and remote failures give 400503.
     */
    public class UploadPostListener implements ILegacyServiceClient.FilePostListener {

        public final GPCCDNUploaderListenerV2 listener;

        public UploadPostListener(GPCCDNUploaderListenerV2 listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(HTTPResponse response) {
            try {
                GPCGeneralResponse generalResponse = GPCGeneralResponse
                        .generator(response.getBody().getString());
                if (generalResponse.isSuccess()) {
                    LogUtils.d(TAG, "upload file success.");
                    JSONObject data = new JSONObject(generalResponse.getData());
                    // optString yields an empty string for a missing field, so a result is still
                    // built when the server omits resource_id, key or payload.
                    String resourceId = data.optString("resource_id");
                    String key = data.optString("key");
                    // Stripping one leading slash avoids a doubled separator; for example, key
                    // /img/a.png becomes img/a.png and the URL becomes staticsUrl + separator +
                    // img/a.png.
                    if (key.startsWith("/")) {
                        key = key.substring(1);
                    }
                    String url = staticsUrl + File.separator + key;
                    String payload = data.optString("payload");
                    GPCCDNUploaderResultV2 result = new GPCCDNUploaderResultV2(resourceId, key, url,
                            payload);
                    LogUtils.d(TAG, "upload file result:" + result);
                    listener.onSuccess(result);
                } else {
                    LogUtils.d(TAG, "upload file failure.");
                    GPCException ex = generalResponse.createException();
                    ex.printReadableUniqueCode();
                    // The server error is logged, nested under 8000 and then under 400504, so
                    // callers see the storage code at the top.
                    ex = GPCException.exception("8000")
                            .underlyingException(ex);
                    ex = GPCException
                            .exception("400504", "20")
                            .underlyingException(ex);
                    listener.onFailure(ex);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
                GPCException ex = GPCException
                        .exception("5001");
                ex = GPCException
                        .exception("400505", "10")
                        .underlyingException(ex);
                listener.onFailure(ex);
            }
        }

        @Override
        public void onConnectionError(GPCException ex) {
            LogUtils.e(TAG, "onConnectionError request failed.");
            ex.printReadableUniqueCode();
            // The connection error is kept as the underlying cause of the storage code.
            ex = GPCException.exception("400502", "20")
                    .underlyingException(ex);
            listener.onFailure(ex);
        }

        @Override
        public void onRemoteServiceFailure(GPCException ex, HTTPResponse response) {
            LogUtils.e(TAG, "onRemoteServiceFailure request failed.");
            ex.printReadableUniqueCode();
            ex = GPCException.exception("400503", "10")
                    .underlyingException(ex);
            listener.onFailure(ex);
        }

        @Override
        public void onProgress(long currentSizeInBytes, long totalSizeInBytes) {
            LogUtils.d(TAG, "upload file:" + currentSizeInBytes + "/" + totalSizeInBytes);
            // Byte counts are forwarded as received from the legacy client.
            listener.onProgress(currentSizeInBytes, totalSizeInBytes);
        }

        @Override
        public void onStart() {
            LogUtils.d(TAG, "onStart");
            listener.onStart();
        }
    }

    /**
     * Static helpers let the anonymous request listener reach this instance's cache methods.
     */
    public static void saveToken(StorageServiceAGImplV2 self, String token, long expiresAt) {
        self.writeTokenToCache(token, expiresAt);
    }

    public static String cachedTokenOf(StorageServiceAGImplV2 self) {
        return self.readTokenFromCache();
    }

    /**
     * Returns the cached token whether or not it has expired; it is used only as a fallback after
     * a failed token request. Any problem reading or parsing the record yields an empty string.
     */
    public final String readTokenFromCache() {
        String key = getKeyWithUserInfo(tokenCacheKey);
        String readStr = localStorage.readString(key);
        try {
            JSONObject jsonObject = new JSONObject(readStr);
            return jsonObject.getString("token");
        } catch (Exception e) {
            LogUtils.e(TAG, "[getTokenFromCache] error.", e);
            return "";
        }
    }

    /**
     * Stores token and expires_at together as one JSON string. If building the JSON fails, nothing
     * is written and the old entry stays.
     */
    public final void writeTokenToCache(String token, long expiresAt) {
        String key = getKeyWithUserInfo(tokenCacheKey);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("expires_at", expiresAt);
            LogUtils.d(TAG, "[writeTokenToCache] expiresAt: " + expiresAt);
            localStorage.writeString(key, jsonObject.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, "[writeTokenToCache] error.", e);
        }
    }

    public void doUpload(final String token,
            final GPCStorageFileV2 file,
            final GPCStorageShelfTimeV2 shelfTime,
            final GPCCDNUploaderListenerV2 listener) {
        // A missing local file fails early with 400506, before any SSO request is made.
        File uploadFile = new File(file.getRealFilePath());
        if (!uploadFile.exists()) {
            LogUtils.e(TAG, "file not exist.");
            listener.onFailure(
                    GPCException.exception("400506", "20"));
            return;
        }

        // An SSO token error is only logged; the upload still proceeds with whatever ssoToken the
        // callback supplied.
        GPCSessionManager.sharedInstance().currentSession()
                .requestSSOTokenForWeb("TAG_STORAGE", new GPCSession.GPCRequestSSOTokenForWebListener() {
                    @Override
                    public void onComplete(GPCException exception, String ssoToken) {
                        if (exception.isOccurred()) {
                            LogUtils.e(TAG, "request web sso token error.errorcode.");
                            exception.printReadableUniqueCode();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("sso_token", ssoToken);
                        map.put("game_id",
                                GPCConfigurationManager.sharedInstance().configuration().getGameId());
                        // usage tells the server which expiry class applies and is derived from
                        // shelfTime by usageKey.
                        map.put("usage", usageKeyOf(StorageServiceAGImplV2.this, shelfTime));
                        map.put("filename", file.getUniqueFileName());
                        map.put("payload", file.getPayload());

                        LegacyServiceClient legacyServiceClient = new LegacyServiceClient();
                        // Sends the file and form fields to the v2 upload endpoint on the game
                        // storage URL; UploadPostListener reports the outcome to the caller.
                        legacyServiceClient.putFile(gameStorageUrl + "/api/c/object/v2/upload",
                                file.getRealFilePath(), map, new GPCDefaultRequestHeaders(),
                                new UploadPostListener(listener));
                    }
                });
    }

    /**
     * Scopes the key per game and user; for example, game 1001 and user 42 give
     * storage_v2_token_info_1001_42, so switching user does not reuse another user's token.
     */
    public final String getKeyWithUserInfo(String defaltKey) {
        String sdkGameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
        String key = String.format(Locale.US, "%s_%s_%s", defaltKey, sdkGameId, userId);
        LogUtils.d(TAG, "getKeyWithUserInfo result: " + key);
        return key;
    }

    /**
     * Reads the same record as readTokenFromCache but rejects tokens near expiry. For example, at
     * 1,000,000 seconds a token with expires_at 1,003,000 is rejected because 1,003,600 exceeds
     * it, while expires_at 1,004,000 is returned. Read or parse errors also yield an empty string.
     */
    public final String readValidTokenFromCache() {
        String key = getKeyWithUserInfo(tokenCacheKey);
        String readStr = localStorage.readString(key);
        try {
            JSONObject jsonObject = new JSONObject(readStr);
            String token = jsonObject.getString("token");
            long expiresAt = jsonObject.getLong("expires_at");
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime + tokenExpiryMarginSeconds > expiresAt) {
                LogUtils.i(TAG, "[getAccessTokenFromCache] token is expired.");
                return "";
            }
            LogUtils.d(TAG, "[getAccessTokenFromCache] expiresAt: " + expiresAt);
            return token;
        } catch (Exception e) {
            LogUtils.e(TAG, "[getAccessTokenFromCache] error.", e);
            return "";
        }
    }

    /**
     * Static bridge to usageKey for the anonymous SSO listener.
     */
    public static String usageKeyOf(StorageServiceAGImplV2 self,
            GPCStorageShelfTimeV2 shelfTime) {
        return self.usageKey(shelfTime);
    }

    /**
     * Compares by identity. null means the file never expires, the three known shelf times map to
     * their own labels, and any other value falls back to the three-day label.
     */
    public final String usageKey(GPCStorageShelfTimeV2 shelfTime) {
        if (shelfTime == null) {
            return "never_expires";
        } else if (shelfTime == GPCStorageShelfTimeV2.THREE_DAYS) {
            return "expires_in_3_days";
        } else if (shelfTime == GPCStorageShelfTimeV2.EIGHT_DAYS) {
            return "expires_in_8_days";
        } else if (shelfTime == GPCStorageShelfTimeV2.THIRTY_DAYS) {
            return "expires_in_30_days";
        } else {
            return "expires_in_3_days";
        }
    }

    /**
     * Receives a token and a none exception on success, or an error and an empty token on failure.
     */
    public interface OnGetTokenListener {

        void onCompleted(GPCException ex, String token);
    }

    /**
     * Static accessors for the two base URLs read at construction.
     */
    public static String gameStorageUrlOf(StorageServiceAGImplV2 self) {
        return self.gameStorageUrl;
    }

    public static String staticsUrlOf(StorageServiceAGImplV2 self) {
        return self.staticsUrl;
    }

    public static final String TAG = "StorageServiceAGImplV2";
}
