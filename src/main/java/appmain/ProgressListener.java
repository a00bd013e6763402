package appmain;

/**
 * Receives progress updates as whole-number percentages through onProgress.
 */
public interface ProgressListener {

    /**
     * @param percentTo100 progress as a percentage.
     */
    void onProgress(int percentTo100);

}
