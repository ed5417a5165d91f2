/*
 * Checks KeyboardUtils.openKeybord against the shadow InputMethodManager. An EditText is the
 * activity's only content, and the soft input must be visible after the first call and after a
 * second one.
 */
package com.garbelix.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilsTest {

    /** Opening the keyboard leaves it shown, also when it was shown already. */
    @Test
    public void openKeyboardLeavesItShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText text = new EditText(activity);
        activity.setContentView(text);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        KeyboardUtils.openKeybord(text, activity);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Repeating the call catches a toggle-style implementation, which would hide the keyboard
        // here.
        KeyboardUtils.openKeybord(text, activity);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }
}
