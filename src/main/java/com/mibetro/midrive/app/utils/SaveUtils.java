/*
 * Places local image and video files in the device's public gallery and looks up media Uris by
 * file path or display name. saveToGallery is the entry point: on Android Q and later it inserts a
 * MediaStore row under DCIM and copies the bytes in. On older versions, or when that fails, it
 * moves the file into the public DCIM directory, with uniqueFile avoiding name clashes and
 * copyToInternal as the fallback when the move fails. The find methods prefer a readable file path
 * and query MediaStore by display name only after that.
 */
package com.mibetro.midrive.app.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.UriUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class SaveUtils {
    private static final String TAG = "SaveUtils";

    /**
     * Copies only when the two paths differ. Returns toPath when the copy succeeds or no copy was
     * needed, and oldPath if copying throws.
     */
    private static File copyToInternal(File oldPath, File toPath) {
        try {
            if (!oldPath.getAbsolutePath().equals(toPath.getAbsolutePath())) {
                FileUtil.copyFile(oldPath, toPath);
            }
            LogUtils.d(TAG, "fail copy file into internal path");
            return toPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return oldPath;
    }

    /**
     * Inserts "(index)" before the first dot, so "a.b.jpg" with index 1 becomes "a(1).b.jpg" and
     * "clip" becomes "clip(1)"; on a clash it recurses with index + 1 until no file of that name
     * exists.
     */
    private static File uniqueFile(File dir, String fileName, int index) {
        int dotIndex = fileName.indexOf(".");
        String name;
        if (dotIndex < 0) {
            name = fileName  + "(" + index + ")";
        } else {
            name = fileName.substring(0, dotIndex) + "(" + index + ")" + fileName.substring(dotIndex);
        }
        File file = new File(dir, name);
        if (file.exists()) {
            return uniqueFile(dir, fileName, index + 1);
        } else {
            return file;
        }
    }

    public static Uri findImageUri(ContentResolver contentResolver, String imagePath, String imageDisplayName) {
        File file = new File(imagePath);

        // An existing, readable file returns at once without a query, and the result is then a
        // file Uri rather than a content Uri.
        if (file.canRead() && file.exists()) {
            Log.v("util", "query: path: " + "imagePath" + " exists");
            return Uri.fromFile(file);
        }

        // Rows are matched on the exact display name passed in, not on the name taken from
        // imagePath.
        String selection_videos = MediaStore.Images.Media.DISPLAY_NAME + " = ?";

        String sortOrder = MediaStore.MediaColumns.DISPLAY_NAME + " ASC";
        String[] selectionArgs_videos = new String[]{imageDisplayName};

        Uri uri = null;
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        try (Cursor cursor = contentResolver.query(
                contentUri,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE
                },
                selection_videos,
                selectionArgs_videos,
                sortOrder
        )) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int typeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
            // Each row overwrites uri, so with several matches the last one in ascending name
            // order is returned; with none the result stays null.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int type = cursor.getInt(typeColumn);

                // The Uri is built on EXTERNAL_CONTENT_URI at every SDK level, while the query on
                // Q and later uses the VOLUME_EXTERNAL collection.
                Uri imageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                );
                uri = imageUri;
            }
        }

        return uri;
    }

    /**
     * A readable local file short-circuits to a file Uri. Otherwise the video rows whose display
     * name matches the file name are read in ascending display-name order, and the Uri of the last
     * row is returned, or null when there are none.
     */
    public static Uri findVideoUri(ContentResolver contentResolver, String path) {
        File file = new File(path);

        if (file.canRead() && file.exists()) {
            Log.v("util", "query: path: " + "video " + " exists");
            return Uri.fromFile(file);
        }

        String sortOrder = MediaStore.MediaColumns.DISPLAY_NAME + " ASC";
        String selection = MediaStore.Video.Media.DISPLAY_NAME + " = ?";
        // Only the last path segment is matched, so files of the same name in different folders
        // are not told apart.
        String[] selectionArgs = new String[]{file.getName()};

        Uri uri = null;

        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        try (Cursor cursor = contentResolver.query(
                contentUri,
                new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE
                },
                selection,
                selectionArgs,
                sortOrder
        )) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int size = cursor.getInt(sizeColumn);

                Uri videoUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id
                );

                uri = videoUri;
            }
        }

        return uri;
    }


    /**
     * On Q and later the MediaStore result is used only if it is non-null and exists on disk. A
     * null result, for example when no file path can be resolved for the new row, falls through to
     * moveToDcim, as every older SDK level does.
     */
    public static File saveToGallery(Context context, File file, boolean isVideo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File mediaStoreFile = saveToMediaStore(context, file, isVideo);
            if (mediaStoreFile != null && mediaStoreFile.exists()) {
                return mediaStoreFile;
            }
        }
        return moveToDcim(context, file);
    }


    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static File saveToMediaStore(Context context, File file, boolean isVideo) {
        if (isVideo) {
            return insertVideo(context, file);
        }
        return insertImage(context, file);
    }

    /**
     * Moves rather than copies: after a successful rename the original path no longer holds the
     * file.
     */
    private static File moveToDcim(Context context, File file) {
        File albumPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File internalPath = new File(FileUtil.getDownloadDirPath(), file.getName());
        // Nothing moves when DCIM is unavailable or the file already sits directly in it; the
        // original File is returned.
        if (albumPath == null || albumPath.equals(file.getParentFile())) {
            return file;
        }

        File targetFile = new File(albumPath, file.getName());
        // On a clash, numbering starts at 1, so "v.mp4" becomes "v(1).mp4", then "v(2).mp4" and so
        // on.
        if (targetFile.exists()) {
            targetFile = uniqueFile(albumPath, file.getName(),1);
        }

        try {
            // renameTo can return false or throw. Both cases fall back to copying into the
            // download directory under the same name, returning that copy, or the untouched
            // original if copying throws.
            if (!file.renameTo(targetFile)) {
                LogUtils.d(TAG, "addSystemMedia rename fail!!");
                return copyToInternal(file, internalPath);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "addSystemMedia rename fail", e);
            return copyToInternal(file, internalPath);
        }

        return targetFile;
    }


    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static File insertImage(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // A RELATIVE_PATH of DCIM places the new item at the top level of the DCIM folder on
        // primary external storage.
        String relativePath = Environment.DIRECTORY_DCIM;

        ContentValues values = new ContentValues();
        // The MIME type is fixed to JPEG whatever the file's actual format.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // MediaStore date columns are in seconds, hence the division by 1000.
        long currentTime = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime);

        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        // IS_PENDING 1 keeps the row hidden from other apps while the bytes are written; it is
        // cleared to 0 only after the copy finishes.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri collectionUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri uri = context.getContentResolver().insert(collectionUri, values);
        if (uri == null) return null;

        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            Files.copy(file.toPath(), out);
            // values is cleared so the update changes only the pending flag and leaves the other
            // columns as inserted.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
            // Success is reported as a filesystem File. When UriUtils yields no path, the row
            // stays in MediaStore but null is returned.
            String path = UriUtils.getPath(context, uri);
            if (!TextUtils.isEmpty(path)) {
                return new File(path);
            }
        } catch (Exception e) {
            // Any failure after the insert removes the row, so no pending entry is left behind.
            context.getContentResolver().delete(uri, null, null);
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static File insertVideo(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String relativePath = Environment.DIRECTORY_DCIM;

        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();

        long currentTime = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Video.Media.DATE_ADDED, currentTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTime);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.Media.IS_PENDING, 1);

        Uri collectionUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri uri = null;
        try {
            uri = contentResolver.insert(collectionUri, values);
            if (uri == null) return null;

            OutputStream out = null;
            try {
                out = contentResolver.openOutputStream(uri);
                Files.copy(file.toPath(), out);
                ContentValues updateValues = new ContentValues();
                updateValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, updateValues, null, null);
                String path = UriUtils.getPath(context, uri);
                if (!TextUtils.isEmpty(path)) {
                    return new File(path);
                }
            } catch (Exception e) {
                // Deleting the row on failure drops the pending entry, as in insertImage.
                context.getContentResolver().delete(uri, null, null);
                e.printStackTrace();
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies rather than moves: the source stays, and an existing DCIM file of the same name is
     * overwritten because FileOutputStream truncates it.
     */
    private static boolean saveVideoToAlbum(Context context, String path) {
        File albumPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File source = new File(path);
        File target = new File(albumPath, source.getName());

        BufferedOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new BufferedOutputStream(new FileOutputStream(target));

            byte[] buffer = new byte[1024];
            int count;

            // read returns -1 at end of stream, and the > 0 test stops there.
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }

            // The scan is requested so the gallery picks up the new file. Its callback runs later
            // and only logs, and true is returned as soon as the request is made.
            MediaScannerConnection.scanFile(context,
                    new String[]{target.getAbsolutePath()},
                    new String[]{"video/*"},
                    (path1, uri) -> {
                        Log.d("util", "saveVideoToAlbum: " + path1 + " " + uri);
                    });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when opening, copying or scanning throws.
        return false;
    }
}
