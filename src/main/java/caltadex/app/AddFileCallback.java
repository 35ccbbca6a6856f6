package caltadex.app;

import java.util.Map;

/**
 * Binder-side adapter that hands each incoming callback unchanged to the local listener. Callbacks
 * run on whatever thread delivers the transaction.
 */
public class AddFileCallback extends IAddFileCallback.Stub {

    private AddFileCallbackListener listener;

    public AddFileCallback(AddFileCallbackListener it) {
        this.listener = it;
    }

    @Override
    public void onUploadProcess(long filesize, long uploadsize) {
        listener.onUploadProcess(filesize, uploadsize);
    }

    @Override
    public void onCompleted(String it) {
        listener.onCompleted(it);
    }

    @Override
    public void onError(String it) {
        listener.onError(it);
    }

    @Override
    public void onNext(String it) {
        listener.onNext(it);
    }

    @Override
    public void onCallbackComplete(boolean result, Map resultMap) {
        listener.onCallbackComplete(result, resultMap);
    }
}
