/*
 * Sends the user to this app's listing in one distributor store, or to that store's web page. The
 * store is chosen per instance. openStore first scans the installed packages for the store's own
 * package. If the package is found, it sends a market details intent for this app, pinned to that
 * package. If not, it opens webURL instead. openStoreWithConfirmation wraps openStore in a
 * two-button alert, and reports the user's choice through AppRatingConfirmationListener.
 */
package com.syvitia.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.syvitia.sdk.R
import com.syvitia.util.LogUtils

/**
 * name fills the confirmation title. bundleId is the store app's package: it is the package looked
 * for among installed apps, and the one the market intent is pinned to. webURL is opened only when
 * that package is absent.
 */
class IGGDistributorAppStore(val name: String, private val bundleId: String, private val webURL: String) {

    companion object {
        val TAG = IGGDistributorAppStore::class.java.simpleName
    }

    /**
     * Callbacks for the confirmation alert. onOK fires before the store is opened, so it does not
     * mean the launch worked.
     */
    interface AppRatingConfirmationListener {
        fun onOK()
        fun onCancel()
    }

    // Opens the store app when it is installed, otherwise falls back to the store's web page.
    fun openStore(context: Context) {
        if (isPackageInstalled(context, bundleId)) {
            openMarketPage(context, getAppPackageName(context), bundleId)
        }
        else {
            openWebStore(context)
        }
    }

    /**
     * If the alert is dismissed with back or an outside tap, neither callback fires, because no
     * cancel listener is set. With a null listener, the positive button still opens the store.
     */
    fun openStoreWithConfirmation(context: Context, listener: AppRatingConfirmationListener?) {
        AlertDialog.Builder(context)
                .setTitle(String.format(context.getString(R.string.goto_market_tip), name))
                .setNegativeButton(R.string.rate_later, object: DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, which: Int) {
                        listener?.onCancel()
                    }
                })
                .setPositiveButton(R.string.rate, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        // The listener is told first. A failed store launch is only logged, so the
                        // listener never learns of it.
                        listener?.onOK()

                        openStore(context)
                    }
                })
                .setCancelable(true)
                .show()
    }

    /**
     * A dialog with its own layout that forwards its two buttons' clicks to confirmationListener.
     * It does not dismiss itself.
     */
    private class AppRatingConfirmationDialog : Dialog, View.OnClickListener {

        private var titleView: TextView? = null
        private var cancelButton: Button? = null
        private var okButton: Button? = null

        private var marketName: String? = null

        private var confirmationListener: AppRatingConfirmationListener? = null

        constructor(context: Context, themeResId: Int) : super(context, themeResId)

        constructor(context: Context) : super(context)

        protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

        fun setMarketName(marketName: String) {
            this.marketName = marketName
        }

        fun setConfirmationListener(listener: AppRatingConfirmationListener) {
            confirmationListener = listener
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.iggsdk_a_core_apprating_confirmation_view)

            // These casts need the layout to hold these ids with these view types. If an id is
            // missing, onCreate throws.
            titleView = findViewById<View>(R.id.tv_title) as TextView
            okButton = findViewById<View>(R.id.bt_ok) as Button
            cancelButton = findViewById<View>(R.id.bt_cancel) as Button

            okButton!!.setOnClickListener(this)
            cancelButton!!.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val id = v.id

            // With no listener set, clicks do nothing. The button is identified by comparing view
            // ids.
            confirmationListener?.let {
                if (id == R.id.bt_ok) {
                    it.onOK()
                }

                if (id == R.id.bt_cancel) {
                    it.onCancel()
                }
            }
        }
    }

    private fun openMarketPage(context: Context, appPackageName: String, marketPackageName: String) {
        try {
            if (TextUtils.isEmpty(appPackageName))
                return
            val uri = Uri.parse("market://details?id=$appPackageName")
            val marketIntent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPackageName))
                marketIntent.setPackage(marketPackageName)
            // NEW_TASK lets the launch work even when context is not an Activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(marketIntent)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    /**
     * Returns "" on any failure, which makes openMarketPage return without launching.
     */
    private fun getAppPackageName(context: Context): String {
        try {
            val info = context.packageManager.getPackageInfo(
                    context.packageName, 0)
            return info.packageName
        } catch (e: Exception) {
            LogUtils.e(TAG, "Exception", e)
            return ""
        }
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Builds the list of package names and checks for an exact match. A null list yields
        // false.
        val packages = context.packageManager.getInstalledPackages(0)
        val ps = ArrayList<String>()
        if (packages != null) {
            for (pi in packages) {
                ps.add(pi.packageName)
            }
        }
        return ps.contains(packageName)
    }

    private fun openWebStore(context: Context) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        // webURL is parsed as given, with no check for an empty value.
        val url = Uri.parse(webURL)
        intent.data = url
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }
}
