package com.garbelix.sdk.account.pgs;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.pgs.helper.bean.GPCPGSLoginResult;
import com.garbelix.sdk.account.pgs.process.IGPCPGSProcess;
import com.garbelix.sdk.error.GPCException;

/**
 * Callers receive progress through onProccess and the final outcome through onResumed; the two
 * has-bound callbacks hand control back to the caller to pick which process runs next.
 */
public interface GPCAutoBindAndResumeIfNeedResultListener {
    /**
     * The method name is spelled onProccess; implementers must match this spelling exactly.
     */
    void onProccess(GPCException error, GPCAutoBindAndResumeIfNeedResultExtensional extensional);

    /**
     * error and session are both passed; implementations should check error before using session
     * or loginResult.
     */
    void onResumed(GPCException error, GPCSession session, GPCPGSLoginResult loginResult);

    /**
     * resume 時目前帳號已綁定，由傳入的 process 決定後續流程
     *
     * @param nextResume                繼續執行 resume 的 process
     * @param alreadyPlayingResumeRetry 重試 resume 的 process
     */
    void onResumeForHasBound(String unbindPlayerId, IGPCPGSProcess nextResume, IGPCPGSProcess alreadyPlayingResumeRetry);

    /**
     * resume 時目前帳號未綁定，由傳入的 process 決定後續流程
     *
     * @param resume            繼續執行 resume 的 process
     * @param notAlreadyPlaying 遊戲帳號未曾遊玩時的 process
     */
    void onResumeForHasUnbound(IGPCPGSProcess resume, IGPCPGSProcess notAlreadyPlaying);

}
