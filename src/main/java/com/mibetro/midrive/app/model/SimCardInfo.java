package com.mibetro.midrive.app.model;

/**
 * A data SIM of a 4G device. total and used are the traffic allowance and usage in bytes.
 */
public class SimCardInfo {

    private String imsi;
    private String iccid;
    private long total;
    private long used;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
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
