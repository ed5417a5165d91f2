package com.syvitia.sdk.push.error;

/**
 * Push service error codes.
 */
public interface IGGMobileDeviceServiceErrorCode {

    /**
     * An unknown error occurred when registering the device
     */
    String REGISTER_DEVICE_ERROR_FOR_UNKNOW = "211001";

    /**
     * An error occurred while sending a device registration request to the API caused by a network
     * connection problem
     */
    String REGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK = "211002";

    /**
     * The registration request sent to the API from the game client to the push device of the server
     * is returned a type of data that is not pre-established
     */
    String REGISTER_DEVICE_ERROR_FOR_REMOTE_DATA = "211003";

    /**
     * An unknown error occurred when canceling the device registration
     */
    String UNREGISTER_DEVICE_ERROR_FOR_UNKNOW = "211101";

    /**
     * An error occurred in the process of deregistering the device caused by a network connection
     * problem
     */
    String UNREGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK = "211102";

    /**
     * The data returned by the API sent the request to cancel the device registration does not
     * correspond to the expected type
     */
    String UNREGISTER_DEVICE_ERROR_FOR_REMOTE_DATA = "211103";

    /**
     * An unknown error occurred when marking a message
     */
    String MARK_MESSAGE_ERROR_FOR_UNKNOW = "211201";

    /**
     * The data returned by the API when marking a message does not correspond to the expected type
     */
    String MARK_MESSAGE_ERROR_FOR_REMOTE_DATA = "211202";

    /**
     * The API reported a failure when marking a message
     */
    String MARK_MESSAGE_ERROR_FOR_FAIL = "211203";

    /**
     * An unknown error occurred when updating the user
     */
    String UPDATE_USER_ERROR_FOR_UNKNOW = "210801";

    /**
     * An error occurred while updating the user caused by a network connection problem
     */
    String UPDATE_USER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210803";

    /**
     * The data returned by the API when updating the user does not correspond to the expected type
     */
    String UPDATE_USER_ERROR_FOR_REMOTE_DATA = "210804";

    /**
     * An unknown error occurred while loading message types
     */
    String LOAD_MESSAGE_TYPES_ERROR_FOR_UNKNOW = "210901";

    /**
     * The data returned while loading message types does not correspond to the expected type
     */
    String LOAD_MESSAGE_TYPES_ERROR_FOR_REMOTE_DATA = "210902";

    /**
     * The API reported a failure while loading message types
     */
    String LOAD_MESSAGE_TYPES_ERROR_FOR_FAIL = "210903";

    /**
     * An unknown error occurred when updating the currently registered push device
     */
    String UPDATE_REGISTERDEVICE_ERROR_FOR_UNKNOW = "210701";

    /**
     * A client error prompt for a request caused by a network connection problem occurs when
     * updating the currently registered push device information
     */
    String UPDATE_REGISTERDEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK = "210702";

    /**
     * The data returned by the API when updating the currently registered push device information
     * does not correspond to the expected type
     */
    String UPDATE_REGISTERDEVICE_ERROR_FOR_REMOTE_DATA = "210703";

}
