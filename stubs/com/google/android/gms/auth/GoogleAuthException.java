/*
 * Stand-in for play-services-auth-base's GoogleAuthException (Google's repository only).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String err) {
        super(err);
    }
}
