/*
 * Callback for loading a backed-up real-name state, delivering an error and the loaded state.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.helper.RealNameBackupState;

public interface LoadBackupRealnameStateListener {
    public void onResult(IGGException error, RealNameBackupState state);
}
