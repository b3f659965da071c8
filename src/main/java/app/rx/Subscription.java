/*
 * Handle through which a subscriber asks for a count of values or cancels.
 */
package app.rx;

public interface Subscription {

    void request(long n);

    void cancel();
}
