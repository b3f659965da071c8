package com.mibetro.midrive.base.utils;

import io.reactivex.b0_2;
import io.reactivex.g0_2;
import io.reactivex.h0_2;

import java.util.concurrent.TimeUnit;

import n6.g_2;

public class RxSchedulers {
    /**
     * Shared error handler. It only passes the throwable to LogUtils under the tag ON_ERROR_IGNORE
     * and does not rethrow.
     */
    public static g_2<Throwable> ignoreErrorConsumer = new g_2<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            LogUtils.logThrowable("ON_ERROR_IGNORE", throwable);
        }
    };

    public static <T> h0_2<T, T> ioToMainTransformer() {
        return upstream -> ioToMainScheduler(upstream);
    }

    public static <T> h0_2<T, T> ioToIoTransformer() {
        return upstream -> ioToIoScheduler(upstream);
    }

    /**
     * The upstream is taken as a raw b0_2, so the type parameter is not checked here.
     */
    private static g0_2 ioToMainScheduler(b0_2 upstream) {

        return upstream
                .I5(io.reactivex.schedulers.b_2.c())
                .a4(io.reactivex.android.schedulers.a_2.c());
    }
    private static g0_2 ioToIoScheduler(b0_2 upstream) {
        return upstream.I5(io.reactivex.schedulers.b_2.c())
                .a4(io.reactivex.schedulers.b_2.c());
    }

    /**
     * Each error from attempts increments retryCount. Up to maxRetries errors are answered with a
     * retryDelayMillis timer, and after that the error itself is emitted. The count belongs to the
     * instance, so streams sharing one instance share the budget until reset() is called.
     */
    public static class RetryWithDelayFunction implements n6.o_2<b0_2<Throwable>, g0_2<?>> {
        private final int maxRetries;
        private final int retryDelayMillis;
        private int retryCount;

        /**
         * The one-argument form sets maxRetries to Integer.MAX_VALUE, so retries are effectively
         * unbounded.
         */
        public RetryWithDelayFunction(int retryDelayMillis) {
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
        public g0_2<?> apply(final b0_2<Throwable> attempts) {
            return attempts
                    .k2(new n6.o_2<Throwable, g0_2<?>>() {
                        @Override
                        public g0_2<?> apply(Throwable throwable) {
                            // Locks the outer instance, the same monitor as reset(), so a reset
                            // cannot interleave with the check and increment.
                            synchronized(RetryWithDelayFunction.this) {
                                // This is a pre-increment. With maxRetries 3, errors 1 to 3 get a
                                // delay and the fourth is passed along.
                                if (++retryCount <= maxRetries) {
                                    // When this Observable calls onNext, the original
                                    // Observable will be retried (i.e. re-subscribed).
                                    return b0_2.O6(retryDelayMillis,TimeUnit.MILLISECONDS);
                                }

                                // Max retries hit. Just pass the error along.
                                return b0_2.e2(throwable);
                            }
                        }
                    });
        }
    }

    /**
     * Applies delayMillis to the attempts stream. Unlike RetryWithDelayFunction, it keeps no
     * counter and no limit.
     */
    public static class TimerDelayFunction implements n6.o_2<b0_2<Object>, g0_2<?>> {
        private final int delayMillis;

        public TimerDelayFunction(int delayMillis) {
            this.delayMillis = delayMillis;
        }
        @Override
        public g0_2<?> apply(final b0_2<Object> attempts) {
            return attempts.w1(delayMillis, TimeUnit.MILLISECONDS);
        }
    }

}
