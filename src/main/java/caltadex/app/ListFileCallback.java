package caltadex.app;

/**
 * Binder stub that hands each list-file callback unchanged to the local listener.
 */
public class ListFileCallback extends IListFileCallback.Stub {

    private ListFileCallbackListener listener;

    public ListFileCallback(ListFileCallbackListener it) {
        this.listener = it;
    }

    @Override
    public void onNext(String it) {
        listener.onNext(it);
    }

    @Override
    public void onError(String it) {
        listener.onError(it);
    }

    @Override
    public void onCallbackComplete(boolean result) {
        listener.onCallbackComplete(result);
    }
}
