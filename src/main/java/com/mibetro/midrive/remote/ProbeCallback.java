/*
 * One-way Binder callback that carries a probe result back to the caller that asked for it. The
 * Proxy writes a presence flag and, when it is set, the parcelled FFmpegVideoInfo. The Stub reads
 * the flag, rebuilds the info or passes null, and then calls onInfo. asInterface returns the local
 * object in the same process and a Proxy across processes.
 */
package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for a probe: the parsed info, or null when no duration was found (one-way call).
 */
public interface ProbeCallback extends IInterface {

    void onInfo(FFmpegVideoInfo info) throws RemoteException;

    abstract class Stub extends Binder implements ProbeCallback {
        static final String DESCRIPTOR = "com.mibetro.midrive.remote.ProbeCallback";
        /**
         * The only code; sender and receiver must agree on it.
         */
        static final int TRANSACTION_onInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ProbeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ProbeCallback) {
                return (ProbeCallback) local;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // Flag 0 means the sender passed null; any other value means FFmpegVideoInfo's
                    // parcelled fields follow.
                    FFmpegVideoInfo info = data.readInt() != 0 ? FFmpegVideoInfo.CREATOR.createFromParcel(data) : null;
                    onInfo(info);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ProbeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInfo(FFmpegVideoInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for onInfo to run, so no reply parcel is
                    // used and nothing comes back.
                    remote.transact(TRANSACTION_onInfo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
