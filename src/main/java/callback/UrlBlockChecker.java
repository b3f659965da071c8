package callback;

/**
 * Decides whether a request URL must not be sent.
 */
public interface UrlBlockChecker {

    boolean isBlocked(String url);
}
