/*
 * Detects the soft keyboard being shown or hidden by listening to the pre-draw passes of a root
 * view. A register call picks the root view and attaches the listener, and setVisibilityListener
 * supplies the callback. On each pass, onPreDraw compares the view's height with the window's
 * visible frame. It uses keyboardVisible so that the callback fires only when the state changes,
 * not on every pass.
 */
package com.syvitia.tsh.utils

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

/**
 * Compares the root view height with the visible frame height on every pre-draw pass; register
 * exactly once and call destory to detach the listener.
 */
class KeyboardStatusDetector : ViewTreeObserver.OnPreDrawListener {
    @JvmField
    var mVisibilityListener: KeyboardVisibilityListener? = null
    @JvmField
    var keyboardVisible = false
    @JvmField
    var rootView: View? = null

    companion object {
        const val SOFT_KEY_BOARD_MIN_HEIGHT = 100

        const val TAG = "KeyboardStatusDetector"
    }

    fun registerActivity(activity: Activity): KeyboardStatusDetector {
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    fun registerFragment(f: Fragment): KeyboardStatusDetector {
        // f.view is non-null only once the fragment has created its view, so this must be called
        // after that or it throws.
        rootView = f.view!!
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    fun setVisibilityListener(listener: KeyboardVisibilityListener): KeyboardStatusDetector {
        mVisibilityListener = listener
        return this
    }

    fun destory() {
        // keyboardVisible is left as it is, so a later registration starts from the last known
        // state.
        if (rootView != null && rootView!!.viewTreeObserver != null) {
            rootView!!.viewTreeObserver.removeOnPreDrawListener(this)
        }
    }

    override fun onPreDraw(): Boolean {
        val r = Rect()
        rootView!!.getWindowVisibleDisplayFrame(r)
        Log.i(TAG, "RootView Height:" + rootView!!.height)
        Log.i(TAG, "WindowVisibleDisplayFrame bottom:" + r.bottom)
        Log.i(TAG, "WindowVisibleDisplayFrame top:" + r.top)
        // Any difference counts as a shown keyboard. For example, a height of 2000 and a frame
        // from 0 to 1200 report an IME height of 800.
        if (rootView!!.height != r.bottom - r.top) {
            if (!keyboardVisible) {
                keyboardVisible = true
                if (mVisibilityListener != null) {
                    mVisibilityListener?.onVisibilityChanged(
                        true,
                        rootView!!.height,
                        rootView!!.height - (r.bottom - r.top)
                    )
                }
            }
        } else {
            if (keyboardVisible) {
                keyboardVisible = false

                if (mVisibilityListener != null) {
                    mVisibilityListener!!.onVisibilityChanged(false, rootView!!.height, 0)
                }
            }
        }
        // Returning true lets the current drawing pass go ahead.
        return true
    }

}
