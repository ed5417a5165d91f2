/*
 * Detects and controls the soft keyboard for an Activity. Static helpers show or hide the keyboard
 * through InputMethodManager, and guess whether it is shown by comparing the window's visible
 * frame with the decor view height. An instance registers a global layout listener on the decor
 * view. On each layout pass it recomputes visibility and keyboard height, stores them in its
 * public fields and reports them to a KeyboardListener. Call addOnSoftKeyBoardVisibleListener
 * before removeOnSoftKeyBoardVisibleListener, which unregisters the listener and drops the
 * activity reference.
 */
package com.garbelix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class KeyboardUtils {
    private static final String TAG = "KeyboardUtils";

    /**
     * Last computed keyboard height in pixels; 0 whenever the keyboard was last judged hidden.
     */
    public int keyboardHeight = 0;
    public boolean isVisiableForLast = false;
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
    public interface KeyboardListener {
        void onKeyboardVisible(boolean visible, int keyboardHeight);
    }
    public Activity activity;
    public KeyboardUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * close keyboard
     *
     * @param mEditText The View of the input type
     * @param mContext context
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
    /**
     * hide the virtual keyboard
     *
     * @param activity
     */
    public static void hideInput(Activity activity) {
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if(activity.getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * check keyboard status
     * @param activity
     * @return true/false
     */
    public static boolean isSoftInputShow(Activity activity) {
        View decorView = activity.getWindow().peekDecorView();
        if (decorView == null) return false;
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Requires an active input method, a focused view and a visible frame under 80% of the
        // decor height. With a 2000 px decor and 1500 px visible the ratio is 0.75, so it returns
        // true.
        return ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).isActive() &&
                activity.getWindow().getCurrentFocus() != null &&
                (rect.bottom - rect.top) / (double) decorView.getHeight() < 0.80d;
    }

    /**
     * open keyboard
     *
     * @param mEditText
     * @param mContext
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        // The view is made focusable and focused first because the input method attaches to the
        // focused view.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forced show; the toggle runs only when that show is refused, so it cannot hide a
        // keyboard that is already up.
        if (!imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * add keyboard visible listener
     * @param listener
     */
    public void addOnSoftKeyBoardVisibleListener(KeyboardListener listener) {
        // Registration is skipped while a positive height is recorded; when the height is 0, each
        // call adds another layout listener.
        if (keyboardHeight > 0 ) return;

        final View decorView = activity.getWindow().getDecorView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                //获取屏幕的高度
                int screenHeight = decorView.getHeight();
                int visiableHeight = rect.bottom - rect.top;

                int defaultValue = 0;

                // Same 80% rule as isSoftInputShow: 1700 of 2000 px visible gives 0.85, which is
                // read as hidden.
                boolean isVisiable = visiableHeight / (double) screenHeight < 0.80d;

                //获取状态栏高度
                try{
                    // Status bar height is read through reflection; on any failure defaultValue
                    // stays 0 and the computed height then includes the status bar.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    defaultValue = activity.getApplicationContext().getResources().getDimensionPixelSize(x);
                }catch(Exception e1){

                }

                //如果键盘可见
                if(isVisiable) {
                    // Height is recomputed on every layout pass while visible. With a 2000 screen, 1200
                    // visible and a 60 status bar, it gives 740.
                    keyboardHeight = screenHeight - visiableHeight - defaultValue;
                }
                isVisiableForLast = isVisiable;
                // A hidden keyboard resets the height to 0, which also lets a later add call
                // register again.
                if(!isVisiableForLast){
                    keyboardHeight = 0;
                }
                Log.i(TAG, "isVisiableForLast:" + isVisiableForLast);
                Log.i(TAG, "keyboardHeight:" + keyboardHeight);
                // Called on every layout pass, not only when visibility changes, so the listener
                // may see repeated identical values.
                if(listener != null){
                    listener.onKeyboardVisible(isVisiableForLast, keyboardHeight);
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * remove keyboard visiable listener
     */
    public void removeOnSoftKeyBoardVisibleListener() {
        // Must run before the activity is nulled, since the decor view is reached through it; this
        // instance holds no activity afterwards.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        activity = null;
    }
}
