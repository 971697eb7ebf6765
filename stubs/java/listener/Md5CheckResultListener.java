// Stand-in for the in-app updater's md5 check callback.
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}
