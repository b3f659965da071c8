// Stand-in for com.linecorp.apng.decoder.ApngException of LINE's APNG library (com.linecorp:apng), which no registry serves.
package com.linecorp.apng.decoder;

/**
 * Thrown when an animated PNG cannot be decoded.
 */
public class ApngException extends Exception {

    public ApngException() {
        super();
    }

    public ApngException(String message) {
        super(message);
    }

    public ApngException(String message, Throwable cause) {
        super(message, cause);
    }
}
