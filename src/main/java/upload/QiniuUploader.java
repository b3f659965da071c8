package upload;

import android.os.Binder;

import com.mibetro.midrive.app.service.QiniuUploadService;

/**
 * The binder clients get from QiniuUploadService (action
 * "com.mibetro.midrive.action.qiniuuploadservice"). The service keeps a single listener: each
 * setCallback replaces it, and events go to whichever listener is set when they happen.
 */
public class QiniuUploader extends Binder {
    private final QiniuUploadService service;

    public QiniuUploader(QiniuUploadService service) {
        this.service = service;
    }

    public void setCallback(UploadListener listener) {
        service.setListener(listener);
    }

    /** Uploads the local file at path under the storage name key, authorised by token. */
    public void upload(String path, String key, String token) {
        service.upload(path, key, token);
    }
}
