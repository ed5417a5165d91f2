/*
 * Reads and validates the "ec"/"v1" section of an event-collection config and turns its "streams"
 * array into two StreamConfig objects, one for SDK events and one for game events. create takes
 * entries 0 and 1 as the shared access key id and secret key, and entries 2 and 3 as
 * "region;streamName" pairs for the SDK and game streams. Errors inside single entries are logged,
 * and the affected fields are left empty or null. verifyEventCollection checks the same structure
 * as a schema and returns false at the first violation. The generate methods assert non-null, so
 * they need create to have filled every field they copy.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import android.text.TextUtils
import com.syvitia.util.DataInterchangeFormatUtils
import com.syvitia.util.LogUtils
import com.syvitia.util.VersionUtil
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class AWSKinesisStreamConfig : Serializable {
    /**
     * The access key id and secret key are shared by both generated configs, while each stream has
     * its own region and name pair.
     */
    var accessKeyId: String? = null
    var secretKey: String? = null
    var sdkRegion: String? = null
    var sdkStreamName: String? = null
    var gameRegion: String? = null
    var gameStreamName: String? = null

    /**
     * Throws NullPointerException if any of the four fields is null, for example when create could
     * not split streams entry 3 into two parts.
     */
    fun generateGameStreamConfig(): StreamConfig {
        return StreamConfig().also {
            it.accessKeyId = this.accessKeyId!!
            it.secretKey = this.secretKey!!
            it.region = this.gameRegion!!
            it.streamName = this.gameStreamName!!
        }
    }

    /**
     * This is the same copy as the game config, but it uses the SDK pair that create took from
     * streams entry 2.
     */
    fun generateSdkStreamConfig(): StreamConfig {
        return StreamConfig().also {
            it.accessKeyId = this.accessKeyId!!
            it.secretKey = this.secretKey!!
            it.region = this.sdkRegion!!
            it.streamName = this.sdkStreamName!!
        }
    }

    /**
     * Writes one "name:value" line per field in declaration order, and a null field prints as
     * "null".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("accessKeyId:" + accessKeyId + "\n")
        sb.append("secretKey:" + secretKey + "\n")
        sb.append("sdkRegion:" + sdkRegion + "\n")
        sb.append("sdkStreamName:" + sdkStreamName + "\n")
        sb.append("gameRegion:" + gameRegion + "\n")
        sb.append("gameStreamName:" + gameStreamName + "\n")
        return sb.toString()
    }

    companion object {
        private const val TAG = "AWSKinesisStreamConfig"

        /**
         * The input is unwrapped by key "ec" and then "v1" before parsing, and a missing "streams"
         * array throws out of create, while bad individual entries are only logged.
         */
        fun create(responseString: String?): AWSKinesisStreamConfig {
            val data = DataInterchangeFormatUtils.getValueByKeyFromJson(responseString, "ec")
            val ec = DataInterchangeFormatUtils.getValueByKeyFromJson(data, "v1")
            val jo = JSONObject(ec)
            val streams = jo.getJSONArray("streams")

            return AWSKinesisStreamConfig().also { config ->
                config.accessKeyId = getStringFromJSONArray(streams, 0)
                config.secretKey = getStringFromJSONArray(streams, 1)

                try {
                    // For example, "regionA;streamA" gives region "regionA" and stream "streamA".
                    // A missing entry gives "", which splits to [""], so the region becomes "" and
                    // sdk[1] throws, leaving sdkStreamName null.
                    val sdk = getStringFromJSONArray(streams, 2).split(";")
                    config.sdkRegion = sdk[0]
                    config.sdkStreamName = sdk[1]
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }

                try {
                    // This uses the same split and fallback as the SDK pair, but it reads entry 3
                    // into the game fields.
                    val game = getStringFromJSONArray(streams, 3).split(";")
                    config.gameRegion = game[0]
                    config.gameStreamName = game[1]
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            }
        }

        /**
         * Returns "" whenever getString throws, for example when the index is past the end of the
         * array.
         */
        private fun getStringFromJSONArray(streams: JSONArray, index: Int): String {
            return try {
                streams.getString(index)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                ""
            }
        }

        /**
         * Empty input returns false without parsing. Otherwise each verify step signals a
         * violation by throwing, and the catch turns that into false. Unlike create, this reads
         * "ec" and "v1" as nested JSON objects.
         */
        fun verifyEventCollection(metaData: String, gameVersion: String): Boolean {
            if (TextUtils.isEmpty(metaData)) {
                return false
            }

            try {
                val jo = JSONObject(metaData)
                val ec = jo.getJSONObject("ec")
                val v1 = ec.getJSONObject("v1")
                verifyStreams(v1)
                verifyGlobal(v1)
                verifySDK(v1)
                verifyCurrentVersionSDK(v1)
                verifyGame(v1)
                verifyCurrentVersionGame(v1, gameVersion)
                verifyUser(v1)
                verifyVIPs(v1)
            } catch (e: Exception) {
                LogUtils.e("IGGEventCollection", "validate eventcollectionAppconfigSchema error.", e)
                return false
            }
            LogUtils.i("IGGEventCollection", "validate eventcollectionAppconfigSchema ok.")
            return true
        }

        /**
         * At least four entries are needed to cover the indexes 0 to 3 that create reads, and
         * every entry must be readable with getString.
         */
        private fun verifyStreams(v1: JSONObject) {
            val streams = v1.getJSONArray("streams")
            val streamLength = streams.length()
            if (streamLength < 4) {
                throw RuntimeException("streams.length() < 4")
            }
            // Reading each entry throws if it is not a string
            for (i in 0 until streamLength) {
                streams.getString(i)
            }
        }

        /**
         * "global" must exist, and so must its "edges" array. The shared checks in verifyConfigure
         * then apply to it.
         */
        private fun verifyGlobal(v1: JSONObject) {
            val global = v1.getJSONObject("global")
            // "edges" is required in the global section
            global.getJSONArray("edges")
            verifyConfigure(global)
        }

        /**
         * The "sdk", "game" and "user" sections are optional, and each one is checked only when
         * its key is present.
         */
        private fun verifySDK(v1: JSONObject) {
            if (v1.has("sdk")) {
                val global = v1.getJSONObject("sdk")
                verifyConfigure(global)
            }
        }

        /**
         * The key is built from the SDK version, so a version "X" means the section "sdk-X" is
         * checked if present.
         */
        private fun verifyCurrentVersionSDK(v1: JSONObject) {
            if (v1.has("sdk-" + VersionUtil.getIGGSDKVersion())) {
                val global = v1.getJSONObject("sdk-" + VersionUtil.getIGGSDKVersion())
                verifyConfigure(global)
            }
        }

        private fun verifyGame(v1: JSONObject) {
            if (v1.has("game")) {
                val global = v1.getJSONObject("game")
                verifyConfigure(global)
            }
        }

        /**
         * For example, gameVersion "1.2.0" checks the optional section "game-1.2.0".
         */
        private fun verifyCurrentVersionGame(v1: JSONObject, gameVersion: String) {
            if (v1.has("game-$gameVersion")) {
                val global = v1.getJSONObject("game-$gameVersion")
                verifyConfigure(global)
            }
        }

        private fun verifyUser(v1: JSONObject) {
            if (v1.has("user")) {
                val global = v1.getJSONObject("user")
                verifyConfigure(global)
            }
        }

        /**
         * "vips" is optional, and when present, every element must be readable with getString.
         */
        private fun verifyVIPs(v1: JSONObject) {
            if (v1.has("vips")) {
                val vips = v1.getJSONArray("vips")
                val length = vips.length()
                for (i in 0 until length) {
                    vips.getString(i)
                }
            }
        }

        /**
         * Every section runs the same three checks, and each check skips a key that is absent.
         */
        private fun verifyConfigure(global: JSONObject) {
            verifyEdges(global)
            verifyDiscarded(global)
            verifyLevels(global)
        }

        /**
         * The value must be an int from 0 to 511 inclusive, so 511 passes and 512 or -1 throws.
         */
        private fun verifyLevels(global: JSONObject) {
            if (global.has("levels")) {
                val levels = global.getInt("levels")
                if (levels < 0 || levels > 511) {
                    throw RuntimeException("!(levels >= 0 && levels <= 511)")
                }
            }
        }

        /**
         * "discarded" is optional, and when present, each element must be readable with getString.
         */
        private fun verifyDiscarded(global: JSONObject) {
            if (global.has("discarded")) {
                val discarded = global.getJSONArray("discarded")
                val length = discarded.length()
                for (i in 0 until length) {
                    discarded.getString(i)
                }
            }
        }

        /**
         * The array needs three or more elements, each readable as an int, so [10, 20] throws
         * while [1, 2, 3] passes.
         */
        private fun verifyEdges(global: JSONObject) {
            if (global.has("edges")) {
                val edges = global.getJSONArray("edges")
                val length = edges.length()
                if (length < 3) {
                    throw RuntimeException("edges.length() < 3")
                }
                for (i in 0 until length) {
                    edges.getInt(i)
                }
            }
        }
    }
}
