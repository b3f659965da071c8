/*
 * Holds two help strings as public fields, with no behavior.
 */
package com.mibetro.calverel.model.config;

public class CalveRelConfigModel {
    public String h5ConnectDeviceHelp;
    public String h5IndicatorLight4GHelp;
}
