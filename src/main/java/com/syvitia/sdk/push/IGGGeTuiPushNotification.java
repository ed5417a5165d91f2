/*
 * Serves as a GeTui back end whose registration happens outside the base fetch:
 * fetchRegistrationId returns an empty string, so the base never sends a registration itself, and
 * support is always reported. initialize with the two service classes runs the base
 * initialization, then stores the IGG ID and game ID for the intent service and starts the GeTui
 * PushManager; the client ID later arrives in IGGGeTuiIntentService, which registers it. The
 * service classes are remembered so initializeWithSession can repeat this after a session change,
 * with the stored registration ID cleared.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

public class IGGGeTuiPushNotification extends IGGBasePushNotification{

    private static final String TAG = "GeTuiPush";
    private static IGGGeTuiPushNotification instance;
    private Class pushServiceClass;
    private Class intentServiceClass;
    public IGGGeTuiPushNotification(Context context) {
        super(context);
    }

    /**
     * Set by initializeWithSession and used only once in initService, where the stored
     * registration ID is cleared.
     */
    private boolean resetRegId = false;

    /**
     * 初始化推送服务,并且注册
     *
     * @param iggId iggid
     */
    public void initialize(String iggId, Class pushService, Class intentService) {
        LogUtils.i(TAG, "packagename:" + DeviceUtil.getAppPackageName(context));
        LogUtils.i(TAG, "IGGID:" + iggId);
        this.initialize(iggId);
        initService(iggId, pushService, intentService);
    }

    private void initService(String iggId, Class pushService, Class intentService) {
        LogUtils.i(TAG, "initGeTuiService.");
        IGGGeTuiPushStorageService storage = new IGGGeTuiPushStorageService(ModulesManager.getContext());
        String iggidSaved = storage.currentIGGId();
        // A missing saved value just compares unequal and gets overwritten, but a null iggId would
        // throw here.
        if (!iggId.equals(iggidSaved)) {
            storage.setIGGId(iggId);
        }
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        storage.setGameId(gameId);
        if(resetRegId){
            resetRegId = false;
            storage.setRegId("");
        }

        /**初始化推送服务*/
        PushManager.getInstance().initialize(ModulesManager.getContext(), pushService);
        // With a null intent service, the custom service registration is skipped.
        if (intentService != null) {
            // 注册自定义 IntentService 接收推送数据
            PushManager.getInstance().registerPushIntentService(ModulesManager.getContext(), intentService);
        }

        this.pushServiceClass = pushService;
        this.intentServiceClass = intentService;

    }

    @Override
    protected String getPushType() {
    	return PushType.GETUI.toString();
    }

    @Override
    public void onUninitialized() {
        PushManager.getInstance().stopService(ModulesManager.getContext());
    }

    @Override
    protected void initializeWithSession() {
        resetRegId = true;
        this.initialize(IGGSessionManager.sharedInstance().currentSession().getIGGId(),
                pushServiceClass, intentServiceClass);
    }

    @Override
    protected String fetchRegistrationId() {
        return "";
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
