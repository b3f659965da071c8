/*
 * Source that delivers values of type T to the Subscriber passed to subscribe.
 */
package app.rx;

public interface Publisher<T> {

    void subscribe(Subscriber<? super T> s);
}
