/*
 * Stand-in for firebase-iid's FirebaseInstanceId (Google's repository only). Only the members
 * this project calls. The token comes from Firebase's servers, which are not reachable here:
 * there is none (getToken gives null, getInstanceId fails with IOException SERVICE_NOT_AVAILABLE)
 * unless a test's own call has set one with the test hook setTokenForTest.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static volatile String sToken;

    /** Test hook: the token that Firebase would hand out, or null for none. */
    public static void setTokenForTest(String token) {
        sToken = token;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never starts fetching a token, as the library does when it has none.
     */
    public String getToken() {
        return sToken;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = sToken;
        if (token == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
