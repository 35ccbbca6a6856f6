package caltadex.app;

/**
 * Listener for list-file results: the server's raw JSON reply in onNext, a failure in onError,
 * then onCallbackComplete with the success flag.
 */
public interface ListFileCallbackListener {

    void onNext(String response);
    void onError(String error);
    /**
     * Receives the flag unchanged from the binder callback.
     */
    void onCallbackComplete(boolean result);
}
