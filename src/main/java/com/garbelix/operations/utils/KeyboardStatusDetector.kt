/*
 * Tells a listener when the soft keyboard appears or hides by comparing the root view's height
 * with the window's visible display frame before each draw. A register method must run first,
 * because onPreDraw dereferences rootView with !!, and destory removes the listener from the view
 * tree. isKeyboardVisible keeps the last state, so the listener fires only on changes.
 */
package com.garbelix.operations.utils

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

class KeyboardStatusDetector : ViewTreeObserver.OnPreDrawListener {

    companion object {
        const val TAG = "KeyboardStatusDetector"
        const val SOFT_KEY_BOARD_MIN_HEIGHT = 100
    }

    private var rootView: View? = null
    private var mVisibilityListener: KeyboardVisibilityListener? = null
    var isKeyboardVisible = false
        private set

    fun registerActivity(activity: Activity): KeyboardStatusDetector{
        this.rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    fun registerFragment(fragment: Fragment) : KeyboardStatusDetector{
        // fragment.view is null before the fragment's view is created and after it is destroyed,
        // so registering at those times throws.
        this.rootView = fragment.view!!
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    fun setVisibilityListener(listener: KeyboardVisibilityListener):KeyboardStatusDetector {
        this.mVisibilityListener = listener
        return this
    }

    fun destory() {
        rootView?.viewTreeObserver?.removeOnPreDrawListener(this)
    }

    override fun onPreDraw(): Boolean {
        val r = Rect()

        rootView!!.getWindowVisibleDisplayFrame(r)

        Log.i(TAG, "RootView Height:${rootView!!.height}")
        Log.i(TAG, "WindowVisibleDisplayFrame bottom:${r.bottom}")
        Log.i(TAG, "WindowVisibleDisplayFrame top:${r.top}")

        // Any gap between the root view and the visible frame is taken as the soft keyboard
        val isVisible = (rootView!!.height != r.bottom - r.top)
        // Example: root height 2000 with frame top 0 and bottom 1200 differ, so the keyboard is
        // reported visible with height 2000 - 1200 = 800.
        if (isVisible) {
            if (!isKeyboardVisible) {
                isKeyboardVisible = true
                if (mVisibilityListener != null) {
                    mVisibilityListener?.onVisibilityChanged(true, rootView!!.height, rootView!!.height - (r.bottom - r.top))
                }
            }
        } else {
            if (isKeyboardVisible) {
                isKeyboardVisible = false
                if (mVisibilityListener != null) {
                    mVisibilityListener?.onVisibilityChanged(false, rootView!!.height, 0)
                }
            }

        }
        // Returning true lets the pending draw go ahead.
        return true
    }
}
