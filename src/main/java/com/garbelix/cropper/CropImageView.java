/*
 * Places a centred square window, 0.8 of the view's shorter side, over a bitmap and draws the
 * bitmap through one matrix built from rotation, flips, zoom and pan. Geometry setters, drags and
 * pinches change offsetX, offsetY, zoom or the flags and then call updateMatrix, which rebuilds
 * the matrix and clamps the pan so the picture covers the window. onDraw paints the picture, dims
 * everything outside the window, outlines it, and adds corner marks and the border image.
 * getCroppedImage reuses the same matrix, shifted to the window and scaled to the output size, to
 * render the window into a new bitmap.
 */
package com.garbelix.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Square crop window over a picture the user drags and pinches. The window stays in the middle of
 * the view; the picture is kept covering it, so the crop never holds empty space. An optional
 * border image (an avatar frame) is drawn over the window and, when asked, into the result.
 */
public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    /**
     * Outcome of a crop: the file it was written to.
     */
    public static class CropResult {
        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /**
     * The window is square even for an oval shape; the oval is inscribed in it.
     */
    private static final float WINDOW_RATIO = 0.8f;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final RectF window = new RectF();
    /**
     * The detector only feeds pinch factors into setZoom. Dragging is handled separately in
     * onTouchEvent.
     */
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    private Drawable borderImage;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean showBackground = true;
    private boolean showCropOverlay = true;
    private boolean enableCorners = true;
    private boolean autoZoomEnabled = true;
    private boolean multiTouchEnabled = true;
    private boolean flippedHorizontally = false;
    private boolean flippedVertically = false;
    /**
     * Always 0 to 359 after setRotatedDegrees normalises it.
     */
    private int rotatedDegrees = 0;
    private int maxZoom = 4;
    /**
     * Measured in view pixels against the distance an edge has left before it reaches the window
     * edge.
     */
    private float snapRadius = 3;
    private int borderSizeOffset = 0;
    private float borderSizeScale = 1.0f;

    /**
     * Zoom relative to the scale that just covers the window.
     */
    private float zoom = 1f;
    /**
     * Pan of the picture's centre from the window's centre in view pixels, kept within plus or
     * minus half the picture's overhang by updateMatrix.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * The last pointer position. Drags move the picture by the difference from it.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dim outside the window is black at alpha 170 of 255.
        overlayPaint.setColor(Color.argb(170, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        // The line width is 2 dp, converted to pixels with the display density.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the zoom by the detector's factor, and setZoom clamps
                // the result to between 1 and maxZoom.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap resets zoom and pan to the covering, centred view. Rotation and flips are
        // kept.
        zoom = 1f;
        offsetX = 0f;
        offsetY = 0f;
        updateMatrix();
    }

    /**
     * 0 removes the border image.
     */
    public void setBorderImageResource(int resId) {
        borderImage = resId == 0 ? null : getContext().getDrawable(resId);
        invalidate();
    }

    public void setBorderImageData(byte[] data) {
        // Undecodable or null bytes remove the border image, just as resource 0 does.
        Bitmap border = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        borderImage = border == null ? null : new BitmapDrawable(getResources(), border);
        invalidate();
    }

    public void setBorderSizeOffset(int offset) {
        borderSizeOffset = offset;
        invalidate();
    }

    public void setBorderSizeScale(float scale) {
        borderSizeScale = scale;
        invalidate();
    }

    public void setShowBackground(boolean show) {
        showBackground = show;
        invalidate();
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setEnableCorners(boolean enable) {
        enableCorners = enable;
        invalidate();
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
        invalidate();
    }

    public void setAutoZoomEnabled(boolean enabled) {
        autoZoomEnabled = enabled;
        updateMatrix();
    }

    public void setMultiTouchEnabled(boolean enabled) {
        multiTouchEnabled = enabled;
    }

    public void setFlippedHorizontally(boolean flipped) {
        flippedHorizontally = flipped;
        updateMatrix();
    }

    public void setFlippedVertically(boolean flipped) {
        flippedVertically = flipped;
        updateMatrix();
    }

    /**
     * Largest zoom over the covering scale; values below 1 are taken as 1.
     */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = Math.max(1, maxZoom);
        // Reapplying the clamp pulls a current zoom above the new maximum down to it.
        setZoom(zoom);
    }

    public void setRotatedDegrees(int degrees) {
        // Negative and large values wrap into 0 to 359. For example, -90 gives -90 + 360 = 270,
        // and 450 gives 90.
        rotatedDegrees = ((degrees % 360) + 360) % 360;
        updateMatrix();
    }

    public void setSnapRadius(float snapRadius) {
        this.snapRadius = snapRadius;
    }

    private void setZoom(float newZoom) {
        zoom = Math.max(1f, Math.min(newZoom, maxZoom));
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 1000x600 view gets a side of 600 * 0.8 = 480 and the window (260,60)-(740,540).
        float side = Math.min(w, h) * WINDOW_RATIO;
        window.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        updateMatrix();
    }

    /**
     * Size of the picture after rotation: 90 and 270 swap width and height.
     */
    private float rotatedWidth() {
        // Only called after updateMatrix or getCroppedImage has checked that the bitmap is
        // non-null.
        return rotatedDegrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
    }

    private float rotatedHeight() {
        return rotatedDegrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
    }

    /**
     * Rebuilds the matrix from rotation, flips, zoom and offset, then keeps the picture covering
     * the window: offsets are clamped, and an edge within the snap radius of the window edge snaps
     * onto it.
     */
    private void updateMatrix() {
        // Before the first layout the window is empty. onSizeChanged then builds the matrix once
        // the window has a size.
        if (bitmap == null || window.isEmpty()) {
            invalidate();
            return;
        }
        // This is the scale at which the picture just covers the window. A 1200x800 picture in a
        // 480 window gives max(0.4, 0.6) = 0.6, that is 720x480.
        float cover = Math.max(window.width() / rotatedWidth(), window.height() / rotatedHeight());
        // With auto zoom off the scale never drops below 1, so a large picture is not shrunk below
        // its natural size to fit the window.
        float scale = (autoZoomEnabled ? cover : Math.max(cover, 1f)) * zoom;
        // The pan may use at most half of the overhang. In the 720x480 example, maxX = (720 - 480)
        // / 2 = 120 and maxY = 0.
        float maxX = Math.max(0, (rotatedWidth() * scale - window.width()) / 2f);
        float maxY = Math.max(0, (rotatedHeight() * scale - window.height()) / 2f);
        // The pan is clamped first and then snapped, so a snapped value never exceeds the bound.
        offsetX = snap(Math.max(-maxX, Math.min(offsetX, maxX)), maxX);
        offsetY = snap(Math.max(-maxY, Math.min(offsetY, maxY)), maxY);

        imageMatrix.reset();
        // The order matters. The bitmap is centred on the origin so that rotation and any
        // mirroring by negative scale happen about its centre. It is then moved to the window
        // centre plus the pan.
        imageMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        imageMatrix.postRotate(rotatedDegrees);
        imageMatrix.postScale(flippedHorizontally ? -scale : scale, flippedVertically ? -scale : scale);
        imageMatrix.postTranslate(window.centerX() + offsetX, window.centerY() + offsetY);
        invalidate();
    }

    private float snap(float offset, float max) {
        // With max 120 and radius 3, an offset of 118 snaps to 120 and -118 snaps to -120. When
        // max is below the radius, any non-zero offset snaps to plus or minus max.
        if (max - Math.abs(offset) < snapRadius) {
            return Math.signum(offset) * max;
        }
        return offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap, touches are not consumed and pass on to other views.
        if (bitmap == null) {
            return false;
        }
        if (multiTouchEnabled) {
            // The detector sees every event whenever multi-touch is enabled, so it can track both
            // fingers.
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag applies only with one pointer and no pinch in progress. The last position
                // is still updated so the picture does not jump when a pinch ends.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    updateMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBackground) {
            canvas.drawColor(Color.BLACK);
        }
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        if (showCropOverlay) {
            // Even-odd fill of the view rectangle plus the window shape paints only outside the
            // window.
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            addWindowShape(outside, window);
            canvas.drawPath(outside, overlayPaint);
            Path border = new Path();
            addWindowShape(border, window);
            canvas.drawPath(border, linePaint);
        }
        if (enableCorners) {
            // The corner marks are one tenth of the window side and sit at the square's corners,
            // even for an oval.
            float len = window.width() / 10f;
            canvas.drawLine(window.left, window.top, window.left + len, window.top, linePaint);
            canvas.drawLine(window.left, window.top, window.left, window.top + len, linePaint);
            canvas.drawLine(window.right, window.top, window.right - len, window.top, linePaint);
            canvas.drawLine(window.right, window.top, window.right, window.top + len, linePaint);
            canvas.drawLine(window.left, window.bottom, window.left + len, window.bottom, linePaint);
            canvas.drawLine(window.left, window.bottom, window.left, window.bottom - len, linePaint);
            canvas.drawLine(window.right, window.bottom, window.right - len, window.bottom, linePaint);
            canvas.drawLine(window.right, window.bottom, window.right, window.bottom - len, linePaint);
        }
        drawBorderImage(canvas, window);
    }

    private void addWindowShape(Path path, RectF rect) {
        if (cropShape == CropShape.OVAL) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
    }

    /**
     * The border image is centred on the window, scaled by borderSizeScale and grown by
     * borderSizeOffset pixels on each side.
     */
    private void drawBorderImage(Canvas canvas, RectF target) {
        if (borderImage == null) {
            return;
        }
        // With a 480 window, scale 1.2 and offset 10, half is 288 + 10 = 298, giving a 596-pixel
        // square. A negative offset is treated as 0.
        float half = target.width() * borderSizeScale / 2f + Math.max(0, borderSizeOffset);
        borderImage.setBounds(Math.round(target.centerX() - half), Math.round(target.centerY() - half),
                Math.round(target.centerX() + half), Math.round(target.centerY() + half));
        borderImage.draw(canvas);
    }

    /**
     * The window's content as a bitmap of the requested size; 0 for either side means the
     * window's size in picture pixels. An oval crop leaves the corners transparent.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight, boolean withBorderImage) {
        if (bitmap == null || window.isEmpty()) {
            return null;
        }
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // Rotation and flips move the scale between the scale and skew entries, so the scale is
        // taken as their magnitude. At scale 0.6 rotated 90 degrees, MSCALE_X is 0 and MSKEW_Y is
        // ±0.6, which gives 0.6.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        // A 480 window at scale 0.6 gives 800 picture pixels. Each side is at least 1.
        int width = reqWidth > 0 ? reqWidth : Math.max(1, Math.round(window.width() / scale));
        int height = reqHeight > 0 ? reqHeight : Math.max(1, Math.round(window.height() / scale));

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // A copy is used so the view's matrix is untouched. The window's corner is moved to the
        // origin and the window is stretched to the output size.
        Matrix toOutput = new Matrix(imageMatrix);
        toOutput.postTranslate(-window.left, -window.top);
        toOutput.postScale(width / window.width(), height / window.height());
        canvas.drawBitmap(bitmap, toOutput, bitmapPaint);
        // An even-odd path of the output rectangle and its inscribed oval clears only the corners
        // outside the oval.
        if (cropShape == CropShape.OVAL) {
            Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, width, height, Path.Direction.CW);
            outside.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
            canvas.drawPath(outside, clear);
        }
        if (withBorderImage) {
            // The border image is sized against the output rectangle. borderSizeOffset is added
            // unscaled, and any part beyond the output is cut off.
            drawBorderImage(canvas, new RectF(0, 0, width, height));
        }
        return output;
    }
}
