/*
 * Detects a display cutout (notch) for an activity and measures its safe insets. On API 28 and
 * above, the rect, boolean and height queries first read the decor view's root window insets. On
 * exactly API 29 they then try the default display's cutout, and on exactly API 30 the activity
 * display's cutout, each inside a try that drops any exception. Failing those, they fall back to
 * device probes: a secure setting, reflective calls into classes loaded by name, a system feature
 * flag and the platform "notch_height" dimen resource. Results come back as a Rect of insets, a
 * Boolean, or a pixel height where -1 means nothing was found.
 */
package com.syvitia.sdk.jarvis.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.DisplayCutout

import java.lang.reflect.Field
import java.lang.reflect.Method

class JNotchScreenUtils {

	companion object {
		const val TAG = "NotchScreenUtils"

		/**
		 * Notch Screen safe insets rectangle.
		 *
		 * @param activity The activity in which the window hierarchy is attached to.
		 */
		fun getNotchScreenRect(activity: Activity): Rect? {
			// Root window insets are null until the decor view is attached to a window, so an
			// unattached activity skips this step and reaches the display-based checks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				var insets: DisplayCutout?
				val window = activity.window
				val decorView = window.decorView
				if (decorView != null) {
					val rootWindowInsets = decorView.rootWindowInsets
					if (rootWindowInsets != null) {
						insets = rootWindowInsets.displayCutout
						if (insets != null) {
							// The Rect holds per-side safe insets, not the cutout's bounds; e.g. a
							// top cutout of 80 px gives Rect(0, 80, 0, 0).
							return Rect(
								insets.safeInsetLeft,
								insets.safeInsetTop,
								insets.safeInsetRight,
								insets.safeInsetBottom
							)
						}
					}
				}

				// Reached only when the insets path found no cutout; an exception here is dropped
				// and the next fallback runs.
				try {
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
						val cutout = activity.windowManager.defaultDisplay.cutout
						if (cutout != null) {
							insets = activity.windowManager.defaultDisplay.cutout
							if (insets != null) {
								return Rect(
									insets.safeInsetLeft,
									insets.safeInsetTop,
									insets.safeInsetRight,
									insets.safeInsetBottom
								)
							}
						}
					}
				} catch (e: Exception) {
				}

				try {
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
						val display = activity.display
						if (display?.cutout != null) {
							insets = activity.display?.cutout
							if (insets != null) {
								return Rect(
									insets.safeInsetLeft,
									insets.safeInsetTop,
									insets.safeInsetRight,
									insets.safeInsetBottom
								)
							}
						}
					}
				} catch (e: Exception) {
				}
			}

			// When the setting reports the notch area as shown, index 1 of getHuaWeiNotchSize is
			// treated as a top-only inset; a height of 0 falls through to the resource lookup.
			if (isHuaWeiShowNotchInScreen(activity)) {
				val ret = getHuaWeiNotchSize(activity)
				if (ret[1] != 0) {
					return Rect(0, ret[1], 0, 0)
				}
			}

			// getIdentifier yields 0 when the dimen is not defined, so only a positive id is
			// resolved to pixels.
			val resourceId: Int =
				activity.resources.getIdentifier("notch_height", "dimen", "android")

			if (resourceId > 0) {
				val sizeOnResource = activity.resources.getDimensionPixelSize(resourceId)
				return Rect(0, sizeOnResource, 0, 0)
			}

			// Null means no source reported a cutout.
			return null
		}


		/**
		 * Notch phone.
		 *
		 * @param activity The activity in which the window hierarchy is attached to.
		 */
		fun isNotchScreen(activity: Activity): Boolean {
			// Unlike the rect and height queries, this path requires at least one bounding rect,
			// so a cutout with an empty list falls through to the later checks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				val window = activity.window
				val decorView = window.decorView
				val rootWindowInsets = decorView.rootWindowInsets
				val insets = rootWindowInsets?.displayCutout
				if (insets != null) {
					val rects = insets.boundingRects
					if (rects != null && rects.size > 0) {
						return true
					}
				}

				try {
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
						val cutout = activity.windowManager.defaultDisplay.cutout
						if (cutout != null) {
							return true
						}
					}
				} catch (e: Exception) {
				}

				try {
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
						val display = activity.display
						if (display?.cutout != null) {
							return true
						}
					}
				} catch (e: Exception) {
				}
			}

			// The probes are combined with the non-short-circuit `or`, so each one runs even after
			// an earlier probe has returned true.
			var ret = false

			ret = ret or hasNotchInOPPO(activity) or hasNotchInHuaWei(activity)

			ret = ret or !isHuaWeiShowNotchInScreen(activity)

			ret = ret or hasNotchInMi(activity)

			ret = ret or hasNotchInVivo(activity)

			return ret
		}


		/**
		 * Notch Screen height.
		 *
		 * @param activity The activity in which the window hierarchy is attached to.
		 */
		fun getNotchScreeHeigth(activity: Activity): Int {
			// Only the top safe inset is returned, so a cutout reported with a top inset of 0
			// yields 0 here rather than falling through.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				val window = activity.window
				val decorView = window.decorView
				if (decorView != null) {
					val rootWindowInsets = decorView.rootWindowInsets
					if (rootWindowInsets != null) {
						val insets = rootWindowInsets.displayCutout
						if (insets != null) {
							return insets.safeInsetTop
						}
					}
				}

				try {
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
						val cutout = activity.windowManager.defaultDisplay.cutout
						if (cutout != null) {
							return cutout.safeInsetTop
						}
					}
				} catch (e: Exception) {
				}

				try {
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
						val display = activity.display
						if (display != null) {
							val cutout = display.cutout
							if (cutout != null) {
								return cutout.safeInsetTop
							}
						}
					}
				} catch (e: Exception) {
				}
			}

			if (isHuaWeiShowNotchInScreen(activity)) {
				val ret = getHuaWeiNotchSize(activity)
				if (ret[1] != 0) {
					return ret[1]
				}
			}

			val resourceId = activity.resources.getIdentifier("notch_height", "dimen", "android")

			if (resourceId > 0) {
				return activity.resources.getDimensionPixelSize(resourceId)
			}

			// -1 signals that no source gave a height, distinct from a measured 0 from the cutout
			// paths.
			return -1
		}


		/**
		 * A stored value of 1 gives false; any other value, including the default 0 when the
		 * setting is absent, gives true.
		 */
		fun isHuaWeiShowNotchInScreen(context: Context): Boolean {
			val notchStatus =
				Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0)
			return notchStatus != 1
		}


		/**
		 * HuaWei device.
		 *
		 * @param context The context.
		 * @return true if it has notch screen, false otherwise.
		 */
		fun hasNotchInHuaWei(context: Context): Boolean {
			// The outer Throwable catch also absorbs errors such as linkage failures, which the
			// inner Exception handlers do not catch; every failure ends in false.
			try {
				try {
					val loader = context.classLoader
					val HwNotchSizeUtil =
						loader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
					val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
					return get.invoke(HwNotchSizeUtil) as Boolean
				} catch (e: ClassNotFoundException) {
				} catch (e: NoSuchMethodException) {
				} catch (e: Exception) {
					Log.e(TAG, "hasNotchInScreen Exception")
				}
			} catch (e: Throwable) {
			}
			return false
		}


		/**
		 * Vivo device.
		 *
		 * @param context The context.
		 * @return true if it has notch screen, false otherwise.
		 */
		private fun hasNotchInVivo(context: Context): Boolean {
			// Scans the class's declared methods for the first case-insensitive name match and
			// invokes it with a single int argument; any failure leaves the result false.
			var notTest = false
			try {
				val loader = context.classLoader

				val FtFeature = loader.loadClass("android.util.FtFeature")
				val methods: Array<out Method>? = FtFeature.declaredMethods
				if (methods != null) {
					for (temp in methods) {
						if (temp.name.equals("isFeatureSupport", ignoreCase = true)) {
							notTest = temp.invoke(FtFeature, 0x00000020) as Boolean
							break
						}
					}
				}

			} catch (e: ClassNotFoundException) {
			} catch (e: NoSuchMethodException) {
			} catch (e: Exception) {
				Log.e(TAG, "hasNotchInVivo Exception")
			}

			return notTest

		}


		/**
		 * MI device.
		 *
		 * @param context The context.
		 * @return true if it has notch screen, false otherwise.
		 */
		fun hasNotchInMi(context: Context): Boolean {
			// True whenever the platform defines the "notch_height" dimen; its value is not read.
			val resourceId: Int =
				context.resources.getIdentifier("notch_height", "dimen", "android")
			return resourceId > 0
		}


		/**
		 * OPPO device.
		 *
		 * @param context The context.
		 * @return true if it has notch screen, false otherwise.
		 */
		fun hasNotchInOPPO(context: Context): Boolean {
			// Only a feature flag check; it gives no measurement.
			return context.packageManager
				.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
		}


		/**
		 * HuaWei Notch Size.
		 *
		 * @param context The context.
		 * @return [0] is width and [1] is height.
		 */
		fun getHuaWeiNotchSize(context: Context): IntArray {
			// The {0, 0} default is returned on any failure, which callers read as "no height"
			// through index 1.
			var ret: IntArray = intArrayOf(0, 0)
			try {
				try {
					val loader = context.classLoader
					val HwNotchSizeUtil =
						loader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
					val get = HwNotchSizeUtil.getMethod("getNotchSize")
					return get.invoke(HwNotchSizeUtil) as IntArray
				} catch (e: ClassNotFoundException) {
				} catch (e: NoSuchMethodException) {
				} catch (e: Exception) {
					Log.e(TAG, "getNotchSize Exception")
				}
			} catch (e: Throwable) {
			}
			return ret

		}

		/**
		 * Status bar height.
		 *
		 * @param context The context.
		 */
		fun getStatusBarHeight(context: Context): Int {
			// Gets the internal status_bar_height resource id by reflection on R$dimen, creating
			// an instance to read the field, then converts it to pixels; any failure is logged and
			// 0 is returned.
			var c: Class<*>
			var obj: Any
			var field: Field
			var x: Int
			var statusBarHeight = 0
			try {
				c = Class.forName("com.android.internal.R\$dimen")
				obj = c.newInstance()
				field = c.getField("status_bar_height")
				x = Integer.parseInt(field.get(obj).toString())
				statusBarHeight = context.resources.getDimensionPixelSize(x)
			} catch (e1: Exception) {
				Log.e(TAG, "", e1)
			}
			return statusBarHeight
		}
	}
}
