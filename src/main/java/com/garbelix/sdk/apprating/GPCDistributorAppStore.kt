package com.garbelix.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garbelix.sdk.i18n.GPCI18NHelper
import com.garbelix.sdk.misc.R
import com.garbelix.util.LogUtils
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * name is passed as the argument to every dialog string, bundleId picks the store app that must
 * handle the market link, and webURL is the fallback page.
 */
class GPCDistributorAppStore(val name: String, private val bundleId: String, private val webURL: String){

    companion object {
        val TAG = "GPCDistributorAppStore"
    }

    private fun openMarket(context: Context, id: String?, targetPackage: String?) {
        try {
            if(TextUtils.isEmpty(id)) return
            var uri = Uri.parse("market://details?id=$id")
            var intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(targetPackage)) {
                intent.setPackage(targetPackage)
            }
            // NEW_TASK lets a non-Activity context start the store activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (exc: Exception) {
            LogUtils.e(TAG, "",exc)
        }
    }

    private fun openWebsite(context:Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(webURL)
        // NEW_TASK is needed because the context may not be an Activity; if no browser handles
        // webURL, the failure is logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (exc: Exception) {
            LogUtils.e(TAG, "", exc)
        }
    }

    /**
     * The market link always names the host app's own package; bundleId only decides whether the
     * market path is taken and which app handles it.
     */
    fun openStore(context: Context){
        if(isPackageInstalled(context, bundleId)){
            openMarket(context, this.getOwnPackageName(context), bundleId)
        }else{
            this.openWebsite(context)
        }
    }

    fun openStoreWithConfirmation(context: Context, listener: AppRatingConfirmationListener?){
        // Cancelable means back or an outside tap dismisses the dialog without a button click, so
        // neither onOK nor onCancel is called in that case.
        AlertDialog.Builder(context)
            .setMessage(GPCI18NHelper.getString("goto_market_tip", name))
            .setNegativeButton(GPCI18NHelper.getString("rate_later", name), RateLaterListener(listener))
            .setPositiveButton(GPCI18NHelper.getString("rate", name), RateListener(listener, this, context))
            .create().apply {
                setCancelable(true)
                show()

                // The lookup comes after show(), because the AlertDialog content view is installed
                // when the dialog is shown; a null result only logs, and the message then keeps
                // its default alignment.
                var messageText = this.findViewById<TextView>(android.R.id.message)
                if (messageText != null) {
                    LogUtils.i(TAG, "openStoreWithConfirmation —— set center")
                    messageText.gravity = Gravity.CENTER
                    messageText.textAlignment = View.TEXT_ALIGNMENT_CENTER
                }else{
                    LogUtils.i(TAG, "openStoreWithConfirmation —— messageText is null")
                }
            }
    }

    /**
     * On any exception the error is logged and "" is returned, which openMarket treats as nothing
     * to open.
     */
    private fun getOwnPackageName(context: Context): String {
        try {
            var info = context.packageManager.getPackageInfo(context.getPackageName(), 0)
            return info.packageName
        } catch (exc: Exception) {
            LogUtils.e(TAG, "Exception", exc)
        }
        return ""
    }

    /**
     * Collects the name of each package returned by getInstalledPackages and checks for
     * targetPackage. A package absent from that list counts as not installed, which sends
     * openStore to the web page.
     */
    private fun isPackageInstalled(context:Context, targetPackage:String) : Boolean{
        var pm = context.packageManager
        var packages = pm.getInstalledPackages(0)
        var packageNames = ArrayList<String?>()

        for(packageInfo in packages){
            var str = packageInfo.packageName
            packageNames.add(str)
        }
        return packageNames.contains(targetPackage)
    }

    /**
     * Negative-button handler: it forwards to onCancel only, so with a null listener the click
     * just dismisses the dialog.
     */
    internal class RateLaterListener(listener: AppRatingConfirmationListener?) : DialogInterface.OnClickListener {
        private var listener : AppRatingConfirmationListener? = null
        init {
            this.listener = listener
        }
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (listener != null) {
                listener!!.onCancel()
            }
        }
    }

    /**
     * Positive-button handler: it holds the context and the store through weak references, so it
     * does not keep them alive. onOK runs before openStore, so the listener is told even if no
     * store opens afterwards. If the store object has been collected, openStore is skipped.
     */
    internal class RateListener(listener: AppRatingConfirmationListener?, distributorAppStore: GPCDistributorAppStore, context: Context) : DialogInterface.OnClickListener {
        private var _context: WeakReference<Context>
        private var _appStore: WeakReference<GPCDistributorAppStore>
        private var listener : AppRatingConfirmationListener? = null
        init {
            this.listener = listener
            _context = WeakReference(context)
            _appStore = WeakReference(distributorAppStore)
        }
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (listener != null) {
                listener!!.onOK()
            }
            _appStore?.get()?.openStore(_context.get()!!)
        }
    }

    /**
     * Callback for the rating prompts: onOK for the rate choice, onCancel for the later choice.
     */
    interface AppRatingConfirmationListener {
        fun onOK()
        fun onCancel()
    }

    /**
     * Layout-based prompt whose two buttons report to the listener set by setConfirmationListener;
     * set it before the dialog is shown so clicks are not lost.
     */
    internal class ConfirmationDialog : Dialog, View.OnClickListener {
        private var titleView:TextView? = null
        private var okButton: Button? = null
        private var cancelButton: Button? = null
        private var marketName: String? = null
        private var listener: AppRatingConfirmationListener? = null

        constructor(context: Context) : super(context)

        constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

        constructor(context: Context, themeResId: Int) : super(context, themeResId){
        }

        public fun setMarketName(marketName:String) {
            this.marketName = marketName
        }

        public fun setConfirmationListener(listener:AppRatingConfirmationListener) {
            this.listener = listener
        }

        /**
         * The views exist only after setContentView, so lookup and click wiring happen here; the
         * layout must provide tv_title, bt_ok and bt_cancel, or the casts throw.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.gpc_a_misc_apprating_confirmation_view)
            titleView = findViewById<View>(R.id.tv_title) as TextView
            okButton = findViewById<View>(R.id.bt_ok) as Button
            cancelButton = findViewById<View>(R.id.bt_cancel) as Button
            okButton!!.setOnClickListener(this)
            cancelButton!!.setOnClickListener(this)
        }

        /**
         * The click is matched by view id against the two buttons; the dialog does not dismiss
         * itself here, and with no listener set, clicks do nothing.
         */
        override fun onClick(v: View) {
            if(listener != null){
                var id = v.getId()
                if(id == R.id.bt_ok) {
                    listener!!.onOK()
                }
                if(id == R.id.bt_cancel) {
                    listener!!.onCancel()
                }
            }
        }
    }
}
