/*
 * Wraps an in-memory byte array as a Glide Resource so raw bytes can travel through Glide's
 * resource pipeline, sized by the array length.
 */
package app.fetcher;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        // A null array is rejected here, so get and getSize never see null.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    /**
     * Nothing is released; the array is left to garbage collection.
     */
    @Override
    public void recycle() {

    }
}
