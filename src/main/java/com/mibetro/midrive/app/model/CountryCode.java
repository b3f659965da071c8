package com.mibetro.midrive.app.model;

/**
 * Country the cloud has for the user. responseType 2 means the user chose it.
 */
public class CountryCode {

    private String countryCode;
    private Integer responseType;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Integer getResponseType() {
        return responseType;
    }

    public void setResponseType(Integer responseType) {
        this.responseType = responseType;
    }
}
