/*
 * Receives a result, an error, completion, and progress as total and current.
 */
package com.talsafen.sfly.callback;

public interface ProgressCallback<T> {
    void onSuccess(T result);

    void onError(Exception ex, boolean isOnCallBack);

    void onFinished();

    void onLoad(long total, long current);
}
