package com.garbelix.resourcestorage.bean;

/**
 * Kind of a stored resource. The database keeps the ordinal, so new kinds go at the end.
 */
public enum OPSUploadType {
    IMAGE,
    /**
     * The uploader uses FILE when it is given a file path and IMAGE otherwise.
     */
    FILE
}
