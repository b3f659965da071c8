package com.mibetro.midrive.base.ui.helper;

import com.mibetro.midrive.base.utils.ExceptionUtils;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;

public class RxErrorHandler {
    /**
     * Handles errors RxJava cannot deliver. Network, I/O and interruption errors are dropped.
     * Likely programming errors go to CrashHandler, which logs them and passes them to the default
     * handler. The rest are only logged.
     */
    private static void handleRxError(Throwable e) throws Exception {
        if (e instanceof UndeliverableException) {
            // unwrap the original error
            e = e.getCause();
        }

        if (e instanceof IOException || e instanceof SocketException) {
            // fine, irrelevant network or otherwise-cancelled problem
        } else if (e instanceof InterruptedException) {
            // fine, some blocking code was interrupted by a dispose call
        } else if (e instanceof NullPointerException || e instanceof IllegalArgumentException) {
            // that's likely a bug in the application
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), e);
        } else if (e instanceof IllegalStateException) {
            // that's a bug in RxJava or in a custom operator
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), e);
        } else {
            com.elvishew.xlog.XLog.e("|UndeliverableException|" + ExceptionUtils.getStackTraceString(e));
        }
    }

    private RxErrorHandler() {
    }

    public static void installRxErrorHandler() {
        // Replaces any RxJava error handler installed before.
        RxJavaPlugins.setErrorHandler(e -> handleRxError(e));
    }
}
