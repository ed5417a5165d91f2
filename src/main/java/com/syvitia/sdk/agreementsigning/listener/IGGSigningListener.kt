/*
 * Callback for the signing request, which reports its outcome only through an IGGException.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

//协议签署接口
interface IGGSigningListener {
    fun onSigned(ex: IGGException)
}
