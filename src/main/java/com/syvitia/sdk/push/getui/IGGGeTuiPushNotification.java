/*
 * Sets up GeTui push for the current account. initialize passes the IGG id to the base class, then
 * stores that id and the configured game id in the shared GeTui store before starting the SDK, so
 * the client-id callback in IGGGeTuiIntentService can read them. reinitializeWithSession marks the
 * saved registration id for clearing and reruns initialize with the session's IGG id.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.push.IGGBasePushNotification;
import com.syvitia.sdk.push.IGGPushType;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

public class IGGGeTuiPushNotification extends IGGBasePushNotification {
    private static final String TAG = "GeTuiPush";
    /**
     * Set only by reinitializeWithSession and consumed by the next initGeTuiService run, which
     * then clears the stored regId once.
     */
    private boolean regIdResetPending = false;

    public IGGGeTuiPushNotification(Context context) {
        super(context);
    }

    /**
     * 初始化个推服务，保存当前IGGID和GameId
     *
     * @param iggId
     */
    @Override
    public void initialize(String iggId) {
        LogUtils.i(TAG, "packagename:" + DeviceUtil.getAppPackageName(context));
        LogUtils.i(TAG, "IGGID:" + iggId);
        super.initialize(iggId);
        initGeTuiService(iggId);
    }

    private void initGeTuiService(String iggId) {
        LogUtils.i(TAG, "initGeTuiService.");
        IGGGeTuiPushStorageService geTuiPushService = new IGGGeTuiPushStorageService(ModulesManager.getContext());

        // IGGID字符串比对不同的情况下，保存最新的IGGID
        if (!iggId.equals(geTuiPushService.currentIGGId())) {
            geTuiPushService.setIGGId(iggId);
        }
        // The game id is rewritten on every initialization, whether or not it changed.
        geTuiPushService.setGameId(IGGConfigurationManager.sharedInstance().configuration().getGameId());

        // 重新初始化时清空已保存的regId
        if (regIdResetPending) {
            regIdResetPending = false;
            geTuiPushService.setRegId("");
        }
        // The SDK is started with the modules context rather than the context given to the
        // constructor, the same context used to open the store above.
        PushManager.getInstance().initialize(ModulesManager.getContext());
    }

    @Override
    protected String getPushTypeName() {
        return IGGPushType.GETUI.toString();
    }

    @Override
    protected void reinitializeWithSession() {
        regIdResetPending = true;

        initialize(IGGSessionManager.sharedInstance().currentSession().getIGGId());
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    protected String getDefaultChannel() {
        return "";
    }

    @Override
    public void onUninitialized() {
    }
}
