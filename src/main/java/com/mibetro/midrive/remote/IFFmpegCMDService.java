/*
 * Binder contract between a client and the ffmpeg service, with a Stub on the service side and a
 * Proxy on the caller's side. probe and execute are two-way transactions. The Proxy blocks until
 * the service writes its reply, and readException rethrows any exception written there. Actual
 * results travel back through the ProbeCallback or ExecCallback binder sent with the call. The
 * Stub turns that binder back into an object with the callback's own Stub.asInterface.
 */
package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of FFmpegCMDService: probe a file or execute an ffmpeg command. Both return at
 * once; results come back through the callback.
 */
public interface IFFmpegCMDService extends IInterface {

    void probe(String path, ProbeCallback listener) throws RemoteException;

    void execute(FFmpegCMDParam param, ExecCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IFFmpegCMDService {
        static final String DESCRIPTOR = "com.mibetro.midrive.remote.IFFmpegCMDService";
        /**
         * The Stub and the Proxy must use the same codes, counting up from FIRST_CALL_TRANSACTION
         * in method order.
         */
        static final int TRANSACTION_probe = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFFmpegCMDService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFFmpegCMDService) {
                return (IFFmpegCMDService) local;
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
                case TRANSACTION_probe: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    // A null binder gives a null listener, because asInterface returns null for
                    // null.
                    probe(path, ProbeCallback.Stub.asInterface(data.readStrongBinder()));
                    // Written after probe returns, so the caller's readException sees a normal
                    // completion.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_execute: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks presence: 0 means the caller passed null, and any other
                    // value means a parcelled FFmpegVideoInfo-style FFmpegCMDParam follows in the
                    // layout writeToParcel produced.
                    FFmpegCMDParam param = data.readInt() != 0 ? FFmpegCMDParam.CREATOR.createFromParcel(data) : null;
                    execute(param, ExecCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFFmpegCMDService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void probe(String path, ProbeCallback listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    // A null listener is sent as a null binder and reaches the service as null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes this a blocking call that returns once the service's
                    // onTransact has written the reply.
                    remote.transact(TRANSACTION_probe, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void execute(FFmpegCMDParam param, ExecCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag the Stub reads first: 1 followed by the parcelled
                    // param, or 0 alone for null.
                    if (param != null) {
                        data.writeInt(1);
                        param.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_execute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
