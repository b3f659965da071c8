package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.mibetro.midrive.base.BaseApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The app's directories and plain file operations. All directories live in the app-specific
 * storage (external when mounted, internal otherwise), so no storage permission is needed; the
 * directory getters create the directory when it is missing.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};
    private static final String RSD_EXTENSION = ".RSD";

    private static Context context() {
        return BaseApplication.getAppContext();
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // ---- directories ----

    public static String getAppRootPath() {
        Context context = context();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return ensureDir(root);
    }

    public static String getAppSubDirPath(String name) {
        return ensureDir(new File(getAppRootPath(), name));
    }

    public static String getStoragePath(String name) {
        return getAppSubDirPath(name);
    }

    public static File getCacheDir() {
        Context context = context();
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        ensureDir(cache);
        return cache;
    }

    public static String getExternalCacheDirPath() {
        return getCacheDir().getAbsolutePath();
    }

    public static String getCacheSubDirPath(String name) {
        return ensureDir(new File(getCacheDir(), name));
    }

    public static String getCachePath(String name) {
        return getCacheSubDirPath(name);
    }

    public static String getTempDirPath() {
        return getCacheSubDirPath("temp");
    }

    public static String getAvatarDirPath() {
        return getAppSubDirPath("avatar");
    }

    public static String getDownloadDirPath() {
        return getAppSubDirPath("download");
    }

    public static File getDownloadCacheDir() {
        return new File(getDownloadDirPath());
    }

    /** Directory of the RS (sensor data) files that go with videos. */
    public static String getRsdDirPath() {
        return getCacheSubDirPath("rsd");
    }

    /** The RS file for a video: same base name with the .RSD extension, in the RS directory. */
    public static File getRsdFile(String videoPath) {
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(getRsdDirPath(), name + RSD_EXTENSION);
    }

    /**
     * Log directory. With internalOnly the logs stay in the app's internal storage, where other
     * apps cannot read them; otherwise they go to the app's external directory.
     */
    public static String getLogDirPathByStorage(boolean internalOnly) {
        if (internalOnly) {
            return ensureDir(new File(context().getFilesDir(), "log"));
        }
        return getAppSubDirPath("log");
    }

    /** Free bytes in the storage that holds the app root directory. */
    public static long getAvailableStorageSize() {
        StatFs stat = new StatFs(getAppRootPath());
        return stat.getAvailableBytes();
    }

    public static String getPathFromUri(Uri uri) {
        return UriUtils.getPath(context(), uri);
    }

    // ---- sizes ----

    /**
     * Formats a size given in unit (null means bytes) with the largest unit that keeps the value
     * at least 1, e.g. formatSize(1536, "B", 1) gives "1.5KB". Trailing zeros are dropped.
     */
    public static String formatSize(double size, String unit, int decimals) {
        return format(size, unit, decimals, Locale.US);
    }

    /** As formatSize with bytes, but with the device locale's decimal separator. */
    public static String formatSizeLocalized(double size, int decimals) {
        return format(size, "B", decimals, Locale.getDefault());
    }

    private static String format(double size, String unit, int decimals, Locale locale) {
        int index = 0;
        if (unit != null) {
            for (int i = 0; i < SIZE_UNITS.length; i++) {
                if (SIZE_UNITS[i].equalsIgnoreCase(unit)) {
                    index = i;
                    break;
                }
            }
        }
        double value = Math.max(0, size);
        while (value >= 1024 && index < SIZE_UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(Math.max(0, decimals));
        return format.format(value) + SIZE_UNITS[index];
    }

    // ---- deleting ----

    /** Deletes a file, or a directory with everything in it. Returns true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFileByPath(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    public static boolean deleteFile(String path) {
        return deleteFileByPath(path);
    }

    // ---- copying and reading ----

    public static boolean copy(File source, File target) throws IOException {
        copyFile(source, target);
        return true;
    }

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        }
    }

    /** Copies one file to another path; returns false (and logs) on failure. */
    public static boolean copyFileByPath(String sourcePath, String targetPath) {
        if (sourcePath == null || targetPath == null) {
            return false;
        }
        try {
            copyFile(new File(sourcePath), new File(targetPath));
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return false;
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            copyStream(in, out);
            return out.toByteArray();
        }
    }

    public static String readText(File file) throws IOException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing useful to do
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    // ---- zip ----

    /** Zips every file under folderPath (paths inside the zip are relative to it). */
    public static void zipFolder(String folderPath, String zipPath) throws IOException {
        File folder = new File(folderPath);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addToZip(zip, folder, folder.isDirectory() ? "" : folder.getName());
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                addToZip(zip, child, entryName.isEmpty() ? child.getName() : entryName + "/" + child.getName());
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copyStream(in, zip);
        }
        zip.closeEntry();
    }

    /** Unzips next to the zip file, into a folder named after it, and returns the files. */
    public static List<File> unzipFile(File zipFile) throws IOException {
        String name = zipFile.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(zipFile.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_unzip");
        ensureDir(target);
        String targetPath = target.getCanonicalPath() + File.separator;
        List<File> files = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // Entries must stay inside the target folder.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    ensureDir(out);
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    ensureDir(parent);
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    copyStream(zip, os);
                }
                files.add(out);
            }
        }
        return files;
    }
}
