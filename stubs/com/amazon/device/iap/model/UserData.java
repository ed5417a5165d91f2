/*
 * Stand-in for the Amazon Appstore SDK's UserData (com.amazon.device.iap; Amazon's own
 * download, not Maven Central): the Amazon user and marketplace.
 */
package com.amazon.device.iap.model;

public final class UserData {

    private final String mUserId;
    private final String mMarketplace;

    public UserData(String userId, String marketplace) {
        mUserId = userId;
        mMarketplace = marketplace;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getMarketplace() {
        return mMarketplace;
    }
}
