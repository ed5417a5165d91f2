/*
 * Tests PermissionsController's post-notifications flow with a custom UI under Robolectric. The ui
 * object records which screen the controller asks for, "request" or "settings", and keeps that
 * screen's click listener in answer, so a test can press the button itself. results collects each
 * boolean outcome passed to the callback. The system's grant or denial is set on the activity's
 * shadow first and only then fed back through onRequestPermissionResult, so the shadow and the
 * grant results agree.
 */
package com.garbelix.sdk.permision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.garbelix.sdk.permision.listener.OnPermissionDialogClickListener;
import com.garbelix.sdk.permision.listener.OnShowPermissionCustomNotificationUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The post-notifications permission states through PermissionsController (CUSTOM UI). */
@RunWith(RobolectricTestRunner.class)
public class GPCEasyPermissionTest {
    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    /**
     * Listener of the most recently shown screen; each show overwrites it.
     */
    private OnPermissionDialogClickListener answer;
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh
     * controller.
     */
    private final PermissionsController controller = new PermissionsController();

    private final OnShowPermissionCustomNotificationUI ui = new OnShowPermissionCustomNotificationUI() {
        @Override
        public void onShowRequestPermissionUI(Activity a, OnPermissionDialogClickListener l) {
            shown.add("request");
            answer = l;
        }

        @Override
        public void onShowToSettingPageUI(Activity a, OnPermissionDialogClickListener l) {
            shown.add("settings");
            answer = l;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void request() {
        controller.requestPostNotificationsPermission(activity, results::add, ui);
    }

    @Test
    public void neverAskedShowsRequestUiThenSystemRequestThenResult() {
        request();
        assertEquals(List.of("request"), shown);
        // Clicking positive on the request screen makes the controller issue the system request,
        // read back from the shadow's last requested permission.
        answer.positiveButtonClick((Dialog) null);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.onRequestPermissionResult(activity, GPCEasyPermission.REQUEST_CODE_POST_NOTIFICATIONS,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        assertEquals(List.of(true), results);
    }

    @Test
    public void refusedForGoodShowsSettingsUiAndOpensSettings() {
        request();
        answer.positiveButtonClick(null);
        shadowOf(activity).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.onRequestPermissionResult(activity, GPCEasyPermission.REQUEST_CODE_POST_NOTIFICATIONS,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{-1});
        // After a denial, a second request shows the settings screen instead of the request
        // screen.
        request();
        assertEquals(List.of("request", "settings"), shown);
        answer.positiveButtonClick(null);
        // Clicking positive on the settings screen starts the app's notification settings page.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // Two false outcomes: one from the denied system result, one from the settings path.
        assertEquals(List.of(false, false), results);
    }

    @Test
    public void customModeWithoutUiRefuses() {
        // A null UI gives false at once, before any screen is shown.
        controller.requestPostNotificationsPermission(activity, results::add, null);
        assertEquals(List.of(false), results);
    }
}
