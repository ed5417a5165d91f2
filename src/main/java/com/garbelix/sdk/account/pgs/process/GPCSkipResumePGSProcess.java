/*
 * Ends the auto-bind-and-resume flow by skipping resume. invoke has the helper skip resume for the
 * stored playerId, then at once reports a none-exception and onProcessEndForSkip to the listener.
 * Both steps run in that order on each call.
 */
package com.garbelix.sdk.account.pgs.process;

import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultExtensional;
import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCPGSHelper;
import com.garbelix.sdk.error.GPCException;

public class GPCSkipResumePGSProcess implements IGPCPGSProcess {

    public GPCPGSHelper helper;
    public String playerId;
    public GPCAutoBindAndResumeIfNeedResultListener listener;

    public GPCSkipResumePGSProcess(GPCPGSHelper helper, String playerId, GPCAutoBindAndResumeIfNeedResultListener listener) {
        this.helper = helper;
        this.playerId = playerId;
        this.listener = listener;
    }

    @Override
    public void invoke() {
        helper.skipResumePGS(playerId);
        listener.onProccess(GPCException.noneException(), GPCAutoBindAndResumeIfNeedResultExtensional.onProcessEndForSkip);
    }
}
