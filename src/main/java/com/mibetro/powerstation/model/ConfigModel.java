package com.mibetro.powerstation.model;

/**
 * The power-station entry of the cloud plugin config (parsed with fastjson by
 * PowerStationPlugin.parseConfigJson).
 */
public class ConfigModel {

    /** H5 page that explains the device's fault codes. */
    public String h5FaultHelpPage;

    /** Link the share poster's QR code opens. */
    public String h5ShareQrCode;

    @Override
    public String toString() {
        return "ConfigModel{h5FaultHelpPage='" + h5FaultHelpPage + "'}";
    }
}
