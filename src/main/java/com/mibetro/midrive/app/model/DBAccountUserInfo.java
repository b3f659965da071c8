/*
 * Profile fields for the account, stored as one row beside DBAccountUser. Every field is boxed and
 * nullable, and nothing is checked or converted when values are set or read.
 */
package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "AccountUserInfo".
 * Profile of the signed-in account. DbService keeps a single row under pk 0; birthday and
 * drivingExperience are epoch milliseconds.
 */
public class DBAccountUserInfo {

    private Long pk;
    private String faceImageUrl;
    /**
     * gender is a Short whose codes are not defined in this class. It carries whatever small
     * number is set, and null when none is.
     */
    private Short gender;
    /**
     * Both epoch-millisecond values are Longs. A time before the epoch is negative, and one day
     * spans 86400000 ms, so a difference of 31536000000 is 365 days.
     */
    private Long birthday;
    private Long drivingExperience;
    private String realName;
    private String address;

    public DBAccountUserInfo() {
    }

    /**
     * Arguments follow the field order. gender is a Short, so passing an int literal there needs a
     * cast, as in (short) 1, or the call does not compile.
     */
    public DBAccountUserInfo(Long pk, String faceImageUrl, Short gender, Long birthday, Long drivingExperience, String realName, String address) {
        this.pk = pk;
        this.faceImageUrl = faceImageUrl;
        this.gender = gender;
        this.birthday = birthday;
        this.drivingExperience = drivingExperience;
        this.realName = realName;
        this.address = address;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public Short getGender() {
        return gender;
    }

    public void setGender(Short gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public Long getDrivingExperience() {
        return drivingExperience;
    }

    public void setDrivingExperience(Long drivingExperience) {
        this.drivingExperience = drivingExperience;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
