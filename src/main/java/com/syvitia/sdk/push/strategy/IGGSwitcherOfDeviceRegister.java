/*
 * Throttles device registration. canRegister refuses a call that repeats the last accepted game
 * id, IGG id and push token within 10,000 ms of it, and it records every call it accepts.
 * registerForciblyNextTime wipes that record, so the next check passes.
 */
package com.syvitia.sdk.push.strategy;

import android.content.Context;
import android.text.TextUtils;

public class IGGSwitcherOfDeviceRegister {

    private static final long INTERVAL_OF_CAN_REPEATEDLY_REGISTER = 10000;

    private String lastGameId = "";
    private String lastIGGId = "";
    private String lastPushToken = "";
    private long lastRegisteredDatetime = 0;

    public IGGSwitcherOfDeviceRegister(Context context) {

    }
    
    public void registerForciblyNextTime() {
        lastGameId = "";
        lastIGGId = "";
        lastPushToken = "";
        lastRegisteredDatetime = 0;
    }

    public boolean canRegister(String gameId, String iggId, String pushToken) {

        boolean canRegister = true;

        long currentDatetime = System.currentTimeMillis();

        // Rejected calls leave the timestamp alone, so the window runs from the last accepted
        // call. Accepted at 1000, the same values at 8000 give 7000 < 10000 and false, while at
        // 12000 they give true.
        if (currentDatetime - lastRegisteredDatetime < INTERVAL_OF_CAN_REPEATEDLY_REGISTER
                && TextUtils.equals(gameId, lastGameId) && TextUtils.equals(iggId, lastIGGId)
                && TextUtils.equals(pushToken, lastPushToken)) {
            canRegister = false;
        }

        if (canRegister) {
            cacheCurrentRegisteredInfo(gameId, iggId, pushToken, currentDatetime);
        }

        return canRegister;
    }

    private void cacheCurrentRegisteredInfo(
            String gameId,
            String iggId,
            String pushToken,
            long currentDatetime) {
        lastGameId = gameId;
        lastIGGId = iggId;
        lastPushToken = pushToken;
        lastRegisteredDatetime = currentDatetime;
    }
}
