/*
 * Turns a start request into a notification: it reads the "KEY_NOTIFY" string extra, rebuilds a
 * NotifyObject from it and passes it, with this service as the context, to NotificationUtil. If
 * rebuilding fails, the stack trace is printed and nothing is shown.
 */
package com.zenbevio.androidplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

public class AlarmService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, and then there is nothing to deliver.
        if (intent != null) {
            String content = intent.getStringExtra("KEY_NOTIFY");
            if (!(content == null || content.trim().length() == 0)) {
                try {
                    NotifyObject notifyObject = NotifyObject.from(content);
                    NotificationUtil.notifyByAlarmByReceiver(this, notifyObject);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
