/*
 * Builds the shared OkHttp and Retrofit stack and runs API calls through a private dispatcher
 * thread. The constructor assembles the interceptor chain, timeouts and a cookie jar that stores
 * and sends nothing, then creates the Retrofit service for the subclass's second type argument.
 * request moves onto the dispatcher to build the call from the current service and start an
 * ApiRequest. It returns the request at once, so the request can be canceled before it runs.
 */
package com.mibetro.midrive.base.api;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;

import app.net.UserAgentInterceptor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

import java.lang.reflect.ParameterizedType;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BaseApiClient<T, S> implements CookieJar, ApiClient<S> {

    private final Context context;
    private final OkHttpClient okHttpClient;
    /**
     * Backed by the dispatcher HandlerThread's looper, not by the Android main thread.
     */
    private final Scheduler mainScheduler;
    private String baseUrl;
    private S service;

    protected final RequestErrorHandler logger;

    @SuppressWarnings("unchecked")
    public BaseApiClient(@NonNull final Context context, @NonNull final String baseUrl, @NonNull List<Interceptor> interceptors, @NonNull List<Interceptor> networkInterceptors, @NonNull final RequestErrorHandler requestErrorHandler) {
        // init vars
        this.context = context;
        this.baseUrl = baseUrl;
        this.logger = requestErrorHandler;

        // init dispatcher
        HandlerThread dispatcher = new DispatcherThread(String.valueOf(hashCode()));
        // Started before getLooper is called, because getLooper waits for the thread to prepare
        // its looper.
        dispatcher.start();
        mainScheduler = AndroidSchedulers.from(dispatcher.getLooper());

        // init okHttp client
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(@NonNull String s) {
                        logger.log(s);
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY));
        // Application interceptors run in the order they are added, so logging wraps the retry
        // loop and sees each call once, while the caller's interceptors added below run again on
        // every attempt.
        builder.addInterceptor(new RetryInterceptor(2));
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);

        // 添加拦截器
        this.addInterceptors(interceptors);
        for (Interceptor it : interceptors) {
            builder.addInterceptor(it);
        }
        // 添加网络拦截器
        this.addNetworkInterceptors(networkInterceptors);
        for (Interceptor it : networkInterceptors) {
            builder.addNetworkInterceptor(it);
        }
        builder.cookieJar(this);
        okHttpClient = builder.build();

        service = createService(this.baseUrl);
    }

    private S createService(String baseUrl) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                // 增加返回值为字符串的支持(以实体类返回)
                .addConverterFactory(ScalarsConverterFactory.create())
                // 使用FastJson解析
                .addConverterFactory(FastJsonConverterFactory.create())
                // 增加返回值为Observable<T>的支持
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()
                .create((Class<S>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1]);
    }

    @Override
    public <M> ApiRequest<M> request(final ApiCall<M, S> call, final ApiRequest.Callback<M> callback) {
        final ApiRequest<M> request = new ApiRequest<>(this, callback);
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // The subscribeOn nearest the source takes precedence over the io scheduler set in
                // execute, so the call is subscribed on the dispatcher while results still end on
                // the main thread. A request canceled before this runs is skipped.
                if (!request.isCanceled()) {
                    request.setObservable(call.createCall(service)
                            .subscribeOn(mainScheduler)
                            .observeOn(mainScheduler));
                    request.execute();
                }
                e.onNext(new Object());
                e.onComplete();
            }
        }).subscribeOn(mainScheduler).subscribe();
        return request;
    }

    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Only calls whose dispatcher task runs after this point use the new URL, because request
        // reads service at that moment.
        service = createService(baseUrl);
    }

    @Override
    public void setServerTime(final Date date) {
        // The offset is server time minus the local clock: a server 1500 ms ahead gives 1500, and
        // the default hook ignores it.
        onTimeOffset(date.getTime() - System.currentTimeMillis());
    }

    protected void onTimeOffset(long offset) {
    }

    // 添加拦截器
    protected void addInterceptors(@NonNull final List<Interceptor> interceptors){}

    // 添加网络拦截器
    protected void addNetworkInterceptors(@NonNull final List<Interceptor> networkInterceptors){}

    @Override
    public void saveFromResponse(@NonNull HttpUrl httpUrl, @NonNull List<Cookie> list) {
    }

    @Override
    public @NonNull List<Cookie> loadForRequest(@NonNull HttpUrl httpUrl) {
        return Collections.emptyList();
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    private static class DispatcherThread extends HandlerThread {
        DispatcherThread(String name) {
            super("dispatcher-" + name, Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

}
