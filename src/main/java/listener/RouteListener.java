package listener;

/**
 * Listener of a route map: the same events as AddressCallback, so it can be passed to
 * requestAddress too.
 */
public interface RouteListener extends AddressCallback {
}
