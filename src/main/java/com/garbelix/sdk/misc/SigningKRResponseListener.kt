package com.garbelix.sdk.misc

import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener

/**
 * The KR signing posts to the same endpoint as sign, so its reply maps the same way.
 */
internal class SigningKRResponseListener(listener: GPCSigningListener) :
        ServiceClientResponseListener by SigningResponseListener(listener)
