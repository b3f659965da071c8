package com.mibetro.midrive.app.model;

/**
 * The app's region as saved in preferences. userSet tells whether the user picked it.
 */
public class RegionModelSP {

    private RegionModel regionModel;
    private boolean userSet;

    public RegionModel getRegionModel() {
        return regionModel;
    }

    public void setRegionModel(RegionModel regionModel) {
        this.regionModel = regionModel;
    }

    public boolean isUserSet() {
        return userSet;
    }

    public void setUserSet(boolean userSet) {
        this.userSet = userSet;
    }

    /**
     * True once a region is known (saved or matched from the server); then neither the server
     * lookup nor the region tip is needed.
     */
    public boolean isNeedSet() {
        return regionModel != null;
    }

}
