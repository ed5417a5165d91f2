package com.syvitia.sdk.account.socialcircle;

import android.content.Context;

import com.syvitia.sdk.account.IGGSession;

/**
 * Source of the session, device id, signing key and context used by IGGSocialCircle.
 */
public interface IGGSocialCircleCompatProxy {

    String getDeviceId();

    /**
     * The signing key; keep it out of logs and events.
     */
    String getPrivateKey();

    Context getContext();

    IGGSession playerSession();
}
