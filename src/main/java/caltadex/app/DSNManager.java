package caltadex.app;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

/**
 * @hide
 */
public class DSNManager {
    /**
     * Client-side wrapper over the IDSNManager binder. With a null service every call does
     * nothing, except getDSNManagerStatus, which returns -1.
     */
    Context mContext;
    IDSNManager mService;

    public DSNManager(Context context, IDSNManager service) {
        mContext = context;
        mService = service;
    }

    public String getVersion() {
        String version = null;

        if (mService != null) {
            try {
            } catch (Exception e) {
                Log.e("SystemStatus", "RemoteException " + e);
            }
        }

        return version;
    }

    /* get dsnmanager server status API */
    public int getDSNManagerStatus() {
        // The status is -1 when no service is bound, and stays 0 if the remote call throws.
        int status = 0;

        if (mService != null) {
            try {
                status = mService.getDSNManagerStatus();
            } catch (RemoteException e) {
                Log.e("SystemStatus", "RemoteException " + e);
            }
        } else {
            status = -1;
        }

        return status;
    }

    /* start ipfs controller */
    public void startIPFSController() {

        if (mService != null) {
            try {
                mService.startIPFSController();
            } catch (RemoteException e) {
                Log.e("SystemStatus", "RemoteException " + e);
            }
        }
    }

    /* stop ipfs controller */
    public void stopIPFSController() {

        if (mService != null) {
            try {
                mService.stopIPFSController();
            } catch (RemoteException e) {
                Log.e("SystemStatus", "RemoteException " + e);
            }
        }
    }

    /*
     * addFile: add file to filescoin platform
     * params path: file path
     * params encryptMode: encrypt mode, 0: no encrypt, 1: RSA, 2: AES
     * params key, if AES, key is the password
     * params cb, callback handle
     */
    public void addFile(String path, int encryptMode, String key,
            AddFileCallbackListener cb) {

        if (mService != null) {
            try {
                // A new Binder stub is made per call so the service can call cb back across
                // processes. If the transaction fails, cb hears of the failure.
                AddFileCallback callback = new AddFileCallback(cb);
                mService.addFile(path, encryptMode, key, callback);
            } catch (RemoteException e) {
                Log.e("SystemStatus", "RemoteException " + e);
                cb.onCallbackComplete(false, null);
            }
        }
    }

    /*
     * getFile: get file from filescoin platform
     * params mUniqueCID: unique id
     * params decryptkey: password
     * params cb: callback handle
     */
    public void getFile(String mUniqueCID, String decryptkey,
            GetFileCallbackListener cb) {

        if (mService != null) {
            try {
                // Same wrapping as addFile. Progress and the final result come back through this
                // stub.
                GetFileCallback callback = new GetFileCallback(cb);
                mService.getFile(mUniqueCID, decryptkey, callback);
            } catch (RemoteException e) {
                Log.e("SystemStatus", "RemoteException " + e);
                cb.onCallbackComplete(false);
            }
        }
    }

    /*
     * listFile: list file from filescoin platform
     * params mUniqueCID: unique id
     * params page: page
     * params count: count of each page
     * params cb: callback handle
     */
    public void listFile(String mUniqueCID, int page, int count,
                             ListFileCallbackListener cb) {
        if (mService != null) {
            try {
                // The listener is wrapped the same way. A remote failure is logged and reported.
                ListFileCallback callback = new ListFileCallback(cb);
                mService.listFile(mUniqueCID, page, count, callback);
            } catch (RemoteException e) {
                Log.e("SystemStatus", "RemoteException " + e);
                cb.onCallbackComplete(false);
            }
        }
    }
}
