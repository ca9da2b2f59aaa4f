package com.dorrarex.SDK.a;

/** How the caller of a download hears how its request ended. */
public interface DownloadCallback {
    /**
     * Both methods receive the request the download was made for.
     */
    void onSuccess(DownloadRequest request);

    void onFailure(DownloadRequest request);
}
