/*
 * Defines string error codes for agreement signing as constants in an interface companion, so they
 * are read without any instance. The codes fall into five groups by operation (status request,
 * signing, policies, agreement termination and disagreement), with four codes in each group.
 * Within every group the names run in the same order (unknown, network, data, business), and the
 * last digit rises from 1 to 4 in that order.
 */
package com.syvitia.sdk.agreementsigning.error

interface IGGAgreementSigningErrorCode {
    companion object {
        /**
         * Every value is a String rather than an Int, so any check against these codes must
         * compare strings.
         */
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_UNKNOW = "320101"
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_SYSTEM_NETWORK = "320102"
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_REMOTE_DATA = "320103"
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_BUSINESS = "320104"

        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_UNKNOW = "320201"
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_SYSTEM_NETWORK = "320202"
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_REMOTE_DATA = "320203"
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_BUSINESS = "320204"

        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_UNKNOW = "320301"
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_SYSTEM_NETWORK = "320302"
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_REMOTE_DATA = "320303"
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_BUSINESS = "320304"

        const val TERMINAL_AGREEMENT_ERROR_FOR_UNKNOW = "320401"
        const val TERMINAL_AGREEMENT_ERROR_FOR_NETWORK_ERROR = "320402"
        const val TERMINAL_AGREEMENT_ERROR_FOR_DATE_ERROE = "320403"
        const val TERMINAL_AGREEMENT_ERROR_FOR_BUSINESS_ERROE = "320404"

        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_UNKNOW = "320501"
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_NETWORK_ERROR = "320502"
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_DATA_ERROR = "320503"
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_BUSINESS_ERROR = "320504"
    }
}
