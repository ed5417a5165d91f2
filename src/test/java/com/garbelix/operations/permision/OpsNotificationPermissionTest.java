/*
 * Drives GPCEasyPermission.requestNotificationPermission through its three paths on a Robolectric
 * activity. The permission is granted ahead of time, never asked, or asked once and then refused
 * for good. setUp configures the shared instance with the default UI and a listener that appends
 * each answer to results. Each test then checks the answers, which dialog appears and which
 * request or settings intent follows the dialog's positive button.
 */
package com.garbelix.operations.permision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;

import com.garbelix.operations.permision.listener.OnRequestPermissionResultListener;
import com.garbelix.operations.permision.ui.GPCPermissionUIConfiguration;
import com.garbelix.operations.permision.ui.GPCPermissionUIMode;
import com.garbelix.operations.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notification permission's three states: granted, never asked (request dialog, then the
 * system request) and refused for good (settings dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class OpsNotificationPermissionTest {

    private Activity activity;
    /**
     * Receives every boolean the listener gets. Tests assert the whole list to prove exactly one
     * answer was given.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // sharedInstance is the same object in every test, so the UI mode and listener are set
        // again each time to point at this test's results list.
        GPCEasyPermission.sharedInstance().setUIConfiguration(
                new GPCPermissionUIConfiguration.Builder().UIMode(GPCPermissionUIMode.DEFAULT).build());
        GPCEasyPermission.sharedInstance().setRequestPermissionResultListener(new OnRequestPermissionResultListener() {
            public void onRequestPermissionResult(boolean granted) {
                results.add(granted);
            }
        });
    }

    @Test
    public void grantedAnswersAtOnceWithoutADialog() {
        // The grant happens before the request, so no dialog should be built and true should come
        // back during the call.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        GPCEasyPermission.sharedInstance().requestNotificationPermission(activity);
        assertEquals(List.of(true), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void neverAskedShowsTheRequestDialogThenTheSystemRequest() {
        // With no grant and no earlier request, the request dialog is shown instead of an answer.
        GPCEasyPermission.sharedInstance().requestNotificationPermission(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button starts the system request. The shadow activity records that
        // request and its request code.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertEquals(GPCEasyPermission.REQUEST_CODE_POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A result for request code 1 is not the notification request, so it must not reach the
        // listener.
        GPCEasyPermission.sharedInstance().handlePermissionResult(activity, 1, new String[0], new int[0]);
        GPCEasyPermission.sharedInstance().handlePermissionResult(activity,
                GPCEasyPermission.REQUEST_CODE_POST_NOTIFICATIONS, new String[0], new int[0]);
        // The grant arrays passed in are empty, so the single true must come from the permission
        // state granted above.
        assertEquals(List.of(true), results);
    }

    @Test
    public void refusedForGoodOffersTheSettingsPage() {
        // Asking once through requestPermission, with no grant, leads the next
        // requestNotificationPermission call to the settings dialog.
        GPCEasyPermission.sharedInstance().requestPermission(activity, Manifest.permission.POST_NOTIFICATIONS,
                GPCEasyPermission.REQUEST_CODE_POST_NOTIFICATIONS);
        GPCEasyPermission.sharedInstance().requestNotificationPermission(activity);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_positive).performClick();
        // The positive button of this dialog opens the app's notification settings page instead of
        // a permission request.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The listener is told false as the user is sent to settings.
        assertEquals(List.of(false), results);
    }
}
