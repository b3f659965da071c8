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

    /** The short form of the address shown under a title, i.e. the region. */
    public String getSimpleAddress() {
        return region;
    }

    /**
     * Whether the point is only near the named place rather than at it. A plain geocode result
     * names the place at the point; PoiDetail carries the flag.
     */
    public boolean isNearby() {
        return false;
    }
}
