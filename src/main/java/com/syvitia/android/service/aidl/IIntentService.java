/*
 * Binder interface for three calls into the service: registering a callback, unregistering it, and
 * passing an Intent. Stub is the receiving side: a subclass implements the three methods, and
 * onTransact unpacks each incoming Parcel into one of those calls. asInterface gives a caller
 * either that object directly, when it lives in the caller's process, or a Proxy that writes the
 * same Parcel layout and sends it through the remote IBinder. Both sides must agree on the
 * descriptor, the transaction numbers and the argument order.
 */
package com.syvitia.android.service.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvitia.android.client.aidl.IRemoteCallback;

/**
 * SDK调用服务: 注册回调, 发送Intent, 可跨进程
 */
public interface IIntentService extends IInterface {

    void registerRemote(IRemoteCallback callback) throws RemoteException;

    void unregisterRemote() throws RemoteException;

    void onNewIntent(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IIntentService {
        /**
         * Written as the first token of every request and checked by enforceInterface, so a Parcel
         * meant for another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.syvitia.android.service.aidl.IIntentService";
        /**
         * Proxy and onTransact both use these consecutive numbers, so they must stay in step.
         */
        static final int TRANSACTION_registerRemote = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterRemote = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onNewIntent = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIntentService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder returns the Stub itself, so calls skip parceling; anything
            // else is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIntentService) {
                return (IIntentService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_registerRemote:
                    data.enforceInterface(DESCRIPTOR);
                    registerRemote(IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterRemote:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterRemote();
                    break;
                case TRANSACTION_onNewIntent:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks whether an Intent follows: 0 means null, and any other
                    // value means the Intent is read from the rest of the Parcel.
                    onNewIntent(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Writes the no-exception marker that Proxy.call reads back with readException.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IIntentService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerRemote(IRemoteCallback callback) throws RemoteException {
                Parcel data = obtain();
                // A null callback is sent as a null binder, which asInterface on the receiving
                // side turns back into null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerRemote, data);
            }

            @Override
            public void unregisterRemote() throws RemoteException {
                call(TRANSACTION_unregisterRemote, obtain());
            }

            @Override
            public void onNewIntent(Intent intent) throws RemoteException {
                Parcel data = obtain();
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onNewIntent, data);
            }

            /**
             * Every request starts with the interface token, before any arguments.
             */
            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes this a two-way call that blocks until the other side replies;
                    // readException then rethrows any exception written into the reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
