/*
 * Stand-in for the AWS Mobile SDK's StaticCredentialsProvider (repackaged under com.syvitia.aws,
 * not served): always hands out the credentials it was made with.
 */
package com.syvitia.aws.internal;

import com.syvitia.aws.auth.AWSCredentials;
import com.syvitia.aws.auth.AWSCredentialsProvider;

public class StaticCredentialsProvider implements AWSCredentialsProvider {

    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public AWSCredentials getCredentials() {
        return credentials;
    }
}
