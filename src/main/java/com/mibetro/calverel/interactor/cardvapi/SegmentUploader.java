/*
 * Uploads a local file to the device in fixed-size pieces, each sent as its own multipart POST.
 * upload builds an UploadTask, an AsyncTask whose doInBackground reads segments with
 * RandomAccessFile and calls pushSegment for each, retrying on failure. Progress and the final
 * result come back on the main thread through UploadListener. The cancelled flag is shared by the
 * outer object and the task: cancel sets it, the loop checks it between segments and retries, and
 * the callbacks use it to stay silent. A later upload resets the flag and replaces the task
 * reference, so cancel reaches only the latest upload.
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
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.midrive.base.utils.LogUtils;

public class SegmentUploader {
    private static final String TAG = "s0";

    /**
     * 100 KiB, or 102,400 bytes; used when the constructor gets a null size.
     */
    private static final int DEFAULT_SEGMENT_SIZE = 100 * 1024;
    /**
     * Bytes per segment; every segment except possibly the last has exactly this length.
     */
    private int segmentSize;

    private final byte[] binaryHeader = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
    private final byte[] eightBitHeader = "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();

    private UploadTask uploadTask;
    private UploadListener listener;
    /**
     * Written by cancel and upload on the caller's thread, and read by the background loop and the
     * callbacks.
     */
    private boolean cancelled;
    private Context context;

    /**
     * Called on the main thread through AsyncTask's onPostExecute, onProgressUpdate and
     * onCancelled; calls are skipped once the context reports destroyed.
     */
    public interface UploadListener {
        void onUploadCancelled();
        void onUploadFinished(boolean success);
        void onProgress(long progress, long total);
    }

    /**
     * A null segmentSize selects DEFAULT_SEGMENT_SIZE; any other value is used as given.
     */
    public SegmentUploader(Context context, UploadListener listener, Integer segmentSize) {
        this.context = context;
        this.listener = listener;
        if (segmentSize != null) {
            this.segmentSize = segmentSize;
        } else {
            this.segmentSize = DEFAULT_SEGMENT_SIZE;
        }
    }

    /**
     * Does nothing before the first upload. AsyncTask.cancel(true) may interrupt the worker, and
     * the flag lets the segment loop stop and keeps onPostExecute and onProgressUpdate quiet.
     */
    public void cancel() {
        if(uploadTask != null) {
            uploadTask.cancelUpload();
            cancelled = true;
        }
    }

    /**
     * Posts one segment as two form parts: the bytes under "file", named segFileName, and the md5
     * string. Returns true only if the status line text contains "200", for example "HTTP/1.1 200
     * OK". Any caught exception gives false, and the caller decides whether to retry.
     */
    private boolean pushSegment(HttpClient client, String url, byte[] segment, String segFileName,
                                String md5) {
        HttpPost httpPost = new HttpPost(url);
        try {
            // The progress callback here ignores both events; the entity still counts the bytes
            // and logs them.
            ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressCallback() {
                @Override
                public void onTransferStart(long length) {

                }

                @Override
                public void onTransferProgress(long bytesTransferred) {

                }
            });

            entity.addPart("file", new ByteArrayBody(segment, segFileName));
            entity.addPart("md5", new StringBody(md5, Charset.forName("UTF-8")));

            httpPost.setEntity(entity);
            HttpResponse response = client.execute(httpPost, new BasicHttpContext());

            String status = response.getStatusLine().toString();
            LogUtils.e(TAG, "pushDataSegment " + segFileName + ":" + status);
            if(status != null) {
                return status.toLowerCase().contains("200");
            }
        } catch (ClientProtocolException e) {

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Aborting in finally releases the request's connection whether it succeeded or
                // threw, so the shared client can take the next segment.
                httpPost.abort();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Resets the cancel flag so a new upload can start after a cancel. startSegment is the
     * zero-based index of the first segment to send, so an interrupted upload can resume and
     * earlier segments are skipped. A null URL becomes an empty string, which doInBackground
     * rejects with a false result.
     */
    public void upload(File file, String remoteName, String md5, int startSegment) {
        cancelled = false;
        URL url = ApiUrls.getUploadUrl(context);
        String mUrl = url!=null?url.toString():"";
        uploadTask = new UploadTask(mUrl, file, remoteName, md5, startSegment);
        uploadTask.execute();
    }

    /**
     * Holds everything one upload needs; httpClient is kept in a field so onCancelled can shut it
     * down from the main thread.
     */
    public class UploadTask extends AsyncTask<String, Long, Boolean> {
        private String url;
        private File file;
        private String remoteName;
        private String md5;
        private HttpClient httpClient;
        private long totalSize;
        private int startSegment;

        public UploadTask(String url, File file, String remoteName,
                          String md5, int startSegment) {
            super();
            this.url = url;
            this.file = file;
            this.remoteName = remoteName;
            this.md5 = md5;
            this.startSegment = startSegment;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Each early exit returns false, which reaches onUploadFinished(false) unless the
            // upload was cancelled or the context is gone.
            if(cancelled) {
                return false;
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if(file == null || !file.exists()) {
                return false;
            }

            totalSize = file.length();
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            DefaultHttpClient client = new DefaultHttpClient();
            httpClient = client;
            // With zero automatic retries the client never resends on its own, so the loop below
            // holds the only retry logic. The socket timeout is 20 seconds for every segment
            // except the last.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpParams httpParams = client.getParams();
            httpParams.setParameter("http.socket.timeout", 20000);

            //Uploading starts
            int segmentCount = (int) (totalSize / segmentSize);
            // Starts at the byte offset of startSegment, for example 102,400 when resuming at
            // segment 1 with the default size.
            long uploadedLen = startSegment * segmentSize;
            // The segment count is the ceiling of size over segment size: 250,000 bytes at 102,400
            // per segment is 2 remainder 45,200, so 3 segments.
            if (totalSize % segmentSize != 0) {
                segmentCount++;
            }

            LogUtils.e(TAG, "PushTask segmentCount :" + segmentCount);
            // An empty file gives zero segments, so the loop is skipped and the task reports full
            // progress and success. A startSegment at or past segmentCount likewise sends nothing
            // and returns true.
            for (int i = startSegment; i < segmentCount; i++) {
                // Progress is published before each segment, so the reported length counts only
                // segments already confirmed.
                publishProgress(totalSize, uploadedLen);

                long byteCount = segmentSize;
                byte[] segment;
                // Only the last segment can be shorter; in the example above it is 45,200 bytes.
                if(totalSize - uploadedLen < segmentSize){
                    byteCount = totalSize - uploadedLen;
                    segment = new byte[(int) byteCount];
                } else {
                    segment = new byte[segmentSize];
                }

                String fileName;
                if (TextUtils.isEmpty(remoteName)) {
                    fileName = file.getName();
                } else {
                    fileName = remoteName;
                }
                // The index is padded to two digits below 10 and written as is from 10 on, giving
                // names such as clip00, clip09 and clip10.
                String segFileName = i < 10 ? fileName + "0" + i : fileName + i;
                // The final segment gets an "end" suffix and a 50-second timeout, which stays set
                // on the shared params afterwards. With 3 segments the names are clip00, clip01
                // and clip02end.
                if (i >= segmentCount - 1) {
                    httpParams.setParameter("http.socket.timeout", 50000);
                    segFileName += "end";
                }

                try {
                    raf.seek(uploadedLen);
                    raf.read(segment, 0, (int) byteCount);
                    int retry = 0;
                    boolean sucess;
                    // pushSegment runs once and then up to five more times while it fails and no
                    // cancel is seen, so there are at most six attempts per segment.
                    while ((!(sucess = pushSegment(
                            client, url, segment, segFileName, md5)))
                            && !cancelled && retry < 5) {
                        retry++;
                    }
                    // A segment that still fails ends the whole upload with false; a later upload
                    // can pass this segment's index as startSegment to resume from it.
                    if(!sucess) {
                        client.getConnectionManager().shutdown();
                        raf.close();
                        return false;
                    }
                    uploadedLen += byteCount;
                } catch (IOException e) {
                    e.printStackTrace();
                    client.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }

                // A cancel seen after a segment completes stops the loop before the next one. Each
                // return made after the client and file are opened shuts both down.
                if(cancelled) {
                    client.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            // Sends a final update showing the whole file once every segment has succeeded.
            publishProgress(totalSize, totalSize);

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
            // Stays silent after a cancel or once the context is destroyed, so callers never get
            // onUploadFinished for a cancelled upload.
            if(isContextDestroyed() || listener == null || cancelled) {
                return;
            }
            listener.onUploadFinished(result);
        }


        @Override
        protected void onProgressUpdate(Long... values) {
            if(isContextDestroyed() || listener == null || cancelled) {
                return;
            }
            // Values arrive in the order published: file size first, then bytes sent so far.
            listener.onProgress(values[0], values[1]);
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, and shutting down the
         * stored client closes its connections. The cancelled flag is not checked here, so the
         * listener is still told of the cancel.
         */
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
            if(isContextDestroyed() || listener == null) {
                return;
            }
            listener.onUploadCancelled();
        }

        public void cancelUpload() {
            this.cancel(true);
        }
    }

    /**
     * A multipart entity that routes its output through a counting stream, so the callback sees
     * the running byte total as the body is written.
     */
    public class ProgressMultipartEntity extends MultipartEntity {

        private final ProgressCallback callback;

        public ProgressMultipartEntity(final ProgressCallback callback) {
            super();
            this.callback = callback;
        }

        public ProgressMultipartEntity(final HttpMultipartMode mode,
                                       final ProgressCallback callback) {
            super(mode);
            this.callback = callback;
        }

        public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary,
                                       final Charset charset, final ProgressCallback callback) {
            super(mode, boundary, charset);
            this.callback = callback;
        }

        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            super.writeTo(new ProgressOutputStream(outstream, callback));
        }

        /**
         * Counts bytes as they pass to the wrapped stream. The array write is overridden so blocks
         * go straight through, instead of one byte at a time as FilterOutputStream would do by
         * default.
         */
        public class ProgressOutputStream extends FilterOutputStream {

            private final ProgressCallback callback;
            private long bytesWritten;

            public ProgressOutputStream(final OutputStream out,
                                        final ProgressCallback callback) {
                super(out);
                this.callback = callback;
                this.bytesWritten = 0;
            }

            @Override
            public void write(byte[] bytes, int off, int len) throws IOException {
                out.write(bytes, off, len);
                // bytesWritten covers the whole body, including boundaries and part headers, not
                // only the file bytes.
                bytesWritten += len;
                LogUtils.e(TAG, "transferred [" + bytesWritten +"] len [" + len  + "]");
                if (null != callback) {
                    callback.onTransferProgress(bytesWritten);
                }
            }

            @Override
            public void write(int oneByte) throws IOException {
                out.write(oneByte);
                bytesWritten++;
                LogUtils.e(TAG, "transferred [" + bytesWritten +"]");
                if (null != callback) {
                    callback.onTransferProgress(bytesWritten);
                }
            }
        }
    }

    /**
     * ProgressOutputStream calls onTransferProgress after each write with the running total.
     */
    public interface ProgressCallback {
        void onTransferStart(long totalLen);
        void onTransferProgress(long len);
    }

    /**
     * A null context counts as destroyed and a non-Activity context counts as alive;
     * Activity.isDestroyed needs API 17, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isContextDestroyed() {
        if(context == null) {
            return true;
        }
        if(context instanceof Activity) {
            return ((Activity)context).isDestroyed();
        }
        return false;
    }
}
