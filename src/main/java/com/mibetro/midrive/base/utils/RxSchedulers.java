/*
 * RxJava 2 helpers that run subscription work on the io scheduler and deliver results on either
 * the Android main thread or io. They also include two functions shaped for retryWhen and
 * repeatWhen. The transformers are meant for compose, and ioToMain and applySchedulers return the
 * same transformer as ioToMainTransformer. RetryWithDelayFunction re-subscribes after a fixed
 * delay until its retry budget runs out. TimerDelayFunction delays each notification by a fixed
 * time.
 */
package com.mibetro.midrive.base.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxSchedulers {
    /**
     * Consumer for onError that logs the throwable under a fixed tag and otherwise swallows it.
     */
    public static Consumer<Throwable> ignoreErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            LogUtils.logThrowable("ON_ERROR_IGNORE", throwable);
        }
    };

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return upstream -> ioToMainScheduler(upstream);
    }

    /** Same as ioToMainTransformer. */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return ioToMainTransformer();
    }

    /** Same as ioToMainTransformer. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return ioToMainTransformer();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static <T> ObservableTransformer<T, T> ioToIoTransformer() {
        return upstream -> ioToIoScheduler(upstream);
    }

    /**
     * The upstream is taken as a raw Observable, so the type parameter is not checked here.
     */
    private static ObservableSource ioToMainScheduler(Observable upstream) {

        // subscribeOn sets where the upstream subscription runs, and observeOn sets where
        // downstream events arrive. As a result, operators added after compose run on the main
        // thread.
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    private static ObservableSource ioToIoScheduler(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    public static class RetryWithDelayFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
        private final int maxRetries;
        private final int retryDelayMillis;
        /**
         * Shared by every subscription that uses this instance, and never reset on its own. Call
         * reset before reusing the instance for a fresh run.
         */
        private int retryCount;

        public RetryWithDelayFunction(int retryDelayMillis) {
            // Integer.MAX_VALUE as the limit makes the retries effectively unlimited.
            this(retryDelayMillis, Integer.MAX_VALUE);
        }

        public RetryWithDelayFunction(int retryDelayMillis, int maxRetries) {
            this.maxRetries = maxRetries;
            this.retryDelayMillis = retryDelayMillis;
            this.retryCount = 0;
        }

        public synchronized void reset(){
            this.retryCount=0;
        }

        @Override
        public ObservableSource<?> apply(final Observable<Throwable> attempts) {
            return attempts
                    .flatMap(new Function<Throwable, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Throwable throwable) {
                            synchronized(RetryWithDelayFunction.this) {
                                // Because the count is incremented first, maxRetries is the number
                                // of re-subscriptions. With maxRetries 3, the fourth error is
                                // passed on. Each retry emits once after retryDelayMillis, and
                                // retryWhen takes that emission as the signal to re-subscribe.
                                if (++retryCount <= maxRetries) {
                                    // When this Observable calls onNext, the original
                                    // Observable will be retried (i.e. re-subscribed).
                                    return Observable.timer(retryDelayMillis,TimeUnit.MILLISECONDS);
                                }

                                // Max retries hit. Just pass the error along.
                                return Observable.error(throwable);
                            }
                        }
                    });
        }
    }

    public static class TimerDelayFunction implements Function<Observable<Object>, ObservableSource<?>> {
        private final int delayMillis;

        public TimerDelayFunction(int delayMillis) {
            this.delayMillis = delayMillis;
        }
        @Override
        public ObservableSource<?> apply(final Observable<Object> attempts) {
            // Holds back each item of the notification stream for delayMillis before passing it
            // on.
            return attempts.delay(delayMillis, TimeUnit.MILLISECONDS);
        }
    }

}
