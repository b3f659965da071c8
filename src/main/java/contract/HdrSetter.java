/*
 * Sets whether HDR is on, passing the chosen value as a string.
 */
package contract;

/**
 * HDR setting.
 */
public interface HdrSetter {

    void setHdrEnabled(String value);
}
