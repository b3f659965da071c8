package com.mibetro.calverel.model;

/**
 * A SIM plugin choice shown to the user: its name and icon resource.
 */
public class SimPluginInfo {

    public String name;

    public int icon;
}
