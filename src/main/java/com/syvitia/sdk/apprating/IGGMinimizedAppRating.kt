/*
 * Reduces rating to one confirmation step. The user's choice in the store alert is mapped onto
 * IGGAppRatingResultListener. Rate reports noneException, and "rate later" reports the cancel
 * error code. Dismissing the alert any other way reports nothing.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException

class IGGMinimizedAppRating(private val distributorAppStore: IGGDistributorAppStore) {

    fun goRating(context: Context, listener: IGGAppRatingResultListener) {
        distributorAppStore.openStoreWithConfirmation(context, object : IGGDistributorAppStore.AppRatingConfirmationListener {
            override fun onCancel() {
                val exception = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_CANCEL)
                listener.onComplete(exception)
            }

            override fun onOK() {
                // Success is reported before the store is opened, whether or not the launch then
                // works.
                val exception = IGGException.noneException()
                listener.onComplete(exception)
            }
        })
    }

}
