package com.mibetro.midrive.base.map.model;

/**
 * Result of a reverse geocode: whether it succeeded, the full address and the short name of the
 * place (street, POI or area) given as its region.
 */
public class GeocodeResult {

    private boolean success;
    private String address;
    private String region;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** The short name of the place, i.e. the region. */
    public String getName() {
        return region;
    }

    /** The place name used as a POI label, i.e. the region. */
    public String getPoiName() {
        return region;
    }
}
