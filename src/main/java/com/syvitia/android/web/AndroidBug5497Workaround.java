/*
 * Watches every global layout of the activity's content view. When the visible window height
 * changes, it resizes that content: to the visible height when the keyboard seems open, and back
 * to MATCH_PARENT when it closes. Listener hears the result of each change, OnScreenListener
 * decides how the visible height is measured, and unregister removes the layout hook.
 */
package com.syvitia.android.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘遮挡输入框 (Android bug 5497): 键盘弹出时把内容高度缩到可见区域, 并通知键盘状态
 */
public class AndroidBug5497Workaround {

    public interface Listener {
        void onkeyboardState(boolean visible);
    }

    public interface OnScreenListener {
        /**
         * When true, the visible height is taken as the frame's bottom edge, counted from the
         * screen top.
         */
        boolean isLandscape();
    }

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams mLayoutParams;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private Listener mListener;
    private OnScreenListener mScreenListener;
    /**
     * Starts at 0, so the first layout with a nonzero height always runs the resize logic.
     */
    private int mUsableHeightPrevious;

    public static AndroidBug5497Workaround assistActivity(Activity activity, Listener listener) {
        return new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, Listener listener) {
        mListener = listener;
        // Requires the content FrameLayout to already have a first child, so this must run after
        // the content view is set; that child's layout params must be FrameLayout.LayoutParams.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setScreenListener(OnScreenListener screenListener) {
        mScreenListener = screenListener;
    }

    public void unregister(Activity activity) {
        // The screen listener is kept; only the keyboard listener is cleared.
        mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mListener = null;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        // The root view height stands for the full height with no keyboard. With a root of 1920
        // and usable height 1100, the difference is 820, which exceeds 480, so the keyboard counts
        // as visible and the content height becomes 1100.
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // keyboard probably just became visible when it takes more than a quarter of the screen
        boolean visible = heightDifference > usableHeightSansKeyboard / 4;
        mLayoutParams.height = visible ? usableHeightSansKeyboard - heightDifference : FrameLayout.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
        // Called for every change in usable height, so the same state can be reported twice in a
        // row.
        if (mListener != null) {
            mListener.onkeyboardState(visible);
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Landscape runs full screen, where the frame starts at the top of the screen.
        if (mScreenListener != null && mScreenListener.isLandscape()) {
            return r.bottom;
        }
        // Subtracting the frame top leaves out the area above the visible frame, such as a status
        // bar.
        return r.bottom - r.top;
    }
}
