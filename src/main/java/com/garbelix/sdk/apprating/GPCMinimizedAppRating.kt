package com.garbelix.sdk.apprating

import android.content.Context
import com.garbelix.sdk.error.GPCException

/**
 * Minimized mode: the game shows a small rating icon; tapping it asks for confirmation before the
 * store opens.
 */
class GPCMinimizedAppRating(private val distributorAppStore: GPCDistributorAppStore) {

    /**
     * The listener fires once per button press: 310104 for later, success for rate (the store
     * opens after the call).
     */
    fun goRating(context: Context, listener: GPCAppRatingResultListener) {
        // The distributor store decides when each callback fires; this class only maps them to
        // results.
        distributorAppStore.openStoreWithConfirmation(context, object : GPCDistributorAppStore.AppRatingConfirmationListener {
            override fun onCancel() {
                // Code 310104 marks the user choosing later; check for it to tell that apart from
                // other errors.
                listener.onComplete(GPCException.exception("310104"))
            }

            override fun onOK() {
                listener.onComplete(GPCException.noneException())
            }
        })
    }
}
