/*
 * Receives an upload result. The error's isOccurred tells success from failure.
 */
package com.syvitia.sdk.battlerecordstoring.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGBattleRecordUploadListener {
    void onComplete(IGGException error);
}
