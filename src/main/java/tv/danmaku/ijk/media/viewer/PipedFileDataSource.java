/*
 * Creates a named pipe under the app's data directory and exposes a byte stream that writes into
 * it, so whatever reads the path from getFullFifoPath receives the bytes passed to write.
 * Construct it first, then write and flush, then closeByWrite; after a successful closeByWrite the
 * stream is null, so write and flush do nothing.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 管道数据源，java写入管道的数据可供native使用
 */
public class PipedFileDataSource {

    private String fullFifoPath;
    private FileOutputStream outputStream;
    private int mFd;

    public PipedFileDataSource(Context context,String filePath) throws IOException {
        fullFifoPath = context.getApplicationInfo().dataDir + File.separator + filePath;
        File file = new File(fullFifoPath);
        // Any file already at the path is removed so the pipe is created fresh.
        if(file.exists()){
            file.delete();
        }
        mFd = VideoUtils.createFifo(fullFifoPath);
        outputStream = new FileOutputStream(fullFifoPath);
    }

    public void closeByWrite() {
        try {
            outputStream.close();
            outputStream = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        // The descriptor returned by createFifo is released apart from the stream, and only when
        // it is not -1.
        if(mFd != -1){
            try {
                VideoUtils.closeFifo(mFd);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (outputStream != null) {
            outputStream.write(buffer, byteOffset, byteCount);
        }
    }

    public String getFullFifoPath() {
        return fullFifoPath;
    }
}
