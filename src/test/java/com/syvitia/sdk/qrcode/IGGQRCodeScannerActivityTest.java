/*
 * Robolectric tests for the QR scanner activity and the photo-picking screens it leads to. The
 * first test registers listeners through the controller's shared instance, then builds the scanner
 * and feeds decoded results straight into it. The second inserts two images into MediaStore and
 * opens the picker from the scanner. It then builds each next screen from the intent Robolectric
 * recorded, because started activities are not launched on their own. The third checks that both
 * preview screens finish on OK, and ResultList collects delivered strings for the first test.
 */
package com.syvitia.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.photoselector.ui.PhotoPreviewActivity;
import com.garbelix.photoselector.ui.VideoPreviewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.photoselectorforts.R;
import com.syvitia.sdk.SdkModules;
import com.ts.photoselector.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGQRCodeScannerActivityTest {

    /**
     * A decoded code reaches the caller's listener each time; a second present() while the scanner
     * is up does not replace that listener.
     */
    @Test
    public void decodedResultReachesPresentingListener() {
        // results collects what the first listener receives; others collects what the second
        // receives and must stay empty.
        final List<String> results = new ArrayList<>();
        final List<String> others = new ArrayList<>();
        // The host activity is only the context handed to present(), so a bare Activity is enough.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IGGQRCodeScannerController.sharedInstance().present(host, null, new ResultList(results));
        // This present() comes while the first one is still pending; the check on others expects
        // it to change nothing.
        IGGQRCodeScannerController.sharedInstance().present(host, null, new ResultList(others));
        // Permissions are granted before the scanner is built, so its setup already runs with
        // camera and storage access held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IGGQRCodeScannerActivity scanner = Robolectric.buildActivity(IGGQRCodeScannerActivity.class).setup().get();

        // handleResult is called directly, not through a camera frame; the Result carries only the
        // text and the format, with no raw bytes and no points.
        scanner.handleResult(new Result("igg-qr-42", null, null, BarcodeFormat.QR_CODE));
        scanner.handleResult(new Result("igg-qr-43", null, null, BarcodeFormat.QR_CODE));

        // Two entries mean the listener stays registered after the first delivery, and index 1
        // being the second code shows the order is kept.
        assertEquals(2, results.size());
        assertEquals("igg-qr-43", results.get(1));
        assertEquals(0, others.size());
    }

    /**
     * The scanner's photo pick: a tap on a gallery photo previews that photo, the preview button
     * the two checked ones.
     */
    @Test
    public void photoPickPreviewsTheTappedPhotoAndTheCheckedOnes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> gallery = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // DATE_ADDED takes gallery.size(), so a.jpg gets 0 and b.jpg gets 1, which decides
            // their order in the grid.
            photo.put(MediaStore.Images.Media.DATE_ADDED, gallery.size());
            photo.put(MediaStore.Images.Media.SIZE, 20480);
            // insert returns the content URI of the new row, and its string form is what the
            // preview intent is later compared with.
            gallery.add(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo).toString());
        }
        IGGQRCodeScannerActivity scanner = Robolectric.buildActivity(IGGQRCodeScannerActivity.class).setup().get();
        scanner.findViewById(com.syvitia.sdk.R.id.tv_open_photo_picker).performClick();
        // Building the selector from the recorded intent passes it whatever extras the scanner
        // set.
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        GridView grid = selector.findViewById(R.id.gv_photos_ar);
        // The grid is filled later, so the test waits until both photos are shown before touching
        // child views.
        SdkModules.await(() -> grid.getChildCount() == 2);

        // newest first: a, the first one added, is the second in the grid
        grid.getChildAt(1).findViewById(R.id.iv_photo_lpsi).performClick();
        // The tap on the photo image, not its checkbox, is expected to start PhotoPreviewActivity.
        Intent tap = shadowOf(selector).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), tap.getComponent().getClassName());
        // gallery.get(0) is the URI of a.jpg, the photo at grid position 1.
        assertEquals(gallery.get(0), tap.getStringExtra("PlayUri"));

        // Both checkboxes are ticked before the preview button is pressed, so the mixed preview
        // gets two items.
        grid.getChildAt(0).findViewById(R.id.cb_photo_lpsi).performClick();
        grid.getChildAt(1).findViewById(R.id.cb_photo_lpsi).performClick();
        selector.findViewById(R.id.tv_preview_ar).performClick();
        Intent checked = shadowOf(selector).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), checked.getComponent().getClassName());
        MixedPreviewActivity preview = Robolectric.buildActivity(MixedPreviewActivity.class, checked).setup().get();
        // "1/2" means the preview opens on the first of the two checked photos.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_percent_app)).getText().toString());
    }

    /** OK on the photo or the video preview leaves it, as back does. */
    @Test
    public void okOnAPreviewLeavesIt() {
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // One photo row is enough, and its URI goes in the same PlayUri extra the selector sets.
        String uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo).toString();
        Activity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class).putExtra("PlayUri", uri)).setup().get();
        preview.findViewById(R.id.bt_select).performClick();
        // isFinishing is true once finish() has been called on the activity.
        assertTrue(preview.isFinishing());

        // The video preview is built with no intent extras, and OK must still close it.
        Activity video = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        video.findViewById(R.id.bt_select).performClick();
        assertTrue(video.isFinishing());
    }

    /**
     * Appends each delivered string to the list it was built with; onCancel does nothing, so these
     * tests see only results.
     */
    private static class ResultList implements IGGQRCodeScannerController.QRCodeResultListener {
        private final List<String> list;

        ResultList(List<String> list) {
            this.list = list;
        }

        @Override
        public void onResult(String content) {
            list.add(content);
        }

        @Override
        public void onCancel(int cancel) {
        }
    }
}
