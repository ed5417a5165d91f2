package com.syvitia.sdk.storage.error;

import com.syvitia.sdk.error.IGGExceptionMapping;

/**
 * Defines all error codes, and message mapping for exception of this component.
 */
public interface IGGStorageErrorCode {

    /****************************IGGStorage
     * Upload:400************************************/
    /** Unknown error.*/
    String STORAGE_UPLOAD_ERROR_FOR_UNKNOW = "400201";
    /**
     * Indicates that a system network error occurred, an error occurred, please ensure that the
     * network settings device were normal
     */
    String STORAGE_UPLOAD_ERROR_FOR_SYSTEM_NETWORK = "400202";
    /** Indicates that a Service invocation exception, Service The call was interrupted.*/
    String STORAGE_UPLOAD_ERROR_FOR_REMOTE_SERVICE = "400203";
    /** Indicates business-level errors, resulting in a Service Call failure.*/
    String STORAGE_UPLOAD_ERROR_FOR_BUSINESS = "400204";
    /**
     * Indicates that the information is not correct or missing callback
     * Service.
     */
    String STORAGE_UPLOAD_ERROR_FOR_REMOTE_DATA = "400205";

    /**
     * File and null-session codes are outside STORAGE_UPLOAD_EX, so they are not part of its
     * exception mapping.
     */
    String STORAGE_UPLOAD_ERROR_FOR_FILE = "400206";
    String STORAGE_UPLOAD_ERROR_FOR_USER_SESSION_IS_NULL = "400207";

    /****************************IGGStorage
     * UploadShelfTime:400************************************/
    /** Unknown error.*/
    String STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_UNKNOW = "400101";
    /**
     * Indicates that a system network error occurred, an error occurred, please ensure that the
     * network settings device were normal
     */
    String STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_SYSTEM_NETWORK = "400102";
    /** Indicates that a Service invocation exception, Service The call was interrupted.*/
    String STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_REMOTE_SERVICE = "400103";
    /** Indicates business-level errors, resulting in a Service Call failure.*/
    String STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_BUSINESS = "400104";
    /**
     * Indicates that the information is not correct or missing callback
     * Service.
     */
    String STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_REMOTE_DATA = "400105";

    /**
     * Also outside STORAGE_UPLOAD_SHELF_TIME_EX, which lists only the five generic codes.
     */
    String STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_FILE = "400106";

    /**
     * Maps failures of the shelf-time upload to the 4001xx codes; arguments follow the order
     * unknown, network, remote service, business, remote data.
     */
    IGGExceptionMapping STORAGE_UPLOAD_SHELF_TIME_EX =
            new IGGExceptionMapping(
                    STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_UNKNOW,
                    STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_SYSTEM_NETWORK,
                    STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_REMOTE_SERVICE,
                    STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_BUSINESS,
                    STORAGE_UPLOAD_SHELF_TIME_ERROR_FOR_REMOTE_DATA
            );

    /**
     * Same five-category mapping for the plain upload, using the 4002xx codes.
     */
    IGGExceptionMapping STORAGE_UPLOAD_EX =
            new IGGExceptionMapping(
                    STORAGE_UPLOAD_ERROR_FOR_UNKNOW,
                    STORAGE_UPLOAD_ERROR_FOR_SYSTEM_NETWORK,
                    STORAGE_UPLOAD_ERROR_FOR_REMOTE_SERVICE,
                    STORAGE_UPLOAD_ERROR_FOR_BUSINESS,
                    STORAGE_UPLOAD_ERROR_FOR_REMOTE_DATA
            );
}
