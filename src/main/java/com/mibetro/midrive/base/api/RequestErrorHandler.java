package com.mibetro.midrive.base.api;

/**
 * Receives the API layer's diagnostics: the start of every request, the HTTP log lines, and
 * warnings and errors about failed requests.
 */
public interface RequestErrorHandler {

    void onRequestBegin(String url);

    void onWarn(String message);

    void onInfo(String message);

    void onError(String message);

    /**
     * One line of the HTTP log. It goes to onInfo unless overridden.
     */
    default void log(String message) {
        onInfo(message);
    }

}
