/*
 * Builds a request signature from a string map. Keys are bubble-sorted by character code and
 * joined as key=value pairs with "&". Every value except the last goes through
 * IGGURLEncoder.encode, and the joined text is logged and hashed with MD5().getMD5ofStr. sort
 * returns a LinkedHashMap so signByOrderAsc reads the keys back in sorted order, and compareString
 * decides each swap.
 */
package com.syvitia.util

import android.util.Log
import java.io.UnsupportedEncodingException

/**
 * 生成签名sign
 */
class HttpParamsSigner {

    companion object {
        private const val TAG = "HttpParamsSigner"
    }

    /**
     * 把所有参数按名称的ASCII码从小到大排序后，按照参数名=参数值的模式用“&”字符拼接成字符串
     * （最后一个参数值不做URL编码），再计算其MD5，例如拼接的字符串为：
     * a=1&b=2&c=3
     *
     * @param params 签名参数
     * @return 签名的MD5值
     */
    fun signByOrderAsc(params: Map<String, String>): String {
        // Needs at least one entry, because an empty map makes keys.size - 1 negative and the
        // final index lookup fails. For {c=3, a=1, b=2} the signed text is a=1&b=<encoded 2>&c=3.
        val map = sort(params)
        val keys = ArrayList<String>(map.keys)
        val sb = StringBuilder()
        for (i in 0 until keys.size - 1) {
            sb.append(buildKeyValue(keys[i], map[keys[i]], true)).append("&")
        }
        sb.append(buildKeyValue(keys[keys.size - 1], map[keys[keys.size - 1]], false))
        Log.d(TAG, "sign data:$sb")
        return MD5().getMD5ofStr(sb.toString())
    }

    /**
     * 对key进行升序排序
     */
    private fun sort(signDatas: Map<String, String>): MutableMap<String, String> {
        val keys = signDatas.keys.toTypedArray()
        for (i in 0 until keys.size - 1) {
            for (j in 0 until keys.size - i - 1) {
                // Swaps when the left key ranks higher, so each pass moves the largest remaining
                // key to the end, leaving ascending order.
                if (compareString(keys[j], keys[j + 1])) {
                    val temp = keys[j]
                    keys[j] = keys[j + 1]
                    keys[j + 1] = temp
                }
            }
        }
        // LinkedHashMap keeps insertion order, which is the sorted order the caller iterates over.
        val result: MutableMap<String, String> = LinkedHashMap()
        for (j in keys.indices) {
            result[keys[j]] = signDatas[keys[j]]!!
        }
        return result
    }

    /**
     * 将目标字符串标前string与后者string逐个字符比较，如果前面字符串大于后者，则返回true，意指前面字符串需后移，否则返回false
     */
    private fun compareString(pre: String?, next: String?): Boolean {
        if (pre == null || next == null || "" == pre || "" == next) return false
        val preC = pre.toCharArray()
        val nextC = next.toCharArray()
        val min = Math.min(preC.size, nextC.size)
        for (i in 0 until min) {
            // Compares by UTF-16 code, so uppercase sorts before lowercase: "B" (66) comes before
            // "a" (97).
            if (preC[i].toInt() > nextC[i].toInt()) return true else if (preC[i] < nextC[i]) return false
        }
        // When one key is a prefix of the other, the longer one moves after the shorter, so
        // "ab" sorts before "abc".
        return preC.size > nextC.size
    }

    /**
     * 构建key=value键值对
     * @param isEncode 是否进行URLEncoder
     */
    private fun buildKeyValue(key: String, value: String?, isEncode: Boolean): String {
        val sb = StringBuilder()
        sb.append(key)
        sb.append("=")
        val buildValue = value ?: ""
        if (isEncode) {
            try {
                sb.append(IGGURLEncoder.encode(buildValue))
            } catch (e: UnsupportedEncodingException) {
                sb.append(buildValue)
            }
        } else {
            sb.append(buildValue)
        }
        return sb.toString()
    }
}
