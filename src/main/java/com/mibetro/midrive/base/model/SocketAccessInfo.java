package com.mibetro.midrive.base.model;

/**
 * Websocket endpoint the cloud hands out for talking to a socket device
 * (getWebsocketAddressForApp): the address to connect to and the token to present.
 */
public class SocketAccessInfo {

    private String address;
    private String token;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
