package com.garbelix.sdk.bean;

/**
 * Handed to {@link com.garbelix.sdk.GPCConfiguration#setComplianceReviewConfiguration}; while one is
 * set the SDK is in compliance review.
 */
public class ComplianceReviewConfiguration {
}
