/*
 * Stand-in for the AWS Mobile SDK's KinesisRecorder DeadLetterListener (repackaged under
 * com.syvitia.aws, not served): told about records the stream refused, which are then dropped.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

public interface DeadLetterListener {

    void onRecordsDropped(String streamName, List<byte[]> records);
}
