package com.syvitia.android.core.control.baseInterface;

import java.util.concurrent.Executor;

/**
 * Executor that runs the requests off the main thread.
 */
public interface ThreadExecutor extends Executor {
}
