/*
 * Returns true when the key is missing, holds JSON null, or holds an empty string, and false
 * otherwise.
 */
package com.syvitia.util

import org.json.JSONException
import org.json.JSONObject

/**
 * 判断字段是否为空
 *
 * 字段不存在、为null或为空字符串时返回 true，否则返回 false
 */
@Throws(JSONException::class)
fun JSONObject.isNullOrEmpty(key: String): Boolean {
    if (this.isNull(key))
        return true

    if ("" == this.getString(key))
        return true

    return false
}
