/*
 * Wraps the email password flows for the guideline: checking whether an email can be used, sending
 * a verification code, changing a password, and resetting it with a code. Candidate checks go
 * through the shared login object. The other three calls go through an email authentication object
 * created from the context at construction. Each method reports its asynchronous result through
 * the caller's listener.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordModifyListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordResetListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

public class IGGEmailPasswordResetScene {
    private IGGAccountEmailAuthentication emailAuthentication;
    private IGGLogin login;

    public IGGEmailPasswordResetScene(Context context, IGGLogin iggLogin) {
        emailAuthentication = new IGGAccountEmailAuthentication(context);
        this.login = iggLogin;
    }

    /**
     * Maps the bind check to a candidate state: an email that is already bound, or any check
     * error, gives UNAVAIABLE. An unbound email gives AVALIABLE_BOUND_IN_OTHER_GAME when it is
     * bound to another game, and AVALIABLE otherwise. The check's exception is passed along in
     * every case.
     */
    public void checkCandidate(String email, final IGGEmailStateListener listener) {
        this.login.checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException e, String email, boolean isBound, boolean isBoundToOtherGame) {
                if (e.isNone()) {
                    if (isBound) {
                        listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                    } else {
                        if (isBoundToOtherGame) {
                            listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME);
                        } else {
                            listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE);
                        }
                    }
                } else {
                    listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                }
            }
        });
    }

    public void sendVerificationCode(String email, final IGGSendVerificationCodeListener listener) {
        this.emailAuthentication.sendVerificationCodeForReset(email, new IGGEmailVerficationCodeSenderListener() {
            @Override
            public void onSend(IGGException e, IGGEmailVerficationCodeSenderResult result) {
                listener.onComplete(e, result);
            }
        });
    }

    /**
     * Changes the password by supplying the old one; no email or verification code is needed for
     * this path.
     */
    public void reset(String oldPassword, String newPassword, final IGGEmailUpdatePasswordListener listener) {
        this.emailAuthentication.modifyEmailPassword(oldPassword, newPassword, new IGGEmailPasswordModifyListener() {
            @Override
            public void onResult(IGGException e) {
                listener.onComplete(e);
            }
        });
    }

    /**
     * The argument order differs from the wrapped call: the password is passed before the
     * verification code.
     */
    public void reset(String email, String verifyCode, String password, final IGGEmailResetPasswordListener listener) {
        this.emailAuthentication.resetEmailPassword(email, password, verifyCode, new IGGEmailPasswordResetListener() {
            @Override
            public void onResult(IGGException e) {
                listener.onComplete(e);
            }
        });
    }

    /**
     * Receives the candidate state from checkCandidate, always together with the bind check's
     * exception.
     */
    public interface IGGEmailStateListener {
        void onComplete(IGGException e, IGGAccountEmailAuthentication.IGGCandidateState stateInfo);
    }

    public interface IGGSendVerificationCodeListener {
        void onComplete(IGGException e, IGGEmailVerficationCodeSenderResult result);
    }

    public interface IGGEmailUpdatePasswordListener {
        void onComplete(IGGException e);
    }

    public interface IGGEmailResetPasswordListener {
        void onComplete(IGGException e);
    }
}
