/*
 * Primary dynamic config that adds game flags, inform type, rating status, a maintenance notice
 * and metadata to the base config. shouldUpdateFromBackupChannel runs its check inside an
 * IGGSDKTask and looks at the lowest game-flag bit. When that bit is set, it uses the nested
 * client to ask a remote endpoint whether APK updates should come from the backup channel. Each
 * outcome goes to the listener, either as a none exception with the remote boolean or as an error
 * with false.
 */
package com.syvitia.sdk.bean;

import android.os.Build;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.client.IServiceClient;
import com.syvitia.sdk.service.request.client.ServiceClientResponseListener;
import com.syvitia.sdk.service.request.client.SimpleServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一级游戏动态配置
 *
 */
public class IGGPrimaryAppConfig extends IGGAppConfig {
    /**
     * null means the flags were never supplied, which the update-channel check reports as its own
     * error (100106), separate from the bit being off.
     */
    private Integer gameFlags = null;
    private String informType = "";
    private String appRatingStatus = null;
    private IGGGameMaintenance maintenance;
    private String metaData;

    public void setGameFlags(Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public void setAppRatingStatus(String appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * 检查游戏是否需要从 Backup 通道获取 APK 更新
     * 检查结果回调提供布尔值，true 代表使用「内部（Backup）更新通道」，false 代表使用「公开（现有）更新通道」
     *
     * @param resultListener 回调检查结果
     */
    public void shouldUpdateFromBackupChannel(final IGGCheckApkUpdateChannelResultListener resultListener) {
        new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable() {
            @Override
            public Void run() throws Exception {
                // resultListener is called on every path without a null check, so callers must
                // pass one.
                if (gameFlags == null) {
                    resultListener.onResult(IGGExceptionUtils.instantiatedIGGException("100106", "20", 5001),
                            false
                    );
                } else {
                    // 最低位表示是否启用 Backup 更新通道的检查
                    if ((gameFlags & 0x01) == 0x01) {
                        // The game id and secret key are read from the shared configuration on
                        // each call, and a new client is built every time.
                        new UpdateChannelClient(IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                                IGGConfigurationManager.sharedInstance().configuration().getSecretKey()).fetchUpdateChannel(resultListener);
                    } else {
                        resultListener.onResult(IGGExceptionUtils.instantiatedIGGException("100107", "20", 5001),
                                false
                        );
                    }
                }
                return null;
            }
        }, null);
    }

    public IGGGameMaintenance getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(IGGGameMaintenance maintenance) {
        this.maintenance = maintenance;
    }

    public Integer getGameFlags() {
        return gameFlags;
    }

    public interface IGGCheckApkUpdateChannelResultListener {
        void onResult(IGGException error, boolean needUpdateFromBackupChannel);
    }

    /**
     * Wraps a SimpleServiceClient bound to the update-channel API URL with version "1.0" and the
     * game credentials; one instance is used per check.
     */
    private static class UpdateChannelClient {

        private IServiceClient client;

        public UpdateChannelClient(String gameId, String secretKey) {
            client = new SimpleServiceClient(IGGURLHelper.getIGGCheckAppUpdateChannelApi(), "1.0", gameId, secretKey);
        }

        public void fetchUpdateChannel(final IGGCheckApkUpdateChannelResultListener resultListener) {
            HashMap<String, String> params = new HashMap<>();
            // The query identifies the device by its guest device ID from the data center module,
            // plus the platform brand and model strings.
            params.put("udid", ModulesManager.dataCenterModule().getGuestDeviceId());
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            // The path is gp/<gameId>/<IGGId of the current session>, read at request time; the
            // third argument is passed as null.
            client.get(
                    "gp/" + IGGConfigurationManager.sharedInstance().configuration().getGameId()
                            + "/" + IGGSessionManager.sharedInstance().currentSession().getIGGId(), params, null,
                    new ServiceClientResponseListener() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            try {
                                // Reads data.from_backup_channel as a boolean. A missing object or
                                // key, or a non-boolean value, lands in the catch and reports
                                // 100104 with false.
                                resultListener.onResult(
                                        IGGException.noneException(),
                                        data.getJSONObject("data").getBoolean("from_backup_channel")
                                );
                            } catch (Exception ex) {
                                resultListener.onResult(IGGExceptionUtils.instantiatedIGGException("100104", "20", 5001),
                                        false
                                );
                            }
                        }

                        @Override
                        public void onBusinessError(int errorCode, JSONObject payload) {
                            // Business errors carry the server's errorCode, with "10" as the
                            // second argument instead of the "20" used on the other paths.
                            resultListener.onResult(IGGExceptionUtils.instantiatedIGGException("100105", "10", errorCode),
                                    false);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // The default error is 100102. Codes 3000 and 4000 become 100103, and
                            // 5000, 5001 and 6000 become 100104, each keeping the original
                            // errorCode; for example, onFail(4000) reports 100103 with false.
                            IGGException error = IGGExceptionUtils.instantiatedIGGException("100102", "20",
                                    errorCode);
                            switch (errorCode) {
                                case 3000:
                                case 4000:
                                    error = IGGExceptionUtils.instantiatedIGGException("100103", "20", errorCode);
                                    break;
                                case 6000:
                                case 5000:
                                case 5001:
                                    error = IGGExceptionUtils.instantiatedIGGException("100104", "20", errorCode);
                                    break;
                            }
                            resultListener.onResult(error, false);
                        }
                    }
            );
        }

    }
}
