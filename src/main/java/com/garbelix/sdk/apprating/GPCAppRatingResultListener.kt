/*
 * Ends a like or goRating call; a none exception means success.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.error.GPCException

interface GPCAppRatingResultListener {
    fun onComplete(exception: GPCException)
}
