/*
 * String error codes for in-game reporting failures: unknown, system network, remote data and
 * business errors, each a distinct code.
 */
package com.syvitia.sdk.ingamereporting.error

interface IGGInGameReportingErrorCode {

    companion object {
        const val IN_GAME_REPORTING_ERROR_FOR_UNKNOW = "370101";
        const val IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK = "370102";
        const val IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA = "370103";
        const val IN_GAME_REPORTING_ERROR_FOR_BUSINESS = "370104";
    }

}
