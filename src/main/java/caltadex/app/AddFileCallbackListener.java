package caltadex.app;

import java.util.Map;

/**
 * Listener for add-file progress and results. onCallbackComplete carries the success flag and the
 * metadata map.
 */
public interface AddFileCallbackListener {

    void onUploadProcess(long filesize, long uploadsize);
    void onCompleted(String it);
    void onError(String it);
    void onNext(String it);
    void onCallbackComplete(boolean result, Map resultMap);
}
