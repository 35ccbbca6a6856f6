/*
 * Runs the DSN manager's binder calls in the service process. Start and stop calls create or drop
 * one DSNManagerController, and the status call reports whether one exists. Each file call first
 * checks for that controller, then hands it a local listener. The listener forwards every result,
 * with the same arguments, to the caller's binder callback. No file call returns data itself:
 * results reach the client only through the callback it passed.
 */
package caltadex.app;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;

/**
 * The service behind DSNManager, created by the platform with the service's Context. It runs the
 * calls on its DSNManagerController while that is started, and hands the controller's results
 * to the binder callbacks.
 */
public class DSNManagerService extends IDSNManager.Stub {
    private static final String TAG = "DSNManagerService";
    /**
     * Kept only to build a new controller on each start call.
     */
    private final Context mContext;

    /**
     * Null means stopped; each file call reads this first and refuses the call while it is null.
     */
    private DSNManagerController mController;

    public DSNManagerService(Context context) {
        mContext = context;
    }

    /* 1 while the controller runs, 0 otherwise */
    @Override
    public int getDSNManagerStatus() {
        return mController != null ? 1 : 0;
    }

    @Override
    public void startIPFSController() {
        // Each start builds a fresh controller and drops any earlier one, so nothing held by the
        // previous controller carries over.
        mController = new DSNManagerController(mContext);
    }

    @Override
    public void stopIPFSController() {
        // Stopping only drops the reference, so file calls that arrive afterwards are refused.
        mController = null;
    }

    @Override
    public void addFile(String path, int encryptMode, String key, final IAddFileCallback cb) {
        // While stopped, the call only logs and returns, so cb never hears from this request. The
        // binder reply still reports a normal return to the caller.
        if (mController == null) {
            Log.e(TAG, "addFile: IPFS controller is stopped");
            return;
        }
        // The anonymous listener adapts the controller's local listener to the binder callback,
        // passing each argument through unchanged.
        mController.addFile(path, encryptMode, key, new AddFileCallbackListener() {
            @Override
            public void onUploadProcess(long filesize, long uploadsize) {
                // A RemoteException, for instance when the client's process has gone, is caught
                // and logged here so it does not reach the controller's calling code. Each later
                // callback tries the binder again on its own.
                try {
                    cb.onUploadProcess(filesize, uploadsize);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }

            @Override
            public void onCompleted(String response) {
                try {
                    cb.onCompleted(response);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }

            @Override
            public void onError(String error) {
                try {
                    cb.onError(error);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }

            @Override
            public void onNext(String response) {
                try {
                    cb.onNext(response);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }

            // The raw Map from the controller goes to the binder callback as it is, without
            // conversion.
            @Override
            public void onCallbackComplete(boolean result, Map resultMap) {
                try {
                    cb.onCallbackComplete(result, resultMap);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }
        });
    }

    @Override
    public void getFile(String mUniqueCID, String decryptkey, final IGetFileCallback cb) {
        // The same stopped rule as addFile applies: no callback and no error reach the caller.
        if (mController == null) {
            Log.e(TAG, "getFile: IPFS controller is stopped");
            return;
        }
        // Only progress and the final success flag are forwarded for a download.
        mController.getFile(mUniqueCID, decryptkey, new GetFileCallbackListener() {
            @Override
            public void onGetFileProcess(long filesize, long downloadsize) {
                try {
                    cb.onGetFileProcess(filesize, downloadsize);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }

            @Override
            public void onCallbackComplete(boolean success) {
                try {
                    cb.onCallbackComplete(success);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }
        });
    }

    @Override
    public void listFile(String mUniqueCID, int page, int count, final IListFileCallback cb) {
        if (mController == null) {
            Log.e(TAG, "listFile: IPFS controller is stopped");
            return;
        }
        // The page and count values go to the controller unchecked. Any range rules are the
        // controller's.
        mController.listFile(mUniqueCID, page, count, new ListFileCallbackListener() {
            @Override
            public void onNext(String response) {
                try {
                    cb.onNext(response);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }

            @Override
            public void onError(String error) {
                try {
                    cb.onError(error);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }

            @Override
            public void onCallbackComplete(boolean result) {
                try {
                    cb.onCallbackComplete(result);
                } catch (RemoteException e) {
                    Log.e("SystemStatus", "RemoteException " + e);
                }
            }
        });
    }
}
