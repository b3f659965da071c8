/*
 * Uploads a log file to the resource server and returns the string from the reply's
 * resultBodyObject field to the callback. uploadLog starts from the base headers, adds the user
 * token, a type and a tag, and then hands the file to the HTTP service with this object as
 * listener.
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

public class LogFileUploader extends JsonResponseListener<String> {
  public LogFileUploader(Context context, ResultCallback<String> resultCallback) {
    super(context, resultCallback);
  }

  @Override
  public String parseResponse(JSONObject json) {
    return json.optString("resultBodyObject");
  }


  /**
   * 上传日志
   */
  public void uploadLog(File file) {
    Map<String, String> headers = getHeaders();
    // getUserToken() is dereferenced directly, so a null there throws before any request is sent.
    headers.put("token", LoginManager2.getInstance().getUserToken().getToken());
    headers.put("type", "5");
    headers.put("tag", "android-log");
    AppConfigs.Interfaces interfaces = AppConfigManager.getInstance().getAppConfigs().interfaces;
    getHttpService().uploadFile(interfaces.resource + "/resourceApi/uploadFile", headers, file, this);
  }
}
