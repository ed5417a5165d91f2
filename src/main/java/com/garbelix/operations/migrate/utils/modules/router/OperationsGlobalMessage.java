/*
 * Contract for supplying a map from route to Handler.Callback for global messages.
 */
package com.garbelix.operations.migrate.utils.modules.router;

import android.os.Handler;

import java.util.Map;

public interface OperationsGlobalMessage {
    Map<String, Handler.Callback> getGlobalCallbacks();
}
