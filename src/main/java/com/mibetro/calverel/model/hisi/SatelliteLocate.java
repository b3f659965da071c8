/*
 * Plain holder for a status string and an array of signal strings, filled by the two-argument
 * constructor or by the setters, with nothing validated.
 */
package com.mibetro.calverel.model.hisi;

public class SatelliteLocate {

    /**
     * 状态
     */
    private String status;

    /**
     * 信号
     */
    private String[] signal;


    public SatelliteLocate() {
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later edits to that array show
     * through getSignal.
     */
    public SatelliteLocate(String status,String[] signal){
        this.status = status;
        this.signal = signal;
    }

    public String[] getSignal() {
        return signal;
    }

    public String getStatus() {
        return status;
    }

    public void setSignal(String[] signal) {
        this.signal = signal;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
