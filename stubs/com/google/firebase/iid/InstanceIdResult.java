/*
 * Stand-in for firebase-iid's InstanceIdResult (Google's repository only).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
