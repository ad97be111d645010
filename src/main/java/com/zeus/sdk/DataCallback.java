package com.zeus.sdk;

/**
 * Result of an SDK request.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
