package com.syvitia.tsh

/**
 * Told how many ticket replies the user has not read yet.
 */
interface TSHUnreadMessageCountCallback {

    fun onUnreadMessageCount(count: Int)
}
