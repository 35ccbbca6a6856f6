/*
 * Declares the DSN manager's six calls and the binder plumbing that carries them between
 * processes. A client wraps the service's IBinder with asInterface. In the same process it gets
 * the service object itself; otherwise it gets a Proxy that writes the descriptor token and the
 * arguments into a Parcel, makes a blocking transaction and reads the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, runs the implementation
 * and writes the reply. Callbacks travel as binders, so the service calls back through the
 * client's own stubs. Proxy and Stub share the transaction codes and argument order, which must
 * stay in step.
 */
package caltadex.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the DSN manager service. Stub receives the calls and Proxy sends them; the
 * callbacks travel as strong binders so the service can call the app back.
 */
public interface IDSNManager extends IInterface {

    int getDSNManagerStatus() throws RemoteException;

    void startIPFSController() throws RemoteException;

    void stopIPFSController() throws RemoteException;

    /**
     * The call returns nothing. Progress and results come back only through cb.
     */
    void addFile(String path, int encryptMode, String key, IAddFileCallback cb)
            throws RemoteException;

    void getFile(String mUniqueCID, String decryptkey, IGetFileCallback cb)
            throws RemoteException;

    void listFile(String mUniqueCID, int page, int count, IListFileCallback cb)
            throws RemoteException;

    abstract class Stub extends Binder implements IDSNManager {

        /**
         * Each Proxy call writes this as its interface token, and each Stub case enforces it. It
         * is also the key that queryLocalInterface looks up, so both sides must use the identical
         * string.
         */
        private static final String DESCRIPTOR = "caltadex.app.IDSNManager";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order. Renumbering any of them
         * sends calls from a peer built against the old numbers into the wrong case.
         */
        static final int TRANSACTION_getDSNManagerStatus = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_startIPFSController = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_stopIPFSController = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_addFile = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_getFile = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_listFile = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
            // object. That lets asInterface skip the proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDSNManager interface, generating
         * a proxy if needed.
         */
        public static IDSNManager asInterface(IBinder obj) {
            // A null binder yields null, not a proxy.
            if (obj == null) {
                return null;
            }
            // In the same process the local object is returned, so calls become direct Java calls
            // on the caller's thread with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDSNManager))) {
                return ((IDSNManager) iin);
            }
            // Otherwise each call to asInterface wraps the binder in a new Proxy.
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
                // This is answered without a token check, because it is how a peer asks the binder
                // which interface it implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getDSNManagerStatus: {
                    // A token other than DESCRIPTOR makes enforceInterface throw a
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int status = getDSNManagerStatus();
                    reply.writeNoException();
                    // The status follows the no-exception header because Proxy calls readException
                    // before readInt.
                    reply.writeInt(status);
                    return true;
                }
                case TRANSACTION_startIPFSController: {
                    data.enforceInterface(DESCRIPTOR);
                    startIPFSController();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopIPFSController: {
                    data.enforceInterface(DESCRIPTOR);
                    stopIPFSController();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addFile: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reads must follow Proxy.addFile's write order exactly: string, int,
                    // string, binder.
                    String path = data.readString();
                    int encryptMode = data.readInt();
                    String key = data.readString();
                    // The binder becomes a callback proxy, or the caller's own object when both
                    // sides share a process. A null binder gives a null cb.
                    IAddFileCallback cb = IAddFileCallback.Stub.asInterface(
                            data.readStrongBinder());
                    addFile(path, encryptMode, key, cb);
                    // The reply is written only after addFile returns, so the client's blocking
                    // call lasts as long as the service method does.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String mUniqueCID = data.readString();
                    String decryptkey = data.readString();
                    IGetFileCallback cb = IGetFileCallback.Stub.asInterface(
                            data.readStrongBinder());
                    getFile(mUniqueCID, decryptkey, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_listFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String mUniqueCID = data.readString();
                    int page = data.readInt();
                    // The page and count values are read as written and are not checked here.
                    int count = data.readInt();
                    IListFileCallback cb = IListFileCallback.Stub.asInterface(
                            data.readStrongBinder());
                    listFile(mUniqueCID, page, count, cb);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code, including unknown ones, falls back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDSNManager {

            /**
             * This is the service's binder, and every call on this proxy is a transaction on it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answered from the local constant without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getDSNManagerStatus() throws RemoteException {
                // Every call waits for its reply, which carries any exception of the service.
                Parcel data = Parcel.obtain();
                // Both parcels come from the pool and go back in finally, so a failing transact,
                // such as one to a dead service, still returns them.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDSNManagerStatus, data, reply, 0);
                    // The reply begins with the exception header. It has to be consumed, and any
                    // exception rethrown, before the result int can be read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startIPFSController() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startIPFSController, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopIPFSController() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopIPFSController, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addFile(String path, int encryptMode, String key, IAddFileCallback cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(encryptMode);
                    data.writeString(key);
                    // A null cb is sent as a null binder. A local callback Stub's asBinder is the
                    // stub itself, so the service can call into this process.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flags 0 make this a two-way call, so the thread waits until the service has
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_addFile, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getFile(String mUniqueCID, String decryptkey, IGetFileCallback cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mUniqueCID);
                    data.writeString(decryptkey);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getFile, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listFile(String mUniqueCID, int page, int count, IListFileCallback cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mUniqueCID);
                    data.writeInt(page);
                    data.writeInt(count);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_listFile, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
