/*
 * Downloads a battle record from the storage's "pull.php" endpoint and reports the outcome to a
 * listener. The base URL is fixed at construction. download appends the file name and game id as
 * query parameters and starts an IGGService file download. The callback then maps the result: a
 * transport error becomes failure 101 with a converted exception, a body other than "success"
 * becomes failure 102, and "success" yields an IGGBattleRecord wrapping the saved file.
 */
package com.syvitia.sdk.battle;

import android.util.Log;

import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.io.File;

public class IGGBattleRecordDownloader {
    public interface IGGBattleRecordDownloaderListener{
        public void onDownloadFinished(IGGException exception , IGGBattleRecord battleRecord);
        public void onDownloadFailed(IGGException exception, String fileFullName, int failedCode, String failedResp);
    }
    private static String TAG = "IGGBattleRecordDownloader";
    private String gameId;
    private String downloadUrl;
    public IGGBattleRecordDownloader(String gameUd, IGGStorage storage){
        this.downloadUrl = storage.getAPIURL("pull.php");
        this.gameId = gameUd;
    }

    public void download(final String fileFullName, String savePath, IGGBattleRecordDownloaderListener downloaderListener){
        // Both values are concatenated as given, with no encoding step here.
        String requestUrl = downloadUrl + "?video=" + fileFullName + "&g_id=" + gameId;
        Log.i(TAG, requestUrl);

        final IGGBattleRecordDownloaderListener listener = downloaderListener;

        IGGService service = new IGGService();

        service.DownloadFileRequest(requestUrl, fileFullName, savePath, new IGGDefaultRequestHeaders(), new IGGService.DownloadRequestListener() {
            @Override
            public void onDownloadRequestFinished(IGGException error, String responseString, File file) {
                if(error.isOccurred()){
                    // The listener gets the converted exception, and the raw error code string is
                    // passed as failedResp.
                    listener.onDownloadFailed(convertException(error), fileFullName, 101, error.getCode());
                }else {
                    // Only the exact body "success" counts as a completed download; null or any
                    // other text falls to failure 102.
                    if(responseString != null && responseString.equals("success")){
                        listener.onDownloadFinished(IGGException.noneException(), new IGGBattleRecord(file));
                    }else {
                        IGGException exception = IGGExceptionUtils.instantiatedIGGException("230104", "10", 102);
                        listener.onDownloadFailed(exception, fileFullName, 102, responseString);
                    }
                }
            }
        });
    }

    /**
     * Maps a download error code to an SDK exception and wraps the original code as the underlying
     * exception. Codes 4000 and 6000 map to "230102", and 5000 and 5001 map to "230103". Any other
     * number, or a code that fails to parse (leaving code at 0), maps to "230101".
     */
    private IGGException convertException(IGGException e) {
        IGGException convertedException = IGGException.exception(e.getCode());
        int code = 0;
        try {
            code = Integer.parseInt(e.getCode());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        switch (code) {
            case 4000:
            case 6000:
                return IGGException.exception("230102", "32").underlyingException(convertedException);
            case 5000:
            case 5001:
                return IGGException.exception("230103", "20").underlyingException(convertedException);
            default:
                return IGGException.exception("230101", "10").underlyingException(convertedException);
        }
    }
}
