package caltadex.app;

/**
 * Binder stub that hands each list-file callback unchanged to the local listener.
 */
public class ListFileCallback extends IListFileCallback.Stub {

    /**
     * Runs on the caller's thread in the same process, and on a binder thread when the call comes
     * from another process.
     */
    private ListFileCallbackListener listener;

    public ListFileCallback(ListFileCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(String response) {
        listener.onNext(response);
    }

    @Override
    public void onError(String error) {
        listener.onError(error);
    }

    @Override
    public void onCallbackComplete(boolean result) {
        listener.onCallbackComplete(result);
    }
}
