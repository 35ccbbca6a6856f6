/*
 * Upload events a caller implements: progress while the file is added, reply or error text, and a
 * final onCallbackComplete with the outcome and metadata map.
 */
package caltadex.app;

import java.util.Map;

public interface AddFileCallbackListener {

    void onUploadProcess(long filesize, long uploadsize);
    void onCompleted(String response);
    void onError(String error);
    void onNext(String response);
    void onCallbackComplete(boolean result, Map resultMap);
}
