/*
 * Buffers event packets on local disk and sends them to one Kinesis stream through a
 * KinesisRecorder. The recorder is built once in the constructor from the stream name, region and
 * static credentials in StreamConfig, and it stores records under the directory each subclass
 * returns from getCacheDir. write, flush and purgeBuffer each hand their recorder call to the
 * EventCollectionExcutor worker, so none of them blocks the caller. If construction throws, the
 * recorder stays null and all three operations quietly do nothing.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.aws.AmazonClientException
import com.syvitia.aws.auth.AWSCredentials
import com.syvitia.aws.internal.StaticCredentialsProvider
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.syvitia.aws.regions.Regions
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.util.LogUtils
import java.io.File

abstract class AWSKinesisStream(
        config: StreamConfig
) : IStreamService {

    /**
     * Saved from the config so that each write targets this stream; it stays null if reading the
     * config throws.
     */
    private var streamName: String? = null

    /**
     * Null when construction failed; every use goes through ?. so a failed setup turns later calls
     * into no-ops.
     */
    private var kinesisRecorder: KinesisRecorder? = null

    companion object {
        const val TAG = "AWSKinesisStream"
    }

    init {
        try {
            streamName = config.streamName

            // The credentials object reads the config on each call, so it returns whatever values
            // the config holds at that moment.
            val credentialsProvider = StaticCredentialsProvider(object : AWSCredentials {
                override fun getAWSAccessKeyId(): String {
                    return config.accessKeyId
                }

                override fun getAWSSecretKey(): String {
                    return config.secretKey
                }
            })

            val kinesisRecorderConfig = KinesisRecorderConfig()
            // Records the recorder gives up on are passed here and discarded, with no retry and no
            // log.
            kinesisRecorderConfig.withDeadLetterListener(object : DeadLetterListener {
                override fun onRecordsDropped(streamName: String?, records: MutableList<ByteArray>?) {
                    // do nothing.
                }
            })

            // getCacheDir is an override called from the base constructor, before subclass
            // properties are initialized, so an override must not read subclass fields.
            val file = File(getCacheDir())
            kinesisRecorder = KinesisRecorder(file, Regions.fromName(config.region), credentialsProvider, kinesisRecorderConfig)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    override fun flush() {
        LogUtils.d(TAG, "flush streamName: $streamName")
        // The upload runs on the worker thread; a failure is logged there and never reaches the
        // caller.
        EventCollectionExcutor.instance().execute({
            LogUtils.d(TAG, "flush in Work Thread")
            try {
                kinesisRecorder?.submitAllRecords()
            } catch (e: AmazonClientException) {
                LogUtils.e(TAG, "", e)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        })
    }

    override fun purgeBuffer() {
        LogUtils.d(TAG, "purgeBuffer")
        // Deletion runs asynchronously, so records written just before this call may still be
        // saved after it, depending on the order in which the worker runs queued tasks.
        EventCollectionExcutor.instance().execute({
            LogUtils.d(TAG, "purgeBuffer in Work Thread")
            try {
                kinesisRecorder?.deleteAllRecords()
            } catch (e: AmazonClientException) {
                LogUtils.e(TAG, "", e)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        })
    }

    override fun write(packet: EventPacket) {
        LogUtils.d(TAG, "write")
        // The packet is captured and stringified only when the task runs, so changes made to it
        // after write returns can still show up in the saved record.
        EventCollectionExcutor.instance().execute({
            LogUtils.d(TAG, "write in Work Thread")
            try {
                kinesisRecorder?.saveRecord(packet.stringify(), streamName)
            } catch (e: AmazonClientException) {
                LogUtils.e(TAG, "", e)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        })
    }

    abstract fun getCacheDir(): String
}
