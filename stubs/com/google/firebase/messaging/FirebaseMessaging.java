/*
 * Stand-in for firebase-messaging's FirebaseMessaging (Google's repository only). Only the
 * member this project calls: getToken hands on to FirebaseInstanceId as older versions of the
 * library did, and fails with IOException SERVICE_NOT_AVAILABLE when there is no token.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(token);
    }
}
