package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * The timestamp is fixed at construction and cannot be changed, unlike name and value.
 */
open class RawEvent constructor(name: String, value: JSONObject) {

    private val initTime: Long
    var name: String
    var value: JSONObject

    init {
        this.initTime = System.currentTimeMillis()
        this.name = name
        this.value = value
    }
    fun getTime(): Long {
        return initTime
    }

}
