/*
 * Loads one promotional showcase from a remote endpoint and reports user dismissals of it back to
 * that endpoint. initialize must finish first: it records the context and reads the Android ID,
 * MAC address and IMEI. It then looks up the ADID through SDKTask and reports the outcome through
 * a Handler. loadShowcase, onDismiss and onDismissForever each build a URL with buildRequestUrl
 * and send it through getRequest on a new LegacyServiceClient. The URL carries those identifiers
 * plus an action name. Each method reads the integer "error" field of the JSON reply. Transport
 * failures are translated by toLoadException, toDismissException or toIgnoreException. The
 * identifier fields are shared mutable state: initialize writes them and every URL build reads
 * them.
 */
package com.garbelix.sdk.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.promotion.bean.GPCShowcase;
import com.garbelix.sdk.promotion.listener.GPCInitializationListener;
import com.garbelix.sdk.promotion.listener.GPCShowcaseLoadingListener;
import com.garbelix.sdk.promotion.listener.GPCShowcaseOperationListener;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;
import com.garbelix.util.SDKTask;
import com.syvitia.sdk.promotion.bean.IGGPromotionReward;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance of GPCPromotionService exports methods to perform showcase-related operations.
 */
public class GPCPromotionService {
    public static final String TAG = "GPCPromotionService";

    /**
     * Empty Handler subclass. initialize creates an anonymous instance with the no-argument
     * Handler constructor, which binds to the Looper of the calling thread, so initialize must run
     * on a thread that has a Looper.
     */
    public static class PromotionHandler extends Handler{
    }

    /**
     * These fields become the query parameters of buildRequestUrl. gameId and userId come from the
     * constructor and initialize fills the rest. adid stays null until the ADID lookup succeeds,
     * so a URL built before then carries the text null through string concatenation.
     */
    public String gameId ;
    public String userId ;
    public String adid ;
    public String androidId ;
    public String macAddress ;
    public String imei;
    public Context context;

    /**
     * Only stores the two ids; no device or network access happens until initialize is called.
     */
    public GPCPromotionService(String gameId,String userId) {
        this.gameId = gameId;
        this.userId = userId;
    }

    /**
     * Initialize the service.
     *
     * @param context the context.
     * @param listener the {@link GPCInitializationListener} that will be notified while initialization is finished.
     */
    public void initialize(Context context, final GPCInitializationListener listener) {
        this.context = context;

        // If the settings lookup throws, androidId is set to empty so the hash input in
        // buildRequestUrl is still defined; a null return from getString is stored as it is.
        try {
            String cr_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            androidId = cr_id;
        }catch (Exception e){
            androidId = "";
            LogUtils.w("GPCPromotionService", "Failed to get androidId");
            LogUtils.e("GPCPromotionService", "", e);
        }
        // Null or empty results are turned into empty strings so the hashed pcfm and pcfi
        // parameters are computed from the suffix alone rather than from the text null.
        macAddress = DeviceUtil.getLocalMacAddress(context);
        macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress;

        imei = DeviceUtil.getImei(context);
        imei = TextUtils.isEmpty(imei) ? "" : imei;

        final Handler handler = new PromotionHandler(){
            @Override
            public void handleMessage(Message msg) {
                // Case 0 takes the ADID from obj and reports success. Case 1 reports 240402 in
                // category 10 with code 1110, and any other value reports 240401 with code 1111.
                // Every branch calls the listener.
                switch (msg.what){
                    case 0:{
                        // adid is stored before the listener is told, so a loadShowcase started
                        // from inside the callback already has the ADID in its URL.
                        adid = (String) msg.obj;
                        listener.onInitializeFinished(GPCException.noneException(),GPCPromotionService.this);
                        break;
                    }
                    case 1:{
                        listener.onInitializeFinished(GPCExceptionUtils.instantiatedException("240402","10",1110), GPCPromotionService.this);
                        break;
                    }
                    default:{
                        listener.onInitializeFinished(GPCExceptionUtils.instantiatedException("240401","10",1111), GPCPromotionService.this);
                    }
                }
            }
        };

        // The ADID lookup is wrapped in a task and handed to SDKTask. Its result is posted to the
        // handler, so the listener runs on the thread whose Looper the handler uses. Any exception
        // from getADID is logged and becomes message 1.
        SDKTask.SDKTaskRunnable<Void> runnable = new SDKTask.SDKTaskRunnable<Void>() {
            @Override
            public Void run() throws Exception {
                try{
                    String adid = GPCIdsManager.sharedInstance().getADID();
                    Message message = new Message();
                    message.what = 0;
                    message.obj = adid;
                    handler.sendMessage(message);
                }catch (Exception e){
                    LogUtils.e(TAG, "", e);
                    handler.sendEmptyMessage(1);
                }
                return null;
            }
        };
        SDKTask task = new SDKTask();
        task.excuteForTimeConsuming(runnable, null);
    }

    /**
     * Load the showcase with the user id, game id and the adid of the GPCPromotionService.
     *
     * @param listener the {@link GPCShowcaseLoadingListener} that will be notified while the loading procedure is finished or failed.
     */
    public void loadShowcase(final GPCShowcaseLoadingListener listener) {
        String requestUrl = buildRequestUrl("fetch-promotion");
        ILegacyServiceClient gaenService = new LegacyServiceClient();
        // The URL comes from buildRequestUrl, so it reflects whatever identifiers initialize has
        // stored at the moment of the call.
        gaenService.getRequest(requestUrl, null, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException e, Integer httpStatusCode, String response) {
                        // Transport failures never reach the JSON parser; they are translated by
                        // toLoadException. For example, an underlying code of 4000 becomes 240102
                        // in category 32. The listener is called without a null check here, unlike
                        // in the dismiss methods, so it must not be null.
                        if (e.isOccurred()) {
                            listener.onShowcaseLoaded(toLoadException(e), null);
                            return;
                        }
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // The reply must be a JSON object with an integer "error" key. A body
                            // that is not JSON, or lacks that key, throws JSONException and goes
                            // to the catch, which reports 240103 in category 20 with code 10001.
                            int errorCode = jsonObj.getInt("error");
                            if (errorCode != 0) {
                                String extErrorCode;
                                if (errorCode == 30001) {
                                    extErrorCode = "10";
                                } else {
                                    extErrorCode = String.valueOf(errorCode);
                                }
                                // A non-zero server error is reported as 240101 in category 10,
                                // with the server's error number as the code; for example, error 7
                                // yields code 7.
                                GPCException gpcException = GPCExceptionUtils.instantiatedException("240101", "10", errorCode);
                                LogUtils.w(TAG, response);
                                listener.onShowcaseLoaded(gpcException, null);
                                return;
                            }
                            // On success every listed key in "result" is required. A missing key
                            // or a wrong type throws, and the whole load fails, so the listener
                            // never receives a partly filled showcase. points and point_name go
                            // into the reward, and the other keys go onto the showcase.
                            JSONObject result = jsonObj.getJSONObject("result");
                            GPCShowcase showcase = new GPCShowcase();
                            IGGPromotionReward reward = new IGGPromotionReward();
                            reward.setPointsAwarded(result.getInt("points"));
                            reward.setRewardName(result.getString("point_name"));
                            showcase.setId(result.getInt("id"));
                            showcase.setTitle(result.getString("title"));
                            showcase.setContent(result.getString("content"));
                            showcase.setBannerImageURL(result.getString("img"));
                            showcase.setReward(reward);
                            showcase.setTargetApp(result.getString("target_app_sign"));
                            showcase.setTargetURL(result.getString("click_url"));
                            listener.onShowcaseLoaded(GPCException.noneException(), showcase);
                        } catch (JSONException jsonEx) {
                            LogUtils.e(TAG, "", jsonEx);
                            GPCException gpcException10002 = GPCExceptionUtils.instantiatedException("240103", "20", 10001);
                            listener.onShowcaseLoaded(gpcException10002, null);
                        }
                    }
                });
    }

    /**
     * Inform the showcase server that the current showcase should be dismissed.
     *
     * @param showcase The showcase which was dismissed by user.
     * @param listener The listener that will be notified when the server is also notified.
     */
    public void onDismiss(final GPCShowcase showcase, final GPCShowcaseOperationListener listener) {
        // The showcase must be non-null because its id is read at once. The id travels as the "id"
        // entry of the map passed to getRequest.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id", String.valueOf(showcase.getId()));

        // The action "close" is what separates this request from onDismissForever, which sends
        // "ignore".
        String requestUrl = buildRequestUrl("close");

        GPCDefaultRequestHeaders headers = new GPCDefaultRequestHeaders();

        ILegacyServiceClient client = new LegacyServiceClient();

        ILegacyServiceClient.GeneralRequestListener reqListener = new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException gpcException, Integer code, String responseBody) {
                // The listener is optional: each branch checks it for null before reporting.
                // Transport failures go through toDismissException. A parsed reply with error 0 is
                // success, any other error value gives 240201 with code 10002, and an unparseable
                // body gives 240203 with code 10001.
                if (gpcException.isOccurred()) {
                    if (listener != null) {
                        GPCException returned = toDismissException(gpcException);
                        listener.onFinished(returned);
                    }
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);
                        int errorCode = jsonObj.getInt("error");
                        if (errorCode == 0) {
                            if (listener != null) {
                                listener.onFinished(GPCException.noneException());
                            }
                        } else {
                            if (listener != null) {
                                GPCException gpcException10002 = GPCExceptionUtils.instantiatedException("240201", "10", 10002);
                                listener.onFinished(gpcException10002);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                        if (listener != null) {
                            GPCException gpcException10001 = GPCExceptionUtils.instantiatedException("240203", "20", 10001);
                            listener.onFinished(gpcException10001);
                        }
                    }
                }
            }
        };

        client.getRequest(requestUrl, postData, headers, reqListener);

    }

    /**
     * Inform the showcase server that the current showcase should be dismissed forever.
     *
     * @param showcase The showcase which was dismissed by user.
     * @param listener The listener that will be notified when the server is also notified.
     */
    public void onDismissForever(final GPCShowcase showcase, final GPCShowcaseOperationListener listener) {
        // Same flow as onDismiss, but with the action "ignore" and the 2403xx codes.
        // toIgnoreException handles transport failures, a non-zero server error gives 240301, and
        // an unparseable body gives 240303.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id", String.valueOf(showcase.getId()));

        String requestUrl = buildRequestUrl("ignore");

        GPCDefaultRequestHeaders headers = new GPCDefaultRequestHeaders();

        ILegacyServiceClient client = new LegacyServiceClient();

        ILegacyServiceClient.GeneralRequestListener reqListener = new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException gpcException, Integer code, String responseBody) {
                if (gpcException.isOccurred()) {
                    if (listener != null) {
                        GPCException returned = toIgnoreException(gpcException);
                        listener.onFinished(returned);
                    }
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);
                        int errorCode = jsonObj.getInt("error");
                        if (errorCode == 0) {
                            if (listener != null) {
                                listener.onFinished(GPCException.noneException());
                            }
                        } else {
                            if (listener != null) {
                                GPCException gpcException10002 = GPCExceptionUtils.instantiatedException("240301", "10", 10002);
                                listener.onFinished(gpcException10002);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                        if (listener != null) {
                            GPCException gpcException10001 = GPCExceptionUtils.instantiatedException("240303", "20", 10001);
                            listener.onFinished(gpcException10001);
                        }
                    }
                }
            }
        };

        client.getRequest(requestUrl, postData, headers, reqListener);
    }

    /**
     * Maps the transport exception's integer code to an ignore-operation exception. 4000 or 6000
     * give 240302 in category 32, 5000 or 5001 give 240303 in category 20, and anything else gives
     * 240301 in category 10. If getCodeInteger throws, errCode stays 0 and the default branch
     * applies. The result wraps a newly created B001 exception as its underlying exception.
     */
    public final GPCException toIgnoreException(GPCException sourceExceptionArg) {
        GPCException sourceException = GPCException.exception("B001");
        GPCException finalException;
        int errCode = 0;
        try{
            errCode = sourceExceptionArg.getCodeInteger();
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
        switch (errCode) {
            case 4000:
            case 6000:
                finalException = GPCException.exception("240302", "32")
                        .underlyingException(sourceException);
                break;
            case 5000:
            case 5001:
                finalException = GPCException.exception("240303", "20")
                        .underlyingException(sourceException);
                break;
            default:
                finalException = GPCException.exception("240301", "10")
                        .underlyingException(sourceException);
                break;
        }
        return finalException;
    }

    /**
     * Same mapping as toIgnoreException, but in the 2401xx family used by loadShowcase. For
     * example, a source code of 5000 yields 240103 in category 20, and an unreadable code yields
     * 240101 in category 10.
     */
    public final GPCException toLoadException(GPCException sourceExceptionArg) {
        GPCException sourceException = GPCException.exception("B001");
        GPCException finalException;
        int errCode = 0;
        try{
            errCode = sourceExceptionArg.getCodeInteger();
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
        switch (errCode) {
            case 4000:
            case 6000:
                finalException = GPCException.exception("240102", "32")
                        .underlyingException(sourceException);
                break;
            case 5000:
            case 5001:
                finalException = GPCException.exception("240103", "20")
                        .underlyingException(sourceException);
                break;
            default:
                finalException = GPCException.exception("240101", "10")
                        .underlyingException(sourceException);
                break;
        }
        return finalException;
    }

    /**
     * Same mapping for onDismiss in the 2402xx family: 4000 or 6000 give 240202, 5000 or 5001 give
     * 240203, and all others give 240201.
     */
    public final GPCException toDismissException(GPCException sourceExceptionArg) {
        GPCException sourceException = GPCException.exception("B001");
        GPCException finalException;
        int errCode = 0;
        try{
            errCode = sourceExceptionArg.getCodeInteger();
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
        switch (errCode) {
            case 4000:
            case 6000:
                finalException = GPCException.exception("240202", "32")
                        .underlyingException(sourceException);
                break;
            case 5000:
            case 5001:
                finalException = GPCException.exception("240203", "20")
                        .underlyingException(sourceException);
                break;
            default:
                finalException = GPCException.exception("240201", "10")
                        .underlyingException(sourceException);
                break;
        }
        return finalException;
    }

    /**
     * Builds the query from gid, uid, adid, action, three hashed device values and
     * platform=android. Each device identifier is joined with a fixed suffix and MD5-hashed,
     * giving pcfm for the MAC address, pcfi for the IMEI and apc for the Android ID. Any
     * exception, including a failure to read the configured base URL, is logged and null is
     * returned; the three request methods pass that result straight to getRequest.
     */
    public final String buildRequestUrl(String action) {
        String url = null;
        try {
            MD5 md5 = new MD5();
            String[] MD5_Used = new String[] {
                    md5.getMD5ofStr( macAddress +"JkgpcGames"), //pcfm
                    md5.getMD5ofStr( imei + "JkgpcGames"), //pcfi
                    md5.getMD5ofStr( androidId + "JkgpcGames")//apc
            };
            StringBuilder paramString = new StringBuilder();
            paramString.append("gid")
                    .append("=").append(this.gameId)
                    .append("&").append("uid")
                    .append("=").append(this.userId)
                    .append("&").append("adid")
                    .append("=").append(this.adid)
                    .append("&").append("action")
                    .append("=").append(action)
                    .append("&").append("pcfm")
                    .append("=").append(MD5_Used[0])
                    .append("&").append("pcfi")
                    .append("=").append(MD5_Used[1])
                    .append("&").append("apc")
                    .append("=").append(MD5_Used[2])
                    .append("&").append("platform")
                    .append("=").append("android");
            // The base comes from the local configuration entry "app-promotion". The += appends
            // the fixed path inside the format call, so a base B gives
            // B/app-install/client-api.php?gid=...&platform=android.
            String baseUrl = ModulesManager.getLocalConfigManager().getGeneralUrl("app-promotion").URL();

            url = String.format(Locale.US, "%s?%s", baseUrl += "/app-install/client-api.php", paramString.toString());
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
        return url;
    }

}
