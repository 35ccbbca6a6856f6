package caltadex.app;

/**
 * The controller always passes 0 as filesize.
 */
public interface GetFileCallbackListener {

    /**
     * Called while a download of the file is in process.
     *
     * @param filesize total size of the file, 0 if unknown.
     * @param downloadsize size of the file downloaded so far.
     */
    void onGetFileProcess(long filesize, long downloadsize);

    /**
     * Called when the download has finished.
     *
     * @param success whether the file was fetched successfully.
     */
    void onCallbackComplete(boolean success);
}
