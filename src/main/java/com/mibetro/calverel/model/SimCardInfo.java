package com.mibetro.calverel.model;

/**
 * Data plan of the 4G SIM: IMSI, total and used traffic in bytes.
 */
public class SimCardInfo {

    private String imsi;

    private long total;

    private long used;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }
}
