/*
 * Fetches an upload token for the current game and user and uploads files to the game storage
 * domain. getToken returns a cached token only if it stays valid for at least another hour.
 * Otherwise it posts the game id to the token endpoint and caches the returned token and expiry
 * under a key built from the game and user ids. On any failure it falls back to whatever token is
 * cached, even an expired one. upload checks that the file exists, gets a web SSO token from the
 * compat proxy and then puts the file, while UploadCallback turns transfer results into storage
 * errors for the caller's listener.
 */
package com.garbelix.operations.storagev2;

import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.util.LocalStorage;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.storagev2.bean.StorageUploaderBean;
import com.garbelix.operations.storagev2.error.StorageError;
import com.garbelix.operations.storagev2.listener.StorageGetTokenListener;
import com.garbelix.operations.storagev2.listener.StorageUploaderListener;
import com.garbelix.util.LogUtils;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Storage service V2: fetches an upload token from the server (cached per game and user)
 * and uploads files to the game storage domain.</p>
 */
public class StorageServiceAGImplV2 implements IStorageServiceV2 {

  private static final String TAG = "StorageServiceAGImplV2";
  private final LocalStorage storage;
  private final String gameStorageDomain;
  private final String staticsGlobalDomain;

  public StorageServiceAGImplV2() {
    // Token info is kept in a named local store, so a cached token outlives this instance and is
    // shared by any instance that opens the same store.
    storage = new LocalStorage(ModulesManager.getContext(), "ops_storage_v2_status");

    // Domains are resolved once at construction; uploadInner builds its upload URL from
    // gameStorageDomain.
    gameStorageDomain = ModulesManager.getFamilyUrlManager().getGeneralUrl("game-storage").URL();
    staticsGlobalDomain = ModulesManager.getFamilyUrlManager().getStaticsUrl("statics-global").URL();
  }

  /**
   * Prefix of the token cache key; getKeyWithUserInfo appends the game and user ids.
   */
  private final String KEY_STORAGE_V2_TOKEN_INFO = "storage_v2_token_info";
  /**
   * Safety margin in seconds, compared against expires_at, which the check treats as Unix seconds.
   */
  private final int DELTA = 60 * 60;

  /**
   * Returns a token only if it is not within DELTA of expiry. Example: now is 1000000 s and
   * expiresAt is 1003000; 1000000 + 3600 > 1003000, so "" is returned. A missing or malformed
   * entry makes parsing throw, which is logged and also yields "".
   */
  private String getAccessTokenFromCache() {
    String key = getKeyWithUserInfo(KEY_STORAGE_V2_TOKEN_INFO);
    String value = storage.readString(key);

    try {
      JSONObject info = new JSONObject(value);
      String token = info.getString("token");
      long expiresAt = info.getLong("expires_at");

      // 在过期前提前一个小时
      if ((System.currentTimeMillis() / 1000) + DELTA > expiresAt) {
        LogUtils.i(TAG, "[getAccessTokenFromCache] token is expired.");
        return "";
      }
      LogUtils.d(TAG, "[getAccessTokenFromCache] expiresAt: " + expiresAt);
      return token;
    } catch (Exception e) {
      LogUtils.e(TAG, "[getAccessTokenFromCache] error.", e);
    }

    return "";
  }

  /**
   * Unlike getAccessTokenFromCache, this ignores expires_at; it serves only as the fallback in
   * handleTokenErrorResponse.
   */
  private String getTokenFromCache() {
    String key = getKeyWithUserInfo(KEY_STORAGE_V2_TOKEN_INFO);
    String value = storage.readString(key);

    try {
      JSONObject info = new JSONObject(value);
      return info.getString("token");
    } catch (Exception e) {
      LogUtils.e(TAG, "[getTokenFromCache] error.", e);
    }

    return "";
  }

  /**
   * A null listener logs and returns without a request. A fresh cached token completes at once
   * with noneException and skips the network entirely.
   */
  @Override
  public void getToken(final StorageGetTokenListener listener) {
    if (listener == null) {
      LogUtils.e(TAG, "listener is null.");
      return;
    }

    String token = getAccessTokenFromCache();
    if (!TextUtils.isEmpty(token)) {
      LogUtils.d(TAG, "[getToken] token is success.");
      listener.onCompleted(GPCException.noneException(), token);
      return;
    }

    HashMap<String, String> params = new HashMap<>();
    params.put("game_id", CompatProxyManager.sharedInstance().getProxy().getGameId());
    ModulesManager.serviceFactory().getHTTPService()
        .post("/storage/game/c/get_token", null, params,
            new HTTPServiceCallback() {
              @Override
              public void onConnectionError(HTTPRequest request, HTTPException exception) {
                // Connection failures nest three levels: a NETWORK error with "10" wraps "4000",
                // which wraps the transport error code.
                int errorCode = exception.getError().getCode();
                GPCException err = GPCException.exception("4000")
                    .underlyingException(GPCException.exception("" + errorCode));
                GPCException exp = GPCException.exception(StorageError.STORAGE_V2_GET_TOKEN_ERROR_FOR_SYSTEM_NETWORK, "10");
                exp.underlyingException(err);
                handleTokenErrorResponse(exp, listener);
              }

              @Override
              public void onResponse(HTTPRequest request, HTTPResponse response) {
                // A non-success HTTP status is reported as REMOTE_SERVICE, with the status code as
                // the underlying exception.
                if (!response.isSuccess()) {
                  LogUtils.d(TAG, "request is error.");
                  GPCException exception = GPCException.exception(StorageError.STORAGE_V2_GET_TOKEN_ERROR_FOR_REMOTE_SERVICE);
                  exception.underlyingException(GPCException.exception("" + response.getCode()));
                  handleTokenErrorResponse(exception, listener);
                  return;
                }

                try {
                  String body = response.getBody().getString();
                  LogUtils.d(TAG, "response received.");

                  GeneralResponse generalResponse = GeneralResponse.generator(body);
                  // The data must hold both token and expires_at, and a missing field throws
                  // JSONException, caught below. The token is written to the cache before the
                  // listener is called, so a later getToken can be served from the cache.
                  if (generalResponse.isSuccess()) {
                    JSONObject data = new JSONObject(generalResponse.getData());
                    String token = data.getString("token");
                    long expiresAt = data.getLong("expires_at");
                    writeTokenInfoToCache(token, expiresAt);
                    listener.onCompleted(GPCException.noneException(), token);
                  } else {
                    // A server-side business failure wraps the server's own error under "8000",
                    // inside a BUSINESS error with "20".
                    GPCException exp1 = GPCException.exception("8000").underlyingException(generalResponse.createException());
                    GPCException exp2 = GPCException.exception(StorageError.STORAGE_V2_GET_TOKEN_ERROR_FOR_BUSINESS, "20");
                    exp2.underlyingException(exp1);
                    handleTokenErrorResponse(exp2, listener);
                  }
                } catch (JSONException e) {
                  LogUtils.e(TAG, "", e);
                  GPCException exp1 = GPCException.exception("5001");
                  GPCException exp2 = GPCException.exception(StorageError.STORAGE_V2_GET_TOKEN_ERROR_FOR_REMOTE_DATA, "10");
                  exp2.underlyingException(exp1);
                  handleTokenErrorResponse(exp2, listener);
                }
              }
            });
  }

  /**
   * Every failure path of getToken ends here. If any token is cached, even an expired one, the
   * listener gets it with noneException, so the real error reaches the caller only when the cache
   * is empty. The listener is called once either way.
   */
  private void handleTokenErrorResponse(GPCException exception, final StorageGetTokenListener listener) {
    String token = getTokenFromCache();
    if (!TextUtils.isEmpty(token)) {
      LogUtils.i(TAG, "get token from cache.");
      listener.onCompleted(GPCException.noneException(), token);
      return;
    }

    listener.onCompleted(exception, "");
  }

  /**
   * Example: prefix "storage_v2_token_info", game "g1", user "u1" gives
   * "storage_v2_token_info_g1_u1", so each game and user pair keeps its own cached token.
   * Locale.US keeps the formatting independent of the device locale.
   */
  private String getKeyWithUserInfo(String prefix) {
    String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();
    String userId = CompatProxyManager.sharedInstance().getProxy().getUserId();

    String result = String.format(Locale.US, "%s_%s_%s", prefix, gameId, userId);
    LogUtils.d(TAG, "getKeyWithUserInfo result: " + result);
    return result;
  }

  /**
   * Stores {token, expires_at} as a JSON string. If building the JSON fails, it is logged and
   * nothing is written, yet the caller still reports success with the token.
   */
  private void writeTokenInfoToCache(String token, long expiresAt) {
    String key = getKeyWithUserInfo(KEY_STORAGE_V2_TOKEN_INFO);
    try {
      JSONObject json = new JSONObject();
      json.put("token", token);
      json.put("expires_at", expiresAt);

      LogUtils.d(TAG, "[writeTokenToCache] expiresAt: " + expiresAt);
      storage.writeString(key, json.toString());
    } catch (JSONException e) {
      LogUtils.e(TAG, "[writeTokenToCache] error.", e);
    }
  }


  /**
   * A missing file fails at once with FILE_IO, before any SSO token is requested.
   */
  private void uploadInner(final StorageUploaderBean bean, final StorageUploaderListener listener) {
    File file = new File(bean.getFilePath());
    if (!file.exists()) {
      LogUtils.e(TAG, "file not exist.");
      GPCException exp = GPCException.exception(StorageError.STORAGE_V2_UPLOAD_ERROR_FOR_FILE_IO, "20");
      listener.onFailure(exp);
      return;
    }

    OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
    proxy.getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
      @Override
      public void onComplete(String errorCode, String webSSOToken) {
        // An empty SSO token is only logged; the upload still goes ahead and sends it as
        // sso_token.
        if (TextUtils.isEmpty(webSSOToken)) {
          LogUtils.e(TAG, "webSSOToken is empty.");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("sso_token", webSSOToken);
        params.put("game_id", CompatProxyManager.sharedInstance().getProxy().getGameId());
        params.put("usage", bean.getScene());
        params.put("filename", bean.getFileName());
        params.put("payload", bean.getPayload());
        // A new client is made for each upload; the file path and form parameters go to the v2
        // image upload endpoint, and progress and results reach UploadCallback.
        LegacyServiceClient client = new LegacyServiceClient();
        client.putFile(gameStorageDomain + "/api/c/image/v2/upload", bean.getFilePath(), params,
            new GPCDefaultRequestHeaders(),
            new UploadCallback(listener));
      }
    });
  }

  /**
   * Passes transfer events through to StorageUploaderListener. On success it hands over the raw
   * response body unparsed. Remote failures (code "10") and connection failures (code "20") each
   * wrap the original exception under their own storage error.
   */
  public class UploadCallback implements ILegacyServiceClient.FilePostListener {

    public final StorageUploaderListener listener;

    public UploadCallback(StorageUploaderListener listener) {
      this.listener = listener;
    }

    @Override
    public void onProgress(long totalSize, long totalUploaded) {
      // The log prints total before uploaded, the same order as the listener arguments.
      LogUtils.d(TAG, "upload file:" + totalSize + "/" + totalUploaded);
      listener.onProgress(totalSize, totalUploaded);
    }

    @Override
    public void onStart() {
      LogUtils.d(TAG, "onStart");
      listener.onStart();
    }

    @Override
    public void onSuccess(HTTPResponse response) {
      String result = response.getBody().getString();
      listener.onSuccess(result);
    }

    @Override
    public void onRemoteServiceFailure(GPCException exception, HTTPResponse response) {
      LogUtils.e(TAG, "onRemoteServiceFailure request failed.");
      exception.printReadableUniqueCode();
      GPCException exp = GPCException.exception(StorageError.STORAGE_V2_UPLOAD_ERROR_FOR_REMOTE_SERVICE, "10");
      exp.underlyingException(exception);
      listener.onFailure(exp);
    }

    @Override
    public void onConnectionError(GPCException exception) {
      LogUtils.e(TAG, "onConnectionError request failed.");
      exception.printReadableUniqueCode();
      GPCException err = GPCException.exception(StorageError.STORAGE_V2_UPLOAD_ERROR_FOR_SYSTEM_NETWORK, "20");
      err.underlyingException(exception);
      listener.onFailure(err);
    }
  }

  /**
   * Delegates directly; all checks and callbacks happen in uploadInner.
   */
  @Override
  public void upload(StorageUploaderBean bean, StorageUploaderListener listener) {
    uploadInner(bean, listener);
  }
}
