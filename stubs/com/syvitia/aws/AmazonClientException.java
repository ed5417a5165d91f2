/*
 * Stand-in for the AWS Mobile SDK's AmazonClientException, repackaged by the project under
 * com.syvitia.aws (not served). Thrown when a request to the service cannot be made or answered.
 */
package com.syvitia.aws;

public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
