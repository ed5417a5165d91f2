/*
 * Single-method hook for handling an Intent delivered from the SDK side.
 */
package com.syvitia.android.service;

import android.content.Intent;
import android.os.RemoteException;

/**
 * 服务处理SDK发来的Intent
 */
public interface IIntentServiceBinder {

    void onHandleIntent(Intent intent) throws RemoteException;
}
