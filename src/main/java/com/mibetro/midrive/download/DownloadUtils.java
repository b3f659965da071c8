/*
 * Static, stateless helpers for the download package: checks for buffered-read arguments, MD5 of
 * strings and files as lowercase hex, URL encoding and decoding, choosing an http or https Source,
 * MIME lookup by extension, and short byte previews for logs. It also defines the action name and
 * extra key that DownloadTask broadcasts and DownloadManager listens for.
 */
package com.mibetro.midrive.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.sourcestorage.SourceInfoStorage;
import com.mibetro.midrive.download.sourcestorage.SourceInfoStorageFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class DownloadUtils {
    private static final String TAG = "g";

    /**
     * 8192 bytes; the size of DownloadTask's read buffer and of HttpUrlSource's buffered stream.
     */
    public static final int BUFFER_SIZE = 1024 * 8;
    public static final int MAX_LOG_BYTES = 16;
    static final String URL_KEY = "url";
    /**
     * Built from the class name, so renaming this class changes the action; sender and receiver
     * both read this constant.
     */
    static final String ACTION_REMOVE_TASK = DownloadUtils.class.getSimpleName() + ".removetask";

    /**
     * 验证读取数据的方法的参数。
     */
    public static void checkRange(byte[] buffer, long offset, int length) {
        //不能传null
        Preconditions.checkNotNull(buffer, "Buffer must be not null!");
        //偏移量必须是正数
        Preconditions.checkArgument(offset >= 0, "Data offset must be positive!");
        //长度必须在 0 ~ 缓冲区长度的范围内
        Preconditions.checkArgument(length >= 0 && length <= buffer.length, "Length must be in range [0..buffer.length]");
    }

    private static String toHex(byte[] digest) {
        StringBuffer hexString = new StringBuffer();
        for (byte aDigest : digest) {
            // %02x keeps leading zeros and prints bytes unsigned: 0x0a gives "0a" and -1 gives
            // "ff".
            hexString.append(String.format("%02x", aDigest));
        }
        return hexString.toString();
    }

    /**
     * 关闭 Closeable，关闭失败时记录日志。
     *
     * @param closeable resource to close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "Error closing resource", e);
        }
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return toHex(hash);
    }

    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }

    public static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error encoding url", e);
        }
    }

    public static String md5OfFile(File file) {
        // Returns null for a missing path or directory, and also on any read error after the stack
        // trace is printed.
        if (!file.isFile()) return null;
        MessageDigest digest;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(in);
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5 = bigInt.toString(16);
        // BigInteger drops leading zeros, so the hex is left-padded to 32 characters: a digest
        // starting 0x0f prints 31 characters and gets one "0" in front.
        if (md5.length() < 32) {
            int zerosNum = 32 - md5.length();
            String zeros = "";
            for (int i = 0; i < zerosNum; i++) {
                zeros += "0";
            }
            md5 = zeros + md5;
        }
        return md5;
    }

    /**
     * 创建 source，https 地址使用 {@link HttpsUrlSource}。
     */
    public static Source createSource(String url, SourceInfoStorage sourceStorage) {
        // A null storage is replaced by an empty one, so the returned source always has storage.
        if (null == sourceStorage) {
            sourceStorage = SourceInfoStorageFactory.createEmpty();
        }
        boolean isHttpsSource = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                // The scheme match ignores case; an empty or malformed url falls through to
                // HttpUrlSource.
                isHttpsSource = ("https").equals(new URL(url).getProtocol().toLowerCase());
                if (isHttpsSource) {
                    return new HttpsUrlSource(url, sourceStorage);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return new HttpUrlSource(url, sourceStorage);
    }

    public static String getMimeType(String url) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        // A url with no extension gives null without consulting the MIME map.
        if (TextUtils.isEmpty(ext)) return null;
        return mime.getMimeTypeFromExtension(ext);
    }

    /**
     * 构造字节数组的字符串表示形式，不超过{@link #MAX_LOG_BYTES}。
     */
    public static String previewBytes(byte[] buffer, int length) {
        // count is clamped to 0..16: length 20 shows 16 bytes and ends with ", ...]", while length
        // 5 prints all 5 bytes unchanged.
        int count = Math.min(MAX_LOG_BYTES, Math.max(length, 0));
        String logBytes = Arrays.toString(Arrays.copyOfRange(buffer, 0, count));
        // 去掉']' 并添加 "..."
        return count < length ? logBytes.substring(0, logBytes.length() - 1) + ", ...]" : logBytes;
    }
}
