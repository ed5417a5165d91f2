package HHHTHHHHTHt

import android.app.Activity
import com.garbelix.tsh.ui.RepaymentWebViewDialogController
import com.garbelix.util.LogUtils
import java.lang.ref.WeakReference

/**
 * Single-task tracking for TSHybridWebViewSingleTaskController (imported there as
 * SingleTaskHelper): the live instance, and the repayment dialog it opened over itself.
 */
object HHHTHHHHTTt_2 {

    private const val TAG = "SingleTaskHelper"

    /**
     * The single-task screen that is live now; set by the screen's init.
     */
    @JvmStatic
    var HHHTHHHHHtH: WeakReference<Activity>? = null

    private var repaymentDialog: RepaymentWebViewDialogController? = null

    /**
     * Opens the repayment dialog over the screen, closing one that is still open.
     */
    @JvmStatic
    fun HHHHTHHHHHHt(activity: Activity, provider: HHHTHHHHHTt_2) {
        repaymentDialog?.dismiss()
        repaymentDialog = provider.showRepaymentDialog(activity)
        LogUtils.d(TAG, "showRepaymentDialog:" + (repaymentDialog != null))
    }

    /**
     * Closes the screen and the repayment dialog over it.
     */
    @JvmStatic
    fun HHHHTHHHHHHt(activity: Activity) {
        repaymentDialog?.dismiss()
        repaymentDialog = null
        if (HHHTHHHHHtH?.get() === activity) {
            HHHTHHHHHtH = null
        }
        activity.finish()
    }

    /**
     * On resume: only the tracked instance goes on; another (older) one is to finish.
     */
    @JvmStatic
    fun HHHTHHHHHTt(activity: Activity): Boolean {
        return HHHTHHHHHtH?.get() === activity
    }

    /**
     * On destroy: drops the dialog and an instance that is gone.
     */
    @JvmStatic
    fun HHHTHHHHHTt() {
        repaymentDialog?.dismiss()
        repaymentDialog = null
        val activity = HHHTHHHHHtH?.get()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            HHHTHHHHHtH = null
        }
    }

    interface HHHTHHHHHTt_2 {
        fun showRepaymentDialog(activity: Activity?): RepaymentWebViewDialogController?
    }
}
