package com.mibetro.calverel.model.config;

/**
 * Per-model part of the plugin config sent by the cloud (the entry under the plugin's config
 * key): help pages and downloads that differ between camera models.
 */
public class ConfigModel {
    /** H5 page explaining the 4G plugin's indicator light. */
    public String h5IndicatorLight4GHelp;
    /** Address of the installation/trip guide video. */
    public String openTripVideoDownloadAddr;

    @Override
    public String toString() {
        return "ConfigModel{h5IndicatorLight4GHelp='" + h5IndicatorLight4GHelp
                + "', openTripVideoDownloadAddr='" + openTripVideoDownloadAddr + "'}";
    }
}
