package com.taltanix.lib.net.retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {

    private RxUtils() {
    }

    /**
     * Runs the request on the io scheduler and delivers its result on the Android main thread.
     * The return type is raw so that it fits every caller's observable.
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable.Transformer defaultSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
