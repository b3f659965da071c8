/*
 * Downloads the recorded segments that cover a requested time range from a device, trims and joins
 * them with FFmpeg, merges their RS data, and registers the resulting MP4 as a local media item.
 * start() sums the segment sizes and then, on an io thread, downloads each node in order into a
 * temp directory; processSegment either parses RS data out of the MP4 or fetches it over HTTP.
 * When onDownloadsDone has counted one item per node, buildFfmpegCommands queues up to two trim
 * commands, runFfmpegCommands runs them one by one, concatVideos merges or copies the pieces into
 * outputFile, and saveToDatabase combines RS data and saves the item. All stages share state
 * through fields, so cutDuration, cutOffset, outputFile and rsFile must be set before
 * saveToDatabase reads them.
 */
package com.mibetro.calverel.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MasterWaterMarkData;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.ffmpeg.FFmpegClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.viewer.Mp4DataReader;
import tv.danmaku.ijk.media.viewer.RsData;

public class VideoDownloadTask {

    private static final String TAG = "VideoDownLoadTask";
    /**
     * Extensions used in naming; buildCutFileName accepts either case of the MP4 extension in its
     * input but always writes the upper-case one.
     */
    public static final String RSD_EXTENSION = ".RSD";
    public static final String MP4_EXTENSION = ".MP4";
    public static final String LOWER_MP4_EXTENSION = ".mp4";
    /**
     * Downloaded segment files in node order; runFfmpegCommands later replaces an entry with its
     * trimmed output, so concatVideos reads whatever this list holds at the end.
     */
    List<File> downloadedFiles;
    /**
     * Per-segment RS files and durations, filled only on the isOldDevice path; rsDataList holds
     * the same data as raw bytes for the other path.
     */
    List<Pair<File, Long>> rsFiles;
    List<Pair<byte[], Long>> rsDataList;
    /**
     * Queue of trim jobs, each pairing an index into downloadedFiles with a full FFmpeg argument
     * array; it holds at most two entries and is consumed from the head.
     */
    private List<Pair<Integer, String[]>> ffmpegCommands;

    /**
     * Receives progress (starting at 1, up to 91 while downloading, then 98 and 100), errors and
     * completion, called from io, main or FFmpeg callback threads depending on the stage.
     */
    public interface DownloadCallback {

        void onProgress(int progress);

        void onError(Throwable e);

        void onSuccess();
    }

    private final BaseDeviceActivity activity;
    private final DownloadCallback listener;

    private File outputFile;
    private File rsFile;
    /**
     * Playback milliseconds trimmed from the start of the first segment and from the end of the
     * last; both are set in buildFfmpegCommands and reused by combineRsData to cut the RS data to
     * the same span.
     */
    private long cutDuration;
    private long cutOffset;
    private long unusedCount;
    /**
     * Counts items reaching onDownloadsDone; the merge stage begins only when it equals the number
     * of nodes.
     */
    private int completedCount;

    /**
     * Handle of the download chain; cancel() disposes it, and downloadFile checks it after each
     * read so an in-progress transfer stops early.
     */
    private Disposable disposable;
    /**
     * Not final because start() deletes the directory and asks for its path again, so each run
     * begins with an empty temp folder.
     */
    private String tempDir = FileUtil.getAppSubDirPath("temp_video");
    private final String videoDir = FileUtil.getAppSubDirPath("Video");
    private long downloadedBytes = 0;
    /**
     * Current progress percentage; starts at 1 so the first report is non-zero, and later stages
     * add their shares on top of it.
     */
    private int progress = 1;
    private List<Pair<HisiFileNode, Long>> nodePairs;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Stores the range and segments only; nothing runs until start(). nodes is expected in time
     * order and non-empty, since later steps read its first and last entries.
     */
    public VideoDownloadTask(BaseDeviceActivity activity,
                             Date startTime, Date endTime,
                             List<HisiFileNode> nodes, boolean useAltSource,
                             DownloadCallback listener) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.nodes = nodes;
        this.activity = activity;
        this.listener = listener;
        this.useAltSource = useAltSource;

    }

    /**
     * Sum of all segment file sizes, used as the denominator when turning downloaded bytes into a
     * percentage.
     */
    long totalSize = 0;
    Date startTime;
    Date endTime;
    List<HisiFileNode> nodes;
    private final boolean useAltSource;
    /**
     * Share of the remaining percentage given to each finished trim command, computed once all
     * downloads are done.
     */
    int  progressStep;
    /**
     * JSON watermark text taken from the first segment that carries a supported one; later
     * segments are not parsed for it once it is set.
     */
    String logoData;

    /**
     * Runs as the first step of the chain: fixes outputFile and rsFile names, stores the byte
     * total, then emits one pair per node.
     */
    private Observable startProcessing(Long startOffset) throws Exception {
        buildOutputNames();
        totalSize = startOffset;
        return Observable.fromIterable(nodePairs);
    }

    /**
     * Devices whose plugin model code is 1 get a URL from HisiCommands (the alternate one when
     * useAltSource is set); all others use ApiUrls. Because the download blocks inside flatMap on
     * a single io thread, segments arrive in node order and downloadedFiles keeps that order.
     */
    private ObservableSource downloadSegment(Pair pair) throws Exception {
        File segmentFile = downloadFile(1 == CalveRelUtils.getModelTypeCode(
                activity.getPluginName())
                ? (useAltSource ? HisiCommands.getAltDownloadUrl((HisiFileNode) pair.first)
                : HisiCommands.refresh((HisiFileNode) pair.first))

                : ApiUrls.getDownloadUrl(activity, (HisiFileNode) pair.first));
        downloadedFiles.add(segmentFile);
        return Observable.just(new Pair<>(segmentFile, (HisiFileNode) pair.first));
    }

    /**
     * Emits exactly one item per segment on both paths, which onDownloadsDone relies on to count
     * completion.
     */
    private ObservableSource processSegment(Pair pair) throws Exception {
        if (isOldDevice()) {
            File rsdFile = FileUtil.getRsdFile(((File) pair.first).getAbsolutePath());
            if (((HisiFileNode) pair.second).hasRs()) {
                // RS data is written to an .RSD file next to the download and recorded with the
                // segment's time-lapse-adjusted duration; on any failure the partial .RSD is
                // removed and the error is reported, yet the segment still emits below.
                try {
                    Mp4DataReader reader = new Mp4DataReader();
                    if (TextUtils.isEmpty(logoData)) {
                        String logo = reader.parseMWM(((File) pair.first).getAbsolutePath());
                        if (!TextUtils.isEmpty(logo)) {
                            MasterWaterMarkData data = null;
                            try {
                                data = JsonUtils.fromJson(logo, MasterWaterMarkData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (data != null && data.supportMark()) {
                                logoData = logo;
                            }
                        }
                    }
                    reader.parseRS(((File) pair.first).getAbsolutePath(), rsdFile);
                    rsFiles.add(new Pair(rsdFile, ((HisiFileNode) pair.second).getDurationWithTimelapse()));
                } catch (
                        Exception e) {
                    if (rsdFile.exists()) {
                        rsdFile.delete();
                    }
                    if (listener != null) {
                        listener.onError(e);
                    }
                    LogUtils.i(TAG, "save RS file failure!");
                }

            }
            // Each segment counts as done when its item is emitted. For newer devices the item
            // itself is only emitted after the async fetch finishes.
            return Observable.just(rsdFile);
        } else {
            return fetchRsObservable(((HisiFileNode)pair.second), pair);
        }
    }

    private void onDownloadError(Throwable e) throws Exception {
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Called once per emitted segment item; only the call that brings the count to the node total
     * moves on to trimming. Example: with progress at 91 after downloads, progressStep becomes
     * (100 - 91) / 3 = 3.
     */
    private void onDownloadsDone(Object o) throws Exception {
        completedCount++;
        if (completedCount == nodePairs.size()) {
            progressStep = ((100 - progress) / 3);
            buildFfmpegCommands(downloadedFiles);
            runFfmpegCommands();
        }
    }

    /**
     * Runs the RS request synchronously on an io thread and stores the body bytes with the segment
     * duration; it emits an empty array whether or not RS data exists or the request succeeded, so
     * the segment is still counted.
     */
    private ObservableSource fetchRsData(Pair pair, HisiFileNode node) throws Exception {
        if (!node.hasRs()) {
            return Observable.just(new byte[0]);
        }
        Pair<Request, OkHttpClient> request = CalveRelUtils.buildRsDataRequest(node);
        Response response = request.second.newCall(request.first).execute();
        if (response.isSuccessful() && response.body() != null) {
            try {
                rsDataList.add(new Pair(response.body().bytes(), ((HisiFileNode) pair.second).getDurationWithTimelapse()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        response.close();
        return Observable.just(new byte[0]);
    }

    /**
     * Forwards the single result of fetchRsData to the emitter on the main thread, so for newer
     * devices onDownloadsDone runs on the main thread.
     */
    private void fetchRsDataAsync(HisiFileNode node, Pair pair, ObservableEmitter<Object> e) throws Exception {
        Observable.just(node).flatMap(file ->
                fetchRsData(pair, file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e::onNext, error -> e.onError((Throwable) error));
    }

    /**
     * Ignores cache, which may be a Boolean when RS combining failed, and always emits outputFile;
     * that is why notifySuccess can cast its input to File. The RS file path is recorded only if
     * combining actually produced the file.
     */
    private ObservableSource saveFileToDatabase(HisiFileNode node, Object cache) throws Exception {
        LogUtils.e(TAG, "saveFileToDatabase file " + outputFile.getPath() + "  logoData "+logoData);

        LocalMediaItem data = new LocalMediaItem();
        data.setName(outputFile.getName());
        data.setPath(outputFile.getPath());
        data.setType((short) 0);
        data.setSize(outputFile.length());
        data.setCreateTimeStamp(startTime.getTime());
        data.setChannel(activity.getDeviceChannel());
        data.setDeviceModule(activity.getDeviceModule());
        data.setDeviceType(activity.getDeviceType());
        data.setDeviceId(activity.getDeviceIdOfDevice());
        data.setHevc(node.isHevc());
        data.setFrom((short) 0);
        data.setExtFile(rsFile.exists()?rsFile.getAbsolutePath():null);
        data.setLogoData(logoData);
        BaseApplication.fromContext(activity).onMediaSelected(data, false);
        return Observable.just(outputFile);
    }

    private void onCombineError(Throwable e) throws Exception {
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * The temp directory is cleared only when a listener is present.
     */
    private void notifySuccess(File o) throws Exception {
        if (listener != null) {
            listener.onProgress(100);
            listener.onSuccess();
            FileUtil.deleteFileByPath(tempDir);
        }
    }

    /**
     * Logs an RS combine failure and emits true instead, so a broken RS merge still lets the video
     * be saved.
     */
    private static ObservableSource ignoreCombineError(Throwable t) throws Exception {
        LogUtils.error("saveFileToDatabase", "Error combining RsData: ", t);
        return Observable.just(true);
    }

    private static ObservableSource ignoreRsError(Throwable t) throws Exception {
        LogUtils.error("saveFileToDatabase", "Error combining RsData: ", t);
        return Observable.just(true);
    }

    /**
     * Checks hasRs on the node passed in, which saveToDatabase takes as the last one. The RS span
     * is cut by cutDuration at the start and ends at the last segment's time-lapse-adjusted
     * duration minus cutOffset, matching the video trims.
     */
    private ObservableSource combineRsData(HisiFileNode node, File file) throws Exception {
        if (node.hasRs()) {
            if ( isOldDevice() ) {
                return RsData.combineRsData(rsFiles, cutDuration, node.getDurationWithTimelapse() - cutOffset, rsFile)
                        .onErrorResumeNext((Function<Throwable, ObservableSource<Object>>) (t) -> (ObservableSource<Object>) ignoreCombineError(t));
            } else {
                return RsData.combineRsDataFromBytes(rsDataList, cutDuration, node.getDurationWithTimelapse() - cutOffset, rsFile)
                        .onErrorResumeNext((Function<Throwable, ObservableSource<Object>>) (t) -> (ObservableSource<Object>) ignoreRsError(t));
            }
        } else {
            return Observable.just(file);
        }
    }

    /**
     * Copies the whole source through channels; on failure the partial destination is deleted, and
     * concatVideos then skips saving because outputFile no longer exists.
     */
    private void copyFile(File src, File dst) {
        try (FileChannel  inputChannel = new FileInputStream(src).getChannel();
             FileChannel outputChannel = new FileOutputStream(dst).getChannel(); ) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            dst.delete();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Files are named by the last URL path segment; if one already exists in the temp directory it
     * is reused and its length counted toward progress without downloading again.
     */
    private File downloadFile(String url) throws IOException {
        File file = new File(tempDir, fileNameOf(url));
        if (file.exists()) {
            downloadedBytes += file.length();

            return file;
        }
        LogUtils.e(TAG, "startDownload:" + url);
        Response response = new OkHttpClient().newCall(new Request.Builder().get().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("download failure: " + response.code());
        }
        if (response.body()!=null) {
            try (InputStream inputStream = response.body().byteStream();
                 FileOutputStream outputStream = new FileOutputStream(file)) {
                byte[] buff = new byte[2048];
                int st = 0;
                // This local timestamp only throttles progress reports and hides the startTime
                // field inside the loop.
                long startTime = System.currentTimeMillis();
                while (-1 != (st = inputStream.read(buff)) && !disposable.isDisposed()) {
                    outputStream.write(buff, 0, st);
                    downloadedBytes += st;
                    // Reports at most about once per second, scaling downloads into 1..91.
                    // Example: 100 MB of a 200 MB total gives 100 * 90 / 200 + 1 = 46.
                    if ((System.currentTimeMillis() - startTime) > 1000) {
                        if (listener != null) {
                            progress = ((int) (downloadedBytes * 90 / totalSize)) + 1;
                            listener.onProgress(progress);
                            startTime = System.currentTimeMillis();
                        }
                    }
                }
                outputStream.flush();
            }
        }
        LogUtils.e(TAG, "download onComplete:" + url + " file:" + file);
        return file;
    }

    /**
     * Times come from node names in yyyyMMdd-HHmmss form. For time-lapse segments the wall-clock
     * offset is divided by the time-lapse scale to get a playback offset. Example: the first file
     * starts 30 s before startTime and lasts 60000 ms, so the first command seeks to 30.0 and
     * keeps 30.0 seconds.
     */
    private void buildFfmpegCommands(List<File> downloadFiles) {
        HisiFileNode firstNode = nodes.get(0);
        HisiFileNode lastNode = nodes.get(nodes.size() - 1);
        String lastDownloadPath = downloadFiles.get(downloadFiles.size() - 1).getAbsolutePath();
        String firstDownloadPath = downloadFiles.get(0).getAbsolutePath();

        Date firstFileTime = DateUtils.parseDate(firstNode.getTime(), "yyyyMMdd-HHmmss");
        Date lastFileTime = DateUtils.parseDate(lastNode.getTime(), "yyyyMMdd-HHmmss");

        cutDuration = startTime.getTime() - firstFileTime.getTime();
        if (firstNode.isTimeLapse()) {
            cutDuration /= firstNode.getTimeLapseScale();
        }
        double cutAt = cutDuration * 1.0 / 1000;
        double duration = (firstNode.getDuration() - cutDuration) * 1.0 / 1000;

        // With a single segment, the end trim must read the start-trimmed file, so the last path
        // becomes that _cut name.
        if (downloadFiles.size() == 1) {
            lastDownloadPath = buildCutFileName(downloadFiles.get(0).getAbsolutePath());
        }
        ffmpegCommands = new ArrayList<>();
        String[] cmd = new String[]{
                "ffmpeg", "-ss", String.valueOf(cutAt), "-t", String.valueOf(duration), "-i", firstDownloadPath, "-vcodec", "copy", "-acodec", "copy", buildCutFileName(firstDownloadPath), "-y"
        };
        // The start trim is queued only when startTime lies after the first file begins.
        if (cutDuration > 0) {
            ffmpegCommands.add(new Pair(0, cmd));
        }

        // Milliseconds by which the last segment runs past endTime, scaled the same way for
        // time-lapse.
        cutOffset = (lastFileTime.getTime() + lastNode.getDurationWithTimelapse()) - endTime.getTime();
        if (lastNode.isTimeLapse()) {
            cutOffset /= lastNode.getTimeLapseScale();
        }
        // When one segment already had its start cut, the end trim works on a shortened file, so
        // both cuts are taken from its length. Example: a 60000 ms file with 30000 ms cut at the
        // start and 10000 ms past the end keeps 20.0 seconds.
        long cmdDuration = downloadFiles.size() == 1 && cutDuration > 0
                ? lastNode.getDuration() - cutOffset - cutDuration
                : lastNode.getDuration() - cutOffset;
        double duration2 = cmdDuration * 1.0 / 1000;
        //判断是否需要执行
        String[] cmd2 = new String[]{"ffmpeg", "-ss", String.valueOf(0), "-t", String.valueOf(duration2), "-i", downloadFiles.size() == 1 && ffmpegCommands.isEmpty() ? firstDownloadPath : lastDownloadPath, "-vcodec", "copy", "-acodec", "copy", buildCutFileName(lastDownloadPath), "-y"};
        if (cutOffset > 0) {
            ffmpegCommands.add(new Pair(downloadFiles.size() - 1, cmd2));
        }
    }

    /**
     * Multi-segment names join the first name (extension removed) with the part after the last
     * dash of the last name. Example: A-100000.MP4 and A-103000.MP4 give A-100000-103000.MP4. The
     * RS name adds the current milliseconds so each run gets a new file.
     */
    void buildOutputNames() {
        String name = nodes.get(0).getName();

        if (nodes.size() > 1) {
            String lastName = nodes.get(nodes.size() - 1).getName();
            String ending = lastName.substring(lastName.lastIndexOf("-") + 1);
            name = name.replace(MP4_EXTENSION, "") + "-" + ending;
        }
        outputFile = new File(videoDir, name);

        String rsdName = name.replace(MP4_EXTENSION, "") + "-" + System.currentTimeMillis() + RSD_EXTENSION;
        rsFile = new File(FileUtil.getRsdDirPath(), rsdName);
    }

    /**
     * On Android Q and later the entry is inserted with IS_PENDING 1 under a relative Movies path
     * and switched to 0 only after the copy succeeds, keeping a half-written file hidden; older
     * versions give an absolute DATA path instead. DATE_ADDED is in seconds, DATE_TAKEN in
     * milliseconds.
     */
    void exportToMediaStore(File outputFile) {
        if (listener != null) {
            listener.onProgress(98);
        }
        ContentResolver resolver = activity.getContentResolver();
        String fn = "video_" + System.currentTimeMillis() + MP4_EXTENSION;
        ContentValues values = new ContentValues();
        Uri videoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies" + "/ExampleCalveRel");
            values.put(MediaStore.Video.Media.TITLE, fn);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fn);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            videoUri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        } else {
            File newFile = new File(activity.getExternalCacheDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES + "/ExampleCalveRel", fn);
            values.put(MediaStore.Video.Media.TITLE, fn);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fn);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
            videoUri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        try (ParcelFileDescriptor videoPfd = activity.getContentResolver().
                openFileDescriptor(videoUri, "w");
             FileOutputStream fos = new FileOutputStream(videoPfd.getFileDescriptor());
             FileInputStream fis = new FileInputStream(outputFile)
        ) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            activity.getContentResolver().update(videoUri, values, null, null);
        }
        if (listener != null) {
            listener.onProgress(100);
            listener.onSuccess();
            FileUtil.deleteFileByPath(tempDir);
        }
    }

    /**
     * Uses the last node for RS timing and the hevc flag; the work runs on the schedulers from
     * RxSchedulers.applySchedulers and is tracked by compositeDisposable, not by the handle that
     * cancel() disposes.
     */
    void saveToDatabase() {
        HisiFileNode node = nodes.get(nodes.size()-1);
        if (listener != null) {
            listener.onProgress(98);
        }


        Disposable disposable = Observable.just(outputFile)
                .flatMap((cache) ->
                    combineRsData(node, cache))
                .flatMap((cache) ->
                    saveFileToDatabase(node, cache))
                .compose(RxSchedulers.applySchedulers())
                .doOnError((t) -> onCombineError((Throwable) t))
                .subscribe((cache) ->
                    notifySuccess((File) cache), (t) ->
                    LogUtils.error(TAG, "save failure", (Throwable) t));
        compositeDisposable.add(disposable);
    }

    /**
     * Stops only the download chain; trims, merging or saving already under way are not disposed
     * here.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void start() {

        // Download all segments, then cut and merge them
        downloadedFiles = new ArrayList<>();
        rsFiles = new ArrayList<>();
        rsDataList = new ArrayList<>();
        if (listener != null) {
            listener.onProgress(progress);
        }
        completedCount = 0;

        long total = 0;
        nodePairs = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            HisiFileNode node = nodes.get(i);
            nodePairs.add(new Pair<>(node, (long) node.getDuration()));
            total += nodes.get(i).getFileSize();
        }
        // Clearing the temp folder forces every segment to be downloaded again, so the reuse
        // branch in downloadFile only finds files fetched earlier in this run.
        FileUtil.deleteFileByPath(tempDir);
        tempDir = FileUtil.getAppSubDirPath("temp_video");
        disposable = Observable.just(total)
                .flatMap((count) ->
                        startProcessing(count))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap((observable) ->
                        downloadSegment((Pair) observable))
                .flatMap((observable) ->
                        processSegment((Pair) observable))
                .doOnError((e) ->
                        onDownloadError((Throwable) e))
                .subscribe((o) ->
                        onDownloadsDone(o), (e) ->
                        LogUtils.error(TAG, "download failure", (Throwable) e));
        compositeDisposable.add(disposable);
    }

     /**
      * Runs queued commands one at a time, each started from the previous success. The output path
      * is the second-to-last argument because every trim command ends with -y; it replaces the
      * downloadedFiles entry at the stored index. A failure reports an error and stops the chain.
      */
     void runFfmpegCommands() {
        if (ffmpegCommands.isEmpty()) {
            concatVideos();
            return;
        }
        LogUtils.i("----", "*******FFMPEG Command:" + JSON.toJSONString(ffmpegCommands.get(0).second));
        FFmpegClient.exec(activity, ffmpegCommands.get(0).second, new FFmpegClient.ExecListener() {
            @Override
            public void onSuccess() {
                Pair<Integer, String[]> cmdPair = ffmpegCommands.get(0);
                if (cmdPair.first != null && cmdPair.second != null) {
                    downloadedFiles.set(cmdPair.first, new File(cmdPair.second[cmdPair.second.length - 2]));
                }
                if (listener != null) {
                    progress += progressStep;
                    listener.onProgress(progress);
                }
                ffmpegCommands.remove(0);
                runFfmpegCommands();
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

     /**
      * Several pieces are joined through the FFmpeg concat demuxer with stream copy; -safe 0 lets
      * the list hold absolute paths. A single piece is simply copied to outputFile.
      */
     void concatVideos() {
        int range = (100 - progress);
        File textFile = new File(tempDir, "video.txt");
        // The old list is deleted first because RandomAccessFile in rw mode overwrites without
        // truncating, so a longer previous list could leave stale lines.
        FileUtil.deleteRecursively(textFile);
        if (downloadedFiles.size() > 1) {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(textFile, "rw")) {
                for (File downloadedFile : downloadedFiles) {
                    randomAccessFile.writeBytes("file '" + downloadedFile.getAbsolutePath() + "'\r\n");
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
            String[] cmd = new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", textFile.getAbsolutePath(), "-c", "copy", outputFile.getAbsolutePath()};
            LogUtils.i("----", "*******FFMPEG Command:" + JSON.toJSONString(cmd));
            FFmpegClient.exec(activity, cmd, new FFmpegClient.ExecListener() {
                @Override
                public void onSuccess() {
                    saveToDatabase();
                }

                @Override
                public void onFailure() {
                    if (listener != null) {
                        listener.onError(new Exception());
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (listener != null) {
                        // FFmpeg progress is scaled by range * 10 with integer division. Example:
                        // range 9 and a reported 450 add 450 / 90 = 5 to the current progress.
                        listener.onProgress(VideoDownloadTask.this.progress + (progress / (range * 10)));
                    }
                }
            });
        } else {
            copyFile(downloadedFiles.get(0), outputFile);
            if (outputFile.exists()) {
                saveToDatabase();
            }
        }
    }

    /**
     * Replaces every occurrence of the extension found with _cut.MP4, for example /t/a.mp4 becomes
     * /t/a_cut.MP4; if neither extension appears, the name comes back unchanged.
     */
    String buildCutFileName(String fileName) {
        String ext = fileName.contains(MP4_EXTENSION) ? MP4_EXTENSION : LOWER_MP4_EXTENSION;
        if (!fileName.contains(MP4_EXTENSION) && fileName.contains(LOWER_MP4_EXTENSION)) {
            ext = LOWER_MP4_EXTENSION;
        }
        return fileName.replace(ext, "_cut" + MP4_EXTENSION);
    }

    /**
     * Returns the text after the last slash, or the whole string when it has none.
     */
    String fileNameOf(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    // Older models keep the RS data inside the MP4; newer ones serve it separately
    private boolean isOldDevice() {
        return activity.getDeviceType() < 86;
    }

    /**
     * Wraps the async RS fetch so it fits in the flatMap chain; the emitter gets one item once the
     * fetch ends, or an error.
     */
    private Observable<Object> fetchRsObservable(HisiFileNode node, Pair<File, HisiFileNode> pair) {
        return Observable.create(e ->
                fetchRsDataAsync(node, pair, e));
    }
}
