/*
 * Robolectric tests that drive PickerManager on a real activity. Permission requests and started
 * intents are read from the activity's shadow, and onActivityResult is fed hand-built results.
 * With false in the constructor, the selector starts after the permission callback. With true, the
 * system ACTION_GET_CONTENT picker is used and the picked content is copied to a file.
 */
package com.garbelix.operations.base.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.photoselector.ui.PhotoSelectorBaseActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A pick through the SDK's selector (after the gallery permission was asked) or through the system
 * picker (copied into the cache) comes back as a PickResult; other request codes are not the
 * picker's.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerManagerTest {

    /**
     * JUnit creates a new test instance for each method, so each test gets its own activity and
     * shadow records.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void selectorPickIsAskedForThenReturned() {
        PickerManager manager = new PickerManager(false, activity);
        // The 3 reappears as LIMIT_SELECT_COUNT, and allowPickingVideo true as TYPE_MIXED, in the
        // intent checked below. First the permission request is recorded with
        // REQUEST_CODE_PERMISSION.
        manager.pickupMedia(0, 3, "item-7", "{\"allowPickingVideo\":true}");
        assertEquals(PickerManager.REQUEST_CODE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Empty permission and grant arrays are enough for the manager to start the selector.
        manager.onRequestPermissionsResult(PickerManager.REQUEST_CODE_PERMISSION, new String[0], new int[0]);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PhotoSelectorBaseActivity.TYPE_MIXED, started.getStringExtra(PhotoSelectorBaseActivity.TYPE));
        assertEquals(3, started.getIntExtra(PhotoSelectorBaseActivity.LIMIT_SELECT_COUNT, 0));

        // One empty PhotoModel is enough for a SUCCESS result of TYPE_MEDIA holding one model.
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel());
        Bundle extras = new Bundle();
        extras.putSerializable(PhotoSelectorBaseActivity.SELECTED_PHOTOS, photos);
        PickResult result = manager.onActivityResult(PickerManager.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, new Intent().putExtras(extras));
        assertEquals(PickResult.Status.SUCCESS, result.getStatus());
        assertEquals(PickerManager.TYPE_MEDIA, result.getType());
        assertEquals(1, result.getPhotoModels().size());
    }

    @Test
    public void cancelledPickAndForeignRequestCodes() {
        PickerManager manager = new PickerManager(false, activity);
        // RESULT_CANCELED with null data gives a CANCEL result, not null.
        assertEquals(PickResult.Status.CANCEL,
                manager.onActivityResult(PickerManager.REQUEST_CODE_SELECTOR, Activity.RESULT_CANCELED, null).getStatus());
        // An unknown request code gives null, which marks the result as not the picker's.
        assertNull(manager.onActivityResult(12345, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void systemPickIsCopiedIntoTheCache() {
        PickerManager manager = new PickerManager(true, activity);
        manager.pickupImage(1, "1", "");
        // On the system path the next started intent is ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());

        Uri picked = Uri.parse("content://com.example.documents/picked/42");
        // The shadow content resolver serves three bytes for the picked uri.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        PickResult result = manager.onActivityResult(PickerManager.REQUEST_CODE_SYSTEM_PICKER, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(PickResult.Status.SUCCESS, result.getStatus());
        File copy = new File(result.getPhotoModels().get(0).getAbsoluteFileSystemPath());
        assertTrue(copy.exists());
        // The copy holds all 3 bytes, in a file named by the first PhotoModel's absolute path.
        assertEquals(3, copy.length());
    }
}
