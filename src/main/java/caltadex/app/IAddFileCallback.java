/*
 * Binder interface for upload callbacks. Stub is the receiving side: onTransact decodes each
 * incoming Parcel by transaction code and calls its own methods, which AddFileCallback forwards to
 * a listener. Proxy is the sending side that asInterface gives for a remote binder. It writes the
 * interface token and arguments in the exact order Stub reads them, and sends each call one-way.
 * Both sides share the descriptor and transaction codes, so any change to either must be made on
 * both ends together.
 */
package caltadex.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IAddFileCallback extends IInterface {

    void onUploadProcess(long filesize, long uploadsize) throws RemoteException;

    void onCompleted(String response) throws RemoteException;

    void onError(String error) throws RemoteException;

    void onNext(String response) throws RemoteException;

    void onCallbackComplete(boolean result, Map resultMap) throws RemoteException;

    abstract class Stub extends Binder implements IAddFileCallback {

        /**
         * Written as the token by Proxy and checked by enforceInterface in Stub, so both ends must
         * use the same string.
         */
        private static final String DESCRIPTOR = "caltadex.app.IAddFileCallback";

        /**
         * Codes run in order from FIRST_CALL_TRANSACTION. Proxy and Stub share them, so
         * renumbering one breaks calls between processes built with different numbers.
         */
        static final int TRANSACTION_onUploadProcess = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onNext = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_onCallbackComplete = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering itself under the descriptor is what lets queryLocalInterface find this
            // object when caller and callback share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAddFileCallback interface, generating
         * a proxy if needed.
         */
        public static IAddFileCallback asInterface(IBinder obj) {
            // A null binder gives a null interface.
            if (obj == null) {
                return null;
            }
            // In the same process the local object is returned and called directly, with no
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAddFileCallback))) {
                return ((IAddFileCallback) iin);
            }
            // Otherwise calls are marshalled through a Proxy over the remote binder.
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
                // Answers the standard descriptor query from the Binder framework.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUploadProcess: {
                    // enforceInterface throws a SecurityException if the caller wrote a different
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    // The two longs are read in the order Proxy writes them: filesize, then
                    // uploadsize.
                    long filesize = data.readLong();
                    long uploadsize = data.readLong();
                    onUploadProcess(filesize, uploadsize);
                    // Nothing is written to reply, since every Proxy call is one-way.
                    return true;
                }
                case TRANSACTION_onCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    String response = data.readString();
                    onCompleted(response);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String error = data.readString();
                    onError(error);
                    return true;
                }
                case TRANSACTION_onNext: {
                    data.enforceInterface(DESCRIPTOR);
                    String response = data.readString();
                    onNext(response);
                    return true;
                }
                case TRANSACTION_onCallbackComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any non-zero value reads as true.
                    boolean result = 0 != data.readInt();
                    ClassLoader cl = this.getClass().getClassLoader();
                    // The stub's class loader is used to rebuild the map's values. A null map
                    // written by the sender, as on the failure paths, arrives as null.
                    Map resultMap = data.readHashMap(cl);
                    onCallbackComplete(result, resultMap);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, used when the callback object lives in another process.
         */
        private static class Proxy implements IAddFileCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder, not this proxy, is what identifies the callback to Binder.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Called when a upload of the file is in process
             * or has finished.
             */
            @Override
            public void onUploadProcess(long filesize, long uploadsize) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so a failed transact still
                // returns them.
                Parcel data = Parcel.obtain();
                try {
                    // The token must come first, since the Stub checks it before reading any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(filesize);
                    data.writeLong(uploadsize);
                    // FLAG_ONEWAY returns without waiting for the receiver, so reply is null and
                    // the sender is never held up by a slow listener.
                    mRemote.transact(Stub.TRANSACTION_onUploadProcess, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCompleted(String response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(response);
                    mRemote.transact(Stub.TRANSACTION_onCompleted, data, null,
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
            public void onNext(String response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(response);
                    mRemote.transact(Stub.TRANSACTION_onNext, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Called when the upload of the file has finished.
             */
            @Override
            public void onCallbackComplete(boolean result, Map resultMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the int read on the Stub side.
                    data.writeInt(result ? 1 : 0);
                    // Map values must be types Parcel can write. The controller's metadata map
                    // holds strings and numbers.
                    data.writeMap(resultMap);
                    mRemote.transact(Stub.TRANSACTION_onCallbackComplete, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
