package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * Calls may return before the work is done; the AWS implementation queues each one on a worker
 * thread.
 */
interface IStreamService {

    /**
     * Forces Kinesis Stream to flush all buffered data.
     */
    fun flush()

    /**
     * Deletes all buffered data from Kinesis Stream.
     */
    fun purgeBuffer()

    /**
     * Write to Kinesis Stream
     */
    fun write(packet: EventPacket)
}
