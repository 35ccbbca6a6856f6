package caltadex.app;

/**
 * Binder stub that hands download progress and the final result unchanged to the local listener.
 */
public class GetFileCallback extends IGetFileCallback.Stub {

    private GetFileCallbackListener listener;

    public GetFileCallback(GetFileCallbackListener it) {
        this.listener = it;
    }

    @Override
    public void onGetFileProcess(long filesize, long uploadsize) {
        listener.onGetFileProcess(filesize, uploadsize);
    }

    @Override
    public void onCallbackComplete(boolean per) {
        listener.onCallbackComplete(per);
    }
}
