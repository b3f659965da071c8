/*
 * Receives a tracking-status push body as a subclass of WsResponse.ResponseBody: a lost flag, a
 * lost session id, a remaining count and a status code. Its only behaviour is how it exposes the
 * nullable lost flag.
 */
package com.mibetro.calverel.model;

import com.meldenix.socket.WsResponse;

/**
 * 追踪设备推送bean
 */
public class DeviceTrackStatus extends WsResponse.ResponseBody {
    private Boolean lost;
    private String lostSessionId;
    private Integer remainingCount;
    private Integer status;

    /**
     * Two overloads share one field: the primitive overload autoboxes, and the Boolean overload
     * can store null.
     */
    public void setLost(boolean lost) {
        this.lost = lost;
    }

    public void setLost(Boolean lost) {
        this.lost = lost;
    }

    public Boolean getLost() {
        return lost;
    }

    public String getLostSessionId() {
        return lostSessionId;
    }

    public Integer getRemainingCount() {
        return remainingCount;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Unlike getLost, this unboxes the field, so it throws a NullPointerException if lost was
     * never set or was set to null.
     */
    public boolean isLost() {
        return lost;
    }

    public void setLostSessionId(String lostSessionId) {
        this.lostSessionId = lostSessionId;
    }

    public void setRemainingCount(Integer remainingCount) {
        this.remainingCount = remainingCount;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
