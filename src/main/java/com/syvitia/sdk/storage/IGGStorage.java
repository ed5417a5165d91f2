/*
 * Entry point for storage. It lazily creates one CDN uploader on the first getCDNUploader call and
 * reuses it afterwards, and it builds battle-record playback URLs from the configured data center
 * and game id.
 */
package com.syvitia.sdk.storage;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.utils.factory.MiscFactory;

/**
 * Provide capabilities that upload and save files (such as images, video, etc.) to IGGCDN
 * server.
 */
public class IGGStorage {

    private IGGCDNUploader cdnUploader;

    public IGGCDNUploader getCDNUploader() {
        // The check and assignment are not synchronized. Calls racing on first use may each ask
        // MiscFactory for an uploader.
        if (cdnUploader == null){
            cdnUploader = MiscFactory.getIGGCDNUploader();
        }
        return cdnUploader;
    }

    /**
     * For videoId "v1" this returns the pull.php API URL plus "?video=v1&g_id=" and the game id,
     * with videoId inserted unencoded.
     */
    public String getBattleRecordURL(String videoId){
        com.syvitia.sdk.utils.common.IGGStorage iggStorage = new com.syvitia.sdk.utils.common.IGGStorage(IGGConfigurationManager.sharedInstance().configuration().getDataCenter());
        String apiUrl = iggStorage.getAPIURL("pull.php");
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        return apiUrl+"?video="+videoId+"&g_id="+gameId;
    }
}
