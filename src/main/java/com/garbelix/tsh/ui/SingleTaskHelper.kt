package com.garbelix.tsh.ui

import android.app.Activity
import com.garbelix.util.LogUtils
import java.lang.ref.WeakReference

/**
 * Single-task tracking for TSHybridWebViewSingleTaskController: the live instance, and the
 * repayment dialog it opened over itself.
 */
object SingleTaskHelper {

    private const val TAG = "SingleTaskHelper"

    /**
     * The single-task screen that is live now; set by the screen's init.
     */
    @JvmStatic
    var liveInstance: WeakReference<Activity>? = null

    private var repaymentDialog: RepaymentWebViewDialogController? = null

    /**
     * Opens the repayment dialog over the screen, closing one that is still open.
     */
    @JvmStatic
    fun showRepaymentDialog(activity: Activity, provider: RepaymentDialogProvider) {
        // The old dialog is dismissed first so two never stack. A null from the provider leaves
        // none tracked.
        repaymentDialog?.dismiss()
        repaymentDialog = provider.showRepaymentDialog(activity)
        LogUtils.d(TAG, "showRepaymentDialog:" + (repaymentDialog != null))
    }

    /**
     * Closes the screen and the repayment dialog over it.
     */
    @JvmStatic
    fun close(activity: Activity) {
        repaymentDialog?.dismiss()
        repaymentDialog = null
        // Cleared only when it is this activity, so closing an older instance keeps the newer one
        // tracked.
        if (liveInstance?.get() === activity) {
            liveInstance = null
        }
        activity.finish()
    }

    /**
     * On resume: only the tracked instance goes on; another (older) one is to finish.
     */
    @JvmStatic
    fun isLiveInstance(activity: Activity): Boolean {
        return liveInstance?.get() === activity
    }

    /**
     * On destroy: drops the dialog and an instance that is gone.
     */
    @JvmStatic
    fun cleanUp() {
        repaymentDialog?.dismiss()
        repaymentDialog = null
        val activity = liveInstance?.get()
        // A screen that is still running keeps its slot. Only a finishing, destroyed or collected
        // one is dropped.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            liveInstance = null
        }
    }

    interface RepaymentDialogProvider {
        fun showRepaymentDialog(activity: Activity?): RepaymentWebViewDialogController?
    }
}
