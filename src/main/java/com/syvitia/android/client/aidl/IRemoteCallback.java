/*
 * Defines the two callbacks the service makes to the SDK, plus the Binder plumbing that carries
 * them between processes. Stub is the receiving side: a subclass implements both methods, and
 * onTransact unpacks each incoming call by its transaction code. asInterface returns the local
 * object when caller and Stub share a process. Otherwise it wraps the remote IBinder in Proxy,
 * which writes the interface token and argument into a Parcel and waits in transact for the reply.
 */
package com.syvitia.android.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务回调SDK (init完成, 公告/红点消息), 可跨进程
 */
public interface IRemoteCallback extends IInterface {

    void onInitComplete() throws RemoteException;

    void onNoticeMessage(String msgContent) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCallback {
        /**
         * Proxy writes this string and onTransact checks it with enforceInterface, so both sides
         * must use the same one.
         */
        private static final String DESCRIPTOR = "com.syvitia.android.client.aidl.IRemoteCallback";
        /**
         * These codes are the protocol between Proxy and Stub; reordering them changes which
         * method a remote call reaches.
         */
        static final int TRANSACTION_onInitComplete = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onNoticeMessage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub's attachInterface registration only within the
            // same process, so local calls skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteCallback) {
                return (IRemoteCallback) local;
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
                case TRANSACTION_onInitComplete:
                    data.enforceInterface(DESCRIPTOR);
                    onInitComplete();
                    // Writing no exception lets Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onNoticeMessage:
                    data.enforceInterface(DESCRIPTOR);
                    onNoticeMessage(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall to Binder's default handling, which also answers
                    // interface queries.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onInitComplete() throws RemoteException {
                call(TRANSACTION_onInitComplete, null);
            }

            @Override
            public void onNoticeMessage(String msgContent) throws RemoteException {
                call(TRANSACTION_onNoticeMessage, msgContent);
            }

            private void call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only onNoticeMessage carries an argument; onInitComplete sends just the
                    // token.
                    if (code == TRANSACTION_onNoticeMessage) {
                        data.writeString(arg);
                    }
                    // Flags 0 makes this a synchronous call that waits for the reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
