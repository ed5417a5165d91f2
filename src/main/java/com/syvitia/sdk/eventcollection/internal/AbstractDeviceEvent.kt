/*
 * Builds the "sdk.device" event from platform, SDK version, app package and version, and device
 * model, brand and OS level. Subclasses decide in shouldGenerate whether the event is due.
 * generateByCondition asks that check and then builds the event with generate. Neither method
 * records a send; subclasses persist that state in their own update methods, which the caller runs
 * separately. getDeviceInfoMD5 gives subclasses a fingerprint of the device payload together with
 * the current ids.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.os.Build
import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LogUtils
import com.syvitia.util.MD5
import com.syvitia.util.VersionUtil
import org.json.JSONObject

/**
 * IGG Event Collection - AbstractDeviceEvent
 */
internal abstract class AbstractDeviceEvent(
        val context: Context
) {

    companion object {
        private const val TAG = "AbstractDeviceEvent"

        public const val EVENT_NAME = "sdk.device"

        val ESCALATION: IGGEventEscalation = IGGEventEscalation.LEVEL_2

        val IMPORTANCE: IGGEventImportance = IGGEventImportance.CRUCIAL
    }

    /**
     * Returns null when the subclass says the event is not due. value() is built once for the
     * check and again in generate.
     */
    fun generateByCondition(): RawEvent? {
        LogUtils.d(TAG, "generateByCondition")

        if (shouldGenerate(value())) {
            return generate()
        }

        return null
    }

    fun generate(): RawEvent {
        LogUtils.d(TAG, "generate")

        val value = value()
        return IGGInternalEvent(EVENT_NAME, value)
    }

    /**
     * The package name fills both "id" and "store_id", and "os" holds the numeric API level rather
     * than a release name.
     */
    protected fun value(): JSONObject {
        val value = JSONObject()

        value.put("platform", "Android")
        value.put("sdk", VersionUtil.getIGGSDKVersion())

        val app = JSONObject()
        val packageName = DeviceUtil.getAppPackageName(context)
        app.put("id", packageName)
        app.put("store_id", packageName)
        app.put("version", DeviceUtil.getAppVersionName(context))
        value.put("app", app)

        val device = JSONObject()
        device.put("model", Build.MODEL)
        device.put("brand", Build.BRAND)
        device.put("os", Build.VERSION.SDK_INT)

        value.put("device", device)

        return value
    }

    /**
     * The hash covers the JSON string and the three ids, so a change to any device field or any id
     * gives a different hash.
     */
    protected fun getDeviceInfoMD5(value: JSONObject): String {
        val uiid = IGGIdsManager.sharedInstance().uiid
        val adid = IGGIdsManager.sharedInstance().adid
        val guestDeviceId = ModulesManager.dataCenterModule().guestDeviceId
        return MD5().getMD5ofStr("$value$uiid$adid$guestDeviceId")
    }

    abstract fun shouldGenerate(value: JSONObject): Boolean
}
