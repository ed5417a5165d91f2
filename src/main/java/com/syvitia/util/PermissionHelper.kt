/*
 * Wraps the runtime-permission flow for one set of permissions. requestPermissions records each
 * permission's rationale flag, then shows a configurable explanatory dialog. The dialog's positive
 * button asks the system through the fragment if one was given, otherwise through the activity.
 * The host must forward its own onRequestPermissionsResult here, where the stored flags are
 * compared with fresh ones to split denials into once-denied and never-ask-again and report them
 * through OnCallback. The never-ask-again path also shows a second dialog whose button opens a
 * settings screen chosen by device manufacturer, with the standard app-details page as fallback.
 */
package com.syvitia.util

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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * 申请权限
 *
 * @property activity Activity
 * @property permissions Array<String>
 * @property callback OnCallback?
 */
class PermissionHelper @JvmOverloads constructor(private var activity: Activity, permissions: Array<String>, private val callback: OnCallback?, private val dialogConfig: DialogConfig, private var fragment: Fragment? = null) {

    /**
     * Holds one entry per constructor permission, in the given order, with the rationale flag
     * captured before the system request. onRequestPermissionsResult reads the flag back by
     * matching names.
     */
    private var permissionStructs: MutableList<PermissionStruct> = mutableListOf()

    init {
        for (permission in permissions) {
            // lastRationale starts true and keeps that value until requestPermissions overwrites
            // it.
            val permissionStruct = PermissionStruct().apply { name = permission }
            permissionStructs.add(permissionStruct)
        }
    }

    /**
     * 是否缺少权限
     */
    fun lacksPermissions(): Boolean {
        // Returns true as soon as any permission is denied, so an empty permission list yields
        // false.
        for (permissionStruct in permissionStructs) {
            if (ContextCompat.checkSelfPermission(activity, permissionStruct.name) == PackageManager.PERMISSION_DENIED)
                return true
        }
        return false
    }

    fun requestPermissions() {
        // Runtime permissions exist only from API 23, so older devices get onAndroidSDKUnderM and
        // no dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // android 6.0之前没有布限权限一说
            callback?.onAndroidSDKUnderM()
            return
        }

        // Snapshots the rationale flag before the system prompt appears.
        // onRequestPermissionsResult needs this earlier value, so this loop must run before
        // showRequestPermissionsTipDialog. The fragment's variant is used when a fragment was
        // supplied, matching where the request is sent.
        for (permissionStruct in permissionStructs) {
            permissionStruct.lastRationale = if (fragment != null) {
                fragment!!.shouldShowRequestPermissionRationale(permissionStruct.name)
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionStruct.name)
            }
        }
        // 弹窗提示请求权限
        showRequestPermissionsTipDialog()
    }

    /**
     * 第一次弹窗提示请求权限
     */
    fun showRequestPermissionsTipDialog() {
        // The title is formatted with the label from getAppName, which is an empty string if the
        // label lookup fails.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(String.format(dialogConfig.requestDialogTitle, getAppName(activity)))
        builder.setMessage(dialogConfig.requestDialogMessage)
        // Cancelling only dismisses the dialog: no request is made and no OnCallback method is
        // called.
        builder.setNegativeButton(dialogConfig.requestDialogNegativeBtnText) { dialog: DialogInterface?, _ ->
            LogUtils.d(TAG, "cancle request permissions dialog")
            dialog?.dismiss()
        }
        builder.setPositiveButton(dialogConfig.requestDialogPositiveBtnText) { _, _ ->
            LogUtils.d(TAG, "confirm request permissions")
            // Names are copied from permissionStructs, so the request carries the same entries in
            // the same order as the constructor array.
            val permissionArr = mutableListOf<String>()
            for (permissionStruct in permissionStructs) {
                permissionArr.add(permissionStruct.name)
            }
            // Both branches pass REQUEST_CODE_ASK_PERMISSIONS, which onRequestPermissionsResult
            // checks before doing anything else.
            if (fragment != null) {
                fragment?.requestPermissions(permissionArr.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
            } else {
                activity.requestPermissions(permissionArr.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
            }
        }
        builder.create().show()
    }

    /**
     * 请求权限回调函数
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results with any other request code are ignored, so the host can forward every result
        // here.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            LogUtils.d(TAG, "onRequestPermissionsResult")
            val permissionDenies = mutableListOf<String>()
            var isOnceDenies = false
            var isNeverAskAgainDenies = false
            // grantResults is indexed in parallel with permissions, as the platform delivers the
            // two arrays.
            permissions.forEachIndexed { index, permission ->
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    permissionDenies.add(permission)

                    // The current flag is read from the activity even when the request went
                    // through the fragment.
                    val currentRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    // Defaults to true when the permission is not among permissionStructs, which
                    // makes that denial count as once-denied.
                    var lastRationale = true
                    for (permissionStruct in permissionStructs) {
                        if (permission == permissionStruct.name) {
                            lastRationale = permissionStruct.lastRationale
                            break
                        }
                    }

                    // Only a permission whose flag was false both before and after the request
                    // counts as never-ask-again. For example, false then false gives
                    // never-ask-again, while true then false, or false then true, gives
                    // once-denied.
                    if (lastRationale || currentRationale) {
                        isOnceDenies = true
                    } else {
                        isNeverAskAgainDenies = true
                    }
                }
            }
            // Never-ask-again outranks once-denied. If one permission hit it and another was
            // merely denied, the settings dialog appears, onPermissionsSettingsTipDialog receives
            // both denied names, and onDeny is not called.
            if (isNeverAskAgainDenies) {
                showGotoPermissionsSettingsTipDialog()

                callback?.onPermissionsSettingsTipDialog(permissionDenies)
            } else if (isOnceDenies) {
                // Reached when at least one permission was denied and every denial still allows
                // another prompt.
                callback?.onDeny(permissionDenies)
            } else if (grantResults.isNotEmpty()) {
                // Reached when no permission in the result was denied; an interrupted request with
                // empty result arrays reports nothing.
                callback?.onAllGrand()
            }
        }
    }

    /**
     * 弹窗提示去设置页面打开权限
     */
    fun showGotoPermissionsSettingsTipDialog() {
        // Has only a positive button, which hands off to gotoAppPermissionSettingPage; no
        // OnCallback method is called from this dialog.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(String.format(dialogConfig.settingDialogTitle, getAppName(activity)))
        builder.setMessage(String.format(dialogConfig.settingDialogMessage, getAppName(activity)))
        builder.setPositiveButton(dialogConfig.settingPositiveBtnText) { _, _ ->
            gotoAppPermissionSettingPage(activity)
        }
        builder.create().show()
    }

    /**
     * Pairs a permission name with the rationale flag recorded by requestPermissions.
     */
    class PermissionStruct(var name: String = "",
                           var lastRationale: Boolean = true)

    /**
     * All texts default to empty strings. requestDialogTitle, settingDialogTitle and
     * settingDialogMessage go through String.format with the app label as the only argument, so a
     * placeholder there receives that label. The remaining texts are used as given.
     */
    open class DialogConfig(var requestDialogTitle: String = "",
                            var requestDialogMessage: String = "",
                            var requestDialogNegativeBtnText: String = "",
                            var requestDialogPositiveBtnText: String = "",
                            var settingDialogTitle: String = "",
                            var settingDialogMessage: String = "",
                            var settingPositiveBtnText: String = "")

    /**
     * 提供android权限执行结果回调
     */
    interface OnCallback {
        /**
         * 如果Android SDK版本小于6.0因为没有布限权限一说所以所有权限直接同意
         */
        fun onAndroidSDKUnderM()

        /**
         * 如果都同意返回此函数
         */
        fun onAllGrand()

        /**
         * 如果拒绝执行
         */
        fun onDeny(permissions: MutableList<String>)

        /**
         * 如果拒绝并再也不提示打开权限设置提醒
         */
        fun onPermissionsSettingsTipDialog(permissions: MutableList<String>)
    }

    companion object {

        private const val TAG = "PermissionHelper"

        /**
         * This request code is passed with every request and matched in
         * onRequestPermissionsResult. As a companion field, it is shared by all instances.
         */
        private var REQUEST_CODE_ASK_PERMISSIONS = 10002

        fun getAppName(context: Context): String {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                // Reads the label resource of the app's own package. Any failure, including a
                // label with no resource, is logged and the method returns an empty string.
                val labelRes = packageInfo.applicationInfo!!.labelRes
                return context.resources.getString(labelRes)
            } catch (e: Exception) {
                LogUtils.e("VersionInfo", "Exception", e)
            }
            return ""
        }

        fun gotoAppPermissionSettingPage(context: Context) {
            try {
                val curAppPackageName = context.packageName
                val manufacturer = Build.MANUFACTURER
                LogUtils.i(TAG, "gotoAppPermissionSettingPage --- manufacturer : $manufacturer")

                // Matches Build.MANUFACTURER exactly and case-sensitively, so any value not
                // listed, including a different spelling, opens the default app-details page.
                // Exceptions escaping a helper are logged by the catch below rather than passed to
                // the caller.
                when(manufacturer) {
                    "HUAWEI" -> {
                        gotoHuaWeiAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "vivo" -> {
                        gotoVivoAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "OPPO" -> {
                        gotoOppoAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "Coolpad" -> {
                        gotoCoolpadAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "Meizu" -> {
                        gotoMeizuAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "Xiaomi" -> {
                        gotoXiaoMiAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "samsung" -> {
                        gotoSamsungAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "Sony" -> {
                        gotoSonyAppPermissionSettingPage(context, curAppPackageName);
                    }

                    "LG" -> {
                        gotoLGAppPermissionSettingPage(context, curAppPackageName);
                    }

                    else -> {
                        gotoDefaultAppPermissionSettingPage(context, curAppPackageName);
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e);
            }
        }

        /**
         * 跳转到miui的权限管理页面
         */
        private fun gotoXiaoMiAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            // An empty version string, returned when the property cannot be read, falls into the
            // else branch and opens the default page.
            val rom = getMiuiVersion();
            val intent = Intent();
            // Two version groups use different editor activities. Every other version opens the
            // default page and returns before startActivity.
            when {
                "V6" == rom || "V7" == rom -> {
                    intent.action = "miui.intent.action.APP_PERM_EDITOR";
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", curAppPackageName);
                }
                "V8" == rom || "V9" == rom -> {
                    intent.action = "miui.intent.action.APP_PERM_EDITOR";
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", curAppPackageName);
                }
                else -> {
                    gotoDefaultAppPermissionSettingPage(context, curAppPackageName);
                    return;
                }
            }
            // Unlike most helpers, a failure here is not caught locally, so it reaches the catch
            // in gotoAppPermissionSettingPage and no fallback page opens.
            context.startActivity(intent);
        }

        private fun getMiuiVersion(): String {
            val propName = "ro.miui.ui.version.name";
            var line = ""
            var input: BufferedReader? = null
            try {
                // Runs getprop in a child process and keeps only the first output line, which
                // holds the property value.
                val p = Runtime.getRuntime().exec("getprop $propName");
                input = BufferedReader(InputStreamReader(p.inputStream), 1024);
                line = input.readLine();
                input.close();
            } catch (ex: IOException) {
                LogUtils.e(TAG, "", ex);
                return ""
            } finally {
                if (input != null) {
                    try {
                        input.close()
                    } catch (e: IOException) {
                        LogUtils.e(TAG, "", e)
                    }
                }
            }
            return line
        }

        private fun gotoCoolpadAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            // Hands off to doStartApplicationWithPackageName, which opens that package's launcher
            // activity rather than a page for this app.
            val settingAppPackagename = "com.yulong.android.security:remote"
            doStartApplicationWithPackageName(context, curAppPackageName, settingAppPackagename)
        }

        private fun gotoMeizuAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            try {
                // Falls back to the default page only when no activity handles this action.
                val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("packageName", curAppPackageName)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, curAppPackageName)
            }
        }

        /**
         * 跳转到vivo的权限管理应用
         */
        private fun gotoVivoAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            val settingAppPackagename = "com.bairenkeji.icaller"
            doStartApplicationWithPackageName(context, curAppPackageName, settingAppPackagename)
        }

        private fun gotoOppoAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            val settingAppPackagename = "com.coloros.safecenter"
            doStartApplicationWithPackageName(context, curAppPackageName, settingAppPackagename)
        }

        /**
         * Unlike the other manufacturer helpers, this one is public. It targets an explicit
         * component, and any exception falls back to the default page.
         */
        fun gotoHuaWeiAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            try {
                val intent = Intent(curAppPackageName)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val comp = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, curAppPackageName)
            }

        }

        /**
         * Uses the default app-details page directly.
         */
        private fun gotoSamsungAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            gotoDefaultAppPermissionSettingPage(context, curAppPackageName)
        }

        private fun gotoSonyAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            try {
                val intent = Intent(curAppPackageName)
                val comp = ComponentName("com.sonymobile.cta",
                        "com.sonymobile.cta.SomcCTAMainActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, curAppPackageName)
            }

        }

        private fun gotoLGAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            try {
                val intent = Intent(curAppPackageName)
                val comp = ComponentName("com.android.settings",
                        "com.android.settings.Settings\$AccessLockSummaryActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, curAppPackageName)
            }

        }

        private fun gotoDefaultAppPermissionSettingPage(context: Context, curAppPackageName: String) {
            // Opens the standard app-details settings screen for the given package, using a URI of
            // the form package:<name>. A failure is only logged, as no further fallback follows.
            val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            localIntent.data = Uri.fromParts("package", curAppPackageName, null)
            try {
                context.startActivity(localIntent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }

        /**
         * 启动指定设置应用的主界面
         */
        private fun doStartApplicationWithPackageName(context: Context, curAppPackageName: String, settingAppPackagename: String) {
            var packageinfo: PackageInfo? = null
            try {
                // If the package is not installed, packageinfo stays null and the method returns
                // without opening any page or falling back.
                packageinfo = context.packageManager.getPackageInfo(settingAppPackagename, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG, "", e)
            }

            if (packageinfo == null) {
                return
            }
            // Resolves the package's launcher activity and starts it by explicit component. Only
            // the first resolved entry is used.
            val resolverIntent = Intent(Intent.ACTION_MAIN, null)
            resolverIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            resolverIntent.setPackage(packageinfo.packageName)
            val resolveinfoList = context.packageManager.queryIntentActivities(resolverIntent, 0)
            LogUtils.i(TAG, "resolveinfoList" + resolveinfoList.size)
            val resolveinfo = resolveinfoList.iterator().next()
            if (resolveinfo != null) {
                val pkgName = resolveinfo.activityInfo.packageName
                val className = resolveinfo.activityInfo.name
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val cn = ComponentName(pkgName, className)
                intent.component = cn
                // If starting the launcher activity fails, the default app-details page is tried
                // instead.
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    gotoDefaultAppPermissionSettingPage(context, curAppPackageName)
                }
            }
        }
    }
}
