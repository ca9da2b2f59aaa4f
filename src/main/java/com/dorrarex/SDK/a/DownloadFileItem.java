/*
 * Holds one download's request, optional callback and a state that prepare moves from waiting to
 * running; notifySuccess or notifyFailure records the final state and then calls the matching
 * callback method with the request.
 */
package com.dorrarex.SDK.a;

import android.content.Context;

/** The state of one download, which tells the caller's callback when it ends. */
public class DownloadFileItem {
    static final int STATE_WAITING = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_SUCCESS = 2;
    static final int STATE_FAILED = 3;

    private final DownloadRequest request;
    private final DownloadCallback callback;
    private volatile int state = STATE_WAITING;

    public DownloadFileItem(Context context, DownloadRequest request, DownloadCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void prepare() {
        state = STATE_RUNNING;
    }

    public void notifySuccess() {
        state = STATE_SUCCESS;
        // A null callback is allowed: the outcome is still recorded in state, and only the
        // notification is skipped.
        if (callback != null) {
            callback.onSuccess(request);
        }
    }

    public void notifyFailure() {
        state = STATE_FAILED;
        if (callback != null) {
            callback.onFailure(request);
        }
    }
}
