/*
 * Parses and validates a stream configuration held under the "ec" then "v1" path of a JSON
 * document. The create method reads the "streams" array by position. Indices 0 and 1 hold the
 * shared credentials, and indices 2 and 3 hold "region;name" pairs for the SDK and game streams.
 * verifyEventCollection walks the same "ec"."v1" object through a chain of private checks, where
 * each check throws on a bad shape, and it turns any throw into false. The two generate methods
 * copy the parsed fields into a StreamConfig, so they rely on create having set every field they
 * read.
 */
package com.garbelix.sdk.eventcollection.internal.bean

import android.text.TextUtils
import com.garbelix.util.DataInterchangeFormatUtils
import com.garbelix.util.LogUtils
import com.garbelix.util.VersionUtil
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * StreamConfig set
 */
class AWSKinesisStreamConfig : Serializable {

    /**
     * access key id
     */
    var accessKeyId: String? = null

    /**
     * secret key
     */
    var secretKey: String? = null

    /**
     * sdk region
     */
    var sdkRegion: String? = null

    /**
     * sdk stream name
     */
    var sdkStreamName: String? = null

    /**
     * game region
     */
    var gameRegion: String? = null

    /**
     * game stream name
     */
    var gameStreamName: String? = null

    /**
     * Combines the shared credentials with the game region and name. Each `!!` throws
     * NullPointerException when its field is null. For example, if streams[3] is "r1" with no ";",
     * create sets gameRegion but leaves gameStreamName null.
     */
    fun generateGameStreamConfig(): StreamConfig {
        val config = StreamConfig()
        config.setAccessKeyId(accessKeyId!!)
        config.setSecretKey(secretKey!!)
        config.setRegion(gameRegion!!)
        config.setStreamName(gameStreamName!!)
        return config
    }

    /**
     * This mirrors the game builder but uses the SDK region and name, so it fails the same way
     * when streams[2] lacked a ";".
     */
    fun generateSdkStreamConfig(): StreamConfig {
        val config = StreamConfig()
        config.setAccessKeyId(accessKeyId!!)
        config.setSecretKey(secretKey!!)
        config.setRegion(sdkRegion!!)
        config.setStreamName(sdkStreamName!!)
        return config
    }

    /**
     * Writes one "name:value" line per field in declaration order, and a null field prints as
     * "null".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("accessKeyId").append(":").append(accessKeyId).append("\n")
        sb.append("secretKey").append(":").append(secretKey).append("\n")
        sb.append("sdkRegion").append(":").append(sdkRegion).append("\n")
        sb.append("sdkStreamName").append(":").append(sdkStreamName).append("\n")
        sb.append("gameRegion").append(":").append(gameRegion).append("\n")
        sb.append("gameStreamName").append(":").append(gameStreamName).append("\n")
        return sb.toString()
    }

    companion object {
        private const val TAG = "AWSKinesisStreamConfig"

        /**
         * The input is narrowed twice through the helper (key "ec", then "v1") before being
         * parsed. A JSONException from that parse, or from a missing "streams" array, is passed on
         * to the caller.
         */
        @Throws(JSONException::class)
        fun create(configContent: String?): AWSKinesisStreamConfig {
            val ec = DataInterchangeFormatUtils.getValueByKeyFromJson(configContent, "ec")
            val v1 = DataInterchangeFormatUtils.getValueByKeyFromJson(ec, "v1")
            val root = JSONObject(v1)

            val streams = root.getJSONArray("streams")
            val streamConfig = AWSKinesisStreamConfig()
            // The helper returns "" for a missing index, so short arrays give empty credentials
            // rather than null ones.
            streamConfig.accessKeyId = getStringFromJSONArray(streams, 0)
            streamConfig.secretKey = getStringFromJSONArray(streams, 1)
            // Each stream entry has its own try block, so a malformed SDK entry still lets the
            // game entry be read. For example, "r1;s1" gives region r1 and name s1. A missing
            // entry becomes "", which splits to [""], so the region becomes "" and the [1] read
            // throws, leaving the name null.
            try {
                val sdkStreamArray = getStringFromJSONArray(streams, 2).split(";").toTypedArray()
                streamConfig.sdkRegion = sdkStreamArray[0]
                streamConfig.sdkStreamName = sdkStreamArray[1]
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStreamConfig", "", e)
            }
            try {
                val gameStreamArray = getStringFromJSONArray(streams, 3).split(";").toTypedArray()
                streamConfig.gameRegion = gameStreamArray[0]
                streamConfig.gameStreamName = gameStreamArray[1]
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStreamConfig", "", e)
            }
            return streamConfig
        }

        /**
         * 校验 ec.v1 事件采集配置
         */
        fun verifyEventCollection(metaData: String, gameVersion: String): Boolean {
            if (TextUtils.isEmpty(metaData)) {
                return false
            }
            try {
                val eventsJsonObject = JSONObject(metaData)
                val eventCollectionObject = eventsJsonObject.getJSONObject("ec")
                val hubJSONObject = eventCollectionObject.getJSONObject("v1")
                verifyStreams(hubJSONObject)
                verifyGlobal(hubJSONObject)
                verifySDK(hubJSONObject)
                verifyCurrentVersionSDK(hubJSONObject)
                verifyGame(hubJSONObject)
                verifyCurrentVersionGame(hubJSONObject, gameVersion)
                verifyUser(hubJSONObject)
                verifyVIPs(hubJSONObject)
            } catch (e: Exception) {
                // Both JSONException and the RuntimeException thrown by the range checks end up
                // here and produce false.
                LogUtils.e("GPCEventCollection", "validate eventcollectionAppconfigSchema error.", e)
                return false
            }
            LogUtils.i("GPCEventCollection", "validate eventcollectionAppconfigSchema ok.")
            return true
        }

        /**
         * Any read failure, such as an out-of-range index, is logged and swallowed, so callers
         * always get a String, falling back to "".
         */
        private fun getStringFromJSONArray(array: JSONArray, index: Int): String {
            var ret = ""
            try {
                ret = array.getString(index)
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStreamConfig", "", e)
            }
            return ret
        }

        @Throws(Exception::class)
        private fun verifyStreams(eventsObject: JSONObject) {
            val streams = eventsObject.getJSONArray("streams")
            if (streams.length() < 4) {
                throw RuntimeException("streams.length() < 4")
            }
            val length = streams.length()
            for (i in 0 until length) {
                streams.getString(i)
            }
        }

        @Throws(Exception::class)
        private fun verifyVIPs(eventsJSONObject: JSONObject) {
            if (eventsJSONObject.has("vips")) {
                val array = eventsJSONObject.getJSONArray("vips")
                val length = array.length()
                for (i in 0 until length) {
                    array.getString(i)
                }
            }
        }

        @Throws(Exception::class)
        private fun verifyGlobal(eventsJSONObject: JSONObject) {
            val array = eventsJSONObject.getJSONObject("global")
            array.getJSONArray("edges")
            verifyConfigure(array)
        }

        /**
         * The user, sdk and game sections are optional, and when present each must be an object
         * that passes the shared checks.
         */
        @Throws(Exception::class)
        private fun verifyUser(json: JSONObject) {
            if (json.has("user")) {
                val array = json.getJSONObject("user")
                verifyConfigure(array)
            }
        }

        @Throws(Exception::class)
        private fun verifySDK(json: JSONObject) {
            if (json.has("sdk")) {
                val array = json.getJSONObject("sdk")
                verifyConfigure(array)
            }
        }

        /**
         * Looks up the key for the running SDK version, such as "sdk-1.2.0". A missing key is
         * accepted.
         */
        @Throws(Exception::class)
        private fun verifyCurrentVersionSDK(eventsJSONObject: JSONObject) {
            val sdkVersionName = "sdk-${VersionUtil.getSDKVersion()}"
            if (eventsJSONObject.has(sdkVersionName)) {
                val array = eventsJSONObject.getJSONObject(sdkVersionName)
                verifyConfigure(array)
            }
        }

        @Throws(Exception::class)
        private fun verifyGame(json: JSONObject) {
            if (json.has("game")) {
                val array = json.getJSONObject("game")
                verifyConfigure(array)
            }
        }

        /**
         * Looks up the key for the given game version, such as "game-3.1" when gameVersion is
         * "3.1". A missing key is accepted.
         */
        @Throws(Exception::class)
        private fun verifyCurrentVersionGame(eventsJSONObject: JSONObject, gameVersion: String) {
            val gameVersionName = "game-" + gameVersion
            if (eventsJSONObject.has(gameVersionName)) {
                val array = eventsJSONObject.getJSONObject(gameVersionName)
                verifyConfigure(array)
            }
        }

        /**
         * Runs the same three checks for every section. Each checked key is optional within the
         * section.
         */
        @Throws(Exception::class)
        private fun verifyConfigure(eventsJSONObject: JSONObject) {
            verifyEdges(eventsJSONObject)
            verifyDiscarded(eventsJSONObject)
            verifyLevels(eventsJSONObject)
        }

        /**
         * When present, edges needs three or more entries, each readable as an int. For example,
         * [1,2] fails and [1,2,3,4] passes.
         */
        @Throws(JSONException::class)
        private fun verifyEdges(json: JSONObject) {
            if (json.has("edges")) {
                val edges = json.getJSONArray("edges")
                if (edges.length() < 3) {
                    throw RuntimeException("edges.length() < 3")
                }
                val length = edges.length()
                for (i in 0 until length) {
                    edges.getInt(i)
                }
            }
        }

        @Throws(JSONException::class)
        private fun verifyDiscarded(eventsJSONObject: JSONObject) {
            if (eventsJSONObject.has("discarded")) {
                val discarded = eventsJSONObject.getJSONArray("discarded")
                val length = discarded.length()
                for (i in 0 until length) {
                    discarded.getString(i)
                }
            }
        }

        /**
         * When present, levels must be an int from 0 to 511 inclusive, so -1 and 512 both throw.
         */
        @Throws(JSONException::class)
        private fun verifyLevels(eventsJSONObject: JSONObject) {
            if (eventsJSONObject.has("levels")) {
                val levels = eventsJSONObject.getInt("levels")
                if (!(levels >= 0 && levels <= 511)) {
                    throw RuntimeException("!(levels >= 0 && levels <= 511)")
                }
            }
        }
    }

}
