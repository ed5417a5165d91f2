/*
 * Gives one entry point for uploading and downloading battle records. Both constructors refuse to
 * produce an instance unless external-storage read and write permissions are held. Each upload or
 * download call creates a fresh uploader or downloader from the stored game id and storage. The
 * no-argument constructor takes these from the IGGSDK shared instance and its data center.
 */
package com.syvitia.sdk.battle;

import android.Manifest;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.PermissionsChecker;

public class IGGBattleRecordFacade {
    private String gameId;
    private IGGStorage storage;
    private static String TAG = "IGGBattleRecordFacade";

    public IGGBattleRecordFacade(String gameID, IGGStorage storage) throws Exception {
        // Throws a RuntimeException when PermissionsChecker reports missing permissions, so no
        // object is returned.
        checkPermissions();
        this.gameId = gameID;
        this.storage = storage;
    }

    public IGGBattleRecordFacade(){
        checkPermissions();
        this.gameId = IGGSDK.sharedInstance().getGameId();
        this.storage = new IGGStorage(IGGSDK.sharedInstance().getDataCenter());
    }


    private void checkPermissions(){
        if(lacksPermissions()){
            throw new RuntimeException("lack Permissions(READ_EXTERNAL_STORAGE、WRITE_EXTERNAL_STORAGE).");
        }
    }

    private boolean lacksPermissions(){
        return PermissionsChecker.lacksPermissions(IGGSDK.sharedInstance().getApplication(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void upload(IGGBattleRecord battleRecord, int retryTimes, IGGBattleRecordUploader.IGGBattleRecordUpladerListener listener){
        IGGBattleRecordUploader uploader = new IGGBattleRecordUploader(gameId, storage);
        try{
            // Validation exceptions thrown by upload are caught below and reported through the
            // listener as failure 103 with the exception message, instead of reaching the caller.
            uploader.setRetryTimes(retryTimes);
            uploader.upload(battleRecord, listener);
        }catch (Exception e){
            IGGException exception = IGGExceptionUtils.instantiatedIGGException("230202", "10", 103);
            listener.onUplaoadFailed(
                    exception,
                    battleRecord, 103, e.getMessage());
            Log.i(TAG, e.getMessage());
        }

    }

    public void download(String fileFullName, String savePath,
                         IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener listener){
        IGGBattleRecordDownloader downloader = new IGGBattleRecordDownloader(gameId, storage);
        // No catch here: download reports errors only through the listener.
        downloader.download(fileFullName, savePath, listener);
    }
}
