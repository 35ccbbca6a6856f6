/*
 * Binder stub for downloads that works like AddFileCallback: it relays progress and the final
 * success flag to the listener given when DSNManager.getFile creates it.
 */
package caltadex.app;

public class GetFileCallback extends IGetFileCallback.Stub {

    /**
     * Set once by the constructor; each event is forwarded to it unchanged.
     */
    private GetFileCallbackListener listener;

    public GetFileCallback(GetFileCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGetFileProcess(long filesize, long downloadsize) {
        listener.onGetFileProcess(filesize, downloadsize);
    }

    @Override
    public void onCallbackComplete(boolean success) {
        listener.onCallbackComplete(success);
    }
}
