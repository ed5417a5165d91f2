package com.syvitia.sdk.eventcollection.bean

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/**
 * An event as the game or the SDK records it: a name and its JSON value, stamped with the time it
 * was made.
 */
open class IGGEvent(name: String, value: JSONObject) : RawEvent(name, value)
