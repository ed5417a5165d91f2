/*
 * Builds the headers attached to the app-store lookup request: the default locale's language and
 * two device identifiers. The map is rebuilt on every call, so locale or identifier changes show
 * up in the next request.
 */
package com.syvitia.sdk.apprating.service

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate
import com.syvitia.sdk.utils.modules.ModulesManager
import java.util.HashMap
import java.util.Locale

internal class AppStoreHeadersDelegate : HTTPRequestHeadersDelegate {

    override fun getHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>();

        val locale = Locale.getDefault();
        // Only the bare language code, such as "en", is sent, with no region.
        headers.put("Accept-Language", locale.getLanguage());

        // Identifier headers
        val idsManager = IGGIdsManager.sharedInstance();
        headers.put("IGG-UIID", idsManager.getUIID());
        // The guest device id from the data-center module is sent as IGG-UDID.
        headers.put("IGG-UDID", ModulesManager.dataCenterModule().getGuestDeviceId());

        return headers;
    }


    companion object {

        // Singleton
        internal val instance = AppStoreHeadersDelegate();
    }
}
