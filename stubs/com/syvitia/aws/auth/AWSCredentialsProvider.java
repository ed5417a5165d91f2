/*
 * Stand-in for the AWS Mobile SDK's AWSCredentialsProvider (repackaged under com.syvitia.aws, not
 * served).
 */
package com.syvitia.aws.auth;

/**
 * Lacks the library's refresh().
 */
public interface AWSCredentialsProvider {

    AWSCredentials getCredentials();
}
