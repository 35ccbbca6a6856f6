/*
 * Carries list-file results from the DSN service back to the app. That means each reply string, an
 * error string and a final result flag. The service calls a Proxy that sends one-way transactions
 * without waiting. The app's Stub subclass decodes them in onTransact and invokes the matching
 * method. Argument encoding and transaction codes are shared by both halves.
 */
package caltadex.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for list-file callbacks. Stub receives the calls and Proxy sends them.
 */
public interface IListFileCallback extends IInterface {

    void onNext(String response) throws RemoteException;

    void onError(String error) throws RemoteException;

    void onCallbackComplete(boolean result) throws RemoteException;

    abstract class Stub extends Binder implements IListFileCallback {

        /**
         * Each Proxy call writes this token, and each Stub case enforces it. It is also the key
         * for finding the local object in asInterface.
         */
        private static final String DESCRIPTOR = "caltadex.app.IListFileCallback";

        /**
         * The three codes follow declaration order from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onNext = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onCallbackComplete = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IListFileCallback interface, generating
         * a proxy if needed.
         */
        public static IListFileCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the binder belongs to this process, the local object is used and no parcels are
            // involved.
            if (((iin != null) && (iin instanceof IListFileCallback))) {
                return ((IListFileCallback) iin);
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
                case TRANSACTION_onNext: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null for a string written as null, so a null response
                    // arrives as null.
                    String response = data.readString();
                    onNext(response);
                    return true;
                }
                case TRANSACTION_onError: {
                    // No reply is written after any of these calls because they arrive one-way.
                    data.enforceInterface(DESCRIPTOR);
                    String error = data.readString();
                    onError(error);
                    return true;
                }
                case TRANSACTION_onCallbackComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int reads as true; Proxy sends only 1 or 0.
                    boolean result = 0 != data.readInt();
                    onCallbackComplete(result);
                    return true;
                }
            }
            // Other codes fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IListFileCallback {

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
            public void onNext(String response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The string may be null; writeString encodes that, and readString restores
                    // it.
                    data.writeString(response);
                    // The call is one-way: there is no reply parcel, and transact returns without
                    // waiting for the app's handler.
                    mRemote.transact(Stub.TRANSACTION_onNext, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(error);
                    mRemote.transact(Stub.TRANSACTION_onError, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCallbackComplete(boolean result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The result is sent as 1 for true and 0 for false.
                    data.writeInt(result ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onCallbackComplete, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
