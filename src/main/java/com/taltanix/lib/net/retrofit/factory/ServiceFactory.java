/*
 * Builds Retrofit service proxies that share one default OkHttp client, held by a lazily created
 * singleton. Each call assembles a new Retrofit with a FastJson converter and an RxJava call
 * adapter, aimed at the default constant base URL or one the caller gives.
 */
package com.taltanix.lib.net.retrofit.factory;

import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.OkHttpProvider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class ServiceFactory {

    private OkHttpClient mOkHttpClient;

    private ServiceFactory() {
        mOkHttpClient = OkHttpProvider.getDefaultOkHttpClient();
    }

    /**
     * The holder defers building the instance until getInstance first touches it, and the JVM
     * initializes it only once.
     */
    private static class SingletonHolder {
        private static final ServiceFactory INSTANCE = new ServiceFactory();
    }

    public static ServiceFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, Constants.BASIC_UIC_URL);
    }

    /**
     * Retrofit rejects a base URL whose path does not end with '/', so baseEndpoint must include
     * it.
     */
    public <S> S createService(Class<S> serviceClass, String baseEndpoint) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseEndpoint)
                .client(mOkHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return builder.build().create(serviceClass);
    }

}
