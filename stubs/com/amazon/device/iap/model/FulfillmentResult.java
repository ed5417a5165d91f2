/*
 * Stand-in for the Amazon Appstore SDK's FulfillmentResult (com.amazon.device.iap; Amazon's own
 * download, not Maven Central): how the app reports a purchase it was given.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
