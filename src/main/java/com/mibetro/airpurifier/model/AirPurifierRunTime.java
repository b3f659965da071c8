/*
 * Holds three counters that BleNotifyResult reads from a run-time notify as little-endian 4-byte
 * numbers: silent at payload offset 0, standard at 4 and speed at 8.
 */
package com.mibetro.airpurifier.model;

/** Run-time counters the purifier keeps per fan mode. */
public class AirPurifierRunTime {

    private int silent_op_time;
    private int standard_op_time;
    private int speed_op_time;

    public AirPurifierRunTime() {
    }

    /**
     * The argument order is silent, standard, speed, which is the order the frame carries them.
     * For example, a 12-byte payload of 0A 00 00 00, 02 00 00 00, 00 00 00 00 gives 10, 2 and 0.
     */
    public AirPurifierRunTime(int silent_op_time, int standard_op_time, int speed_op_time) {
        this.silent_op_time = silent_op_time;
        this.standard_op_time = standard_op_time;
        this.speed_op_time = speed_op_time;
    }

    public int getSilent_op_time() {
        return silent_op_time;
    }

    public void setSilent_op_time(int silent_op_time) {
        this.silent_op_time = silent_op_time;
    }

    public int getStandard_op_time() {
        return standard_op_time;
    }

    public void setStandard_op_time(int standard_op_time) {
        this.standard_op_time = standard_op_time;
    }

    public int getSpeed_op_time() {
        return speed_op_time;
    }

    public void setSpeed_op_time(int speed_op_time) {
        this.speed_op_time = speed_op_time;
    }
}
