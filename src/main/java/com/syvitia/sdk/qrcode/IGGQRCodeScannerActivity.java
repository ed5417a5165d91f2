/*
 * Hosts a camera QR scanner screen. It builds a ZXingScannerView from an optional serialized
 * config, wires the close, photo-picker and flash controls, and forwards decoded text or
 * cancellation to the listener that IGGQRCodeScannerController supplies. Camera and storage
 * permissions are checked in onStart. Once all are held, startScanning registers a broadcast
 * receiver, starts the camera and sets up the image loader; onStop stops the camera and
 * unregisters that receiver. A photo picked from the gallery comes back through onActivityResult
 * and is decoded by the same scanner view.
 */
package com.syvitia.sdk.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.syvitia.sdk.R;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garbelix.photoselector.model.PhotoModel;
import com.ts.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.jetbrains.annotations.NotNull;

public class IGGQRCodeScannerActivity extends Activity implements View.OnClickListener, PermissionHelper.OnCallback,
        ZXingScannerView.ResultHandler {

    private static final String TAG = "QRCodeScannerActivity";

    public static final String ACTION_DECODEBITMAP = "decodebitmap";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_TOGGLEFLASH = "toggleflash";
    public static final String SCANNER_CONFIG_PARAM = "scanner_config";

    private ZXingScannerView scannerView;
    private TextView closeView;
    private TextView photoPickerView;
    private TextView flashToggleView;

    private IGGQRCodeScannerConfig scannerConfig;

    private ScannerActionReceiver actionReceiver;

    private RelativeLayout operationPanel;

    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.iggsdk_a_core_activity_qrcode_scanner);

        // The config is optional. When the extra is absent it is null, and the scanner keeps its
        // default border and the stock operation panel.
        scannerConfig = (IGGQRCodeScannerConfig) getIntent().getSerializableExtra(SCANNER_CONFIG_PARAM);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);
        if (scannerConfig != null) {
            scannerView.init(scannerConfig.borderMargin, scannerConfig.borderColor);
        }
        contentFrame.addView(scannerView);

        operationPanel = (RelativeLayout) findViewById(R.id.rl_operation_panel);
        // A nonzero layoutId replaces the stock panel contents. The custom layout must still
        // contain views with the ids tv_close, tv_open_photo_picker and tv_toggle_flash, because
        // the lookups below search the whole window after the replacement and set listeners
        // without null checks.
        if (scannerConfig != null && scannerConfig.layoutId != 0) {
            operationPanel.removeAllViews();
            View view = LayoutInflater.from(this).inflate(scannerConfig.layoutId, null);
            operationPanel.addView(view);
        }
        closeView = (TextView) findViewById(R.id.tv_close);
        photoPickerView = (TextView) findViewById(R.id.tv_open_photo_picker);
        flashToggleView = (TextView) findViewById(R.id.tv_toggle_flash);

        closeView.setOnClickListener(this);
        photoPickerView.setOnClickListener(this);
        flashToggleView.setOnClickListener(this);

        PermissionHelper.DialogConfig dialogConfig = new PermissionHelper.DialogConfig();
        dialogConfig.setRequestDialogTitle(getString(R.string.Common_Prompt_Title));
        dialogConfig.setRequestDialogPositiveBtnText(getString(R.string.IGGSDK_request_permissions_grant));
        dialogConfig.setRequestDialogNegativeBtnText(getString(R.string.Common_Prompt_Action_Cancel));
        dialogConfig.setRequestDialogMessage(getString(R.string.IGGSDK_qrcode_request_stroage_camera_message));
        dialogConfig.setSettingDialogTitle(getString(R.string.Common_Prompt_Title));
        dialogConfig.setSettingDialogMessage(getString(R.string.IGGSDK_request_stroage_camera_permissions_message));
        dialogConfig.setSettingPositiveBtnText(getString(R.string.IGGSDK_request_permissions_know));

        // All three permissions are requested together, and the OnCallback methods below receive
        // the outcome.
        permissionHelper = new PermissionHelper(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                this,
                dialogConfig);

        LogUtils.i(TAG, "onCreate");
    }

    /**
     * Runs once every requested permission is granted. This is the second route into
     * startScanning, besides the check in onStart.
     */
    @Override
    public void onAllGrand() {
        startScanning();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, so returning from the background restarts the camera that onStop
        // released. If anything is missing, the request flow runs and scanning waits for
        // onAllGrand.
        if (!permissionHelper.lacksPermissions()) {
            startScanning();
        } else {
            permissionHelper.requestPermissions();
        }

        LogUtils.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.i(TAG, "onResume");
    }

    /**
     * Registering the receiver here pairs it with the unregister in onStop. The result handler is
     * set before startCamera so the first decode already has a target.
     */
    private void startScanning() {
        registerActionReceiver();

        scannerView.setResultHandler(this);
        scannerView.startCamera();

        initImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        scannerView.stopCamera();

        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        LogUtils.i(TAG, "onStop");
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the listener is told afterwards with CANCEL_USER, the
        // same code the close control uses.
        super.onBackPressed();

        IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance()
                .getQrCodeResultListener();
        if (listener != null) {
            listener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_USER);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void handleResult(Result result) {
        // The scanner view pauses after delivering a result, and this re-arms it 2000 ms later so
        // decoding resumes. The Handler is bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(IGGQRCodeScannerActivity.this);
            }
        }, 2000);

        IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance()
                .getQrCodeResultListener();
        if (listener != null) {
            // A result neither closes the screen nor ends the controller's session, so the
            // listener may receive several codes while the scanner stays open.
            listener.onResult(result != null ? result.getText() : null);
        }
    }

    private void initImageLoader() {
        // Configures the global ImageLoader singleton. Images are cached in memory and on disk,
        // EXIF orientation is honoured, memory-cache bitmaps are limited to 480x800, and five
        // threads do the loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.iggsdk_a_core_ic_picture_loading)
                .showImageOnFail(R.drawable.iggsdk_a_core_ic_picture_loadfailed)
                .delayBeforeLoading(0)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void registerActionReceiver() {
        actionReceiver = new ScannerActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_DECODEBITMAP);
        filter.addAction(ACTION_TOGGLEFLASH);
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app, such as the one sent by the controller's close, reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing notifies the listener with CANCEL_USER before finishing. Through the
        // controller's internal listener, this also resets the session so present can be called
        // again.
        if (id == R.id.tv_close) {
            IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance()
                    .getQrCodeResultListener();
            if (listener != null) {
                listener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_USER);
            }
            finish();
        }

        if (id == R.id.tv_open_photo_picker) {
            // The picker needs the same permissions. When any is missing, the request flow runs
            // and the user has to tap again after granting, since onAllGrand starts the camera
            // rather than opening the picker.
            if (!permissionHelper.lacksPermissions()) {
                selectPicFromLocal();
            } else {
                permissionHelper.requestPermissions();
            }

        }

        if (id == R.id.tv_toggle_flash) {
            scannerView.toggleFlash();

            // Only a CheckedTextView can show the flash state. The mark is read back from the
            // scanner view after toggling rather than flipped locally, which keeps it in step with
            // the actual flash.
            if (flashToggleView instanceof CheckedTextView) {
                if (scannerView.getFlash()) {
                    ((CheckedTextView) flashToggleView).setChecked(true);
                    LogUtils.i(TAG, "Checked(true)");
                } else {
                    ((CheckedTextView) flashToggleView).setChecked(false);
                    LogUtils.i(TAG, "Checked(false)");
                }
            }

        }

    }

    public void selectPicFromLocal() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // Request code 0 is the value onActivityResult matches on.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // The picker returns a serializable list under the key photos. Only the first
                // entry's original file path is decoded, and a missing or empty list is ignored.
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    scannerView.decodeFromBitmap(photos.get(0).getOriginalPath());
                }
            }
        }
    }

    private class ScannerActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CLOSE.equals(action)) {

                IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance()
                        .getQrCodeResultListener();
                if (listener != null) {
                    // CANCEL_PROGRAMME marks a close triggered from code. When the broadcast comes
                    // from the controller's close, that method has already cleared the caller's
                    // listener, so this call only resets controller state and the caller hears
                    // nothing.
                    listener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_PROGRAMME);
                }

                finish();
            }

            if (ACTION_TOGGLEFLASH.equals(action)) {
                // Same flash toggle and checked-state sync as the on-screen control in onClick.
                scannerView.toggleFlash();

                if (flashToggleView instanceof CheckedTextView) {
                    if (scannerView.getFlash()) {
                        ((CheckedTextView) flashToggleView).setChecked(true);
                        LogUtils.i(TAG, "Checked(true)");
                    } else {
                        ((CheckedTextView) flashToggleView).setChecked(false);
                        LogUtils.i(TAG, "Checked(false)");
                    }
                }

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the helper can choose which OnCallback method to call,
        // such as onAllGrand.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAndroidSDKUnderM() {

    }

    @Override
    public void onPermissionsSettingsTipDialog(@NotNull List<String> settingsPermissions) {

    }

    /**
     * Nothing here starts the camera, so after a denial the scanner stays idle until the next
     * onStart finds the permissions granted.
     */
    @Override
    public void onDeny(@NotNull List<String> deniedPermissions) {

    }
}
