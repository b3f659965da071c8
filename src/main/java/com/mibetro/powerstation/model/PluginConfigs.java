package com.mibetro.powerstation.model;

/**
 * The plug-in's settings read from XML by PluginConfigManager: the cloud interfaces' hosts.
 */
public class PluginConfigs {

    public Interfaces interfaces;

    /** The interfaces element: the host and its backup. */
    public static class Interfaces {
        public String host;
        public String backupHost;
    }
}
