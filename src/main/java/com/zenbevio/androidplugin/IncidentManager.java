/*
 * Reports incidents and log uploads through GPCSDK's incident collector. onInit must run, and its
 * preparation must finish, before collectIncident or collectLog, since both fetch the prepared
 * collector. Each report fills in the device, game id and optional user id. It then stores the
 * caller's category in the game-version field, the tag in the VCS-version field and the text as
 * the summary. collectIncident adds an extras map, while collectLog may attach a file and reports
 * the outcome to a listener.
 */
package com.zenbevio.androidplugin;

import android.os.Build;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.kit.listener.GPCOnPreparedListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class IncidentManager {
    private static final String TAG = "IncidentManager";

    public void onInit() {
        GPCSDK.kungfu().prepareIncidentCollector(new GPCOnPreparedListener() {
            @Override
            public void onPrepared(GPCException error) {
                error.isOccurred();
            }
        });
    }

    /**
     * Copies the input to the output in 1024-byte chunks until read returns -1. Neither stream is
     * closed or flushed here, so the caller owns both.
     */
    private void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, bytesRead);
        }
    }

    public void collectIncident(String logCategory, String logTag, String logText, HashMap<String, String> extras) {
        GPCIncident incident = new GPCIncident();
        incident.setGid(GPCSDK.kungfu().getGameId());
        incident.setDeviceId(GPCSDK.kungfu().UDID());
        incident.setDeviceMode(Build.MODEL);
        // The user id is set only when a session exists, so incidents reported before login carry
        // none.
        if (GPCSessionManager.sharedInstance().currentSession() != null) {
            incident.setUserId(GPCSessionManager.sharedInstance().currentSession().getUserId());
        }
        incident.setDevicePlatform(3);
        incident.setGameVersion(logCategory);
        incident.setSummary(logText);
        incident.setVcsVersion(logTag);
        incident.setExtraFields1(extras);
        GPCSDK.kungfu().getPreparedIncidentCollector().saveIncident(incident, new GPCIncidentCollector.IncidentListener() {
            @Override
            public void onFinished(GPCException error, boolean isResume, String rid, String issueType) {
                error.isOccurred();
            }
        });

    }

    public void collectLog(String logCategory, String logTag, String logText, String logFilePath, final IncidentUploadLogListener listener) {
        GPCIncident incident = new GPCIncident();
        incident.setGid(GPCSDK.kungfu().getGameId());
        incident.setDeviceId(GPCSDK.kungfu().UDID());
        incident.setDeviceMode(Build.MODEL);
        if (GPCSessionManager.sharedInstance().currentSession() != null) {
            incident.setUserId(GPCSessionManager.sharedInstance().currentSession().getUserId());
        }
        incident.setDevicePlatform(3);
        incident.setGameVersion(logCategory);
        incident.setSummary(logText);
        incident.setVcsVersion(logTag);
        // A null or empty path sends the incident without a file.
        if (logFilePath != null && !logFilePath.isEmpty()) {
            incident.setPostFile(new File(logFilePath));
        }
        GPCSDK.kungfu().getPreparedIncidentCollector().saveIncident(incident, new GPCIncidentCollector.IncidentListener() {
            @Override
            public void onFinished(GPCException error, boolean isResume, String rid, String issueType) {
                // A failed save reports false and a successful one true. The listener is called on
                // both outcomes, so it must not be null.
                if (error.isOccurred()) {
                    listener.onResult(false);
                } else {
                    listener.onResult(true);
                }
            }
        });

    }

    public interface IncidentUploadLogListener {
        void onResult(boolean isSuccess);
    }
}
