/*
 * Stand-in for the Amazon Appstore SDK's RequestId (com.amazon.device.iap; Amazon's own
 * download, not Maven Central): identifies one request to the store.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String mId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return mId;
    }
}
