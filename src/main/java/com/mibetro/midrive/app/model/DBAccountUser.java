/*
 * Holds the signed-in account's identity and contact fields as one row. The class neither
 * validates nor transforms them, so whatever the server or a caller sets is stored as given.
 */
package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "AccountUser".
 * The signed-in account. DbService keeps a single row under pk 0.
 */
public class DBAccountUser {

    /**
     * pk is a boxed Long, so an object built by the no-argument constructor has a null key until
     * setPk is called.
     */
    private Long pk;
    private String userName;
    private String nickName;
    private String mobile;
    private String email;
    private String passWord;

    public DBAccountUser() {
    }

    /**
     * Sets all six fields in declared order with no checks, so null or empty strings pass through
     * unchanged. userName, nickName, mobile, email and passWord are adjacent Strings, so a swapped
     * pair still compiles.
     */
    public DBAccountUser(Long pk, String userName, String nickName, String mobile, String email, String passWord) {
        this.pk = pk;
        this.userName = userName;
        this.nickName = nickName;
        this.mobile = mobile;
        this.email = email;
        this.passWord = passWord;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

}
