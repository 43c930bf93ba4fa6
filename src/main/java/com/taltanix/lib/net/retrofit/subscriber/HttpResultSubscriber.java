package com.taltanix.lib.net.retrofit.subscriber;

import com.taltanix.lib.net.retrofit.HttpResult;

import rx.Subscriber;

/**
 * Subscriber of a server reply: a reply flagged as error goes to onError with the server's message
 * and code, otherwise its data goes to onSuccess.
 */
public abstract class HttpResultSubscriber<T> extends Subscriber<HttpResult<T>> {

    /**
     * Code given to onError when the request itself failed (no server reply).
     */
    public static final int NET_ERROR_CODE = -1;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        onError(e, NET_ERROR_CODE);
    }

    @Override
    public void onNext(HttpResult<T> result) {
        if (result.error) {
            onError(new Throwable(result.message), result.code);
        } else {
            onSuccess(result.data);
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onError(Throwable e, int code);
}
