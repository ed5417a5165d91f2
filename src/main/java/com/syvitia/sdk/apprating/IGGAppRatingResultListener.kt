/*
 * Callback that reports a rating action's completion through a single IGGException.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

interface IGGAppRatingResultListener {
    fun onComplete(exception: IGGException)
}
