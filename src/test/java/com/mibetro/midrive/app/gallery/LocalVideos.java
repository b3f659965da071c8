package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Videos in the phone's album, made with ffmpeg, and the way to one from the app's start. */
final class LocalVideos {

    private LocalVideos() {
    }

    /** Runs ffmpeg or ffprobe and returns what it printed. */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(command[0] + " timed out", process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(out, 0, process.exitValue());
        return out;
    }

    /** The length of a video file in seconds, as ffprobe reads it. */
    static double seconds(File video) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", video.getPath()).trim());
    }

    /**
     * A small recording (64x48, 1 fps, a key frame each second as a dash cam writes) in DCIM with its row, as the app records a video it
     * downloaded from a device (type 0), and its RS file holding one GPS point a second.
     */
    static DBLocalMediaItem addVideo(String name, int seconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // As on a phone, the album folders are on the external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=1:duration=" + seconds,
                "-c:v", "libx264", "-g", "1", "-pix_fmt", "yuv420p", file.getPath());
        File rs = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".RSD");
        Files.write(rs.toPath(), rsTrack(seconds));
        DBLocalMediaItem item = new DBLocalMediaItem();
        item.setName(name);
        item.setPath(file.getAbsolutePath());
        item.setType((short) 0);
        item.setSize(file.length());
        item.setCreateTimeStamp(System.currentTimeMillis());
        item.setHevc(false);
        item.setHasExtInfo(true);
        item.setWidth("64");
        item.setHeight("48");
        item.setFps(1f);
        item.setDuration(seconds * 1000L);
        item.setExtFile(rs.getAbsolutePath());
        LocalMediaService.getInstance(RuntimeEnvironment.getApplication()).saveLocalMediaItem(item);
        // The player stand-in plays through MediaPlayer: this makes the file playable there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return item;
    }

    /**
     * RS data (version 1, one 512-byte little-endian packet a second): a valid ('A') GPS fix
     * moving north at 36 km/h, in the device's degrees-and-minutes scaled by 10^7.
     */
    private static byte[] rsTrack(int seconds) {
        int size = 512;
        ByteBuffer buffer = ByteBuffer.allocate(size * seconds).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < seconds; i++) {
            buffer.position(i * size);
            buffer.putShort((short) 1).putInt(size).putInt(64).putInt(48);
            buffer.put((byte) 'A').putInt(311000000 + i * 30).putInt(1212500000).putInt(0).putInt(36).putInt(10);
        }
        return buffer.array();
    }

    /** Logs in, opens Me → Local gallery → My video and taps the newest video. */
    static AppHost openNewestVideo(String account, String password) {
        AppHost host = SignIn.startLoggedIn(account, password);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.tap("Me");
        host.tap("Local gallery");
        host.waitUntil(() -> host.current() instanceof LocalGalleryActivity, Duration.ofSeconds(5));
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.my_video));
        host.waitUntil(() -> videoList(host) != null && videoList(host).getAdapter().getItemCount() > 1, Duration.ofSeconds(5));
        RecyclerView list = videoList(host);
        int newest = 0;
        while (list.getAdapter().getItemViewType(newest) != LocalGalleryFragment.VIEW_TYPE_ITEM) {
            newest++;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(newest).itemView.performClick();
        host.waitFor(Duration.ofMillis(500));
        return host;
    }

    /** The list of the video page (media type 0). */
    private static RecyclerView videoList(AppHost host) {
        if (!(host.current() instanceof LocalGalleryActivity)) {
            return null;
        }
        for (androidx.fragment.app.Fragment f : ((LocalGalleryActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalGalleryFragment && f.getArguments().getShort("type") == 0 && f.getView() != null) {
                return f.getView().findViewById(com.mibetro.midrive.app.R.id.list);
            }
        }
        return null;
    }
}
