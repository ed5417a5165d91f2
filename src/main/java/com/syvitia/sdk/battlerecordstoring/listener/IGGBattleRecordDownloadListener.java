/*
 * Receives a download result. The path is absolute on success and empty on failure.
 */
package com.syvitia.sdk.battlerecordstoring.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGBattleRecordDownloadListener {
    void onComplete(IGGException error, String path);
}
