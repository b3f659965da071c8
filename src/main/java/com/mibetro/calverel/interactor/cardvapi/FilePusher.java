/*
 * Uploads a local file to the URL from ApiUrls.getFilePushUrl by cutting it into 100 KiB pieces
 * and posting each piece as its own multipart request on an AsyncTask. pushFile or pushFileAs
 * builds a PushTask. Its doInBackground reads each piece through a RandomAccessFile, hands it to
 * uploadSegment and repeats failed pieces. Its main-thread callbacks pass progress, the final
 * result or cancellation to the PushListener. The outer cancelled flag is shared between the
 * caller's cancel() and the background loop, which checks it between pieces and between attempts.
 * ProgressMultipartEntity counts bytes as a request body is written.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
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

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.midrive.base.utils.LogUtils;

public class FilePusher {

    /**
     * Log tag, also reached by the inner classes through getTag.
     */
    private static final String TAG = "f1";

    /**
     * Piece size in bytes, 1024 × 100 = 102400. Every piece but the last is exactly this long.
     */
    private final static int CHUNK_SIZE = 1024 * 100;

    /**
     * Called on the main thread. onProgress gets the file length and the bytes already accepted,
     * and onFinished gets the overall result. After cancel, onCancelled is called instead of
     * onFinished.
     */
    public interface PushListener {
        void onFinished(boolean success);

        void onCancelled();

        void onProgress(long fileSize, long offset);
    }

    private final byte[] binaryPartHeader = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
    private final byte[] eightBitPartHeader = "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();

    private Context context;
    private PushListener listener;
    private PushTask pushTask;

    /**
     * Set by cancel() and cleared by each push. The background loop polls it, and the main-thread
     * callbacks use it to hold back progress and result once a cancel has been asked for.
     */
    private boolean cancelled;

    public FilePusher(Context context, PushListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Posts one piece as a multipart body with a single part named file, whose filename is the
     * piece name. Returns true only when the response status line contains 200, as in HTTP/1.1 200
     * OK. Any IOException leaves the result false, so the caller tries again.
     */
    private boolean uploadSegment(HttpClient client, String url, byte[] data, String fileName) {
        HttpPost httpPost = new HttpPost(url);
        boolean result = false;
        try {
            MultipartEntity multipartEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new UploadProgressCallback() {
                @Override
                public void onStart(long totalSize) {
                }

                @Override
                public void onBytesWritten(long bytesWritten) {

                }
            });
            ByteArrayBody partBody = new ByteArrayBody(data, fileName);
            multipartEntity.addPart("file", partBody);
            httpPost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httpPost, new BasicHttpContext());
            String responseMsg = response.getStatusLine().toString();
            LogUtils.e(TAG, "pushDataSegment " + fileName + ":" + responseMsg);
            result = responseMsg != null && responseMsg.toLowerCase().contains("200");
        } catch (ClientProtocolException e) {

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Aborting in finally releases the connection, so the same client can be used for
                // the next piece or attempt.
                httpPost.abort();
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Does nothing before the first push. Otherwise it interrupts the task and raises the flag
     * that the loop checks, so sending stops after the current piece or attempt.
     */
    public void cancel() {
        if (pushTask != null) {
            pushTask.cancelTask();
            cancelled = true;
        }
    }

    /**
     * Uses the file's own name as the prefix of each piece name. A null URL becomes an empty
     * string, which doInBackground rejects with false. Each call replaces pushTask, so cancel()
     * only reaches the latest task.
     */
    public void pushFile(File file) {
        cancelled = false;
        URL pushUrl = ApiUrls.getFilePushUrl(context);
        String pushUrlStr = pushUrl != null ? pushUrl.toString() : "";
        pushTask = new PushTask(pushUrlStr, file);
        pushTask.execute();
    }

    /**
     * Same as pushFile, except that backupName replaces the file's name as the prefix of every
     * piece name. An empty or null backupName falls back to the file's name.
     */
    public void pushFileAs(File file, String backupName) {
        cancelled = false;
        URL pushUrl = ApiUrls.getFilePushUrl(context);
        String pushUrlStr = pushUrl != null ? pushUrl.toString() : "";
        pushTask = new PushTask(pushUrlStr, file, backupName);
        pushTask.execute();
    }

    /**
     * True when there is no context, or when the context is an Activity that has been destroyed.
     * Any other Context counts as alive. Every listener call checks this first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isContextDestroyed() {
        if (context == null) {
            return true;
        } else {
            if (context instanceof Activity) {
                return ((Activity) context).isDestroyed();
            }
        }
        return false;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Runs one upload. Arguments passed to execute are ignored, and all input comes through the
     * constructor.
     */
    public class PushTask extends AsyncTask<String, Long, Boolean> {

        /**
         * Kept so onCancelled can shut the connection manager down from the main thread.
         */
        private HttpClient httpClient;
        private String url;
        private File file;
        private String fileName;
        private long fileSize;

        public PushTask(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public PushTask(String url, File file, String fileName) {
            this.url = url;
            this.file = file;
            this.fileName = fileName;
        }

        public void cancelTask() {
            // Cancelling with interruption makes AsyncTask end through onCancelled rather than
            // onPostExecute.
            cancel(true);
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
            RandomAccessFile rf;
            // A null or missing file gives false without any network work.
            if (file != null && file.exists()) {
                fileSize = file.length();
                try {
                    rf = new RandomAccessFile(file, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
                DefaultHttpClient client = new DefaultHttpClient();
                httpClient = client;
                // The HTTP layer makes zero automatic retries, so only the loop below repeats a
                // piece. The socket timeout starts at 20000 ms.
                client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                client.getParams().setParameter("http.socket.timeout", Integer.valueOf(20000));
                // The piece count rounds up. A 250000-byte file gives 2 full pieces plus 45200
                // bytes left over, so 3 pieces of 102400, 102400 and 45200 bytes. An empty file
                // gives 0 pieces: the loop is skipped, and the task reports full progress and true
                // without sending anything.
                int segSize = (int) (fileSize / CHUNK_SIZE);
                int leftSize = (int) (fileSize % CHUNK_SIZE);
                if (leftSize != 0L) {
                    segSize++;
                }
                LogUtils.e(getTag(), "PushTask segmentCount :" + segSize);
                long offset = 0;
                byte[] data;
                int size;
                for (int i = 0; i < segSize; i++) {
                    // Progress is published before each piece, so offset counts only bytes already
                    // accepted.
                    publishProgress(fileSize, offset);
                    if (fileSize - offset < CHUNK_SIZE) {
                        size = (int) (fileSize - offset);
                    } else {
                        size = CHUNK_SIZE;
                    }
                    data = new byte[size];
                    String fileNameStr = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
                    // Indices below 10 are zero-padded, for example report00 to report09, then
                    // report10. From index 100 on, the suffix simply grows to three digits.
                    String partName = i < 10 ? (fileNameStr + "0" + i) : (fileNameStr + i);
                    // The last piece gets the end suffix and a longer 50000 ms timeout. A
                    // three-piece file ends with report02end, and a one-piece file sends only
                    // report00end.
                    if (i >= segSize - 1) {
                        client.getParams().setParameter("http.socket.timeout", Integer.valueOf(50000));
                        partName += "end";
                    }
                    try {
                        // Each piece is read from its own offset into a buffer sized for that
                        // piece.
                        rf.seek(offset);
                        rf.read(data, 0, size);
                        int tried = 0;
                        // a failed segment is retried up to five more times unless cancelled
                        while (!uploadSegment(client, url, data, partName)) {
                            if (cancelled || tried >= 5) {
                                client.getConnectionManager().shutdown();
                                rf.close();
                                return false;
                            }
                            tried++;
                        }
                        // offset advances only after the server accepts the piece.
                        offset += size;
                    } catch (IOException e) {
                        // A failed seek or read ends the task with false, after the client and the
                        // file are released.
                        e.printStackTrace();
                        client.getConnectionManager().shutdown();
                        try {
                            rf.close();
                        } catch (IOException ce) {
                            ce.printStackTrace();
                        }
                        return false;
                    }
                    // Checked after each accepted piece, so a cancel between pieces stops before
                    // the next piece is read.
                    if (cancelled) {
                        client.getConnectionManager().shutdown();
                        try {
                            rf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }
                // A final update reports the whole file as sent before the client and file are
                // released.
                publishProgress(fileSize, fileSize);
                client.getConnectionManager().shutdown();
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // No result goes out after cancel or once the Activity is gone. Cancellation is
            // reported through onCancelled instead.
            if (!isContextDestroyed() && listener != null && !cancelled) {
                listener.onFinished(aBoolean);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values[0] is the file length and values[1] the offset, in the order doInBackground
            // publishes them.
            if (!isContextDestroyed() && listener != null && !cancelled) {
                listener.onProgress(values[0], values[1]);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread after cancel. Shutting the client down ends a request that
            // may still be blocked. The listener is then told even though cancelled is already
            // set.
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isContextDestroyed() && listener != null) {
                listener.onCancelled();
            }
        }

    }

    /**
     * Multipart body that reports a running byte count to its callback by wrapping the stream it
     * is written to.
     */
    public class ProgressMultipartEntity extends MultipartEntity {

        private final UploadProgressCallback callback;

        public ProgressMultipartEntity(UploadProgressCallback callback) {
            this.callback = callback;
        }

        public ProgressMultipartEntity(final HttpMultipartMode mode, UploadProgressCallback callback) {
            super(mode);
            this.callback = callback;
        }

        public ProgressMultipartEntity(
                final HttpMultipartMode mode, final String boundary, final Charset charset, UploadProgressCallback callback) {
            super(mode, boundary, charset);
            this.callback = callback;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new ProgressOutputStream(outstream, callback));
        }

        /**
         * Passes every write through to the wrapped stream and adds its length to bytesWritten.
         * The callback therefore receives the total since this stream was created, not the size of
         * each write.
         */
        public class ProgressOutputStream extends FilterOutputStream {

            private final UploadProgressCallback callback;
            private long bytesWritten;

            public ProgressOutputStream(OutputStream creatingWith, UploadProgressCallback callback) {
                super(creatingWith);
                this.callback = callback;
                this.bytesWritten = 0;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                bytesWritten += len;
                LogUtils.e(getTag(), "transferred [" + bytesWritten + "] len [" + len + "]");
                if (callback != null) {
                    callback.onBytesWritten(bytesWritten);
                }
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                bytesWritten += 1;
                LogUtils.e(getTag(), "transferred [" + bytesWritten + "]");
                if (callback != null) {
                    callback.onBytesWritten(bytesWritten);
                }
            }
        }
    }

    public interface UploadProgressCallback {
        void onStart(long totalSize);

        void onBytesWritten(long bytesWritten);
    }
}
