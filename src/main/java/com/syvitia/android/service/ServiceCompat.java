/*
 * Lets a caller deliver Intents to a service by binding to it instead of starting it. startService
 * looks up or creates one IntentServiceConnection per target class name. That connection queues
 * each Intent, binds when not connected and flushes the queue once the binder arrives. On the
 * service side, the binder's onNewIntent routes each Intent into onStartCommand. Remote callbacks
 * go into a static list shared by every instance.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.service.aidl.IIntentService;
import com.syvitia.android.util.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务兼容类
 */
public class ServiceCompat extends Service implements IIntentServiceBinder {

    private static final String TAG = "ServiceCompat";
    /**
     * Keyed by the target component's class name, so all Intents for one service class share a
     * connection and its queue.
     */
    private static final Map<String, IntentServiceConnection> sServiceConnectionMap = new ConcurrentHashMap<String, IntentServiceConnection>();
    /**
     * Static, so callbacks registered through any binder end up in the same list.
     */
    protected static List<IRemoteCallback> callbacks = new ArrayList<>();


    @Override
    final public IBinder onBind(Intent intent) {
        return new IIntentService.Stub() {
            @Override
            public void registerRemote(IRemoteCallback callback) throws RemoteException {
                // Null callbacks are ignored.
                if (callback == null) return;
                callbacks.add(callback);
            }

            @Override
            public void unregisterRemote() throws RemoteException {
                // Clears every registered callback, not just the caller's.
                callbacks.clear();
            }

            @Override
            public void onNewIntent(Intent intent) throws RemoteException {
                onHandleIntent(intent);
            }
        };
    }

    /**
     * Handles a delivered Intent as a start command with flags and startId of 0, so subclasses
     * process bound and started Intents alike in onStartCommand.
     */
    @Override
    public void onHandleIntent(Intent intent) throws RemoteException {
        onStartCommand(intent, 0, 0);
    }

    public static void startService(Context context, Intent intent) {
        startService(context, null, intent);
    }

    public static void startService(final Context context, IntentServiceConnection connection, final Intent intent) {
        Context applicationContext = context.getApplicationContext();
        // Without an application context, an Intent or an explicit component there is no key to
        // look up, so nothing is sent.
        if (applicationContext == null || intent == null || intent.getComponent() == null) return;
        final String homeClassName = intent.getComponent().getClassName();
        if (TextUtils.isEmpty(homeClassName)) return;
        // A supplied connection replaces any stored one for that class. Otherwise the stored one
        // is reused, and a new one is created and stored only when none exists.
        if (connection == null) {
            MLog.e("WeGamersSDK connection is null 1");
            connection = sServiceConnectionMap.get(homeClassName);
        } else {
            sServiceConnectionMap.put(homeClassName, connection);
        }
        if (connection == null) {
            MLog.e("WeGamersSDK connection is null 2");
            connection = new IntentServiceConnection();
            sServiceConnectionMap.put(homeClassName, connection);
        }
        connection.sendIntent(applicationContext, intent);
    }

    public static void stopService(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null || intent == null || intent.getComponent() == null)
            return;
        final String homeClassName = intent.getComponent().getClassName();
        if (TextUtils.isEmpty(homeClassName)) return;
        // The entry is removed from the map only after unbinding succeeds; if unbindService
        // throws, the entry stays.
        IntentServiceConnection connection = sServiceConnectionMap.get(homeClassName);
        if (connection == null) return;
        try {
            applicationContext.unbindService(connection);
            sServiceConnectionMap.remove(homeClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class IntentServiceConnection implements ServiceConnection {
        protected IIntentService mIntentService;
        Intent mIntent;
        private final List<Intent> mPendingIntents = new ArrayList<>();

        public IntentServiceConnection() {
        }

        public boolean isConnected() {
            // A non-null interface whose binder no longer answers pingBinder counts as
            // disconnected.
            return mIntentService != null && mIntentService.asBinder().pingBinder();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Queued Intents are flushed as soon as the binding completes.
            mIntentService = IIntentService.Stub.asInterface(service);
            sendIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIntentService = null;
        }

        public void sendIntent(Context context, Intent intent) {
            mIntent = intent;
            if (intent != null) {
                // Each Intent is queued first, so one sent before the bind completes is delivered
                // later from onServiceConnected.
                synchronized (mPendingIntents) {
                    mPendingIntents.add(intent);
                }
                if (isConnected()) {
                    sendIntent();
                } else {
                    try {
                        // BIND_AUTO_CREATE creates the service if needed; a bind failure is
                        // printed and the Intent stays queued.
                        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void sendIntent() {
            IIntentService service = mIntentService;
            if (service != null) {
                List<Intent> intents;
                // The queue is copied and cleared under the lock, then delivered outside it, so
                // new Intents can be queued during delivery. An Intent whose delivery throws is
                // logged and not requeued.
                synchronized (mPendingIntents) {
                    intents = new ArrayList<>(mPendingIntents);
                    mPendingIntents.clear();
                }
                for (Intent pending : intents) {
                    try {
                        service.onNewIntent(pending);
                    } catch (Exception e) {
                        MLog.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }
}
