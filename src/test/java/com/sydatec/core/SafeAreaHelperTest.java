/*
 * Tests SafeAreaHelper reading the display cutout of UnityPlayer.currentActivity and giving each
 * padding as a fraction of the screen's longer side. updateCutoutRect reports whether a cutout
 * could be read, and false when no activity is set.
 */
package com.sydatec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The cutout as ratios of the long screen side, for Unity's safe area.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeAreaHelperTest {

    @Test
    public void topCutoutIsARatioOfTheLongSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // the display reports an 80 px cutout at the top; the root insets are built anew from it
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 580, 80), null, null));
        ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "getWindowInsets", ClassParameter.from(boolean.class, true));
        // SafeAreaHelper finds the activity through this static field, so each test sets it.
        UnityPlayer.currentActivity = activity;

        assertTrue(SafeAreaHelper.updateCutoutRect());
        // The 80 px top inset is divided by the longer decor side; on a 1080 × 1920 decor that is
        // 80 / 1920 ≈ 0.0417.
        assertEquals(80f / Math.max(decor.getWidth(), decor.getHeight()), SafeAreaHelper.getPaddingTop(), 1e-6);
        // The cutout is only at the top, so the bottom padding is 0.
        assertEquals(0f, SafeAreaHelper.getPaddingButtom(), 0);
    }

    @Test
    public void noCurrentActivityGivesNoCutout() {
        UnityPlayer.currentActivity = null;
        // With no activity there is nothing to read, so the update fails.
        assertFalse(SafeAreaHelper.updateCutoutRect());
    }
}
