/*
 * Uploads local files to Qiniu as multipart form POSTs on OkHttp's own threads. Every listener
 * event (progress, success, error, complete) is posted to the main looper, and the listener is
 * looked up only when the event runs. Calls in flight are kept in a list that is guarded by its
 * own monitor: they are added before enqueue and removed as they finish, so onDestroy can cancel
 * those still running. ProgressBody wraps the file body and turns the bytes written into at most
 * one progress event per whole percent.
 */
package com.mibetro.midrive.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONException;
import org.json.JSONObject;

import upload.QiniuUploader;
import upload.UploadListener;

/**
 * Bound service (action "com.mibetro.midrive.action.qiniuuploadservice") that uploads files to
 * Qiniu storage with its form upload: a multipart POST of token, key and file to the upload host.
 * Uploads still running when the last client unbinds are cancelled and reported as such.
 */
public class QiniuUploadService extends Service {
    private static final String TAG = "QiniuUploadService";
    /** Qiniu's form upload host; the midrive.qiniu.host property overrides it, as midrive.cloud.host does the API host. */
    static final String UPLOAD_HOST = "https://upload.qiniup.com";

    /**
     * Returned to every client from onBind; clients reach this service through it.
     */
    private final QiniuUploader binder = new QiniuUploader(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched from the main thread and from OkHttp callback threads, so every access synchronizes
     * on the list itself.
     */
    private final List<Call> running = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Not synchronized; it is read inside the posted runnables, so events queued before it is
     * cleared or replaced go to whatever listener is set when they run.
     */
    private UploadListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (running) {
            // A copy is walked because cancelling leads to finished(), which removes the call from
            // this same list.
            for (Call call : new ArrayList<>(running)) {
                call.cancel();
            }
        }
        super.onDestroy();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Results arrive only through the listener, keyed by key: onProgress while sending, then
     * onSuccess or onError, or onComplete if the call was cancelled.
     */
    public void upload(String path, String key, String token) {
        File file = new File(path);
        // A missing path or a directory sends no request and only posts onError for the key.
        if (!file.isFile()) {
            LogUtils.e(TAG, "no file to upload: " + path);
            post(() -> {
                if (listener != null) listener.onError(key);
            });
            return;
        }
        RequestBody fileBody = new ProgressBody(RequestBody.create(MediaType.parse("application/octet-stream"), file), key);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("key", key)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        // The midrive.qiniu.host system property, when set, replaces UPLOAD_HOST as the POST
        // target.
        Call call = client.newCall(new Request.Builder().url(System.getProperty("midrive.qiniu.host", UPLOAD_HOST)).post(body).build());
        // Registered before enqueue, so a destroy between the two still finds and cancels the
        // call.
        synchronized (running) {
            running.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finished(call);
                LogUtils.e(TAG, "upload " + key + " failed: " + e.getMessage());
                // Read here on the callback thread so the posted runnable gets a fixed value.
                boolean cancelled = call.isCanceled();
                post(() -> {
                    if (listener == null) return;
                    // A cancelled upload is reported as complete, not as an error.
                    if (cancelled) {
                        listener.onComplete(key);
                    } else {
                        listener.onError(key);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                finished(call);
                String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // A body that cannot be read is handled as a failed call. The second
                    // finished() is harmless because removing an absent call changes nothing.
                    onFailure(call, e);
                    return;
                }
                JSONObject json = null;
                try {
                    // A reply that is not a JSON object leaves json null, so even a 200 ends in
                    // onError.
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "upload " + key + " reply is not JSON: " + text);
                }
                // Qiniu answers 200 with {"hash","key"} on success, and an error status with
                // {"error": "..."} otherwise.
                JSONObject result = response.isSuccessful() ? json : null;
                // Reached for a non-2xx status or an unparsable body; both give onError.
                if (result == null) {
                    LogUtils.e(TAG, "upload " + key + " refused: " + response.code() + " " + text);
                }
                post(() -> {
                    if (listener == null) return;
                    if (result != null) {
                        listener.onSuccess(key, result);
                    } else {
                        listener.onError(key);
                    }
                });
            }
        });
    }

    private void finished(Call call) {
        synchronized (running) {
            running.remove(call);
        }
    }

    /**
     * Every listener event goes through here, so listeners always run on the main thread.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Reports the bytes written so far as a fraction of the file, on the main thread. */
    private class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final String key;

        ProgressBody(RequestBody delegate, String key) {
            this.delegate = delegate;
            this.key = key;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // For a file body this is the file length. If it is unknown (-1) or 0, step stays -1
            // and no progress is ever posted.
            long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;
                int lastStep = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // One event per whole percent, not one per written chunk.
                    int step = total > 0 ? (int) (written * 100 / total) : -1;
                    if (step > lastStep) {
                        lastStep = step;
                        // A fraction from 0 to 1, not a percentage: 250 of 1000 bytes gives 0.25.
                        double percent = (double) written / total;
                        post(() -> {
                            if (listener != null) listener.onProgress(key, percent);
                        });
                    }
                }
            };
            // A fresh counting sink is made on each writeTo, so a retried request counts from zero
            // again.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Without this flush, bytes still held in the buffer would skip the counting sink, and
            // the last progress events would be lost.
            buffered.flush();
        }
    }
}
