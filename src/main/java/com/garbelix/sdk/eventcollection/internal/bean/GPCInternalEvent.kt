package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * An event the SDK records about itself (for example "sdk.device").
 */
open class GPCInternalEvent(name: String, value: JSONObject) : RawEvent(name, value)
