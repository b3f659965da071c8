/*
 * Holds device attributes as private fields behind plain getters and setters, with no validation
 * or derived values; every field starts null except newGuideMode, which starts at 0.
 */
package com.mibetro.calverel.model.hisi;

public class HisiDeviceAttr {
    /**
     * Boxed Long, so an unset channel reads back as null rather than 0, and callers that unbox it
     * must check for null first.
     */
    private Long   devchannel;
    private String did;
    private String guidemode;
    private String softversion;
    private String softversion_date;
    private String gpsdataversion;
    private String devts;
    private String edogversion;
    private String name;
    /**
     * Primitive int, so an absent value and an explicit 0 cannot be told apart, unlike the string
     * guidemode.
     */
    private int newGuideMode;


    /**
     * Accessors for this field and mBle4gChannel keep the m prefix in their names
     * (getmBle4gVersion), so any bean property derived from them carries it too.
     */
    private String  mBle4gVersion;

    private String mBle4gChannel;

    public Long getDevchannel() {
        return devchannel;
    }

    public String getDevts() {
        return devts;
    }

    public String getDid() {
        return did;
    }

    public String getEdogversion() {
        return edogversion;
    }

    public String getGpsdataversion() {
        return gpsdataversion;
    }

    public String getGuidemode() {
        return guidemode;
    }

    public String getName() {
        return name;
    }

    public int getNewGuideMode() {
        return newGuideMode;
    }

    public String getSoftversion() {
        return softversion;
    }

    /**
     * The underscore stays in the accessor name, matching the field name.
     */
    public String getSoftversion_date() {
        return softversion_date;
    }

    public String getmBle4gChannel() {
        return mBle4gChannel;
    }

    public String getmBle4gVersion() {
        return mBle4gVersion;
    }

    /**
     * Setters store the reference as given, null included.
     */
    public void setDevchannel(Long devchannel) {
        this.devchannel = devchannel;
    }

    public void setDevts(String devts) {
        this.devts = devts;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setEdogversion(String edogversion) {
        this.edogversion = edogversion;
    }

    public void setGpsdataversion(String gpsdataversion) {
        this.gpsdataversion = gpsdataversion;
    }

    public void setGuidemode(String guidemode) {
        this.guidemode = guidemode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewGuideMode(int newGuideMode) {
        this.newGuideMode = newGuideMode;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public void setSoftversion_date(String softversion_date) {
        this.softversion_date = softversion_date;
    }

    public void setmBle4gChannel(String mBle4gChannel) {
        this.mBle4gChannel = mBle4gChannel;
    }

    public void setmBle4gVersion(String mBle4gVersion) {
        this.mBle4gVersion = mBle4gVersion;
    }
}
