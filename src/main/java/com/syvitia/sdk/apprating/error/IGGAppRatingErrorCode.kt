package com.syvitia.sdk.apprating.error

/*
 * App rating error code
 */
interface IGGAppRatingErrorCode {
    /**
     * Codes are strings grouped by prefix: 3101xx for app rating, 3102xx for feedback, 3103xx for
     * token state. Compare them as strings, since they are never numeric values here.
     */
    companion object {
        /**
         * Unknown error
         */
        val APPRATING_ERROR_FOR_UNKNOW = "310101"
        /**
         * Network error
         */
        val APPRATING_ERROR_FOR_SYSTEM_NETWORK = "310102"
        /**
         * Remote data error
         */
        val APPRATING_ERROR_FOR_REMOTE_DATA = "310103"
        /**
         * User cancel rating
         */
        val APPRATING_ERROR_FOR_CANCEL = "310104"

        /**
         * Feedback error for unknown error
         */
        val FEEDBACK_ERROR_FOR_UNKNOW = "310201"
        /**
         * Feedback error for network
         */
        val FEEDBACK_ERROR_FOR_SYSTEM_NETWORK = "310202"
        /**
         * Feedback error for server data
         */
        val FEEDBACK_ERROR_FOR_REMOTE_DATA = "310203"

        /**
         * SSO token state error
         */
        val STATE_ERROR_FOR_SSO_TOKEN = "310301"
    }
}
