package contract;

/**
 * Single-value setting page (frame rate / anti-flicker).
 */
public interface ValueSetter {

    void setValue(String value);
}
