/*
 * Plain holder of a car's display name and licence plate text, filled through its setters and read
 * back through its getters.
 */
package com.mibetro.calverel.model;

/**
 * Car of the account the device is bound to.
 */
public class CarserviceAccountcar {

    private String carName;

    /**
     * Kept as given; no plate format is checked.
     */
    private String carLicenseCode;

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarLicenseCode() {
        return carLicenseCode;
    }

    public void setCarLicenseCode(String carLicenseCode) {
        this.carLicenseCode = carLicenseCode;
    }
}
