package com.mibetro.midrive.app.model;

/**
 * A third-party service authorisation of the account (authType 1 is the only one requested).
 */
public class ThirdPartyAuth {

    private Integer authType;
    private Integer status;

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
