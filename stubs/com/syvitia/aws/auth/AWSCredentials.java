/*
 * Stand-in for the AWS Mobile SDK's AWSCredentials (repackaged under com.syvitia.aws, not served).
 */
package com.syvitia.aws.auth;

public interface AWSCredentials {

    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
