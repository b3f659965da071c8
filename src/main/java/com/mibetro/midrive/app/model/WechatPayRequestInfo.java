/*
 * Holds the six WeChat Pay order parameters as plain strings. Each has a getter and setter, and
 * nothing here checks, computes or signs them.
 */
package com.mibetro.midrive.app.model;

/**
 * WeChat Pay order parameters signed by the server, handed to the WeChat SDK.
 */
public class WechatPayRequestInfo {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Kept as text, not a number, like every other field here.
     */
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Prints five of the six fields. The signature is left out, so logging this object does not
     * show sign.
     */
    @Override
    public String toString() {
        return "WechatPayRequestInfo{appid='" + appid + "', partnerid='" + partnerid + "', prepayid='"
                + prepayid + "', noncestr='" + noncestr + "', timestamp='" + timestamp + "'}";
    }

}
