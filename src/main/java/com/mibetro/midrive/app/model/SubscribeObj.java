/*
 * Holds one subscription's state in three nullable fields with accessors and no logic.
 */
package com.mibetro.midrive.app.model;

/**
 * One mail subscription. status 1 is subscribed, 0 unsubscribed (with the reasons given).
 */
public class SubscribeObj {

    /**
     * Boxed Integers, so an absent status stays null instead of reading as 0, which would look the
     * same as unsubscribed.
     */
    private Integer unsubTemplateType;
    private Integer status;
    /**
     * The reason is stored as one string; any structure inside it is not parsed here.
     */
    private String unsubReason;

    public Integer getUnsubTemplateType() {
        return unsubTemplateType;
    }

    public void setUnsubTemplateType(Integer unsubTemplateType) {
        this.unsubTemplateType = unsubTemplateType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUnsubReason() {
        return unsubReason;
    }

    public void setUnsubReason(String unsubReason) {
        this.unsubReason = unsubReason;
    }
}
