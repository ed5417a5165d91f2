/*
 * Runs a runtime permission request for a fixed list of permissions and routes the outcome to an
 * OnCallback. requestPermissions first records each permission's current rationale flag in
 * permissionStructs, then shows a confirm dialog whose positive button asks the system, through
 * the fragment if one was given or else the activity. The host must forward the system result to
 * onRequestPermissionsResult, which compares the stored flag with a fresh one. From that it either
 * shows a dialog that leads to the settings screen, reports all granted, or reports the denied
 * permissions. The companion object picks a settings screen by device manufacturer and falls back
 * to the standard app details page.
 */
package com.garbelix.util

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * One instance owns the permission list and the stored rationale flags, so the instance that
 * called requestPermissions must also receive onRequestPermissionsResult for the comparison to be
 * meaningful.
 */
@Suppress("DEPRECATION")
open class PermissionHelper @JvmOverloads constructor(private val activity: Activity, permissions: Array<String>, private val callback: OnCallback?, private val dialogConfig: DialogConfig, private val fragment: Fragment? = null) {

    /**
     * requestDialogTitle, settingDialogTitle and settingDialogMessage go through String.format
     * with the app name as the only argument, so a %s in them is replaced; requestDialogMessage is
     * shown as is.
     */
    open class DialogConfig() {
        //title：可传入应用的名称
        var requestDialogTitle: String = ""

        //message
        var requestDialogMessage: String = ""

        //negative text
        var requestDialogNegativeBtnText: String = ""

        //positive text
        var requestDialogPositiveBtnText: String = ""

        /** #以上为首次请求和拒绝授权后的对话框###################################################################### */
        /** #以下为设置页面的对话框###################################################################### */
        //title：可传入应用的名称
        var settingDialogTitle: String = ""

        //message：可传入应用的名称
        var settingDialogMessage: String = ""

        //positive text
        var settingPositiveBtnText: String = ""
    }

    /**
     * Each handled result triggers exactly one of onAllGrand, onDeny or
     * onPermissionsSettingsTipDialog; the negative button also calls onDeny. onAndroidSDKUnderM is
     * never called by this class.
     */
    interface OnCallback {
        fun onAndroidSDKUnderM()

        /**
         * 所有权限都被授予
         */
        fun onAllGrand()

        /**
         * 有权限被拒绝时，回调此方法
         *
         * @param deniedPermissions 被拒绝的权限列表
         */
        fun onDeny(deniedPermissions: List<String>)

        /**
         * 权限被拒绝，且用户选择了"不再提醒"时，弹出设置界面对话框时，回调此方法
         *
         * @param deniedPermissions 被拒绝的权限列表
         */
        fun onPermissionsSettingsTipDialog(deniedPermissions: List<String>)
    }

    /**
     * Pairs a permission name with the rationale flag sampled just before the request dialog.
     */
    class PermissionStruct {
        var name: String = ""
        /**
         * Starts true, so a result arriving before requestPermissions has run can never take the
         * settings branch for this permission.
         */
        var lastRationale: Boolean = true
    }

    /**
     * One entry per constructor permission, in order; a permission listed twice gets two entries.
     */
    private val permissionStructs: ArrayList<PermissionStruct> = ArrayList()

    init {
        for (perm in permissions) {
            val permissionStruct = PermissionStruct()
            permissionStruct.name = perm
            permissionStructs.add(permissionStruct)
        }
    }

    // 检测是否有未授予的权限
    open fun lacksPermissions(): Boolean {
        // Stops at the first denied permission; an empty list yields false.
        for (struct in permissionStructs) {
            if (ContextCompat.checkSelfPermission(activity, struct.name) == PackageManager.PERMISSION_DENIED) {
                return true
            }
        }
        return false
    }

    // 请求权限回调
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results with any other request code are ignored and no callback fires.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            LogUtils.d(TAG, "onRequestPermissionsResult")
            var shouldGotoSettings = false
            var hasAllPerms = grantResults.isNotEmpty()
            val deniedPermissions = ArrayList<String>()
            for ((i, permission) in permissions.withIndex()) {
                // grantResults is indexed in step with permissions. An empty array, as when the
                // request is cancelled, leaves hasAllPerms false, so onDeny is called.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasAllPerms = false
                    deniedPermissions.add(permission)
                    // The system reports false both before a permission was ever asked and after
                    // "don't ask again", so only the before/after pair tells them apart.
                    val currShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    for (struct in permissionStructs) {
                        if (permission == struct.name) {
                            // Both false means the rationale was off before this request and is
                            // still off after a denial, so the system will not ask again. Example:
                            // the user ticks "don't ask again" (before true, after false), which
                            // gives onDeny; on the next request the pair is false/false, which
                            // leads to settings.
                            if (!struct.lastRationale && !currShouldShowRationale) {
                                shouldGotoSettings = true
                            }
                            // Only the first matching entry is checked, so a duplicated permission
                            // is judged by its first entry's flag.
                            break
                        }
                    }
                }
            }
            // The settings branch wins over plain denial, and the dialog is shown before the
            // callback runs.
            if (shouldGotoSettings) {
                showGotoPermissionsSettingsTipDialog()
                this.callback?.onPermissionsSettingsTipDialog(deniedPermissions)
            } else if (hasAllPerms) {
                this.callback?.onAllGrand()
            } else {
                this.callback?.onDeny(deniedPermissions)
            }
        }
    }

    // 显示去设置页面授权的dialog
    fun showGotoPermissionsSettingsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        // Each getAppName call re-reads the package label; an unresolvable label formats as an
        // empty string.
        builder.setTitle(String.format(dialogConfig.settingDialogTitle, getAppName(activity)))
        builder.setMessage(String.format(dialogConfig.settingDialogMessage, getAppName(activity)))
        // No negative button, so the dialog only closes via the positive button or back/outside
        // touch.
        builder.setPositiveButton(dialogConfig.settingPositiveBtnText) { dialog, which -> gotoAppPermissionSettingPage(activity) }
        builder.create().show()
    }

    // 确认请求权限的对话框
    fun showRequestPermissionsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(String.format(dialogConfig.requestDialogTitle, getAppName(activity)))
        builder.setMessage(dialogConfig.requestDialogMessage)
        // Cancelling reports every permission as denied without asking the system.
        builder.setNegativeButton(dialogConfig.requestDialogNegativeBtnText, RequestPermissionsNegativeListener())
        builder.setPositiveButton(dialogConfig.requestDialogPositiveBtnText) { dialog, which ->
            LogUtils.d(TAG, "confirm request permissions")
            val permissionNames = ArrayList<String>()
            for (struct in permissionStructs) {
                permissionNames.add(struct.name)
            }
            // Asking through the fragment delivers the result to the fragment's own callback,
            // which must then forward it here.
            if (this.fragment != null) {
                this.fragment.requestPermissions(permissionNames.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
            } else {
                // Activity.requestPermissions is the platform API from API 23.
                this.activity.requestPermissions(permissionNames.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
            }
        }
        builder.create().show()
    }

    // 请求权限
    fun requestPermissions() {
        // Sampling happens before the dialog, so the flags reflect the state before this request.
        for (struct in this.permissionStructs) {
            this.fragment?.apply {
                // Inside apply, this is the fragment, so the fragment's own rationale check is
                // used.
                struct.lastRationale = this.shouldShowRequestPermissionRationale(struct.name)
            }?:run {
                struct.lastRationale = ActivityCompat.shouldShowRequestPermissionRationale(this.activity, struct.name)
            }
        }
        showRequestPermissionsTipDialog()
    }

    /**
     * Inner class so it can read permissionStructs and callback of the enclosing helper.
     */
    private inner class RequestPermissionsNegativeListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            LogUtils.d(TAG, "cancel request permissions")
            val deniedPerms = ArrayList<String>()
            for (struct in permissionStructs) {
                deniedPerms.add(struct.name)
            }
            callback?.onDeny(deniedPerms)
        }
    }

    companion object {

        /**
         * Only results carrying this code are processed by onRequestPermissionsResult.
         */
        private val REQUEST_CODE_ASK_PERMISSIONS = 10002

        private val TAG = "PermissionHelper"

        /**
         * 获取已安装应用的 appName。
         */
        fun getAppName(context: Context): String {
            // Reads the label resource id. A label given as a literal string has labelRes 0,
            // getString throws, and the catch returns an empty string.
            try {
                val packageManager = context.packageManager
                val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
                val applicationInfo = packageInfo.applicationInfo
                return if (null != applicationInfo) {
                    val stringId = applicationInfo.labelRes
                    context.resources.getString(stringId)
                } else {
                    ""
                }
            } catch (e: Exception) {
                // All failures collapse to an empty string, which then formats into the dialog
                // texts.
                LogUtils.e("VersionInfo", "Exception", e)
            }
            return ""
        }

        /**
         * Matches Build.MANUFACTURER exactly and case-sensitively; any value not listed goes to
         * the standard details page. Exceptions from the branches are logged and swallowed here.
         */
        fun gotoAppPermissionSettingPage(context: Context) {
            try {
                // Build.MANUFACTURER
                // 获取机器的制造商
                val manufacturer = Build.MANUFACTURER
                val packageName = context.packageName
                LogUtils.i(TAG, "gotoAppPermissionSettingPage --- manufacturer : $manufacturer")
                // 设备的设置信息界面
                // 不同系统设备有所差异
                when (manufacturer) {
                    "Meizu" -> gotoMeizuAppPermissionSettingPage(context, packageName)
                    "OPPO" -> gotoOppoAppPermissionSettingPage(context, packageName)
                    "vivo" -> gotoVivoAppPermissionSettingPage(context, packageName)
                    "Sony" -> gotoSonyAppPermissionSettingPage(context, packageName)
                    "samsung" -> gotoSamsungAppPermissionSettingPage(context, packageName)
                    "HUAWEI" -> gotoHuaWeiAppPermissionSettingPage(context, packageName)
                    "LG" -> gotoLGAppPermissionSettingPage(context, packageName)
                    "Coolpad" -> gotoCoolpadAppPermissionSettingPage(context, packageName)
                    "Xiaomi" -> gotoXiaoMiAppPermissionSettingPage(context, packageName)
                    else -> gotoDefaultAppPermissionSettingPage(context, packageName)
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        private fun gotoDefaultAppPermissionSettingPage(context: Context, appPackage: String) {
            // Standard app details screen, addressed by a package: URI built from the given
            // package name.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", appPackage, null)
            try {
                // This is the last fallback; if it fails, the error is only logged.
                context.startActivity(intent)
            } catch (ex: Exception) {
                LogUtils.e(TAG, "",ex)
            }
        }

        // 各个厂商具体实现
        // 魅族
        private fun gotoMeizuAppPermissionSettingPage(context: Context, appPackage: String) {
            // 启发式定制跳转到应用详情页面
            try {
                // Only ActivityNotFoundException falls back to the default page; other exceptions
                // reach the catch in gotoAppPermissionSettingPage.
                val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("packageName", appPackage)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(TAG,"",e)
                gotoDefaultAppPermissionSettingPage(context, appPackage)
            }

        }

        // oppo
        private fun gotoOppoAppPermissionSettingPage(context: Context, appPackage: String) {
            // Opens the launcher activity of the named package; if that package is not installed,
            // nothing opens and there is no fallback.
            doStartApplicationWithPackageName(context, appPackage, "com.coloros.safecenter")
        }

        // vivo
        private fun gotoVivoAppPermissionSettingPage(context: Context, appPackage: String) {
            // Same launch-by-package path as above, with no fallback when the package is absent.
            doStartApplicationWithPackageName(context, appPackage, "com.bairenkeji.icaller")
        }

        // 索尼
        private fun gotoSonyAppPermissionSettingPage(context: Context, appPackage: String) {
            try {
                // The app's package name is used as the intent action; the explicit component
                // below decides the target.
                val intent = Intent(appPackage)
                intent.component = ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity")
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG,"",e)
                // 跳转到应用界面
                gotoDefaultAppPermissionSettingPage(context, appPackage)
            }

        }

        // 三星
        private fun gotoSamsungAppPermissionSettingPage(context: Context, appPackage: String) {
            // No custom screen for this manufacturer; goes straight to the standard page.
            gotoDefaultAppPermissionSettingPage(context, appPackage)
        }

        /**
         * Public, unlike its siblings, and the only custom route that sets FLAG_ACTIVITY_NEW_TASK.
         */
        fun gotoHuaWeiAppPermissionSettingPage(context: Context, packageName: String) {
            try {
                var intent = Intent(packageName)
                // NEW_TASK lets this start work from a non-activity Context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val comp = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG,"",e)
                gotoDefaultAppPermissionSettingPage(context, packageName)
            }

        }

        // LG
        private fun gotoLGAppPermissionSettingPage(context: Context, appPackage: String) {
            try {
                val intent = Intent(appPackage)
                // The $ is escaped so the string names the nested activity class inside Settings.
                val comp = ComponentName("com.android.settings", "com.android.settings.Settings\$AccessLockSummaryActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG,"",e)
                // 跳转到应用界面
                gotoDefaultAppPermissionSettingPage(context, appPackage)
            }

        }

        // 酷派
        private fun gotoCoolpadAppPermissionSettingPage(context: Context, appPackage: String) {
            // Target includes a process suffix after the colon; if getPackageInfo cannot find that
            // name, nothing opens.
            doStartApplicationWithPackageName(context, appPackage, "com.yulong.android.security:remote")
        }

        // 通过包名启动应用
        private fun doStartApplicationWithPackageName(context: Context, appPackage: String, targetPackage: String) {
            // 通过包名获取此APP详细信息
            var packageinfo: PackageInfo? = null
            // NameNotFoundException leaves packageinfo null; other exceptions propagate.
            try {
                packageinfo = context.packageManager.getPackageInfo(targetPackage, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG,"",e)
            }

            if (packageinfo == null) {
                // A missing target package ends silently, with no fallback to the default page.
                return
            }

            // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
            val resolveIntent = Intent(Intent.ACTION_MAIN, null)
            // Launcher category plus a package restriction limits the query to that app's entry
            // activities.
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            resolveIntent.setPackage(packageinfo.packageName)

            // 通过getPackageManager()的queryIntentActivities方法遍历
            val resolveinfoList = context.packageManager.queryIntentActivities(resolveIntent,
                    0)
            LogUtils.i(TAG,"resolveinfoList" + resolveinfoList.size)
            // Uses the first resolved launcher activity.
            val resolveinfo = resolveinfoList.iterator().next()
            if (resolveinfo != null) {
                val packageName = resolveinfo.activityInfo.packageName
                // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
                val className = resolveinfo.activityInfo.name
                // LAUNCHER Intent
                val launchIntent = Intent(Intent.ACTION_MAIN)
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)

                // 设置ComponentName参数1:packagename参数2:MainActivity路径
                val cn = ComponentName(packageName, className)
                launchIntent.component = cn
                try {
                    // A failed launch falls back to the standard details page for the caller's
                    // package.
                    context.startActivity(launchIntent)
                } catch (e: Exception) {
                    LogUtils.e(TAG,"",e)
                    gotoDefaultAppPermissionSettingPage(context, appPackage)
                }

            }
        }

        // 小米
        private fun gotoXiaoMiAppPermissionSettingPage(context: Context, appPackage: String) {
            // Picks the permission editor by version name; any other name, including the empty
            // result of a failed read, uses the default page.
            val miuiVersionName = getMiuiVersion()
            val intent = Intent()
            when (miuiVersionName) {
                "V6", "V7" -> intent.run {
                    // Both cases use the same action and package extra and differ only in the
                    // activity class.
                    action = "miui.intent.action.APP_PERM_EDITOR"
                    setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                    putExtra("extra_pkgname", appPackage)
                }

                "V8", "V9" -> intent.run {
                    action = "miui.intent.action.APP_PERM_EDITOR"
                    setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                    putExtra("extra_pkgname", appPackage)
                }
                else -> {
                    gotoDefaultAppPermissionSettingPage(context, appPackage)
                    // Return skips the startActivity below, since the default page has already
                    // been started.
                    return
                }
            }
            // Not wrapped locally, so a failure here reaches the catch in
            // gotoAppPermissionSettingPage with no default fallback.
            context.startActivity(intent)
        }

        /**
         * Runs getprop in a child process and returns the first line of its output; an IOException
         * yields an empty string.
         */
        private fun getMiuiVersion(): String {
            val propName = "ro.miui.ui.version.name"
            val line: String
            var input: BufferedReader? = null
            try {
                val p = Runtime.getRuntime().exec("getprop $propName")
                input = BufferedReader(InputStreamReader(p.inputStream), 1024)
                line = input.readLine()
                input.close()
            } catch (ex: IOException) {
                LogUtils.e(TAG,"",ex)
                return ""
            } finally {
                try {
                    // Covers the exception path; on success the reader was already closed above.
                    input?.close()
                } catch (e: IOException) {
                    LogUtils.e(TAG,"",e)
                }
            }
            return line
        }
    }
}
