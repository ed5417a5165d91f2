package com.garbelix.sdk.account.pgs;

import com.garbelix.sdk.account.pgs.helper.bean.GPCDetectPGSBindResult;
import com.garbelix.sdk.error.GPCException;

/**
 * checkCandidate 的結果
 *
 * @see IGPCGooglePGS#checkCandidate(GPCCheckCandidateResultListener)
 */
public interface GPCCheckCandidateResultListener {
    /**
     * @param error 失敗時的錯誤
     * @param gpcDetectPGSBindResultV4 checkCandidate 結果
     */
    void onComplete(GPCException error, GPCDetectPGSBindResult gpcDetectPGSBindResultV4);

}
