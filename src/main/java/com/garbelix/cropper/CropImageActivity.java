/*
 * Shows a picture passed in the intent inside a CropImageView, lets the user frame it, and returns
 * the file the framed part was saved to. onCreate runs the init and initCropImageOption hooks
 * before it applies the crop shape, then decodes the picture. A missing PhotoModel or a failed
 * decode finishes at once with RESULT_CANCELED. Back cancels. Done calls crop, which saves a PNG
 * or JPEG in savadirectory or the cache directory and hands the result to onCropImageComplete.
 * mCropImageOptions is filled by the hook and read again at crop time.
 */
package com.garbelix.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.PhotoSelectorHelper;
import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.utils.common.LanguageUtils;
import com.photoselectorforts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picture handed over as "IMAGE_RESOURCE" (a PhotoModel). Subclasses set savadirectory
 * in init, adjust the options and the view in initCropImageOption, and receive the written file in
 * onCropImageComplete; the default answer is RESULT_OK with the file uri as data.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CropImageActivity";

    /**
     * Longest side the picture is decoded at; larger pictures are sampled down.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    protected CropImageView mCropImageView;

    protected CropImageOptions mCropImageOptions = new CropImageOptions();

    /**
     * Where the cropped file is written; the cache directory when a subclass leaves it empty.
     */
    protected String savadirectory;

    private TextView btnDone;
    private TextView btnCancel;

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // Any exception while wrapping the context in the current i18n locale falls back to
            // the plain context, so the activity still starts, only without the language override.
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, GPCI18NHelper.getLocaleByCurrentI18NItem()));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features before content is added, so this call must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_crop_image);
        mCropImageView = findViewById(R.id.civ_crop_image);
        btnDone = findViewById(R.id.tv_crop_done);
        btnCancel = findViewById(R.id.tv_crop_cancel);
        btnDone.setText(GPCI18NHelper.getString("ops_a_ok"));
        btnCancel.setText(GPCI18NHelper.getString("ops_a_common_back"));
        btnDone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The hooks run before cropShape is read, so a shape set in initCropImageOption reaches
        // the view. A shape set directly on mCropImageView inside the hook is overwritten by the
        // next line.
        init();
        initCropImageOption(mCropImageOptions);
        mCropImageView.setCropShape(mCropImageOptions.cropShape);

        PhotoModel model = null;
        Bundle extras = getIntent().getExtras();
        // A missing extra, or an extra of another type, leaves model null, and the activity then
        // cancels below.
        if (extras != null && extras.getSerializable("IMAGE_RESOURCE") instanceof PhotoModel) {
            model = (PhotoModel) extras.getSerializable("IMAGE_RESOURCE");
        }
        Bitmap bitmap = model == null ? null : decode(model);
        if (bitmap == null) {
            Log.e(TAG, "no picture to crop: " + model);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        mCropImageView.setImageBitmap(bitmap);
    }

    /**
     * Hook run before the options are read.
     */
    public void init() {
    }

    /**
     * Hook to adjust the options and mCropImageView before the picture is shown.
     */
    public void initCropImageOption(CropImageOptions cropImageOptions) {
    }

    /**
     * A null result from a failed crop still answers RESULT_OK, just without a data uri.
     */
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        Intent data = new Intent();
        if (result != null) {
            data.setData(result.getUri());
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == btnDone) {
            onCropImageComplete(mCropImageView, crop());
        }
    }

    /**
     * Writes the crop as PNG (oval, keeping transparent corners) or JPEG; null when it fails.
     */
    private CropImageView.CropResult crop() {
        // A size of 0 on either side lets getCroppedImage use the window's size in picture pixels.
        Bitmap cropped = mCropImageView.getCroppedImage(mCropImageOptions.outputRequestWidth,
                mCropImageOptions.outputRequestHeight, mCropImageOptions.useBorderImage);
        if (cropped == null) {
            return null;
        }
        // PNG is used for oval crops, whose corners are left transparent, and whenever the border
        // image is drawn in. Other crops are written as JPEG.
        boolean png = mCropImageView.getCropShape() == CropImageView.CropShape.OVAL || mCropImageOptions.useBorderImage;
        // An empty or null savadirectory falls back to the cache directory. If the folder cannot
        // be created, crop returns null.
        File dir = new File(TextUtils.isEmpty(savadirectory) ? getCacheDir().getAbsolutePath() : savadirectory);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        // The current millisecond time goes into the name, so later crops do not overwrite earlier
        // files.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality value only affects JPEG, since Android ignores it for PNG.
            cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    mCropImageOptions.outputCompressQuality, out);
            return new CropImageView.CropResult(Uri.fromFile(file));
        } catch (Exception e) {
            Log.e(TAG, "crop", e);
            return null;
        } finally {
            // The stream is closed whether or not compress succeeded. A failure to close is
            // ignored because the result is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Decodes from the model's file path, else its uri, sampled to MAX_DECODE_SIDE and turned
     * upright by its EXIF rotation.
     */
    private Bitmap decode(PhotoModel model) {
        // The file path is used when it names an existing file. Otherwise the uri string is
        // parsed. If both are empty the result is null and onCreate cancels.
        Uri uri = !TextUtils.isEmpty(model.getAbsoluteFileSystemPath()) && new File(model.getAbsoluteFileSystemPath()).exists()
                ? Uri.fromFile(new File(model.getAbsoluteFileSystemPath()))
                : (TextUtils.isEmpty(model.getUri()) ? null : Uri.parse(model.getUri()));
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the picture's size, so the sample size can be chosen
            // before any pixels are decoded.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles until the longer side fits. For a 5000x3000 picture: 5000/1
            // and 5000/2 exceed 2048, while 5000/4 = 1250 does not, so inSampleSize is 4.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // EXIF rotation is applied after sampling, so the copy is made from the smaller
            // bitmap.
            int degree = PhotoSelectorHelper.getExifDegree(this, uri);
            if (bitmap != null && degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "decode " + uri, e);
            return null;
        }
    }
}
