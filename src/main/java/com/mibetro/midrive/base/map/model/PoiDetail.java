package com.mibetro.midrive.base.map.model;

/**
 * A reverse-geocoded place picked on a map, with its address parts. nearby is set when the point
 * is only near the named place rather than at it.
 */
public class PoiDetail extends GeocodeResult {

    private boolean nearby;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;

    /** A detail carrying only what a plain geocode result has. */
    public static PoiDetail from(GeocodeResult result) {
        PoiDetail detail = new PoiDetail();
        if (result != null) {
            detail.setSuccess(result.isSuccess());
            detail.setAddress(result.getAddress());
            detail.setRegion(result.getRegion());
        }
        return detail;
    }

    public boolean isNearby() {
        return nearby;
    }

    public void setNearby(boolean nearby) {
        this.nearby = nearby;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
