package com.mibetro.midrive.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;



import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a phone under Robolectric: Robolectric has already read the manifest and
 * created the Application; this launches activities, follows the ones the app starts, plays a
 * user's touches and takes screenshots. It also does what arouter-register's build step does on a
 * device (Robolectric has no dex for ARouter to scan): it registers the generated route tables.
 */
public final class AppHost {
    private static final String ROUTES = "com.alibaba.android.arouter.routes.ARouter$$";

    /**
     * The runtime's last word on an uncaught exception. The app chains its crash handler to the
     * handler it finds at start: this one, set again after each test, since Robolectric creates a
     * new Application in the same process for every test.
     */
    private static final Thread.UncaughtExceptionHandler RUNTIME_HANDLER = (thread, error) -> {
        System.err.println("Uncaught exception in " + thread.getName());
        error.printStackTrace();
    };

    private static final sun.misc.Unsafe UNSAFE = org.robolectric.util.ReflectionHelpers.getStaticField(sun.misc.Unsafe.class, "theUnsafe");

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** For an activity started for a result: the activity that asked, the intent, the request code. */
    private final Map<Activity, Object[]> requesters = new HashMap<>();
    private Activity current;
    private final java.util.Set<org.robolectric.shadows.ShadowActivity.PermissionsRequest> answered = new java.util.HashSet<>();
    /** What the app handed to other apps (a share chooser, the installer, a map app, a system page), oldest first. */
    public final List<Intent> toOtherApps = new ArrayList<>();
    /** The screen-capture consent the app asked for, not answered yet: the activity that asked, the intent, the request code. */
    private Object[] consent;
    /** Activities covered by a later one, paused until they are on top again. */
    private final java.util.Set<Activity> paused = new java.util.HashSet<>();

    /** The phone's media extractor: a video file's picture track (its size, frame rate and length) as ffprobe reads it. */
    @org.robolectric.annotation.Implements(android.media.MediaExtractor.class)
    public static class PhoneMediaExtractor extends org.robolectric.shadows.ShadowMediaExtractor {
        private static final java.util.Set<String> read = new java.util.HashSet<>();

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(String path) {
            if (new java.io.File(path).isFile() && read.add(path)) {
                try {
                    Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                            "stream=width,height,avg_frame_rate:format=duration", "-of", "default=noprint_wrappers=1", path).start();
                    Map<String, String> v = new HashMap<>();
                    for (String line : new String(probe.getInputStream().readAllBytes()).split("\n")) {
                        v.put(line.substring(0, Math.max(0, line.indexOf('='))), line.substring(line.indexOf('=') + 1).trim());
                    }
                    if (probe.waitFor() == 0 && v.containsKey("width")) {
                        android.media.MediaFormat f = android.media.MediaFormat.createVideoFormat("video/avc",
                                Integer.parseInt(v.get("width")), Integer.parseInt(v.get("height")));
                        String[] fps = v.get("avg_frame_rate").split("/");
                        f.setInteger(android.media.MediaFormat.KEY_FRAME_RATE, (int) Math.round(Double.parseDouble(fps[0]) / Double.parseDouble(fps[1])));
                        f.setLong(android.media.MediaFormat.KEY_DURATION, (long) (Double.parseDouble(v.get("duration")) * 1_000_000));
                        addTrack(org.robolectric.shadows.util.DataSource.toDataSource(path), f, new byte[0]);
                    }
                } catch (Exception e) {
                    // what ffprobe cannot read has no track, as before
                }
            }
            super.setDataSource(path);
        }
    }

    /**
     * The phone's media retriever: a video's picture at a time, as ffmpeg decodes it (the trim page's frame strip), in a
     * bitmap the app may draw on, as a phone's. A source given as a descriptor or a MediaDataSource (Glide's video
     * decoder) is read into a temporary copy, dropped on release.
     */
    @org.robolectric.annotation.Implements(android.media.MediaMetadataRetriever.class)
    public static class PhoneMediaRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        private String path;
        private java.io.File copy;

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(String uri, Map<String, String> headers) {
            this.path = uri;
            super.setDataSource(uri, headers);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(Context context, android.net.Uri uri) {
            if ("content".equals(uri.getScheme())) {
                try (android.content.res.AssetFileDescriptor file = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    copy(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } catch (Exception e) {
                    path = null; // what the resolver cannot open has no picture
                }
            } else {
                path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            }
            super.setDataSource(context, uri);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(java.io.FileDescriptor fd, long offset, long length) {
            copy(fd, offset, length);
            super.setDataSource(fd, offset, length);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(android.media.MediaDataSource source) {
            try (FileOutputStream out = new FileOutputStream(copy = java.io.File.createTempFile("source", ".mp4"))) {
                byte[] buffer = new byte[65536];
                for (long at = 0, read; (read = source.readAt(at, buffer, 0, buffer.length)) > 0; at += read) {
                    out.write(buffer, 0, (int) read);
                }
                path = copy.getPath();
            } catch (IOException e) {
                path = null;
            }
            super.setDataSource(source);
        }

        /** The descriptor's bytes from offset (length of them, or to its end) into a temporary copy, left open. */
        private void copy(java.io.FileDescriptor fd, long offset, long length) {
            try (FileOutputStream out = new FileOutputStream(copy = java.io.File.createTempFile("source", ".mp4"))) {
                java.nio.channels.FileChannel in = new java.io.FileInputStream(fd).getChannel();
                in.transferTo(offset, Math.min(length, in.size() - offset), out.getChannel());
                path = copy.getPath();
            } catch (IOException e) {
                path = null;
            }
        }

        @org.robolectric.annotation.Implementation
        protected void release() {
            if (copy != null) {
                copy.delete();
            }
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected android.graphics.Bitmap getFrameAtTime(long timeUs, int option) {
            android.graphics.Bitmap frame = decode(timeUs);
            return frame != null ? frame : super.getFrameAtTime(timeUs, option);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected android.graphics.Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
            android.graphics.Bitmap frame = decode(timeUs);
            return frame != null ? android.graphics.Bitmap.createScaledBitmap(frame, width, height, true)
                    : super.getScaledFrameAtTime(timeUs, option, width, height);
        }

        /** The frame at timeUs as ffmpeg decodes it; a negative time, as a phone's retriever takes it, is the first. */
        private android.graphics.Bitmap decode(long timeUs) {
            java.io.File png = null;
            try {
                png = java.io.File.createTempFile("frame", ".png");
                Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(Math.max(0, timeUs) / 1e6), "-i", path,
                        "-frames:v", "1", png.getPath()).start();
                if (ffmpeg.waitFor() == 0 && png.length() > 0) {
                    android.graphics.BitmapFactory.Options mutable = new android.graphics.BitmapFactory.Options();
                    mutable.inMutable = true;
                    return android.graphics.BitmapFactory.decodeFile(png.getPath(), mutable);
                }
            } catch (Exception e) {
                // what ffmpeg cannot read has no picture, as before
            } finally {
                if (png != null) {
                    png.delete();
                }
            }
            return null;
        }
    }

    public AppHost() {
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        // Frames come as the clock moves, as on a phone: an endless animation does not hold the looper's idle for ever.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        registerRoutes();
        // The phone's storage: its album folders (DCIM, Pictures) lie on its external storage, as on a phone (Robolectric
        // keeps them apart); the file provider reads its roots from it again, as a new process does.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Call before the app starts (@BeforeClass) and after each test (@After). Robolectric runs
     * every test's Application in one process, where a phone starts a new process: the app's
     * singletons (a static field of the class's own type) are dropped here, as process death
     * would drop them.
     */
    public static void reset() {
        Thread.setDefaultUncaughtExceptionHandler(RUNTIME_HANDLER);
        PhoneKeyStore.install();
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        File classes = new File(System.getProperty("basedir", "."), "target/classes");
        for (String root : new String[]{"com/mibetro", "com/xiaomi", "account", "app"}) {
            dropSingletons(classes, new File(classes, root));
        }
        // The event bus's instance sits in a holder class; its last events go with the process too.
        try {
            Field bus = com.mibetro.midrive.base.bus.LiveDataBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            synchronized (com.mibetro.midrive.base.bus.LiveDataBus.getInstance()) {
                ((Map<?, ?>) bus.get(com.mibetro.midrive.base.bus.LiveDataBus.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dropSingletons(File classes, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                dropSingletons(classes, file);
            } else if (name.endsWith(".class") && !name.contains("$") && !name.equals("R.class")) {
                String path = file.getPath().substring(classes.getPath().length() + 1);
                try {
                    Class<?> type = Class.forName(path.replace('/', '.').replace(".class", ""), false, AppHost.class.getClassLoader());
                    // A class the app never reached holds no singleton, and setting its field would run its static start.
                    for (Field field : UNSAFE.shouldBeInitialized(type) ? new Field[0] : type.getDeclaredFields()) {
                        int mods = field.getModifiers();
                        if (java.lang.reflect.Modifier.isStatic(mods) && !java.lang.reflect.Modifier.isFinal(mods)
                                && field.getType() == type) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (Throwable e) {
                    // A class that cannot be loaded here holds no singleton the app reached.
                }
            }
        }
    }

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity current() {
        return current;
    }

    /**
     * What arouter-register's build step does on a device: it writes into ARouter's
     * LogisticsCenter.loadRouterMap a register call for each generated table (the route, provider
     * and interceptor tables of the app and of arouter-api), so ARouter's init scans no dex, which
     * Robolectric has not. This is that method, a shadow every test takes (robolectric.properties).
     */
    @org.robolectric.annotation.Implements(className = "com.alibaba.android.arouter.core.LogisticsCenter", isInAndroidSdk = false)
    public static class PhoneRouterMap {
        @org.robolectric.annotation.Implementation
        protected static void loadRouterMap() {
            try {
                Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                        .getDeclaredMethod("register", String.class);
                register.setAccessible(true);
                for (String table : new String[]{"Root$$app", "Providers$$app", "Interceptors$$app",
                        "Root$$arouterapi", "Providers$$arouterapi"}) {
                    try {
                        Class.forName(ROUTES + table);
                    } catch (ClassNotFoundException e) {
                        continue; // the module has no table of that kind
                    }
                    register.invoke(null, ROUTES + table);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register the ARouter tables", e);
            }
        }
    }

    /**
     * Waits for the app's own ARouter.init (on a background thread while Robolectric created the
     * Application), which registers the tables ({@link PhoneRouterMap}); inits it if the app has not.
     */
    private static void registerRoutes() {
        try {
            Field hasInit = ARouter.class.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            for (int i = 0; i < 100 && !hasInit.getBoolean(null); i++) {
                idle(Duration.ofMillis(50));
            }
            if (!hasInit.getBoolean(null)) {
                ARouter.init(RuntimeEnvironment.getApplication());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register the ARouter tables", e);
        }
        idle(Duration.ofMillis(200));
    }

    /** Launches the manifest's launcher activity as the phone's home screen does. */
    public Activity launch() {
        Intent intent = application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return start(intent);
    }

    /** Starts any activity with its extras. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The screen it covers is paused, as on a phone.
            ActivityController<? extends Activity> below = controllerOf(current);
            if (below != null && !current.isFinishing() && paused.add(current)) {
                below.pause();
            }
            // One that finishes in onCreate is neither started nor resumed, as on a phone.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            controllers.add(controller);
            current = controller.get();
            idle(Duration.ofMillis(100));
            return follow();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the phone does for bindService: the app's upload service answers the upload action. */
    public static void bindUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.Service service = Robolectric.buildService(com.mibetro.midrive.app.service.QiniuUploadService.class).create().get();
        Intent bind = new Intent("com.mibetro.midrive.action.qiniuuploadservice").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, service.getClass()), service.onBind(bind));
    }

    /**
     * What the phone does for bindService: the app's screen recording service answers the trip animation's Share,
     * and the system's screen-capture consent is there to ask (answered as a permission request is).
     */
    public static void bindScreenRecordService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, com.mibetro.midrive.app.service.ScreenRecordService.class);
        // Created when the app first reaches it, as a phone creates it on the binding (its onCreate reads the user's map setting).
        org.robolectric.android.controller.ServiceController<com.mibetro.midrive.app.service.ScreenRecordService> service =
                Robolectric.buildService(com.mibetro.midrive.app.service.ScreenRecordService.class);
        boolean[] created = {false};
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().new ScreenRecordBinder() {
            @Override
            public com.mibetro.midrive.app.service.ScreenRecordService getService() {
                if (!created[0]) {
                    created[0] = true;
                    service.create();
                }
                return service.get();
            }
        });
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(captureConsent());
    }

    private static android.content.ComponentName captureConsent() {
        return RuntimeEnvironment.getApplication().getSystemService(android.media.projection.MediaProjectionManager.class)
                .createScreenCaptureIntent().getComponent();
    }

    /** What the phone does for bindService: the app's FFmpeg service answers its client (FFmpegClient). */
    public static void bindFFmpegService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, com.mibetro.midrive.remote.FFmpegCMDService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(com.mibetro.midrive.remote.FFmpegCMDService.class).onBind(bind));
    }

    /** Lets time pass: background threads run in real time, the main looper's clock moves along with them. */
    public static void idle(Duration duration) {
        idle(duration, System.nanoTime(), android.os.SystemClock.uptimeMillis());
    }

    /** Idles for the duration, keeping the main looper's clock as far on from clock as real time is from start. */
    private static void idle(Duration duration, long start, long clock) {
        long end = System.nanoTime() + duration.toNanos();
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            long behind = (System.nanoTime() - start) / 1_000_000 - (android.os.SystemClock.uptimeMillis() - clock);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
        } while (System.nanoTime() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, opening the activities the app starts meanwhile as they start, as a phone does. */
    public Activity waitFor(Duration duration) {
        long start = System.nanoTime();
        long clock = android.os.SystemClock.uptimeMillis();
        long end = start + duration.toNanos();
        do {
            idle(Duration.ofMillis(100), start, clock);
            follow();
        } while (System.nanoTime() < end);
        return current;
    }

    /** Waits until the splash has routed on (config, start-up and its two seconds), on a slow machine too. */
    public Activity leaveSplash() {
        return waitUntil(() -> !(current instanceof com.mibetro.midrive.app.start.splash.SplashActivity), Duration.ofSeconds(20));
    }

    /** Waits, following the app from screen to screen, until the condition holds or time is up. */
    public Activity waitUntil(java.util.function.BooleanSupplier condition, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            waitFor(Duration.ofMillis(200));
        }
        return waitFor(Duration.ofMillis(300));
    }

    /**
     * Opens the activities the app has started, the last one on top, drops finished ones, and
     * hands a finished activity's result to the activity that started it for one.
     */
    public Activity follow() {
        while (true) {
            deliverResults();
            Object[] next = nextStarted();
            if (next == null) {
                break;
            }
            Intent intent = (Intent) next[1];
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                continue; // the permission request, answered by answerPermissions
            }
            if (intent.getComponent() == null) {
                // An implicit start opens the app's own activity whose manifest filter answers it.
                android.content.pm.ResolveInfo target = application().getPackageManager().resolveActivity(intent, 0);
                if (target == null || target.activityInfo == null
                        || !application().getPackageName().equals(target.activityInfo.packageName)) {
                    toOtherApps.add(intent);
                    if (next[0] != null && Intent.ACTION_PICK.equals(intent.getAction())) {
                        answerPick((Activity) next[0], intent, (Integer) next[2]);
                    } else if (next[0] != null && android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
                        answerVideoCapture((Activity) next[0], intent, (Integer) next[2]);
                    }
                    continue;
                }
                intent = new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name);
            } else if (!intent.getComponent().getPackageName().equals(application().getPackageName())) {
                toOtherApps.add(intent);
                // The system's screen-capture consent waits for the user's answer (answerPermissions).
                consent = next[0] != null && intent.getComponent().equals(captureConsent()) ? next : consent;
                continue;
            }
            start(intent);
            if (next[0] != null) {
                requesters.put(current, next);
            }
        }
        if (current != null && current.isFinishing()) {
            for (int i = controllers.size() - 1; i >= 0; i--) {
                Activity activity = controllers.get(i).get();
                if (!activity.isFinishing()) {
                    current = activity;
                    // The screen below comes to the front again.
                    if (!activity.isDestroyed() && paused.remove(activity)) {
                        controllers.get(i).resume();
                        idle(Duration.ofMillis(100));
                        follow();
                    }
                    break;
                }
            }
        }
        return current;
    }

    /** The phone's album (its Pictures folder), where {@link #answerPick} finds what the user picks. */
    public static File album() {
        File album = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        album.mkdirs();
        return album;
    }

    /** The album file the user taps in the gallery the app opens next (StartApp's gallery: step), or none. */
    public String galleryChoice;

    /**
     * The phone's gallery answers a pick for a result: the user picks the album file chosen (galleryChoice), else the
     * album's newest photo (a video, when the app asks for one), handed as a content URI of the gallery's provider; with
     * none there, the pick is cancelled.
     */
    private void answerPick(Activity asking, Intent pick, int requestCode) {
        String suffix = pick.getType() != null && pick.getType().startsWith("video") ? ".mp4" : ".jpg";
        File chosen = galleryChoice != null ? new File(album(), galleryChoice) : null;
        for (File file : album().listFiles()) {
            if (galleryChoice == null && file.getName().endsWith(suffix) && (chosen == null || file.lastModified() > chosen.lastModified())) {
                chosen = file;
            }
        }
        galleryChoice = null;
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        shadowOf(asking).callOnActivityResult(requestCode, chosen != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                chosen != null ? new Intent().setData(android.net.Uri.parse("content://" + Gallery.AUTHORITY + "/" + android.net.Uri.encode(chosen.getName()))) : null);
    }

    /** The phone's camera answers a video capture: it records a short video (ffmpeg's) to the app's output URI. */
    private void answerVideoCapture(Activity asking, Intent capture, int requestCode) {
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = asking.getContentResolver().openOutputStream(output)) {
            out.write(standin.dashcam.DashCamState.recording(standin.dashcam.DashCamState.track(3, 22.54, 114.06)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(asking).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    /** The phone's gallery app's provider: an album file's name, size, path (as a media store's) and bytes. */
    public static class Gallery extends android.content.ContentProvider {
        static final String AUTHORITY = "com.android.gallery3d.provider";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(album(), uri.getLastPathSegment());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_display_name", "_size", "_data"});
            cursor.addRow(new Object[]{file.getName(), file.length(), file.getPath()});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(album(), uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return uri.getLastPathSegment().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    private void deliverResults() {
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity finished = controller.get();
            Object[] request = finished.isFinishing() ? requesters.remove(finished) : null;
            if (request != null) {
                shadowOf((Activity) request[0]).callOnActivityResult((Integer) request[2],
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
        }
    }

    /**
     * The next started intent, with the activity that started it for a result (the one on top:
     * Robolectric lists starts for a result without their caller), else null.
     */
    private Object[] nextStarted() {
        Intent next = shadowOf(application()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // An activity's start is also listed with its request code (-1 for none).
        org.robolectric.shadows.ShadowActivity.IntentForResult started = current == null ? null
                : shadowOf(current).peekNextStartedActivityForResult();
        if (started != null && started.intent.filterEquals(next)) {
            shadowOf(current).getNextStartedActivityForResult();
            if (started.requestCode >= 0 && !current.isFinishing()) {
                return new Object[]{current, next, started.requestCode};
            }
        }
        return new Object[]{null, next};
    }

    /**
     * The user leaves for a system screen the app opened (Wi-Fi settings...) and comes back: the
     * screen on top is paused and stopped, then restarted and resumed.
     */
    public Activity visitSystemScreen() {
        ActivityController<? extends Activity> controller = controllerOf(current);
        if (controller != null) {
            controller.pause().stop();
            idle(Duration.ofMillis(100));
            controller.restart().resume();
        }
        return waitFor(Duration.ofMillis(100));
    }

    /** Taps the view with the given id name, or else the first shown view whose text is that. */
    public Activity tap(String target) {
        View view = reached(find(target), target);
        // A finger on a label presses the clickable view it sits in.
        View pressed = view;
        while (!pressed.isClickable() && pressed.getParent() instanceof View) {
            pressed = (View) pressed.getParent();
        }
        pressed = pressed.isClickable() ? pressed : view;
        if (pressed.isEnabled()) {
            pressed.performClick(); // a disabled one takes no tap
        }
        return waitFor(Duration.ofMillis(300));
    }

    /** A finger down and up on the middle of the view: device cards take taps by position, not click listeners. */
    public Activity touch(View view) {
        reached(view, view == null || view.getId() == View.NO_ID ? String.valueOf(view) : view.getResources().getResourceEntryName(view.getId()));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = current.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return waitFor(Duration.ofMillis(800));
    }

    /** The touch step: the view by id or text, which a finger meets only where it shows. */
    public Activity touch(String target) {
        return touch(reached(find(target), target));
    }

    /**
     * A finger meets only a shown view (on screen, more than a pixel each way), scrolled into the window as a finger
     * would; a step on none fails, naming it.
     */
    private View reached(View view, String target) {
        if (view != null && view.isShown() && view.isLayoutRequested()) {
            waitFor(Duration.ofMillis(100)); // a view just shown is laid out at the next frame
        }
        if (view == null || !view.isShown() || !scrolledOnScreen(view)) {
            throw new IllegalArgumentException("no view \"" + target + "\" on " + current.getClass().getSimpleName());
        }
        return view;
    }

    /** The first shown text view under root whose text holds this text, else null. */
    public static View findHolding(View root, String text) {
        return findByText(root, text, true);
    }

    /** The text of the last toast (the app's own toasts are a custom view with one message; Toast.makeText's, their text), else null. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        TextView message = toast == null || toast.getView() == null ? null
                : toast.getView().findViewById(com.mibetro.midrive.app.R.id.tv_message);
        return message != null ? message.getText().toString() : toast == null ? null : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The last dialog still showing that holds this text, else null. */
    public static android.app.Dialog dialogWith(String text) {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog dialog = shown.get(i);
            if (dialog.isShowing() && findByText(dialog.getWindow().getDecorView(), text, true) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** A dialog drawn as a box: it dims the page behind it and its content is narrower than the screen. */
    public static boolean boxed(android.app.Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        View content = ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0);
        return (dialog.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0
                && content.getMeasuredWidth() < 1080;
    }

    /** Taps the row or button with this text (else the first holding it) in the dialog on top. */
    public Activity tapInDialog(String text) {
        return tapInDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), text);
    }

    public Activity tapInDialog(android.app.Dialog dialog, String text) {
        return tapInWindow(dialog.getWindow().getDecorView(), text);
    }

    private Activity tapInWindow(View decor, String text) {
        // A dialog's list lays its rows out on the first layout pass.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        View view = findByText(decor, text, false);
        view = view != null ? view : findByText(decor, text, true);
        if (view == null) {
            throw new IllegalArgumentException("no \"" + text + "\" in the dialog on " + current.getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle(Duration.ofMillis(500));
                return current;
            }
            view = (View) view.getParent();
        }
        if (view.isEnabled()) {
            view.performClick();
        }
        idle(Duration.ofMillis(500));
        return current;
    }

    /** The windows shown over the current activity (dialogs, popups), the top one last. */
    public List<View> windowsOnTop() {
        List<View> roots = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        List<View> over = new ArrayList<>();
        int at = roots.indexOf(current.getWindow().getDecorView());
        for (int i = at + 1; at >= 0 && i < roots.size(); i++) {
            if (roots.get(i).isShown() && !isActivityWindow(roots.get(i))) {
                over.add(roots.get(i));
            }
        }
        return over;
    }

    /**
     * An activity's own window (one that finished stays listed until it is destroyed), or a dialog
     * or popup of an activity other than the one on top, which covers it.
     */
    private boolean isActivityWindow(View root) {
        android.os.IBinder token = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).token;
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity activity = controller.get();
            View decor = activity.getWindow().getDecorView();
            if (decor == root || activity != current && token != null
                    && (token == activity.getActivityToken() || token == decor.getWindowToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * As tap, but a finger meets the window on top first: a view of the dialog or popup over the
     * activity; on the activity, a text that no view shows whole taps the first view that holds it.
     */
    public Activity tapOnTop(String target) {
        List<View> over = windowsOnTop();
        int id = current.getResources().getIdentifier(target, "id", current.getPackageName());
        for (int i = over.size() - 1; i >= 0; i--) {
            View top = over.get(i);
            View view = id == 0 ? null : top.findViewById(id);
            if (view != null && view.isShown()) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view.isEnabled()) {
                    view.performClick();
                }
                return waitFor(Duration.ofMillis(300));
            } else if (findByText(top, target, true) != null) {
                tapInWindow(top, target);
                return waitFor(Duration.ofMillis(300));
            } else if (modal(top)) {
                throw new IllegalArgumentException("no view \"" + target + "\" in the dialog on top of " + current.getClass().getSimpleName());
            }
        }
        if (find(target) == null && findHolding(current.getWindow().getDecorView(), target) != null) {
            // A row whose text holds it (a device's name with its own id at the end).
            return tap(((TextView) findHolding(current.getWindow().getDecorView(), target)).getText().toString());
        }
        return tap(target);
    }

    /**
     * A window that takes the touches outside it too (a dialog, a focusable popup), so the page under it gets none;
     * a popup that lets them through (not focusable or not touch modal, a tip bubble) or a toast does not.
     */
    static boolean modal(View window) {
        int flags = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags;
        return (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0;
    }

    /**
     * The user answers the permission request the screen on top made: allows or denies all it asked; or, first, the
     * screen-capture consent. An allowed capture hands back no MediaProjection: Robolectric has none to record with.
     */
    public Activity answerPermissions(boolean allow) {
        // The request is up a moment before the user answers it (the app's tip naming the permission follows it by 150 ms).
        idle(Duration.ofMillis(500));
        if (consent != null) {
            Object[] asked = consent;
            consent = null;
            shadowOf((Activity) asked[0]).callOnActivityResult((Integer) asked[2],
                    allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? new Intent() : null);
            return waitFor(Duration.ofMillis(500));
        }
        // The request on top: the current activity's, else the latest open one's that is not answered yet.
        Activity asking = current;
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        for (int i = controllers.size() - 1; (request == null || answered.contains(request)) && i >= 0; i--) {
            asking = controllers.get(i).get();
            request = asking.isDestroyed() ? null : shadowOf(asking).getLastRequestedPermission();
        }
        if (request == null || !answered.add(request)) {
            throw new IllegalStateException("no permission request on " + current.getClass().getSimpleName());
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(application()).grantPermissions(request.requestedPermissions);
        }
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return waitFor(Duration.ofMillis(500));
    }

    /** The process ends and the app starts again: a new Application on the same files, then the launcher. */
    public static AppHost startAgain() {
        Application old = RuntimeEnvironment.getApplication();
        reset();
        MiDrive next = new MiDrive();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Context.class, old.getBaseContext()));
        RuntimeEnvironment.setApplicationSupplier(() -> next);
        next.onCreate();
        idle(Duration.ofSeconds(3));
        AppHost host = new AppHost();
        host.launch();
        return host;
    }

    /**
     * Types text into the view with the given id name (the dialog or popup on top first); into a view that is no
     * field but holds the focused one (a row of code boxes over a hidden field), the keyboard's input connection
     * commits it to that field a character at a time.
     */
    public Activity type(String idName, String text) {
        View view = reached(findOnTop(idName), idName);
        if (!(view instanceof EditText) && view.findFocus() instanceof EditText) {
            android.view.inputmethod.InputConnection input = view.findFocus().onCreateInputConnection(new android.view.inputmethod.EditorInfo());
            for (char c : text.toCharArray()) {
                input.commitText(String.valueOf(c), 1);
            }
            return waitFor(Duration.ofMillis(100));
        }
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field \"" + idName + "\" on " + current.getClass().getSimpleName());
        }
        ((EditText) view).setText(text);
        return waitFor(Duration.ofMillis(100));
    }

    /** The view a finger meets: by id or text in the dialog or popup on top first, else on the activity. */
    public View findOnTop(String target) {
        List<View> over = windowsOnTop();
        int id = current.getResources().getIdentifier(target, "id", current.getPackageName());
        for (int i = over.size() - 1; i >= 0; i--) {
            View top = over.get(i);
            View view = id == 0 ? null : top.findViewById(id);
            view = view != null && view.isShown() ? view : findByText(top, target, false);
            if (view != null || modal(top)) {
                return view; // a dialog takes the finger: the page under it is out of reach
            }
        }
        return find(target);
    }

    /** A finger held on the view (by id or text, the window on top first): the row or view that takes long presses. */
    public Activity longPress(String target) {
        View view = reached(findOnTop(target), target);
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                }
                return waitFor(Duration.ofMillis(500));
            }
            view = (View) view.getParent();
        }
        if (view.isEnabled()) {
            view.performLongClick();
        }
        return waitFor(Duration.ofMillis(500));
    }

    /**
     * Turns a wheel picker (the window on top first; by id, or else the first one) to the item that shows this
     * text (or this number): a NumberPicker as its own scrolling sets a value, telling its listener; the app's
     * WheelPicker by a finger's drag, which it settles on the item.
     */
    public Activity pick(String idName, String value) {
        List<View> over = windowsOnTop();
        View root = over.isEmpty() ? current.getWindow().getDecorView() : over.get(over.size() - 1);
        View picker = idName == null ? null : findOnTop(idName);
        picker = picker != null ? picker : findOfType(root, android.widget.NumberPicker.class, com.mibetro.midrive.app.view.WheelPicker.class);
        if (picker instanceof android.widget.NumberPicker) {
            android.widget.NumberPicker p = (android.widget.NumberPicker) picker;
            List<String> items = new ArrayList<>();
            for (int v = p.getMinValue(); v <= p.getMaxValue(); v++) {
                items.add(p.getDisplayedValues() != null ? p.getDisplayedValues()[v - p.getMinValue()]
                        : org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, p, "formatNumber",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, v)));
            }
            // The item that shows the text, else the first that starts with it (a label after the value).
            int to = items.indexOf(value);
            for (int i = 0; i < items.size() && to < 0; i++) {
                to = items.get(i).startsWith(value) ? i : -1;
            }
            to = to < 0 ? -1 : to + p.getMinValue();
            if (to < 0 && !value.matches("-?\\d+")) {
                throw new IllegalArgumentException("no \"" + value + "\" on the picker: " + items);
            }
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, p, "setValueInternal",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, to >= 0 ? to : Integer.parseInt(value)),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        } else if (picker instanceof com.mibetro.midrive.app.view.WheelPicker) {
            com.mibetro.midrive.app.view.WheelPicker wheel = (com.mibetro.midrive.app.view.WheelPicker) picker;
            int to = wheel.getData().indexOf(value);
            for (int i = 0; i < wheel.getData().size() && to < 0; i++) {
                to = value.equals(String.valueOf(wheel.getData().get(i))) ? i : -1;
            }
            to = to >= 0 ? to : Integer.parseInt(value);
            // Dragged up by the rows between (each its item height), then held still and let go.
            float rows = (to - wheel.getCurrentItemPosition()) * (int) org.robolectric.util.ReflectionHelpers.getField(wheel, "itemHeight");
            drag(wheel, new float[][]{{wheel.getWidth() / 2f, wheel.getHeight() / 2f}, {wheel.getWidth() / 2f, wheel.getHeight() / 2f - rows}});
        } else {
            throw new IllegalArgumentException("no wheel picker on " + current.getClass().getSimpleName());
        }
        return waitFor(Duration.ofMillis(500));
    }

    /**
     * Moves a slider (a SeekBar, by id or else the first one, the window on top first) to this value as a finger
     * does: down on the bar, past the touch slop, to the value's place on the track, held, let go.
     */
    public Activity slide(String idName, int value) {
        List<View> over = windowsOnTop();
        View root = over.isEmpty() ? current.getWindow().getDecorView() : over.get(over.size() - 1);
        View found = idName == null ? null : findOnTop(idName);
        android.widget.AbsSeekBar bar = (android.widget.AbsSeekBar) (found != null ? found : findOfType(root, android.widget.AbsSeekBar.class));
        if (bar == null) {
            throw new IllegalArgumentException("no slider on " + current.getClass().getSimpleName());
        }
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + track * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        float y = bar.getHeight() / 2f;
        float slop = android.view.ViewConfiguration.get(bar.getContext()).getScaledTouchSlop() + 1;
        drag(bar, new float[][]{{x, y}, {x < track / 2 ? x + slop : x - slop, y}, {x, y}});
        return waitFor(Duration.ofMillis(500));
    }

    /**
     * A finger down on the view at the first point (its own coordinates), moved through the others, held still, let go;
     * the raw coordinates are the screen's.
     */
    public static void drag(View view, float[][] points) {
        long down = android.os.SystemClock.uptimeMillis();
        long at = down;
        touch(view, down, at, android.view.MotionEvent.ACTION_DOWN, points[0]);
        for (float[] point : points) {
            at += 50;
            touch(view, down, at, android.view.MotionEvent.ACTION_MOVE, point);
        }
        float[] last = points[points.length - 1];
        touch(view, down, at + 1000, android.view.MotionEvent.ACTION_MOVE, last);
        touch(view, down, at + 1050, android.view.MotionEvent.ACTION_UP, last);
    }

    private static void touch(View view, long down, long at, int action, float[] point) {
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        android.view.MotionEvent event = android.view.MotionEvent.obtain(down, at, action, screen[0] + point[0], screen[1] + point[1], 0);
        event.offsetLocation(-screen[0], -screen[1]);
        view.dispatchTouchEvent(event);
    }

    /** The first shown view under root of one of these types, else null. */
    public static View findOfType(View view, Class<?>... types) {
        for (Class<?> type : types) {
            if (type.isInstance(view) && view.isShown()) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findOfType(((ViewGroup) view).getChildAt(i), types);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The back key, as the phone sends it: to the window on top that takes keys (a dialog, a focusable popup), else the activity. */
    public Activity back() {
        List<View> over = windowsOnTop();
        for (int i = over.size() - 1; i >= 0; i--) {
            View window = over.get(i);
            if ((((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                return waitFor(Duration.ofMillis(300));
            }
        }
        current.onBackPressed();
        return waitFor(Duration.ofMillis(300));
    }

    public View find(String target) {
        View root = current.getWindow().getDecorView();
        drawFrame(root);
        shadowOf(Looper.getMainLooper()).idle();
        // "ID#N": the Nth shown view with that id, in layout order (the rows of a list share their ids).
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(\\w+)#(\\d+)").matcher(target);
        if (nth.matches()) {
            return nthWithId(root, current.getResources().getIdentifier(nth.group(1), "id", current.getPackageName()),
                    new int[] {Integer.parseInt(nth.group(2))});
        }
        int id = current.getResources().getIdentifier(target, "id", current.getPackageName());
        if (id != 0) {
            View view = root.findViewById(id);
            if (view != null) {
                // A finger can only touch a shown view: a shown one of that id before a hidden one.
                View shown = view.isShown() && onScreen(view) ? view : nthWithId(root, id, new int[] {1});
                return shown != null ? shown : view;
            }
        }
        View shown = findByText(root, target);
        return shown != null ? shown : scrollToText(root, target);
    }

    /** What a drawn frame does to the views: a pager's or list's running scroll goes on to where its time has come. */
    private static void drawFrame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawFrame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A list is scrolled, as a finger would, until a row with the text shows. */
    private View scrollToText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null; // a hidden page's list is not scrolled
        }
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                list.scrollToPosition(i);
                idle(Duration.ofMillis(20));
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                // The eye looks once the list has settled: rows a jump moves while a row's change animates slide to their places.
                for (long end = System.nanoTime() + 1_000_000_000L; list.isAnimating() && System.nanoTime() < end; ) {
                    idle(Duration.ofMillis(20));
                }
                View found = findByText(list, text);
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollToText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findByText(View view, String text) {
        return findByText(view, text, false);
    }

    /** The left[0]-th shown view with this id under view, in layout order, else null. */
    private static View nthWithId(View view, int id, int[] left) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && onScreen(view) && --left[0] == 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = nthWithId(((ViewGroup) view).getChildAt(i), id, left);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A finger meets a view only inside the window's visible area: not on a pager's page that is not shown, nor where
     * its parents clip it away, nor on a sliver a pixel thin.
     */
    private static boolean onScreen(View view) {
        android.graphics.Rect area = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
        for (View at = view; at.getParent() instanceof ViewGroup; at = (View) at.getParent()) {
            ViewGroup parent = (ViewGroup) at.getParent();
            area.offset(at.getLeft() + (int) at.getTranslationX() - parent.getScrollX(), at.getTop() + (int) at.getTranslationY() - parent.getScrollY());
            if (!area.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                return false;
            }
        }
        return area.width() > 1 && area.height() > 1;
    }

    /** On screen, else scrolled into the window as a finger would and then on it. */
    private static boolean scrolledOnScreen(View view) {
        return onScreen(view) || view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true) && onScreen(view);
    }

    /** The first shown text view whose text is this one (or, if partly, holds it), scrolled into the window as a finger would (a toast's own view, in no window, as it is). */
    private static View findByText(View view, String text, boolean partly) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (partly ? ((TextView) view).getText().toString().contains(text)
                : text.contentEquals(((TextView) view).getText()))
                && (!view.isAttachedToWindow() || scrolledOnScreen(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text, partly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(current.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts under a window's root view, in layout order. */
    public static List<String> textsOf(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /** The texts a Compose screen under root shows (its semantics tree), after a frame is drawn. */
    public static List<String> composeTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof androidx.compose.ui.node.RootForTest) {
            view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            collectSemantics(((androidx.compose.ui.node.RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(composeTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The Compose root under view, or null. */
    public static View composeRoot(View view) {
        if (view instanceof androidx.compose.ui.node.RootForTest) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = composeRoot(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable nodes under node, outer ones first. */
    public static List<androidx.compose.ui.semantics.SemanticsNode> clickables(androidx.compose.ui.semantics.SemanticsNode node,
            List<androidx.compose.ui.semantics.SemanticsNode> found) {
        if (node.getConfig().contains(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick())) {
            found.add(node);
        }
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) {
            clickables(child, found);
        }
        return found;
    }

    /** The texts node and the nodes under it show. */
    public static void collectSemantics(androidx.compose.ui.semantics.SemanticsNode node, List<String> texts) {
        for (Map.Entry<? extends androidx.compose.ui.semantics.SemanticsPropertyKey<?>, ?> entry : node.getConfig()) {
            if (entry.getKey().getName().equals("Text")) {
                for (Object text : (List<?>) entry.getValue()) {
                    texts.add(text.toString());
                }
            }
        }
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) {
            collectSemantics(child, texts);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                texts.add("[" + ((EditText) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static int windowSpec(int size, int screen) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Draws the current screen into a PNG. Needs @GraphicsMode(NATIVE) on the caller. */
    public File screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The dialogs and popups over the activity, where their window's gravity puts them.
        for (View window : windowsOnTop()) {
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            // Its own size, as the phone's window manager gives it (the host's windows all take the screen's).
            window.measure(windowSpec(params.width, width), windowSpec(params.height, height));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            android.graphics.Rect frame = new android.graphics.Rect();
            android.view.Gravity.apply(android.view.Gravity.getAbsoluteGravity(params.gravity, View.LAYOUT_DIRECTION_LTR),
                    window.getWidth(), window.getHeight(), new android.graphics.Rect(0, 0, width, height), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
