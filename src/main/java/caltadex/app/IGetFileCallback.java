/*
 * Carries download progress and the final success flag from the DSN service back to the app. The
 * service holds a Proxy built from the app's binder, and the app's Stub subclass receives the
 * calls in onTransact. Both calls are one-way. The Proxy neither waits nor reads a reply, and the
 * Stub writes none.
 */
package caltadex.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for get-file callbacks. Stub receives the calls and Proxy sends them.
 */
public interface IGetFileCallback extends IInterface {

    void onGetFileProcess(long filesize, long downloadsize) throws RemoteException;

    void onCallbackComplete(boolean success) throws RemoteException;

    abstract class Stub extends Binder implements IGetFileCallback {

        private static final String DESCRIPTOR = "caltadex.app.IGetFileCallback";

        static final int TRANSACTION_onGetFileProcess = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Codes start at FIRST_CALL_TRANSACTION in declaration order. Proxy and Stub must agree on
         * them.
         */
        static final int TRANSACTION_onCallbackComplete = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IGetFileCallback interface, generating
         * a proxy if needed.
         */
        public static IGetFileCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A match means the callback object lives in this process and is called directly.
            if (((iin != null) && (iin instanceof IGetFileCallback))) {
                return ((IGetFileCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGetFileProcess: {
                    // The reply is not touched in these cases because one-way callers pass none.
                    data.enforceInterface(DESCRIPTOR);
                    // Two longs are read in write order, filesize first. Swapping them would
                    // silently swap the meanings.
                    long filesize = data.readLong();
                    long downloadsize = data.readLong();
                    onGetFileProcess(filesize, downloadsize);
                    return true;
                }
                case TRANSACTION_onCallbackComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int. Proxy sends 1 or 0, and any nonzero value
                    // reads as true.
                    boolean success = 0 != data.readInt();
                    onCallbackComplete(success);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGetFileCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onGetFileProcess(long filesize, long downloadsize) throws RemoteException {
                // Only a data parcel is needed, since a one-way call has no reply.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(filesize);
                    data.writeLong(downloadsize);
                    // FLAG_ONEWAY makes transact return without waiting for the app's handler.
                    // Anything that handler throws never comes back to the service.
                    mRemote.transact(Stub.TRANSACTION_onGetFileProcess, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCallbackComplete(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0, matching the nonzero test in onTransact.
                    data.writeInt(success ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onCallbackComplete, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
