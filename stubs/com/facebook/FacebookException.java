// Stand-in for com.facebook.FacebookException of the Facebook Android SDK (facebook-core), which no registry here serves.
package com.facebook;

/** A failure reported by the Facebook SDK. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
