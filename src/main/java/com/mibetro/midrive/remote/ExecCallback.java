/*
 * Binder plumbing for ffmpeg run callbacks. The Stub receives: it maps each transaction code to
 * onProgress, onSuccess or onFailure. The Proxy sends: it packs those calls into one-way
 * transactions. asInterface returns the local object when the binder lives in the same process,
 * and wraps it in a Proxy otherwise. Both sides must agree on DESCRIPTOR and on the codes, which
 * count up from FIRST_CALL_TRANSACTION in method order.
 */
package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for one ffmpeg run: progress 0..100, then success or failure (one-way calls).
 */
public interface ExecCallback extends IInterface {

    void onProgress(int progress) throws RemoteException;

    void onSuccess() throws RemoteException;

    void onFailure() throws RemoteException;

    abstract class Stub extends Binder implements ExecCallback {
        /**
         * Written first in every parcel; enforceInterface rejects a parcel that carries any other
         * token.
         */
        static final String DESCRIPTOR = "com.mibetro.midrive.remote.ExecCallback";
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it in the same
            // process and asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ExecCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ExecCallback) {
                return (ExecCallback) local;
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
                // INTERFACE_TRANSACTION is the framework's query for the interface name, answered
                // with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single int the Proxy wrote after the token.
                    onProgress(data.readInt());
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onFailure();
                    return true;
                default:
                    // Binder handles its own framework codes and returns false for any other
                    // unknown code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ExecCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared sender: arg is written only when non-null, so onProgress carries one int and
             * the other calls carry only the token. FLAG_ONEWAY makes transact return without
             * waiting for the receiver, hence the null reply parcel.
             */
            private void call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                call(TRANSACTION_onProgress, progress);
            }

            @Override
            public void onSuccess() throws RemoteException {
                call(TRANSACTION_onSuccess, null);
            }

            @Override
            public void onFailure() throws RemoteException {
                call(TRANSACTION_onFailure, null);
            }
        }
    }
}
