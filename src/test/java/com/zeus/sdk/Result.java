/*
 * Records either the success data or the failure code and message, and sets done on both paths so
 * Host.await can poll it.
 */
package com.zeus.sdk;

/** A DataCallback that keeps what it was answered. */
public class Result<T> implements DataCallback<T> {
    public T data;
    public Integer code;
    public String msg;
    public boolean done;

    @Override
    public void onSuccess(T data) {
        this.data = data;
        done = true;
    }

    @Override
    public void onFailed(int code, String msg) {
        this.code = code;
        this.msg = msg;
        done = true;
    }
}
