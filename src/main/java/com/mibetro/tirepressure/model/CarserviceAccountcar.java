package com.mibetro.tirepressure.model;

/**
 * The account car a monitor is bound to, as sent by the cloud.
 */
public class CarserviceAccountcar {

    private Long id;

    private String carName;

    private String carLicenseCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
