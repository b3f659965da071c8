/*
 * Sends connect and disconnect commands to the device, either in local mode or with the address
 * from localIpAddress. The reply content is ignored, because parseResult yields true for any text.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class LocalIpConnectCommand extends HisiRequestBase<Boolean> {

    public LocalIpConnectCommand(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * 获取IP地址
     */
    public static String localIpAddress() {
        // A fixed address, not read from any network interface; the system property
        // calverel.local.ip overrides it.
        String ip = System.getProperty("calverel.local.ip");
        // A blank or whitespace-only property counts as unset, and a set value has its surrounding
        // spaces dropped before use.
        return ip == null || ip.trim().isEmpty() ? "192.168.1.15" : ip.trim();
    }

    @Override
    public Boolean parseResult(String s) {
        return true;
    }

    public void disconnect(){
        request(HisiCommands.localConnect(context,false));
    }

    public void connect(){
        // connect and connectWithIp send the same address and differ only in the boolean passed to
        // ipConnect; connectLocal and disconnect likewise differ only in the boolean passed to
        // localConnect.
        request(HisiCommands.ipConnect(context,false,localIpAddress()));
    }

    public void connectWithIp(){
        request(HisiCommands.ipConnect(context,true,localIpAddress()));
    }

    public void connectLocal(){
        request(HisiCommands.localConnect(context,true));
    }
}
