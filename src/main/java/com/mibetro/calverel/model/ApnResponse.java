package com.mibetro.calverel.model;

/**
 * Cloud APN lookup for a SIM: the APN entries and DNS hosts, each kept as JSON to be handed to the camera.
 */
public class ApnResponse {

    private com.alibaba.fastjson.JSONArray apnList;

    private java.util.List<java.util.List<String>> dnsHosts;

    public com.alibaba.fastjson.JSONArray getApnList() {
        return apnList;
    }

    public void setApnList(com.alibaba.fastjson.JSONArray apnList) {
        this.apnList = apnList;
    }

    public java.util.List<java.util.List<String>> getDnsHosts() {
        return dnsHosts;
    }

    public void setDnsHosts(java.util.List<java.util.List<String>> dnsHosts) {
        this.dnsHosts = dnsHosts;
    }
}
