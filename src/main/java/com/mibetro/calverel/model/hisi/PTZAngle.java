/*
 * Four boxed fields with plain accessors. Every one is nullable, so unboxing an unset value into
 * an int or long throws a NullPointerException.
 */
package com.mibetro.calverel.model.hisi;

/**
 * Pan/tilt state reported by the camera: the largest angle, the current one and whether the G-sensor is on (1).
 */
public class PTZAngle {

    private Integer angle_max;

    /**
     * Not checked against angle_max here, so code that limits a turn must compare the two itself.
     */
    private Integer current_angle;

    private Integer gsensor_status;

    /**
     * Nothing in this class reads or converts remainingTs; it is only stored.
     */
    private Long remainingTs;

    public Integer getAngle_max() {
        return angle_max;
    }

    public void setAngle_max(Integer angle_max) {
        this.angle_max = angle_max;
    }

    public Integer getCurrent_angle() {
        return current_angle;
    }

    public void setCurrent_angle(Integer current_angle) {
        this.current_angle = current_angle;
    }

    public Integer getGsensor_status() {
        return gsensor_status;
    }

    public void setGsensor_status(Integer gsensor_status) {
        this.gsensor_status = gsensor_status;
    }

    public Long getRemainingTs() {
        return remainingTs;
    }

    public void setRemainingTs(Long remainingTs) {
        this.remainingTs = remainingTs;
    }
}
