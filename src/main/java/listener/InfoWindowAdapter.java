package listener;

/**
 * Receives named map events such as a tap on a marker ("carlocation"); returns whether the event
 * was handled.
 */
public interface InfoWindowAdapter {

    boolean onEvent(String event);
}
