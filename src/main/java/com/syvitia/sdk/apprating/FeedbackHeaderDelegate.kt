/*
 * Builds the headers that IGGService attaches to app-rating feedback posts, from the same sources
 * and under the same keys as the distributor lookup. The map is new on each getHeader call.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.UiidProvider
import com.syvitia.sdk.service.request.IGGService
import java.util.HashMap
import java.util.Locale

internal class FeedbackHeaderDelegate : IGGService.HeaderDelegate {

    override fun getHeader(): HashMap<String, String> {
        val params = HashMap<String, String>()
        //static request headers
        val locale = Locale.getDefault()
        // locale.language holds only the language part, e.g. "en" for an en_US locale, with no
        // region.
        params["Accept-Language"] = locale.language
        val application = IGGSDK.sharedInstance().application
        params["IGG-UIID"] = UiidProvider(application).getUiid()
        val guestId = IGGSDK.sharedInstance().deviceRegisterId.toGuestDeviceId()
        params["IGG-UDID"] = guestId
        return params
    }

    companion object {

        /**
         * feedback passes this one shared instance to postRequest.
         */
        val instance = FeedbackHeaderDelegate()
    }
}
