package com.syvitia.sdk.agreementsigning

/**
 * Plain integer constants rather than an enum; status objects hold one of these values.
 */
class IGGAgreementSigningStatusValue {
    companion object {
        /**
         * 用户已经签署协议。
         * User has signed agreements.
         */
        const val IGGAgreementSigningStatusSigned = 1
        /**
         * 用户签署协议失败。
         * User has failed to sign agreements.
         */
        const val IGGAgreementSigningStatusShouldRenew = 2
        /**
         * 因为当天用户已经进行了请求，当前请求需要跳过。
         * The current request needs to be skipped because the user has made a request that day.
         */
        const val IGGAgreementSigningStatusShouldRenewButPostponed = 3
        /**
         * 因为inform值不匹配，所以不需要向服务器请求。
         * There is no need to request the server because the inform value does not match.
         */
        const val IGGAgreementSigningStatusNotNeedRequest = 4
    }
}
