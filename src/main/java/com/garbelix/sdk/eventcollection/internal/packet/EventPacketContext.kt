/*
 * Holds the user, game and device ids attached to each packet and writes them to JSON; org.json
 * removes a key whose value is null, so null ids are left out of the object.
 */
package com.garbelix.sdk.eventcollection.internal.packet

import org.json.JSONException
import org.json.JSONObject

class EventPacketContext(var userId: String?, var gameId: String?, var uiid: String?, var udid: String?, var adid: String?) {
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("user_id", userId)
        json.put("game_id", gameId)
        json.put("uiid", uiid)
        json.put("udid", udid)
        json.put("adid", adid)
        return json
    }
}
