// Stand-in for the in-app updater's download progress callbacks (all called on the main thread).
package listener;

public interface UpdateDownloadListener {
    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
