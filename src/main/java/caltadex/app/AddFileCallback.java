/*
 * Receives upload events as a Binder stub and hands each one unchanged to the listener given at
 * construction. DSNManager.addFile makes one per call, so events the service sends land in the
 * caller's listener.
 */
package caltadex.app;

import java.util.Map;

public class AddFileCallback extends IAddFileCallback.Stub {

    /**
     * Set once in the constructor and dereferenced by every event, so a null listener fails at the
     * first event.
     */
    private AddFileCallbackListener listener;

    public AddFileCallback(AddFileCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUploadProcess(long filesize, long uploadsize) {
        listener.onUploadProcess(filesize, uploadsize);
    }

    @Override
    public void onCompleted(String response) {
        listener.onCompleted(response);
    }

    @Override
    public void onError(String error) {
        listener.onError(error);
    }

    @Override
    public void onNext(String response) {
        listener.onNext(response);
    }

    @Override
    public void onCallbackComplete(boolean result, Map resultMap) {
        listener.onCallbackComplete(result, resultMap);
    }
}
