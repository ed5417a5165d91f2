/*
 * Keeps one process-wide scanner session. present stores the caller's listener, marks a session
 * active and launches the scanner activity; a second present while one is active is ignored with a
 * warning. The activity reports back through internalListener, which forwards results, and on
 * cancel forwards the code and then clears the session. close ends the session from code and
 * broadcasts a close action to the activity.
 */
package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQRCodeScannerController {

    private static IGGQRCodeScannerController instance = null;

    private static final String TAG = "QrCodeController";

    private QRCodeResultListener resultListener;

    /**
     * Set by present and cleared by close or by any cancel, so overlapping sessions are refused.
     */
    private AtomicBoolean isPresenting = new AtomicBoolean(false);

    /**
     * Handed to the activity in place of the caller's listener, so every cancel path resets the
     * session without the activity tracking it.
     */
    private QRCodeResultListener internalListener = new QRCodeResultListener() {
        @Override
        public void onResult(String content) {
            if (resultListener != null) {
                resultListener.onResult(content);
            }
        }

        @Override
        public void onCancel(int cancel) {
            if (resultListener != null) {
                resultListener.onCancel(cancel);
            }
            // Cleared after forwarding, so present can start a new session and later callbacks
            // from a stale screen reach no caller.
            isPresenting.set(false);
            resultListener = null;
        }
    };

    private IGGQRCodeScannerController() {

    }

    public static IGGQRCodeScannerController sharedInstance() {
        if (instance == null) {
            synchronized (IGGQRCodeScannerController.class) {
                if (instance == null) {
                    instance = new IGGQRCodeScannerController();
                }
            }
        }
        return instance;
    }

    public QRCodeResultListener getQrCodeResultListener() {
        return internalListener;
    }

    /**
     * 二维码扫描界面
     *
     * @param activity        必须
     * @param scannerConfig   扫描配置，可以为空
     * @param resultListener  必须
     */
    public void present(Activity activity, IGGQRCodeScannerConfig scannerConfig, QRCodeResultListener resultListener) {
        if (isPresenting.get()) {
            LogUtils.w(TAG, "QrCode is presenting");
            return;
        }
        isPresenting.set(true);
        this.resultListener = resultListener;

        Intent intent = new Intent(activity, IGGQRCodeScannerActivity.class);
        intent.putExtra(IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM, scannerConfig);
        activity.startActivity(intent);
        // A custom transition is applied only when both animation ids are nonzero.
        if (scannerConfig != null && scannerConfig.activityInAnimationResId != 0 && scannerConfig.activityOutAnimationResId != 0) {
            activity.overridePendingTransition(scannerConfig.activityInAnimationResId, scannerConfig.activityOutAnimationResId);
        }
    }

    public void close(Activity activity) {
        // The listener is dropped before broadcasting, so the activity's resulting
        // CANCEL_PROGRAMME callback is not passed on to the caller.
        isPresenting.set(false);
        resultListener = null;
        Intent intent = new Intent();
        intent.setAction(IGGQRCodeScannerActivity.ACTION_CLOSE);
        activity.sendBroadcast(intent);
    }

    public interface QRCodeResultListener {

        /**
         * CANCEL_USER comes from the close control or the back button. CANCEL_PROGRAMME comes from
         * the close broadcast.
         */
        int CANCEL_USER = 1;
        int CANCEL_PROGRAMME = 2;

        void onResult(String content);

        void onCancel(int cancel);
    }

}
