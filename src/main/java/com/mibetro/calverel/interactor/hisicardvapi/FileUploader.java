/*
 * Uploads a whole file in fixed 1 MiB segments, each sent as its own multipart POST to the file
 * upload URL on an AsyncTask, optionally resuming from a given segment index. start builds a
 * PushTask whose doInBackground reads each segment with RandomAccessFile, names it with its index
 * and an end marker on the last one, and hands it to pushSegment with up to three attempts.
 * Progress and the final result reach UploadListener on the main thread through onProgressUpdate
 * and onPostExecute. A volatile cancelled flag raised by cancel is polled between segments and
 * read by the callbacks, which are skipped once the constructor's Activity is destroyed.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.BasicHttpContext;

public class FileUploader {
    private static final String TAG = "o0";
    /**
     * 1024 * 1024 = 1048576 bytes per segment; every segment but the last is exactly this long.
     */
    private static final int CHUNK_SIZE = 1024 * 1024;

    private Context context;
    /**
     * Written by start and cancel, read by the worker and the callbacks; volatile makes each write
     * visible across threads.
     */
    private volatile boolean cancelled;
    /**
     * Static, so shared by all instances: only one segment POST from this class runs at a time.
     */
    private static final Object LOCK = new Object();
    private PushTask task;
    private FileUploader.UploadListener listener;

    public FileUploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Ceiling of length / CHUNK_SIZE: a 2.5 MiB file (2621440 bytes) is 2 full segments plus one
     * of 524288 bytes, so 3; a zero length gives 0.
     */
    public static int segmentCount(long length) {
        int count = (int) (length / CHUNK_SIZE);
        if (length % CHUNK_SIZE != 0) {
            count++;
        }
        return count;
    }

    /**
     * Posts one segment as a multipart part named "file" and counts it as accepted only when the
     * status line text contains "200"; protocol and I/O errors return false.
     */
    private boolean pushSegment(HttpClient client, String url, byte[] buf, String name, String sessionKey) {
        synchronized (LOCK) {
            StatusLine statusLine;
            String postUrl = url;
            HttpPost request = new HttpPost(postUrl);
            try {
                MultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new FileUploader.ProgressCallback() {
                    @Override
                    public void onStart(long fileSize) {

                    }

                    @Override
                    public void onProgress(long position) {
                    }
                });
                entity.addPart("file", new ByteArrayBody(buf, name));
                request.setEntity(entity);
                // Blocks until the response arrives, with reads bounded by the 20 second socket
                // timeout set on the client in doInBackground.
                HttpResponse response = client.execute(request, new BasicHttpContext());
                statusLine = response.getStatusLine();
                String statusLineString = statusLine.toString();
                LogUtils.e(TAG, "pushDataSegment " + name + ":" + statusLineString);
                return statusLineString != null && statusLineString.toLowerCase().contains("200");
            } catch (ClientProtocolException cpe) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs after every outcome, the success return included, so the request does
                    // not keep holding the connection.
                    request.abort();
                } catch (Exception e) {

                }
            }
            return false;
        }
    }

    /**
     * No effect before start; otherwise requests cancellation, which may interrupt the worker,
     * then raises the flag the loop polls.
     */
    public void cancel() {
        if (task != null) {
            task.cancelTask();
            cancelled = true;
        }
    }

    public void start(File file, String fileName, String sessionKey, int startSegment) {
        // Reset so an earlier cancel does not stop this new run.
        cancelled = false;
        // The new task replaces the field, so cancel only reaches the latest run.
        task = new PushTask(HisiCommands.fileUploadUrl(), file, fileName, sessionKey, startSegment);
        task.execute();
    }

    /**
     * Routes the serialized body through ProgressOutputStream so each write reports a running byte
     * total to the callback.
     */
    public class ProgressMultipartEntity extends MultipartEntity {
        private final ProgressCallback listener;

        public ProgressMultipartEntity(final ProgressCallback listener) {
            super();
            this.listener = listener;
        }

        public ProgressMultipartEntity(final HttpMultipartMode mode,
                                       final ProgressCallback listener) {
            super(mode);
            this.listener = listener;
        }

        public ProgressMultipartEntity(HttpMultipartMode mode,
                                       final String boundary, final Charset charset, final ProgressCallback listener) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            super.writeTo(new ProgressOutputStream(outstream, listener));
        }

        /**
         * Overrides the array write to pass whole arrays to out, since FilterOutputStream's
         * default writes them one byte at a time.
         */
        public class ProgressOutputStream extends FilterOutputStream {
            private final ProgressCallback listener;
            private long bytesWritten;

            public ProgressOutputStream(final OutputStream out,
                                        final ProgressCallback listener) {
                super(out);
                this.listener = listener;
                bytesWritten = 0;
            }

            @Override
            public void write(byte[] buf, int offset, int length) throws IOException {
                out.write(buf, offset, length);
                bytesWritten += length;
                LogUtils.e(TAG, "transferred [" + bytesWritten + "] len [" + length + "]");
                if (listener != null) {
                    listener.onProgress(bytesWritten);
                }
            }

            @Override
            public void write(int oneByte) throws IOException {
                out.write(oneByte);
                ++bytesWritten;
                LogUtils.e(TAG, "transferred [" + bytesWritten + "]");
                if (listener != null) {
                    listener.onProgress(bytesWritten);
                }
            }
        }
    }

    public interface ProgressCallback {

        void onStart(long fileSize);

        void onProgress(long progress);

    }

    /**
     * Main-thread results: onProgress gets the file length and the bytes accepted so far, onFinish
     * the task's result, onCancel a cancelled run.
     */
    public interface UploadListener {
        void onProgress(long total, long progress);

        void onFinish(boolean ok);

        void onCancel();
    }

    public class PushTask extends AsyncTask<String, Long, Boolean> {
        private String url;
        private File file;
        private String fileName;
        /**
         * Kept for onCancelled, which runs on the main thread and shuts this client down.
         */
        private HttpClient httpClient;
        private long fileLength;
        private String sessionKey;
        /**
         * Stays 0 unless the constructor receives a positive value.
         */
        private int startSegment = 0;

        public PushTask(String url, File file, String fileName, String sessionKey, int startSegment) {
            this.url = url;
            this.file = file;
            this.sessionKey = sessionKey;
            this.fileName = fileName;
            if (startSegment > 0) {
                this.startSegment = startSegment;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (cancelled) {
                return false;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (file == null || !file.exists()) {
                return false;
            }
            // An empty file gives 0 segments, so the loop is skipped, progress (0, 0) is reported
            // and the task returns true.
            fileLength = file.length();
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            DefaultHttpClient client = new DefaultHttpClient();
            httpClient = client;
            // Automatic retries are off; the loop around pushSegment below does its own retrying.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            client.getParams().setParameter("http.socket.timeout", 20 * 1000);

            int segmentCount = segmentCount(fileLength);
            int segment = 0;
            // Resume point: startSegment 3 starts at byte 3 * 1048576 = 3145728. A startSegment at
            // or past segmentCount skips the loop and still returns true.
            long offset = this.startSegment * CHUNK_SIZE;
            LogUtils.e(TAG, "PushTask segmentCount :" + segmentCount);
            for (segment = this.startSegment; segment < segmentCount; segment++) {
                // Published before the segment is sent, so it counts only segments already
                // accepted.
                publishProgress(fileLength, offset);
                byte[] buffer = null;
                long len = CHUNK_SIZE;
                // Only the last segment can be shorter: a 2621440-byte file at offset 2097152
                // leaves 524288 bytes.
                if (fileLength - (offset) < CHUNK_SIZE) {
                    len = fileLength - (offset);
                    buffer = new byte[(int) len];
                } else {
                    buffer = new byte[CHUNK_SIZE];
                }
                String segmentedFileName;
                if (TextUtils.isEmpty(this.fileName)) {
                    segmentedFileName = file.getName();
                }else{
                    segmentedFileName = this.fileName;
                }
                // Segment names carry a two-digit index; the last one is marked with "end"
                if (segment < 10) {
                    // Example: a base name "fw" gives "fw00" to "fw09", then "fw10" onward;
                    // indexes of 100 and above add three digits.
                    segmentedFileName += "0" + segment;
                } else {
                    segmentedFileName += segment;
                }

                // With 3 segments only index 2 passes, so the names run "fw00", "fw01", "fw02end";
                // a single-segment file gets "fw00end".
                if (segment >= segmentCount - 1) {
                    segmentedFileName += "end";
                }
                try {
                    raf.seek(offset);
                    // Fills buffer from offset; in both branches above the buffer length equals
                    // len.
                    raf.read(buffer, 0, (int) (len));
                    int retry = 0;
                    // Each segment is tried at most three times
                    while (!pushSegment(client, url, buffer, segmentedFileName, sessionKey)) {
                        if (cancelled || retry >= 2) {
                            client.getConnectionManager().shutdown();
                            // An IOException from this close is caught below, which shuts the
                            // client down and tries closing again.
                            raf.close();
                            return false;
                        }
                        retry++;
                    }
                    // Only moved after an accepted POST, so a failed segment never advances
                    // offset.
                    offset += len;
                } catch (IOException e) {
                    e.printStackTrace();
                    client.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException ce) {
                        ce.printStackTrace();
                    }
                    return false;
                }
                // Polled after each accepted segment so cancel stops before the next segment is
                // read.
                if (cancelled) {
                    client.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            // Reports the full length, so listeners see completion even when the loop sent
            // nothing.
            publishProgress(fileLength, fileLength);

            client.getConnectionManager().shutdown();

            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isContextDestroyed()) {
                return;
            }
            if (listener == null) {
                return;
            }
            if (cancelled) {
                return;
            }
            listener.onFinish(result);
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (isContextDestroyed()) {
                return;
            }
            if (listener == null) {
                return;
            }
            if (cancelled) {
                return;
            }
            listener.onProgress(progress[0], progress[1]);
        }

        @Override
        protected void onCancelled() {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isContextDestroyed()) {
                return;
            }
            if (listener == null) {
                return;
            }
            listener.onCancel();
        }

        public void cancelTask() {
            cancel(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isContextDestroyed() {
        if (context == null) {
            return true;
        } else {
            if (context instanceof Activity) {
                return ((Activity) context).isDestroyed();
            } else {
                return false;
            }
        }
    }
}
