/*
 * Carries a named device setting or reading, such as a working voltage, a rate or a screen
 * auto-close time, as one event object. The constructor used decides which fields are filled, and
 * the others keep Java defaults (null name, 0 values, false). firstValue is set only through
 * constructors; the other fields also have setters.
 */
package com.mibetro.powerstation.event;

public class DeviceEvent {
    /**
     * The event name constants are compared with equals against name, so matching depends on the
     * exact string.
     */
    public static final String VOLTAGE_EVENT = "WORK_VOLTAGE";
    public static final String RATE_EVENT = "WORK_RATE";

    public static final String SCREEN_AUTO_CLOSE_EVENT = "SCREEN_AUTO_CLOSE_TIME";
    public static final String RECOVERY_EVENT = "RECOVERY";
    public static final String AUTO_CLOSE_EVENT = "AUTO_CLOSE";
    String name;
    int firstValue;
    int secondValue;

    boolean enabled;
    int screenCloseTime;

    /**
     * This constructor leaves name null.
     */
    public DeviceEvent(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public DeviceEvent(String name) {
        this.name = name;
    }

    public DeviceEvent(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public DeviceEvent(String name, int firstValue, int secondValue) {
        this.name = name;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * The screen auto-close event stores its single value as screenCloseTime instead of
     * firstValue. For example, new DeviceEvent(SCREEN_AUTO_CLOSE_EVENT, 30) gives
     * getScreenCloseTime() 30 and getFirstValue() 0, while any other name puts 30 in firstValue.
     */
    public DeviceEvent(String name, int firstValue) {
        this.name = name;
        if (SCREEN_AUTO_CLOSE_EVENT.equals(name)) {
            this.screenCloseTime = firstValue;
        } else {
            this.firstValue = firstValue;
        }
    }

    public int getSecondValue() {
        return secondValue;
    }

    public int getScreenCloseTime() {
        return screenCloseTime;
    }

    public String getName() {
        return name;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public void setScreenCloseTime(int screenCloseTime) {
        this.screenCloseTime = screenCloseTime;
    }

    public void setName(String name) {
        this.name = name;
    }
}
