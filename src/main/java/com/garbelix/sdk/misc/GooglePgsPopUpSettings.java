/*
 * Holds three Google PGS pop-up settings, which default to both pop-ups allowed and a maximum
 * count of 2, and copies them onto an IGPCGooglePGS in applyTo. The setters only change these
 * fields, so a change reaches the PGS object at the next applyTo call, and a null target is
 * ignored.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.account.pgs.IGPCGooglePGS;

/**
 * Google PGS 弹窗设置。
 */
public final class GooglePgsPopUpSettings {

    public boolean canPopUpForAutoLogin = true;

    public boolean canPopUpForAutoBindAndResume = true;

    public int popUpMaxCount = 2;


    public void setCanPopUpForAutoBindAndResume(boolean canPopUp) {
        canPopUpForAutoBindAndResume = canPopUp;
    }

    public void setCanPopUpForAutoLogin(boolean canPopUp) {
        canPopUpForAutoLogin = canPopUp;
    }

    public void setPopUpMaxCount(int count) {
        popUpMaxCount = count;
    }

    public void applyTo(IGPCGooglePGS googlePGS) {
        if (googlePGS == null) {
            return;
        }
        googlePGS.setCanPopUpGooglePGSLoginForAutoLogin(canPopUpForAutoLogin);
        googlePGS.setCanPopUpGooglePGSLoginForAutoBindAndResume(canPopUpForAutoBindAndResume);
        googlePGS.setPopUpGooglePGSMaxCount(popUpMaxCount);
    }
}
