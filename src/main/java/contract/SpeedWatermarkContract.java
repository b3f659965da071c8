package contract;

/**
 * Speed and position watermark setting.
 */
public interface SpeedWatermarkContract {

    void setWatermark(String value);
}
