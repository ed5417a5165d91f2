/*
 * Fetches a showcase promotion from a remote endpoint and reports when the user dismisses it,
 * passing every outcome to a caller-supplied listener as an exception object. The constructor
 * fixes the game and user identifiers. initialize must run first, because it collects the device
 * identifiers and, on a background task, the advertising id that buildRequestUrl puts into every
 * request query. loadShowcase, onDismiss and onDismissForever each build a URL with a different
 * action, issue a GET through LegacyServiceClient, and parse a JSON reply whose error field
 * decides success. Transport failures go through one of three mapping methods that share one shape
 * but produce action-specific codes.
 */
package com.syvitia.sdk.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.promotion.bean.IGGPromotionReward;
import com.syvitia.sdk.promotion.bean.IGGShowcase;
import com.syvitia.sdk.promotion.listener.IGGInitializationListener;
import com.syvitia.sdk.promotion.listener.IGGShowcaseLoadingListener;
import com.syvitia.sdk.promotion.listener.IGGShowcaseOperationListener;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>IGGPromotionService</code> provides functionality for showing showcase.
 * 
 */
public class IGGPromotionService {

    private Context context;
    /**
     * Advertising id, set only when the initialize handler receives what 0. Until then it is null,
     * and buildRequestUrl writes the text null into the query.
     */
    private String adid;
    private String userId;
    private String gameId;
    /**
     * androidId, macAddress and imei are filled by initialize, and each falls back to an empty
     * string, so the hash input never contains null once initialize has run.
     */
    private String androidId;
    private String macAddress;
    private String imei;

    private static final String TAG = "IGGPromotionService";

    /**
     * Creates a new instance of <code>IGGPromotionService</code>.
     * 
     * @param gameId IGG game identifier.
     * @param userId An unique player identifier.
     */
    public IGGPromotionService(String gameId, String userId) {
        this.gameId = gameId;
        this.userId = userId;
    }

    /**
     * Initialize promotion service with specified context.
     * 
     * @param context {@link android.content.Context Context} for accessing application resources.
     * @param listener the listener triggered when initialization completed.
     */
    public void initialize(Context context, final IGGInitializationListener listener) {
        this.context = context;

        try {
            // A failure reading the secure setting is logged and replaced by an empty string
            // rather than aborting initialization.
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
            LogUtils.w(TAG, "Failed to get androidId");
            LogUtils.e(TAG, "", e);
        }

        // These locals shadow the fields; empty or null results are normalized to an empty string
        // before being stored.
        String macAddress = DeviceUtil.getLocalMacAddress(context);
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
        }
        this.macAddress = macAddress;

        String imei = DeviceUtil.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        this.imei = imei;

        // Delivers the fetched ADID (what 0) or a failure (what 1) back to the listener.
        PromotionHandler handler = new PromotionHandler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler uses Handler's no-argument constructor, so it binds to the calling
                // thread's Looper. initialize must therefore be called on a thread that has one,
                // and the listener runs on that thread, not on the background task.
                if (msg.what == 0) {
                    // The id is stored before the listener runs, so requests built from inside its
                    // callback already carry it.
                    IGGPromotionService.this.adid = (String) msg.obj;
                    listener.onInitializeFinished(IGGException.noneException(),
                            IGGPromotionService.this);
                } else if (msg.what == 1) {
                    listener.onInitializeFinished(
                            IGGExceptionUtils.instantiatedIGGException("240402", "10", 1110),
                            IGGPromotionService.this);
                } else {
                    // Only what 0 and 1 are sent by the task below; any other value falls through
                    // to this generic failure.
                    listener.onInitializeFinished(
                            IGGExceptionUtils.instantiatedIGGException("240401", "10", 1111),
                            IGGPromotionService.this);
                }
            }
        };

        IGGSDKTask task = new IGGSDKTask();
        // getADID runs as a time-consuming task, and its outcome is posted back through the
        // handler instead of calling the listener from the background thread.
        task.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
            @Override
            public Void run() throws Exception {
                try {
                    String adid = IGGIdsManager.sharedInstance().getADID();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = adid;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    // Any exception from getADID leaves adid unset and reports the 240402 failure.
                    handler.sendEmptyMessage(1);
                }
                return null;
            }
        }, null);
    }

    /**
     * Load showcase.
     * 
     * @param listener the listener will be notified when loading request finishes.
     */
    public void loadShowcase(final IGGShowcaseLoadingListener listener) {
        // Precondition: initialize should have completed, since the URL embeds adid and the hashed
        // device ids.
        String url = this.buildRequestUrl("fetch-promotion");
        LegacyServiceClient serviceClient = new LegacyServiceClient();
        serviceClient.getRequest(url, null, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException error,
                            Integer responseCode, String response) {
                        // Transport-level failures skip parsing and are translated by
                        // mapLoadError.
                        if (error.isOccurred()) {
                            listener.onShowcaseLoaded(mapLoadError(error), null);
                        } else {
                            try {
                                JSONObject responseObject = new JSONObject(
                                        response);
                                // getInt throws JSONException when the field is missing or not
                                // numeric, which lands in the catch below as an internal error.
                                int errorCode = responseObject.getInt("error");
                                if (errorCode == 0) {
                                    // Every result field is read with a strict getter, so one
                                    // missing or mistyped key rejects the whole showcase instead
                                    // of delivering a partial one.
                                    JSONObject result = responseObject.getJSONObject("result");
                                    IGGPromotionReward reward = new IGGPromotionReward();
                                    reward.setPointsAwarded(result.getInt("points"));
                                    reward.setRewardName(result.getString("point_name"));

                                    IGGShowcase showcase = new IGGShowcase();
                                    showcase.setId(result.getInt("id"));
                                    showcase.setTitle(result.getString("title"));
                                    showcase.setContent(result.getString("content"));
                                    showcase.setBannerImageURL(result.getString("img"));
                                    showcase.setReward(reward);
                                    showcase.setTargetApp(result.getString("target_app_sign"));
                                    showcase.setTargetURL(result.getString("click_url"));

                                    listener.onShowcaseLoaded(IGGException.noneException(), showcase);
                                } else {
                                    if (errorCode != 30001) {
                                        String.valueOf(errorCode);
                                    }
                                    // Unlike the dismiss calls, the server's own error code is
                                    // carried as the third argument; for example, a reply with
                                    // error 30001 yields 240101 with 30001.
                                    IGGException promotionError = IGGExceptionUtils.instantiatedIGGException("240101",
                                            "10", errorCode);
                                    // The raw response is logged at warning level for any non-zero
                                    // code.
                                    LogUtils.w(TAG, response);

                                    listener.onShowcaseLoaded(promotionError, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Malformed or incomplete JSON is reported as 240103/20 with code
                                // 10001.
                                IGGException internalError = IGGExceptionUtils.instantiatedIGGException("240103",
                                        "20", 10001);
                                listener.onShowcaseLoaded(internalError, null);
                            }
                        }
                    }
                });
    }

    /**
     * Turns a transport error into a load-specific one: 4000 or 6000 give 240102/32, 5000 or 5001
     * give 240103/20, and anything else gives 240101/10, each wrapping a B001 underlying
     * exception. If getCodeInteger throws, errorCode stays 0 and the default branch applies.
     */
    private IGGException mapLoadError(IGGException error) {
        IGGException iggError, inError = IGGException.exception("B001");

        int errorCode = 0;
        try {
            errorCode = error.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        switch (errorCode) {
        case 4000:
        case 6000:
            iggError = IGGException.exception("240102", "32")
                    .underlyingException(inError);
            break;
        case 5001:
            iggError = IGGException.exception("240103", "20")
                    .underlyingException(inError);
            break;
        case 5000:
            iggError = IGGException.exception("240103", "20")
                    .underlyingException(inError);
            break;
        default:
            iggError = IGGException.exception("240101", "10")
                    .underlyingException(inError);
        }

        return iggError;
    }

    /**
     * Dismiss showcase.
     * 
     * @param showcase the showcase to dismiss.
     * @param operationListener the listener will be notified when dismiss request finishes, optional.
     */
    public void onDismiss(final IGGShowcase showcase,
            final IGGShowcaseOperationListener operationListener) {
        // showcase must be non-null because its id is read here; the id is the only parameter sent
        // with the request.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", String.valueOf(showcase.getId()));

        String url = this.buildRequestUrl("close");
        LegacyServiceClient serviceClient = new LegacyServiceClient();
        serviceClient.getRequest(url, paramsMap, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException error,
                            Integer responseCode, String response) {
                        // The listener is optional, so every callback is guarded by a null check.
                        if (error.isOccurred()) {
                            if (operationListener != null) {
                                operationListener.onFinished(mapDismissError(error));
                            }
                        } else {
                            try {
                                JSONObject responseObject = new JSONObject(
                                        response);
                                int errorCode = responseObject.getInt("error");
                                // Any non-zero server code is collapsed to the fixed code 10002;
                                // the server's value is not passed on.
                                if (errorCode != 0) {
                                    if (operationListener != null) {
                                        IGGException inError = IGGExceptionUtils.instantiatedIGGException("240201",
                                                "10", 10002);
                                        operationListener.onFinished(inError);
                                    }
                                } else {
                                    if (operationListener != null) {
                                        operationListener.onFinished(IGGException.noneException());
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or lacks the error field is logged and
                                // reported as 240203/20 with code 10001.
                                LogUtils.e(TAG, "", e);

                                if (operationListener != null) {
                                    IGGException inError = IGGExceptionUtils.instantiatedIGGException("240203",
                                            "20", 10001);
                                    operationListener.onFinished(inError);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same mapping as mapLoadError but in the 2402xx family; for example, code 5001 yields
     * 240203/20, and an unreadable code falls to 240201/10.
     */
    private IGGException mapDismissError(IGGException error) {
        IGGException iggError, inError = IGGException.exception("B001");

        int errorCode = 0;
        try {
            errorCode = error.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        switch (errorCode) {
        case 4000:
        case 6000:
            iggError = IGGException.exception("240202", "32")
                    .underlyingException(inError);
            break;
        case 5001:
            iggError = IGGException.exception("240203", "20")
                    .underlyingException(inError);
            break;
        case 5000:
            iggError = IGGException.exception("240203", "20")
                    .underlyingException(inError);
            break;
        default:
            iggError = IGGException.exception("240201", "10")
                    .underlyingException(inError);
        }

        return iggError;
    }

    /**
     * Dismiss showcase forever.
     * 
     * @param showcase the showcase to dismiss.
     * @param operationListener the listener will be notified when dismiss request finishes, optional.
     */
    public void onDismissForever(final IGGShowcase showcase,
            final IGGShowcaseOperationListener operationListener) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", String.valueOf(showcase.getId()));

        // Follows the same flow as onDismiss except for the ignore action and the 2403xx error
        // family.
        String url = this.buildRequestUrl("ignore");
        LegacyServiceClient serviceClient = new LegacyServiceClient();
        serviceClient.getRequest(url, paramsMap, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException error,
                            Integer responseCode, String response) {
                        if (error.isOccurred()) {
                            if (operationListener != null) {
                                operationListener.onFinished(mapDismissForeverError(error));
                            }
                        } else {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                int errorCode = responseObject.getInt("error");
                                // As in onDismiss, any non-zero server code becomes the fixed code
                                // 10002 under 240301.
                                if (errorCode != 0) {
                                    if (operationListener != null) {
                                        IGGException inError = IGGExceptionUtils.instantiatedIGGException("240301",
                                                "10", 10002);
                                        operationListener.onFinished(inError);
                                    }
                                } else {
                                    if (operationListener != null) {
                                        operationListener.onFinished(IGGException.noneException());
                                    }
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                if (operationListener != null) {
                                    IGGException inError = IGGExceptionUtils.instantiatedIGGException("240303",
                                            "20", 10001);
                                    operationListener.onFinished(inError);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Mirrors mapDismissError for the 2403xx family: 4000 or 6000 give 240302/32, 5000 or 5001
     * give 240303/20, and any other code gives 240301/10.
     */
    private IGGException mapDismissForeverError(IGGException error) {
        IGGException iggError, inError = IGGException.exception("B001");

        int errorCode = 0;
        try {
            errorCode = error.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        switch (errorCode) {
        case 4000:
        case 6000:
            iggError = IGGException.exception("240302", "32")
                    .underlyingException(inError);
            break;
        case 5001:
            iggError = IGGException.exception("240303", "20")
                    .underlyingException(inError);
            break;
        case 5000:
            iggError = IGGException.exception("240303", "20")
                    .underlyingException(inError);
            break;
        default:
            iggError = IGGException.exception("240301", "10")
                    .underlyingException(inError);
        }

        return iggError;
    }

    /**
     * Builds the GET URL from the shared state: identifiers, the given action and three hashed
     * device ids go into one query string, and the host depends on the configured family. Any
     * exception, for example from the configuration lookup, is logged and null is returned.
     */
    private String buildRequestUrl(String action) {
        String requestUrl = null;
        try {
            MD5 md5 = new MD5();
            // Device identifiers are sent only as salted MD5 hashes.
            String accessInfoStr = "gid=" + gameId + "&uid=" + userId
                    + "&adid=" + adid + "&action=" + action
                    + "&pcfm=" + md5.getMD5ofStr(macAddress + "SALT_PLACEHOLDER")
                    + "&pcfi=" + md5.getMD5ofStr(imei + "SALT_PLACEHOLDER")
                    + "&apc=" + md5.getMD5ofStr(androidId + "SALT_PLACEHOLDER")
                    + "&platform=android";
            // The FP family selects the b host, and every other family uses the a host.
            boolean isFantasyPlus = IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP;
            String baseUrl = IGGURLHelper.getHttpHead() + "promotion-b.example";
            if (!isFantasyPlus) {
                baseUrl = IGGURLHelper.getHttpHead() + "promotion-a.example";
            }
            // For action close, the result has the form
            // base/app-install/client-api.php?gid=...&uid=...&action=close&...&platform=android,
            // with the values concatenated as they are.
            requestUrl = String.format("%s" + "/app-install/client-api.php" + "?%s", baseUrl, accessInfoStr);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return requestUrl;
    }

    /**
     * An empty subclass of Handler; the anonymous subclass in initialize supplies handleMessage.
     */
    private static class PromotionHandler extends Handler {

    }
}
