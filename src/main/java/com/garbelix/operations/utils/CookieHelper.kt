/*
 * Keeps one cookie string per session name in a private shared-preferences file, so a later read
 * under the same name returns what was last saved there.
 */
package com.garbelix.operations.utils

import android.content.Context

/**
 * Cookie sessions of the web panels, kept by session name.
 */
val TSH_SESSION = "TSH_SESSION"

val PRIME_MEMBERSHIP_SESSION = "PRIME_MEMBERSHIP_SESSION"

private const val COOKIE_STORE = "ops_web_cookies"

fun Context.saveCookie(sessionName: String, cookie: String) {
    getSharedPreferences(COOKIE_STORE, Context.MODE_PRIVATE).edit().putString(sessionName, cookie).apply()
}

fun Context.readCookie(sessionName: String): String? {
    // Null when nothing has been saved under this name.
    return getSharedPreferences(COOKIE_STORE, Context.MODE_PRIVATE).getString(sessionName, null)
}
