/*
 * Adds a device connection to the device screen. onCreate builds a connection manager from the id,
 * connect key and plugin name loaded by the parent, and sendData passes requests through it.
 * disconnectDevice closes the manager once and clears it.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;

import com.mibetro.airpurifier.manager.DeviceConnectManager;
import com.mibetro.midrive.base.utils.LogUtils;

public class BaseDeviceConnectActivity extends BaseDeviceActivity {

  private DeviceConnectManager connectManager;

  public void disconnectDevice() {
    if (connectManager != null) {
      LogUtils.debug("BaseDeviceConnectActivity","disconnct ");
      connectManager.disconnect();
      connectManager = null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.debug("BaseDeviceConnectActivity"," onCreate");
    connectManager = DeviceConnectManager.create(BaseDeviceConnectActivity.this,getPluginDeviceId(),
            getConnectKey(), getPluginName());
  }

  public void sendData(byte[] data, DeviceConnectManager.RequestCallback<byte[]> callback){
    // Callers must use this only before disconnectDevice, which sets the manager to null.
    connectManager.send(data,callback);
  }
}
