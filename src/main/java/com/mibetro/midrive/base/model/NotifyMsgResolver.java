package com.mibetro.midrive.base.model;

/**
 * Shared resolvability rule for notify bodies that have no type range of their own.
 */
public final class NotifyMsgResolver {

    private NotifyMsgResolver() {
    }

    /**
     * A body that parsed into a handler can be shown. Handlers with a fixed set of trigger types
     * override canResolve instead of using this.
     */
    public static boolean isResolvable(NotifyMsgHandler handler) {
        return handler != null;
    }
}
