/*
 * Detects a display cutout and measures its height. It first uses the Android P DisplayCutout API
 * on the decor view's root window insets, which may be null before the view is attached. When that
 * yields nothing, it falls back to vendor checks. These read a system feature flag, a secure
 * setting and the notch_height dimen resource, and they call vendor classes by reflection. The
 * reflective calls catch their failures and fall back to false or zeros rather than throwing.
 */
package com.syvitia.tsh.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.DisplayCutout
import android.view.View
import java.lang.reflect.Field
import java.lang.reflect.Method

class NotchScreenUtils {

    companion object {

        const val TAG = ""

        fun isNotchScreen(activity: Activity): Boolean {
            var ret = false
            // android P 官方提供了判断方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val decorView: View = activity.getWindow().getDecorView()
                if (decorView != null) {
                    val windowInsets = decorView.rootWindowInsets
                    var displayCutout: DisplayCutout? = null
                    if (windowInsets != null) {
                        displayCutout = windowInsets.displayCutout
                    }
                    if (displayCutout != null) {
                        val rects = displayCutout.boundingRects
                        if (rects != null && rects.size > 0) {
                            ret = true
                            // A cutout with at least one bounding rect ends the check, while an
                            // empty list falls through to the vendor checks.
                            return ret
                        }
                    }
                }
            }
            // 根据不同厂商的API判断
            ret =
                ret or (hasNotchInOPPO(activity) or hasNotchInHuaWei(activity)
                        or !isHuaWeiShowNotchInScreen(activity)
                        or hasNotchInMi(activity)
                        or hasNotchInVivo(activity))
            return ret
        }

        /**
         * 获取刘海屏的高度
         */
        fun getNotchScreeHeigth(activity: Activity): Int {
            // android P 官方提供的获取方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val decorView: View = activity.getWindow().getDecorView()
                if (decorView != null) {
                    val windowInset = decorView.rootWindowInsets
                    if (windowInset != null) {
                        val displayCutout = windowInset.displayCutout
                        if (displayCutout != null
                        ) {
                            // On P and above, any cutout returns its top safe inset, which may be
                            // 0, without trying the vendor paths.
                            return displayCutout.safeInsetTop
                        }
                    }
                }
            }
            // 根据厂商API获取
            if (isHuaWeiShowNotchInScreen(activity)) {
                val notchSize: IntArray =
                    getHuaWeiNotchSize(
                        activity
                    )
                // Index 1 holds the height. A value of 0, which is also returned when reflection
                // fails, moves on to the resource lookup.
                if (notchSize[1] != 0) {
                    return notchSize[1]
                }
            }

            // 根据资源ID获取响应的尺寸值
            val identifier: Int =
                activity.getResources().getIdentifier("notch_height", "dimen", "android")
            if (identifier > 0) {
                return activity.getResources().getDimensionPixelSize(identifier)
            }
            // -1 means that no source gave a height.
            return -1
        }

        /**
         * 判断oppo机型是否有刘海屏
         */
        fun hasNotchInOPPO(context: Context): Boolean {
            // True only when the package manager reports this feature.
            return context.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        /**
         * 判断vivo机型是否有刘海屏
         */
        private fun hasNotchInVivo(context: Context): Boolean {
            var ret = false
            try {
                val cl: ClassLoader = context.getClassLoader()
                val ftFeature: Class<*> = cl.loadClass("android.util.FtFeature")
                val getMethod: Array<Method>? = ftFeature.getDeclaredMethods()
                if (getMethod != null) {
                    // Methods are matched by name, ignoring case. The first match is invoked with
                    // the flag value and its Boolean result is kept, and any failure leaves ret
                    // false.
                    for (i in getMethod.indices) {
                        if (getMethod[i].getName()
                                .equals("isFeatureSupport", ignoreCase = true)
                        ) {
                            ret = getMethod[i].invoke(ftFeature, 0x00000020) as Boolean
                            break
                        }
                    }
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInVivo Exception")
            }
            return ret
        }

        /**
         * 小米刘海屏判断.
         */
        fun hasNotchInMi(context: Context): Boolean {
            val resourceId = context.resources.getIdentifier("notch_height", "dimen", "android")
            // Only the presence of the notch_height resource is checked, not its value.
            return resourceId > 0
        }

        /**
         * 华为刘海屏判断
         */
        fun hasNotchInHuaWei(context: Context): Boolean {
            var ret = false
            try {
                val cl: ClassLoader = context.getClassLoader()
                val HwNotchSizeUtil: Class<*> = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get: Method = HwNotchSizeUtil.getMethod("hasNotchInScreen")
                // The method is invoked with the class as receiver and no arguments, and its
                // result is cast to Boolean.
                ret = get.invoke(HwNotchSizeUtil) as Boolean
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInScreen Exception")
            } catch (e: Throwable) {
            }
            return ret
        }

        /**
         * 获取华为刘海的尺寸
         * result[0]:刘海宽度  result[1]：刘海高度
         */
        fun getHuaWeiNotchSize(context: Context): IntArray {
            val ret = intArrayOf(0, 0)
            try {
                val cl: ClassLoader = context.getClassLoader()
                val HwNotchSizeUtil: Class<*> = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get: Method = HwNotchSizeUtil.getMethod("getNotchSize")
                // On success the vendor array is returned as it is, and every failure returns [0,
                // 0].
                return get.invoke(HwNotchSizeUtil) as IntArray
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "getNotchSize Exception")
            } catch (e: Throwable) {
            }
            return ret
        }


        /**
         * 检测华为是否开启了显示刘海区域开关 为开启则去要相应的适配
         */
        fun isHuaWeiShowNotchInScreen(context: Context): Boolean {
            var status: Int = Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0)
            // The setting is read with a default of 0, so this returns false only when the setting
            // is 1, and a missing key gives true.
            return if (1 == status) {
                false
            } else {
                true
            }
        }



        fun getStatusBarHeight(context: Context): Int {
            var statusHeight = 0
            try {
                // The internal status_bar_height resource id is read by reflection and then
                // resolved to pixels, and any exception leaves the result at 0.
                val clazz = Class.forName("com.android.internal.R\$dimen")
                val obj = clazz.newInstance()
                val heightInt: Field = clazz.getField("status_bar_height")
                // The field value is turned into an Int through its string form.
                val temp = heightInt.get(obj).toString().toInt()
                statusHeight = context.resources.getDimensionPixelSize(temp)
            } catch (e1: Exception) {
                Log.e(TAG, "", e1)
            }
            return statusHeight
        }


    }
}
