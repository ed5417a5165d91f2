package com.garbelix.resourcestorage.bean;

/**
 * Where a resource stands: still uploading, accepted, waiting for review, or refused.
 */
public enum OPSResourceStatus {
    /**
     * The state while the upload runs; the other three are outcomes.
     */
    Uploading,
    Success,
    UnderReview,
    Denied
}
