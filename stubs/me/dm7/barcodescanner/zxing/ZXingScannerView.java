/*
 * Stand-in for ZXingScannerView of dm77's barcodescanner (me.dm7.barcodescanner:zxing), in the
 * form this project calls: the published library lacks init(borderMargin, borderColor) and
 * decodeFromBitmap(path). A camera preview with a framed viewfinder; each preview frame is
 * decoded with ZXing (served com.google.zxing:core) until a code is found, then decoding pauses
 * and the result handler gets the result, until resumeCameraPreview. A picture file can be
 * decoded the same way.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes each preview frame as it arrives, unrotated, and calls the result handler on the thread
 * that gets the camera's callbacks. Dm77's library, unlike this stub, rotates frames for portrait
 * screens and hands the result to the main thread.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "ZXingScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader mReader = new MultiFormatReader();
    private final SurfaceView mPreview;
    private final ViewFinder mViewFinder;
    private Camera mCamera;
    private ResultHandler mResultHandler;
    private boolean mDecoding;

    public ZXingScannerView(Context context) {
        super(context);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview);
        mViewFinder = new ViewFinder(context);
        addView(mViewFinder);
    }

    /** Sets the viewfinder frame's margin from the view's edges (px) and its colour. */
    public void init(int borderMargin, int borderColor) {
        mViewFinder.mMargin = borderMargin;
        mViewFinder.mPaint.setColor(borderColor);
        mViewFinder.invalidate();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        try {
            // Opens the camera on the calling thread and sets no focus mode, unlike the library,
            // which opens it from its own background thread and keeps it autofocusing.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera unavailable", e);
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        startPreview(mPreview.getHolder());
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mDecoding = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        mDecoding = mCamera != null;
    }

    public void toggleFlash() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(getFlash() ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(parameters);
    }

    public boolean getFlash() {
        return mCamera != null
                && Camera.Parameters.FLASH_MODE_TORCH.equals(mCamera.getParameters().getFlashMode());
    }

    /** Decodes the picture at this path; a found code goes to the result handler. */
    public void decodeFromBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.w(TAG, "Cannot read picture " + path);
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        if (result != null && mResultHandler != null) {
            mResultHandler.handleResult(result);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mDecoding || mResultHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is decoded, whatever the viewfinder's margin, while the library decodes
        // only the area inside its framing rectangle.
        Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        if (result != null) {
            mDecoding = false;
            mResultHandler.handleResult(result);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            mDecoding = true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot start the camera preview", e);
        }
    }

    private Result decode(LuminanceSource source) {
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    /** The frame that shows where to hold the code. */
    private static final class ViewFinder extends View {
        final Paint mPaint = new Paint();
        int mMargin = 50;

        ViewFinder(Context context) {
            super(context);
            mPaint.setColor(Color.GREEN);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(mMargin, mMargin, getWidth() - mMargin, getHeight() - mMargin, mPaint);
        }
    }
}
