/*
 * Builds the headers that IGGService attaches to the distributor app-store lookup: the default
 * locale's language code, an id from UiidProvider, and the device register id passed through
 * toGuestDeviceId. The map is rebuilt on each getHeader call, so a locale change shows up on the
 * next request.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.UiidProvider
import com.syvitia.sdk.service.request.IGGService
import java.util.HashMap
import java.util.Locale

internal class DistributorHeaderDelegate : IGGService.HeaderDelegate {

    override fun getHeader(): HashMap<String, String> {
        val params = HashMap<String, String>()
        //static request headers
        val locale = Locale.getDefault()
        params["Accept-Language"] = locale.language
        val application = IGGSDK.sharedInstance().application
        params["IGG-UIID"] = UiidProvider(application).getUiid()
        val guestId = IGGSDK.sharedInstance().deviceRegisterId.toGuestDeviceId()
        params["IGG-UDID"] = guestId
        return params
    }

    companion object {

        /**
         * requestDistributorAppStore passes this one shared instance; it keeps no state between
         * calls.
         */
        val instance = DistributorHeaderDelegate()
    }
}
