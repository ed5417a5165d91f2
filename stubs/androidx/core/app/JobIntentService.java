/*
 * Stand-in for androidx.core:core's JobIntentService (served only as an .aar from Google's
 * repository). Only what this project's subclasses use: each started intent is handed to
 * onHandleWork on a background thread, one at a time, and the service stops when the queue is
 * done.
 */
package androidx.core.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Plain started service; androidx uses JobScheduler from Android O on.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onHandleWork(intent);
                stopSelf(startId);
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExecutor.shutdown();
    }
}
