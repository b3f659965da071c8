package tv.danmaku.ijk.media.viewer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Sequential little-endian reader over one RS packet.
 */
public class BytesReader {

    private final ByteBuffer mBuffer;

    public BytesReader(byte[] data) {
        mBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Little-endian int from the first four bytes.
     */
    public static int byte2Int(byte[] bytes) {
        return ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public short readShort() {
        return mBuffer.getShort();
    }

    public int readInt() {
        return mBuffer.getInt();
    }

    public float readFloat() {
        return mBuffer.getFloat();
    }

    /**
     * One byte read as a character ('A', 'V'...).
     */
    public char readChar() {
        return (char) (mBuffer.get() & 0xff);
    }

    /**
     * Reads a field of fullLength bytes holding text of limitLength bytes (UTF-8), and moves past
     * the whole field. The text stops early at a NUL byte.
     */
    public String readString(int limitLength, int fullLength) {
        int full = Math.max(0, Math.min(fullLength, mBuffer.remaining()));
        int limit = Math.max(0, Math.min(limitLength, full));
        byte[] bytes = new byte[full];
        mBuffer.get(bytes);
        int end = 0;
        while (end < limit && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
