/*
 * Pulls two kinds of non-media data out of an MP4 file opened with RandomAccessFile: RS records,
 * which are copied to a file, and a JSON settings object, which is returned as text. Both public
 * methods first walk moov with readTracks to build Track sample tables, skip tracks whose handler
 * is vide or soun, and read samples at the offsets sampleOffsets derives from chunk offsets and
 * chunk runs. Only when no track yields a match do they scan the boxes that readOtherBoxes
 * gathers. children is the box parser every walk goes through, and readPayload and readSample
 * return null for anything above MAX_PAYLOAD instead of allocating it.
 */
package tv.danmaku.ijk.media.viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the data the camera records inside its MP4 files besides sound and picture: the RS
 * records (the packets {@link RsData#parse} reads) and the master watermark settings (a JSON
 * object). Both are looked for in the tracks that are neither video nor sound, sample by sample
 * through the sample tables, then in the user-data boxes and any box MP4 does not define.
 */
public class Mp4DataReader {

    /**
     * Largest payload or sample, in bytes (64 MiB), that readPayload and readSample load into
     * memory; larger ones are treated as absent.
     */
    private static final int MAX_PAYLOAD = 64 * 1024 * 1024;

    /** One box: its type and where its payload lies in the file. */
    private static class Box {
        /**
         * Four-character box type decoded as ISO-8859-1, so each byte maps to exactly one char.
         */
        String type;
        /**
         * File offset of the box's size field.
         */
        long start;
        /**
         * Offset of the first payload byte: start plus 8, or start plus 16 when a 64-bit size
         * follows the type.
         */
        long payload;
        /**
         * Offset just past the box; the box's children are parsed between payload and end.
         */
        long end;
    }

    /** A track's sample table. */
    private static class Track {
        /**
         * Handler type from hdlr, such as vide or soun; it stays null when the track has no hdlr,
         * and such a track is then searched like a data track.
         */
        String handler;
        /**
         * Entries from stsc in file order; firstChunk counts from 1.
         */
        final List<long[]> chunkRuns = new ArrayList<>(); // {firstChunk, samplesPerChunk}
        /**
         * Chunk start offsets from stco or co64; this stays empty when neither box is present,
         * which leaves every sample offset at 0.
         */
        long[] chunkOffsets = new long[0];
        /**
         * One size per sample from stsz; its length is the track's sample count.
         */
        int[] sampleSizes = new int[0];
        /**
         * Cache that sampleOffsets fills on first use; null until then.
         */
        long[] sampleOffsets;
    }

    /**
     * Writes the file's RS records to rsFile, as the .rsd file RsData reads.
     *
     * @throws IOException when the file cannot be read or holds no RS records
     */
    public void parseRS(String mp4Path, File rsFile) throws IOException {
        // Tracks come first: the first non-media track whose sample 0 passes isRsPacket is taken
        // as the RS stream, and all of its samples are written back to back, with no check on the
        // samples after the first.
        try (RandomAccessFile in = new RandomAccessFile(mp4Path, "r")) {
            for (Track track : readTracks(in)) {
                if (isMediaTrack(track) || track.sampleSizes.length == 0) {
                    continue;
                }
                byte[] first = readSample(in, track, 0);
                if (first != null && isRsPacket(first)) {
                    writeSamples(in, track, rsFile);
                    return;
                }
            }
            // Reached only when no track matched; the first box outside the tracks whose whole
            // payload passes isRsPacket is written out unchanged.
            for (Box box : readOtherBoxes(in)) {
                byte[] payload = readPayload(in, box);
                if (payload != null && isRsPacket(payload)) {
                    try (OutputStream out = new FileOutputStream(rsFile)) {
                        out.write(payload);
                    }
                    return;
                }
            }
        }
        // Reached both when the file has no moov and when nothing matched; the try block has
        // already closed the file.
        throw new IOException("no RS data in " + mp4Path);
    }

    /**
     * The master watermark settings stored in the file, as JSON text, or null when it has none.
     */
    public String parseMWM(String mp4Path) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(mp4Path, "r")) {
            // Unlike parseRS, every sample of every non-media track is tried in order, and the
            // first one that holds a JSON object is returned.
            for (Track track : readTracks(in)) {
                if (isMediaTrack(track)) {
                    continue;
                }
                for (int i = 0; i < track.sampleSizes.length; i++) {
                    // readSample returns null for samples it cannot place or that exceed
                    // MAX_PAYLOAD, and asJsonObject maps null to null, so such samples are
                    // skipped.
                    String json = asJsonObject(readSample(in, track, i));
                    if (json != null) {
                        return json;
                    }
                }
            }
            for (Box box : readOtherBoxes(in)) {
                String json = asJsonObject(readPayload(in, box));
                if (json != null) {
                    return json;
                }
            }
        }
        return null;
    }

    // ---- checks ----

    private static boolean isMediaTrack(Track track) {
        // A null handler matches neither type, so tracks without hdlr count as data tracks.
        return "vide".equals(track.handler) || "soun".equals(track.handler);
    }

    /**
     * The header RsData.parse accepts: a little-endian version up to 3, the packet size after it,
     * and the GPS flag 'A' or 'V' at offset 14.
     */
    static boolean isRsPacket(byte[] data) {
        // The flag is read at offset 14, so 15 bytes is the least that can be checked.
        if (data.length < 15) {
            return false;
        }
        // The version is the first two bytes, little-endian: bytes 0x02 0x00 give 2 and pass,
        // while 0x00 0x01 give 256 and fail.
        int version = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
        char flag = (char) data[14];
        // The packet size is read by RsData.getPacketSize; here it only has to be positive.
        return version <= 3 && (flag == RsData.GPS_AVAILABLE || flag == RsData.GPS_VOID)
                && RsData.getPacketSize(data) > 0;
    }

    /**
     * Returns the text from the first '{' to the last '}' of the data, decoded as UTF-8 and
     * trimmed, or null when there is no such pair.
     */
    private static String asJsonObject(byte[] data) {
        if (data == null) {
            return null;
        }
        String text = new String(data, StandardCharsets.UTF_8).trim();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end <= start) {
            return null;
        }
        // Text boxes may carry a length or language prefix before the object.
        return start <= 8 ? text.substring(start, end + 1) : null;
    }

    // ---- box reading ----

    private static List<Box> children(RandomAccessFile in, long from, long to) throws IOException {
        // Parses the boxes laid end to end between from and to and stops at the first box whose
        // header does not fit or whose size runs past to; the boxes before it are still returned.
        List<Box> boxes = new ArrayList<>();
        long pos = from;
        while (pos + 8 <= to) {
            in.seek(pos);
            // The 32-bit size is unsigned, so a mask widens it to long before any comparison.
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            long header = 8;
            // Size 1 means a 64-bit size follows the type, which makes the header 16 bytes.
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            // Rejecting sizes below the header length, including a negative 64-bit size,
            // guarantees pos advances by at least 8 on each round, so the loop ends.
            if (size < header || pos + size > to) {
                break;
            }
            // Example: a box at 100 with size 24 gets payload 108 and end 124, and the next header
            // is read at 124.
            Box box = new Box();
            box.type = new String(type, StandardCharsets.ISO_8859_1);
            box.start = pos;
            box.payload = pos + header;
            box.end = pos + size;
            boxes.add(box);
            pos += size;
        }
        return boxes;
    }

    /**
     * Returns the first box of that type, or null; later boxes of the same type are ignored.
     */
    private static Box find(List<Box> boxes, String type) {
        for (Box box : boxes) {
            if (type.equals(box.type)) {
                return box;
            }
        }
        return null;
    }

    private static List<Track> readTracks(RandomAccessFile in) throws IOException {
        List<Track> tracks = new ArrayList<>();
        // Only the first top-level moov is used; a file without one yields no tracks.
        Box moov = find(children(in, 0, in.length()), "moov");
        if (moov == null) {
            return tracks;
        }
        // Each trak needs mdia, and for sample data mdia/minf/stbl; a trak without stbl is dropped
        // from the list, while one missing only hdlr is kept with a null handler.
        for (Box trak : children(in, moov.payload, moov.end)) {
            if (!"trak".equals(trak.type)) {
                continue;
            }
            Box mdia = find(children(in, trak.payload, trak.end), "mdia");
            if (mdia == null) {
                continue;
            }
            List<Box> mdiaChildren = children(in, mdia.payload, mdia.end);
            Track track = new Track();
            Box hdlr = find(mdiaChildren, "hdlr");
            if (hdlr != null) {
                // version/flags (4) and pre_defined (4) come before the handler type.
                in.seek(hdlr.payload + 8);
                byte[] type = new byte[4];
                in.readFully(type);
                track.handler = new String(type, StandardCharsets.ISO_8859_1);
            }
            Box minf = find(mdiaChildren, "minf");
            Box stbl = minf == null ? null : find(children(in, minf.payload, minf.end), "stbl");
            if (stbl == null) {
                continue;
            }
            for (Box box : children(in, stbl.payload, stbl.end)) {
                // Each table box read here begins with 4 bytes of version and flags, which this
                // seek skips before the switch reads the fields.
                in.seek(box.payload + 4);
                switch (box.type) {
                    case "stsz": {
                        // A nonzero sample_size means all samples share that size and no
                        // per-sample table follows, so no further ints are read.
                        int sampleSize = in.readInt();
                        int count = in.readInt();
                        int[] sizes = new int[count];
                        for (int i = 0; i < count; i++) {
                            sizes[i] = sampleSize != 0 ? sampleSize : in.readInt();
                        }
                        track.sampleSizes = sizes;
                        break;
                    }
                    case "stco":
                    case "co64": {
                        int count = in.readInt();
                        long[] offsets = new long[count];
                        for (int i = 0; i < count; i++) {
                            // stco holds unsigned 32-bit offsets, which are masked to long; co64
                            // holds 64-bit offsets.
                            offsets[i] = "co64".equals(box.type) ? in.readLong() : in.readInt() & 0xffffffffL;
                        }
                        track.chunkOffsets = offsets;
                        break;
                    }
                    case "stsc": {
                        int count = in.readInt();
                        for (int i = 0; i < count; i++) {
                            // Each stsc entry is 12 bytes: the first chunk, the samples per chunk,
                            // and a description index that is read only to move past it.
                            long firstChunk = in.readInt() & 0xffffffffL;
                            long samplesPerChunk = in.readInt() & 0xffffffffL;
                            in.readInt(); // sample description index
                            track.chunkRuns.add(new long[]{firstChunk, samplesPerChunk});
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Reached only when stbl exists; any table box that was absent leaves its empty
            // default in place.
            tracks.add(track);
        }
        return tracks;
    }

    /** Boxes that may hold the data outside tracks: user data, and types MP4 does not define. */
    private static List<Box> readOtherBoxes(RandomAccessFile in) throws IOException {
        // Only top-level boxes and the children of moov are examined; deeper boxes are reached
        // only through udta.
        List<Box> result = new ArrayList<>();
        for (Box box : children(in, 0, in.length())) {
            switch (box.type) {
                case "moov":
                    // Inside moov, the children of its own udta and of each trak's udta are added,
                    // but not the udta boxes themselves.
                    for (Box child : children(in, box.payload, box.end)) {
                        if ("udta".equals(child.type)) {
                            result.addAll(children(in, child.payload, child.end));
                        } else if ("trak".equals(child.type)) {
                            Box udta = find(children(in, child.payload, child.end), "udta");
                            if (udta != null) {
                                result.addAll(children(in, udta.payload, udta.end));
                            }
                        }
                    }
                    break;
                // Top-level types that MP4 defines for media, layout and padding are skipped,
                // including mdat with the media itself.
                case "ftyp":
                case "mdat":
                case "free":
                case "skip":
                case "wide":
                case "moof":
                case "mfra":
                case "sidx":
                    break;
                // Any other top-level type becomes a candidate, and its whole payload is read
                // later.
                default:
                    result.add(box);
                    break;
            }
        }
        return result;
    }

    private static byte[] readPayload(RandomAccessFile in, Box box) throws IOException {
        long length = box.end - box.payload;
        // Empty payloads and payloads above MAX_PAYLOAD give null, which both callers treat as no
        // match.
        if (length <= 0 || length > MAX_PAYLOAD) {
            return null;
        }
        byte[] data = new byte[(int) length];
        in.seek(box.payload);
        in.readFully(data);
        return data;
    }

    // ---- samples ----

    /** File offset of every sample, from the chunk offsets and the samples-per-chunk runs. */
    private static long[] sampleOffsets(Track track) {
        // Computed once per track and then reused, because parseMWM asks for the offsets once for
        // every sample.
        if (track.sampleOffsets != null) {
            return track.sampleOffsets;
        }
        long[] offsets = new long[track.sampleSizes.length];
        int sample = 0;
        // Chunks are walked in order until every sample has an offset; samples beyond the last
        // chunk keep offset 0, which readSample and writeSamples treat as missing.
        for (int chunk = 0; chunk < track.chunkOffsets.length && sample < offsets.length; chunk++) {
            long perChunk = 0;
            for (long[] run : track.chunkRuns) {
                // stsc first-chunk numbers count from 1, hence chunk + 1. The last run starting at
                // or before this chunk applies, and the break relies on runs being in ascending
                // order.
                if (run[0] <= chunk + 1) {
                    perChunk = run[1];
                } else {
                    break;
                }
            }
            long pos = track.chunkOffsets[chunk];
            // Within a chunk the samples lie back to back. Example: runs {1,2} and {3,1}, chunk
            // offsets 1000, 2000 and 3000, and sizes 10, 20, 30, 40 and 50 give sample offsets
            // 1000, 1010, 2000, 2030 and 3000.
            for (long i = 0; i < perChunk && sample < offsets.length; i++) {
                offsets[sample] = pos;
                pos += track.sampleSizes[sample];
                sample++;
            }
        }
        track.sampleOffsets = offsets;
        return offsets;
    }

    /**
     * index must lie within sampleSizes. The result is null rather than an exception when the
     * sample has no offset, has a size outside 1 to MAX_PAYLOAD, or would run past the end of the
     * file.
     */
    private static byte[] readSample(RandomAccessFile in, Track track, int index) throws IOException {
        long[] offsets = sampleOffsets(track);
        int size = track.sampleSizes[index];
        if (offsets[index] <= 0 || size <= 0 || size > MAX_PAYLOAD || offsets[index] + size > in.length()) {
            return null;
        }
        byte[] data = new byte[size];
        in.seek(offsets[index]);
        in.readFully(data);
        return data;
    }

    /**
     * Streams each sample through a 64 KiB buffer, so a sample larger than MAX_PAYLOAD is still
     * copied whole.
     */
    private static void writeSamples(RandomAccessFile in, Track track, File rsFile) throws IOException {
        long[] offsets = sampleOffsets(track);
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = new FileOutputStream(rsFile)) {
            for (int i = 0; i < offsets.length; i++) {
                long left = track.sampleSizes[i];
                // The first sample that has no offset or runs past the end of the file stops the
                // copy; the samples written before it stay in rsFile.
                if (offsets[i] <= 0 || offsets[i] + left > in.length()) {
                    break;
                }
                in.seek(offsets[i]);
                while (left > 0) {
                    // read may return fewer bytes than asked for, so the loop repeats until the
                    // sample is done, and -1 before that means the file ended early; the cast is
                    // at most 65536.
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        throw new IOException("truncated sample " + i);
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        }
    }
}
