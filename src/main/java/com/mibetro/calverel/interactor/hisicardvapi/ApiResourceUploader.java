/*
 * Uploads a local file to a resource URL as a run of multipart POSTs on an AsyncTask, starting at
 * a byte offset and cutting the data at multiples of blockSize. start builds a SegmentPushTask
 * whose doInBackground reads each block with RandomAccessFile and hands it to pushSegment,
 * retrying a failed block, while onProgressUpdate and onPostExecute pass bytes sent and the final
 * result to UploadListener on the main thread. The volatile cancelled flag is shared by cancel,
 * the background loop and the callbacks; cancel raises it and stops the task, and onCancelled
 * reports onCancel instead of onFinish. Callbacks are skipped once the constructor's Activity
 * context is destroyed.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.BasicHttpContext;

public class ApiResourceUploader {
    private static final String TAG = "ApiResourcePush2";

    private final Context context;
    /**
     * Written by start and cancel on the caller's thread and read by the worker thread and the
     * callbacks; volatile makes each write visible to the other threads.
     */
    private volatile boolean cancelled;
    /**
     * Static, so one lock is shared by every instance: at most one segment POST from this class is
     * in flight at a time.
     */
    private static final Object LOCK = new Object();
    /**
     * Holds only the most recent task, so cancel reaches that run and nothing started earlier.
     */
    private SegmentPushTask task;
    private final UploadListener listener;

    public ApiResourceUploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rounds length / blockSize up, e.g. length 3500 and blockSize 1000 give 3 whole blocks plus a
     * remainder, so 4; blockSize must be non-zero or the long division throws ArithmeticException.
     */
    private int segmentCount(long length, long blockSize) {
        int count = (int) (length / blockSize);
        if (length % blockSize != 0) {
            count++;
        }
        return count;
    }

    /**
     * Posts one block as a multipart part named "filename" and returns true only when the status
     * line text contains "200", e.g. "HTTP/1.1 200 OK". Protocol and I/O errors, and a response
     * that arrives after cancel, all give false, which the caller counts as a failed attempt.
     */
    private boolean pushSegment(HttpClient client, String url, byte[] buf, String fileName, String sessionKey) {
        synchronized (LOCK) {
            HttpPost request = new HttpPost(url);
            // Asks the server to accept the headers before the block is sent; the next line sets
            // how long HttpClient waits for that interim reply.
            request.addHeader("Expect", "100-continue");
            request.getParams().setIntParameter("http.protocol.wait-for-continue", 10);
            try {
                MultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressCallback() {
                    @Override
                    public void onStart(long fileSize) {

                    }

                    @Override
                    public void onProgress(long position) {
                    }
                });
                entity.addPart("filename", new ByteArrayBody(buf, fileName));
                request.setEntity(entity);
                // Blocks until the response arrives; reads are bounded by the 20 second socket
                // timeout set on the client in doInBackground.
                final HttpResponse response = client.execute(request, new BasicHttpContext());
                final String statusLineString = response.getStatusLine().toString();
                // Checked after the call returns so a response that lands after cancel is not
                // counted as success.
                if (cancelled) {
                    return false;
                }
                LogUtils.e(TAG, "pushDataSegment " + fileName + ":" + statusLineString);
                return statusLineString != null && statusLineString.toLowerCase().contains("200");
            } catch (ClientProtocolException cpe) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs on every outcome, the success return above included, so no request is
                    // left holding the connection.
                    request.abort();
                } catch (Exception e) {

                }
            }
            return false;
        }
    }

    /**
     * Does nothing before start has been called. cancel(true) may interrupt the worker, and the
     * flag makes the loop and pushSegment stop at their next check.
     */
    public void cancel() {
        if (task != null) {
            task.cancelTask();
            cancelled = true;
        }
    }

    public void start(BaseDeviceActivity baseDeviceActivity, File file, String fileName, String sessionKey, Long offset, Long blockSize) {
        // Cleared first so an earlier cancel does not stop the new run.
        cancelled = false;
        // offset and blockSize are unboxed inside the task, so both must be non-null; the URL
        // comes from the given activity while the destroyed checks use the constructor's context.
        task = new SegmentPushTask(HisiCommands.resourceUploadUrl(baseDeviceActivity), file, fileName, sessionKey, offset, blockSize);
        task.execute();
    }

    /**
     * Multipart entity that routes its serialized bytes through ProgressOutputStream so each write
     * is reported to the callback as a running total.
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
            // A new counting stream is made per writeTo call, so the count restarts each time the
            // body is written.
            super.writeTo(new ProgressOutputStream(outstream, listener));
        }

        /**
         * Counts bytes passed to the wrapped stream; the array write is overridden so whole arrays
         * go straight to out instead of through FilterOutputStream's byte-by-byte default.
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

    /**
     * Byte-level progress for one POST body; ProgressMultipartEntity itself calls only onProgress,
     * never onStart.
     */
    public interface ProgressCallback {

        void onStart(long fileSize);

        void onProgress(long progress);

    }

    /**
     * Receives file-level results on the main thread: onProgress gets the file length and the
     * bytes accepted so far, onFinish the task's result, onCancel a cancelled run.
     */
    public interface UploadListener {
        void onProgress(long total, long progress);

        void onFinish(boolean ok);

        void onCancel();
    }

    public class SegmentPushTask extends AsyncTask<String, Long, Boolean> {
        private final String url;
        private final File file;
        private final String customName;
        /**
         * Kept so onCancelled, which runs on the main thread, can shut down the client the worker
         * is using.
         */
        private HttpClient httpClient;
        private long fileLength;
        private final String sessionKey;
        /**
         * Advanced by each block's length once that block is accepted, so it points at the next
         * byte to send.
         */
        private Long offset;
        private final Long blockSize;

        public SegmentPushTask(String url, File file, String fileName, String sessionKey, Long offset, Long blockSize) {
            this.url = url;
            this.file = file;
            this.sessionKey = sessionKey;
            this.customName = fileName;
            this.offset = offset;
            this.blockSize = blockSize;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Each early return sends nothing and yields false.
            if (cancelled) {
                return false;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (file == null || !file.exists()) {
                return false;
            }
            fileLength = file.length();
            RandomAccessFile raf = null;
            DefaultHttpClient client = null;
            // Nothing is sent when the offset already reaches the end of the file
            if (offset < fileLength) {
                try {
                    raf = new RandomAccessFile(file, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

                client = new DefaultHttpClient();
                httpClient = client;
                // Zero automatic retries: resending is done only by the loop around pushSegment.
                client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                client.getParams().setParameter("http.socket.timeout", 20 * 1000);

                // Example: fileLength 3500, blockSize 1000, offset 1500 give 4 blocks and a start
                // index of 1, so blocks 1 to 3 are sent.
                int segmentCount = segmentCount(fileLength, blockSize);
                int segment = 0;
                int startSaceget = (int) (offset / blockSize);
                for (segment = startSaceget; segment < segmentCount; segment++) {
                    // Reported before each block, so the listener sees the bytes already accepted,
                    // not the bytes about to go.
                    publishProgress(fileLength, offset);
                    byte[] buffer = null;
                    long len = blockSize;
                    // The first block only runs up to the next block boundary
                    if (segment == startSaceget) {
                        // Example: offset 1500, blockSize 1000, fileLength 3500: the boundary 2000
                        // lies inside the file, so len is 2000 - 1500 = 500; with offset 3200 the
                        // boundary 4000 is past the end, so len is 3500 - 3200 = 300.
                        if ((startSaceget + 1) * blockSize > fileLength) {
                            len = fileLength - offset;
                            buffer = new byte[(int) len];
                        } else {
                            len = (startSaceget + 1) * blockSize - offset;
                            buffer = new byte[(int) len];
                        }
                    } else {
                        // After the first block offset sits on a boundary; continuing the example,
                        // offset 2000 sends 1000 bytes and offset 3000 sends the last 500.
                        if (fileLength - (offset) < blockSize) {
                            len = fileLength - (offset);
                            buffer = new byte[(int) len];
                        } else {
                            buffer = new byte[(int) len];
                        }
                    }
                    String segmentedFileName;
                    // Every block is posted under the same name, with no index or end marker
                    // added.
                    if (TextUtils.isEmpty(this.customName)) {
                        segmentedFileName = file.getName();
                    } else {
                        segmentedFileName = this.customName;
                    }

                    try {
                        // Fills buffer from the current offset; in every branch above the buffer
                        // length equals len.
                        raf.seek(offset);
                        raf.read(buffer, 0, (int) (len));
                        int retry = 0;
                        // pushSegment is tried up to three times: failures with retry 0 and 1 try
                        // again, and the third failure shuts the client down, closes the file and
                        // returns false.
                        while (!pushSegment(client, url, buffer, segmentedFileName, sessionKey)) {
                            if (cancelled || retry >= 2) {
                                client.getConnectionManager().shutdown();
                                try {
                                    raf.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                            retry++;
                        }
                        LogUtils.e(TAG, segmentedFileName + "  ---offset :" + offset + " ---- block : " + len + "  totalCount ： " + segmentCount + "  start count " + segment + " --- file length " + fileLength);
                        // Only reached after a successful POST, so a failed block never moves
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
                    // Checked after each accepted block so cancel stops the run before the next
                    // block is read.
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
            }
            // Also reached when offset was already at or past the end, so a run with nothing to
            // send still reports full progress and returns true.
            publishProgress(fileLength, fileLength);

            // client and raf stay null when the block loop was skipped, hence these null checks.
            if (client != null)
                client.getConnectionManager().shutdown();
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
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

    /**
     * A null context counts as destroyed and a non-Activity context never does;
     * Activity.isDestroyed needs API level 17.
     */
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
