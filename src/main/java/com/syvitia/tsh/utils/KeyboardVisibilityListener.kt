/*
 * Callback that receives keyboard visibility changes with the root height and the IME height.
 */
package com.syvitia.tsh.utils

interface KeyboardVisibilityListener {
    fun onVisibilityChanged(keyboardVisible: Boolean, rootViewHeight: Int, imeHeight: Int)
}
