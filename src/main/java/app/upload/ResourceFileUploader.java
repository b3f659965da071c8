/*
 * Uploads a file to the resource server's upload endpoint and reports the returned
 * resultBodyObject string to the callback. It follows the same flow as the log uploader but sends
 * type "1" and no tag header.
 */
package app.upload;

import android.content.Context;

import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ResourceFileUploader extends JsonResponseListener<String> {
  public ResourceFileUploader(Context context, ResultCallback<String> resultCallback) {
    super(context, resultCallback);
  }

  @Override
  public String parseResponse(JSONObject json) {
    return json.optString("resultBodyObject");
  }


  /**
   * 上传文件
   */
  public void uploadFile(File file) {
    Map<String, String> headers = getHeaders();
    // If getUserToken() returns null, this line throws before the upload starts.
    headers.put("token", LoginManager2.getInstance().getUserToken().getToken());
    headers.put("type", "1");
    AppConfigs.Interfaces interfaces = AppConfigManager.getInstance().getAppConfigs().interfaces;
    // The base address comes from the loaded app configs' resource interface, not from the
    // getHost() value that the account requests use.
    getHttpService().uploadFile(interfaces.resource + "/resourceApi/uploadFile", headers, file, this);
  }
}
