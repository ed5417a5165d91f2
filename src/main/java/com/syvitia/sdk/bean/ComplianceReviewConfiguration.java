package com.syvitia.sdk.bean;

/**
 * Marks a build that is under a store's compliance review: when the game sets one on the
 * configuration, IGGConfiguration.inComplianceReview() is true.
 */
public class ComplianceReviewConfiguration {
}
