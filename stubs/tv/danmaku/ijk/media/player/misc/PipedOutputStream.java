// Stand-in for tv.danmaku.ijk.media.player.misc.PipedOutputStream of the app's ijkplayer build (native, not served): a named pipe the player reads by path.
package tv.danmaku.ijk.media.player.misc;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stream whose bytes a player reads as a media source: a FIFO under the app's data directory.
 * Hand getPath() to the player as its data source, then write the stream's bytes here. The FIFO is
 * opened on the first write, since opening it for writing waits for the reader.
 */
public class PipedOutputStream extends OutputStream {

    private static final AtomicInteger sCount = new AtomicInteger();

    private final File mFifo;
    private FileOutputStream mOut;
    private boolean mClosed;

    public PipedOutputStream(Context context) throws IOException {
        File dir = new File(context.getApplicationInfo().dataDir, "ijk_pipe");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        mFifo = new File(dir, "pipe_" + android.os.Process.myPid() + "_" + sCount.incrementAndGet());
        if (mFifo.exists()) {
            mFifo.delete();
        }
        try {
            Os.mkfifo(mFifo.getAbsolutePath(), 0600);
        } catch (ErrnoException e) {
            throw new IOException("mkfifo " + mFifo, e);
        }
    }

    /**
     * Path of the pipe, for the player's data source.
     */
    public String getPath() {
        return mFifo.getAbsolutePath();
    }

    private FileOutputStream out() throws IOException {
        if (mClosed) {
            throw new IOException("stream closed");
        }
        if (mOut == null) {
            mOut = new FileOutputStream(mFifo);
        }
        return mOut;
    }

    @Override
    public void write(int b) throws IOException {
        out().write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out().write(buffer, offset, count);
    }

    @Override
    public void flush() throws IOException {
        if (mOut != null) {
            mOut.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (mClosed) {
            return;
        }
        mClosed = true;
        try {
            if (mOut != null) {
                mOut.close();
            }
        } finally {
            mFifo.delete();
        }
    }
}
