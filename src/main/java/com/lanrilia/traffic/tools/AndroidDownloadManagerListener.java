/*
 * Download callbacks: prepare, success with one String, failure with a Throwable.
 */
package com.lanrilia.traffic.tools;

public interface AndroidDownloadManagerListener {

    void onPrepare();

    void onSuccess(String patch);

    void onFailed(Throwable e);

}
