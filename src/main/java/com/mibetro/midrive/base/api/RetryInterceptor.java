/*
 * Repeats a failing call up to maxRetries extra times when the IO error is judged recoverable and
 * the device reports a network connection; any other failure is rethrown at once. With maxRetries
 * 2, a GET that fails with ConnectException each time gets three attempts: retryCount goes 0, 1,
 * 2, and the third failure is thrown.
 */
package com.mibetro.midrive.base.api;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.ActivityNavigator;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okhttp3.internal.connection.RouteException;
import okhttp3.internal.http.UnrepeatableRequestBody;
import okhttp3.internal.http2.StreamResetException;

public class RetryInterceptor implements Interceptor {

    /**
     * Counts retries after the first attempt, so 0 means a single attempt.
     */
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    private boolean isRecoverable(IOException e, boolean isRequestSent) {

        // Don't ever recover from ProtocolExceptions.
        if (e instanceof ProtocolException) {
            return false;
        }

        // If there was an interruption don't recover, but if there was a timeout do only when the
        // request wasn't sent.
        if (e instanceof InterruptedIOException) {
            // A timeout counts as recoverable only when the request was not yet sent; other
            // interruptions are never retried.
            return e instanceof SocketTimeoutException && !isRequestSent;
        }

        // Verify that the connection failed because of an unrecoverable protocol or certificate error.
        if (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException) {
            return false;
        }

        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }

        // Everything seems ok, default behaviour to retry request.
        return true;
    }

    private boolean shouldRetry(IOException e, boolean isRequestSent, Request request) {
        // A body that cannot be replayed is never resent once the request has gone out.
        if (isRequestSent && (request.body() instanceof UnrepeatableRequestBody)) {
            return false;
        }

        if (!isRecoverable(e, isRequestSent)) {
            return false;
        }

        return true;
    }

    public Response proceedWithRetry(Chain chain) throws IOException {
        Request request = chain.request();
        int retryCount = 0;
        while (true) {
            try {
                return chain.proceed(request);
            } catch (RouteException e) {
                // Route failures are treated as unsent; the last connect error decides whether to
                // retry, but the first one is thrown.
                if (shouldRetry(e.getLastConnectException(), false, request) && retryCount < maxRetries) {
                    boolean isNetworkAvailable = ActivityNavigator.isNetworkAvailable(BaseApplication.getAppContext());
                    if (!isNetworkAvailable) {
                        throw e.getFirstConnectException();
                    }
                    retryCount++;
                } else {
                    throw e.getFirstConnectException();
                }
            } catch (IOException e) {
                // Only a StreamResetException is treated as unsent, so a read timeout on any other
                // path is not retried.
                if (shouldRetry(e, !(e instanceof StreamResetException), request) && retryCount < maxRetries) {
                    boolean isNetworkAvailable = ActivityNavigator.isNetworkAvailable(BaseApplication.getAppContext());
                    if (!isNetworkAvailable) {
                        throw e;
                    }
                    retryCount++;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithRetry(chain);
    }
}
