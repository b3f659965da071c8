/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so code that throws it needs no throws clause.
 */
package app.error;

public class ApiException extends RuntimeException {

    /**
     * A fixed serial id keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = -5365630128856068164L;

    public ApiException() {
        super();
    }
    public ApiException(String detailMessage) {
        super(detailMessage);
    }
    public ApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    public ApiException(Throwable throwable) {
        super(throwable);
    }

}
