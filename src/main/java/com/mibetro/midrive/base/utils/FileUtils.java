package com.mibetro.midrive.base.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the RS (sensor data) reader.
 */
public class FileUtils {

    /** The RS file that belongs to a video path; see FileUtil.getRsdFile. */
    public static File getFile(String videoPath) {
        return FileUtil.getRsdFile(videoPath);
    }

    /** The whole file, or an empty array when it cannot be read. */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return new byte[0];
        }
        try {
            return FileUtil.readBytes(file);
        } catch (IOException e) {
            LogUtils.error("FileUtils", e);
            return new byte[0];
        }
    }
}
