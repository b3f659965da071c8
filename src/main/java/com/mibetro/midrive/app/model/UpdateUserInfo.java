/*
 * Request body for a profile update with no logic. Every field is a reference or boxed type, so
 * each starts as null and carries a value only once a caller sets it.
 */
package com.mibetro.midrive.app.model;

/**
 * Profile fields sent to the account API; unset (null) fields are left out of the request and
 * stay unchanged.
 */
public class UpdateUserInfo {

    private String avatar;
    /**
     * Short rather than short, so an untouched gender stays null instead of defaulting to 0, which
     * would overwrite the stored value.
     */
    private Short gender;
    /**
     * Boxed for the same reason: a primitive long would default to 0 and could not be told apart
     * from a birthday that was never set.
     */
    private Long birthday;
    /**
     * The snake_case names are kept as they are; renaming this field or its accessors changes the
     * key that a name-based JSON mapper writes.
     */
    private String driving_experience;
    private String nick;
    private String mobile;
    private String email;
    private String real_name;
    private String address;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getDriving_experience() {
        return driving_experience;
    }

    public void setDriving_experience(String driving_experience) {
        this.driving_experience = driving_experience;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
