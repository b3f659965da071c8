// Stand-in for com.xiaomi.account.openauth.XiaomiOAuthFuture of the Xiaomi account OAuth SDK (oauth-android), which no registry here serves.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/** A pending authorization; getResult blocks, so it must not be called on the main thread. */
public interface XiaomiOAuthFuture<V> {
    V getResult() throws OperationCanceledException, IOException;
}
