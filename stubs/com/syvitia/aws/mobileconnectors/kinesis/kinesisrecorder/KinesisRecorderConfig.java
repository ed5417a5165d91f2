/*
 * Stand-in for the AWS Mobile SDK's KinesisRecorderConfig (repackaged under com.syvitia.aws, not
 * served); only the dead-letter listener is configurable here.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {

    private DeadLetterListener deadLetterListener;

    public KinesisRecorderConfig withDeadLetterListener(DeadLetterListener listener) {
        this.deadLetterListener = listener;
        return this;
    }

    public DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }
}
