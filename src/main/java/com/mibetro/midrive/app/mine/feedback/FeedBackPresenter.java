/*
 * Runs the feedback screen as a lifecycle observer of FeedBackActivity. On creation it loads the
 * platform plugins, reports offline local devices and then requests the account's device list,
 * fetches the account user if none is cached, and builds two grids for image and video
 * attachments. Attachments come from camera or gallery intents; onActivityResult turns each result
 * into a FileBean and appends it to the shared UploadObject, which both adapters read to draw
 * their cells. uploadAll asks the server for one upload URL per file and PUTs each file to its URL
 * in turn. It records the returned CDN names on that same UploadObject and finally submits the
 * feedback with the selected device's plugin details. onCreate must run before anything that reads
 * pluginMap or the adapters.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.model.UploadObject;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.DeviceSelectDialog;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ExifUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import callback.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

import account.service.AllUserInfoService;
import account.service.DeviceListRequest;

/**
 * Only onCreate does real work; the other lifecycle overrides just defer to the interface
 * defaults.
 */
public class FeedBackPresenter implements DefaultLifecycleObserver {
    private static final String TAG = "FeedBackPresenter";
    /**
     * Passed as MediaStore.EXTRA_DURATION_LIMIT, which the camera app reads in seconds, so
     * recorded clips are capped at 30 s.
     */
    private static final int MAX_VIDEO_DURATION = 30;
    /**
     * The image and video request codes let onActivityResult tell the two flows apart, whether the
     * result came from the camera or from the picker.
     */
    private static final int REQUEST_CODE_IMAGE = 0;
    private static final int REQUEST_CODE_VIDEO = 888;
    /**
     * These values are compared with UploadUrlModel.getFileType() and FileBean.getFileType();
     * elsewhere the literal 3 stands for video and 4 for picture.
     */
    private static final int FILE_TYPE_DEVICE_LOG = 1;
    private static final int FILE_TYPE_APP_LOG = 2;
    /**
     * SOURCE_GALLERY sends startCapture, pickFromGallery and showPickerDialog down the image path;
     * any other value, in practice SOURCE_CAMERA, takes the video path.
     */
    private static final int SOURCE_CAMERA = 1;
    private static final int SOURCE_GALLERY = 2;
    private static final int SOURCE_EXTRA = 3;

    private final FeedBackActivity activity;
    /*用户信息*/
    private DBAccountUser accountUser;
    /*选中的设备*/
    private PlatformDevice selectedDevice;
    /**
     * Index of the chosen feedback type; showTypeSelector reapplies it, so the first item is
     * preselected until the user picks another.
     */
    private Integer selectedType = 0;
    /**
     * Keyed by PlatformDevice.getPlugin() and only set in onCreate, so submitFeedback and
     * downloadDeviceLog depend on onCreate having run.
     */
    private Map<String, IPlatformPlugin> pluginMap;
    /*日期时间转格式化*/
    private final SimpleDateFormat dateFormat;
    /**
     * Counts the upload URLs handled in uploadAll and is passed with the file type to getFileBean,
     * so the n-th URL is matched with a lookup at index n.
     */
    private int uploadIndex = 0;

    private ImageAdapter imageAdapter;
    private VideoAdapter videoAdapter;
    /**
     * Holds all state shared across the screen: the adapters read its file lists, the result
     * handlers append to it, and uploadAll writes the CDN names onto it before submitting.
     */
    private final UploadObject uploadObject;

    private SelectDialog typeDialog;
    /**
     * Created when an upload chain is subscribed, and dismissed and cleared when the chain ends in
     * a result or an error.
     */
    private LoadingDialog2 progressDialog;
    private DeviceSelectDialog deviceSelectDialog;
    /**
     * Package-visible so DeviceListCallback can clear, page and count it; both pipelines below are
     * built with a size of 30.
     */
    final DeviceListManager deviceListManager;
    final DeviceListPipeLine cardDevicePipeline, offlineDevicePipeline;

    /**
     * Set by startCapture just before the camera launches. onActivityResult uses this file when it
     * exists and then clears it; otherwise it falls back to the intent's data URI.
     */
    private File pendingCaptureFile; // 临时存储待处理的文件


    /**
     * downloadDeviceLog calls onStart on the main thread just before onSuccess with the same item,
     * and passes onError the exception's message.
     */
    public interface DownloadCallback {
        void onSuccess(Pair<String, File> fileInfo);

        void onError(String errorMsg);

        void onStart();

    }


    public FeedBackPresenter(FeedBackActivity activity, SimpleDateFormat simpleDateFormat, UploadObject uploadObject) {
        this.activity = activity;
        // The repository may have no cached user; fetchAccountUser then fills the field
        // asynchronously from the network.
        this.accountUser = DataRepository.getInstance(this.activity).getAccountUser();
        this.dateFormat = simpleDateFormat;
        this.uploadObject = uploadObject;

        this.cardDevicePipeline = new DeviceListPipeLine(30);
        this.offlineDevicePipeline = new DeviceListPipeLine(30);
        this.deviceListManager = new DeviceListManager(activity, true, this.cardDevicePipeline, this.offlineDevicePipeline);
    }

    /**
     * Searches only the direct subfolders of zipPath for one named exactly deviceId, then picks a
     * file inside it whose name contains the plugin name. If several files match, the last one
     * returned by listFiles wins. When nothing matches, or the folder can't be listed, the result
     * is null. For example, with deviceId "ABC" and plugin "cam", zipPath/ABC/cam_1.log is found,
     * but zipPath/x/ABC/cam_1.log is not.
     */
    private File findLogFile(String deviceId, String plugin, String zipPath) {
        File[] files = new File(zipPath).listFiles();
        File logFile = null;
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().equals(deviceId)) {
                    File[] fs = file.listFiles();
                    if (fs != null && fs.length > 0) {
                        for (File f : fs) {
                            if (f.getName().contains(plugin)) {
                                logFile = f;
                            }
                        }
                    }
                }
            }
        }
        return logFile;
    }

    /**
     * Walks the tree depth first and appends every regular file to fileList. A missing folder adds
     * nothing, and so does a folder that can't be listed.
     */
    private void collectFiles(String folderPath, List<File> fileList) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    fileList.add(file);
                } else {
                    collectFiles(file.getAbsolutePath(), fileList);
                }
            }
        }
    }

    private Uri getFileUri(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(activity, "com.mibetro.midrive.app.eu.fileprovider", file)
                : Uri.fromFile(file);
    }

    /**
     * Both grids have four columns. The adapter fields are assigned here, so the notify calls in
     * onActivityResult need onCreate to have run first.
     */
    private void setupRecyclerViews() {
        RecyclerView imgRecycleView = activity.findViewById(R.id.imgRecycleView);
        imgRecycleView.setLayoutManager(new GridLayoutManager(activity, 4));
        imgRecycleView.setAdapter(imageAdapter = new ImageAdapter());
        RecyclerView videoRecycleView = activity.findViewById(R.id.videoRecycleView);
        videoRecycleView.setLayoutManager(new GridLayoutManager(activity, 4));
        videoRecycleView.setAdapter(videoAdapter = new VideoAdapter());
    }

    /**
     * Shows up to four cells: one type-2 cell per picked image at positions 0..n-1, then a type-3
     * add tile while fewer than four images are held.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView thumbView;
            ImageView deleteView;
            int viewType;

            public ImageViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                thumbView = itemView.findViewById(R.id.img);
                // The add tile's icon is resized to a 64 dp square with a 10 dp top margin,
                // converted to pixels for the current density.
                if (viewType == 3) {
                    float size = DensityUtils.dpToPx(activity.getResources(), 64f);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
                    layoutParams.width = layoutParams.height = (int) size;
                    layoutParams.topMargin = (int) DensityUtils.dpToPx(activity.getResources(), 10f);
                    thumbView.setLayoutParams(layoutParams);
                }
                deleteView = itemView.findViewById(R.id.delete);
                // The listener is attached only when the inflated layout has a delete view; the
                // whole item is always clickable as well.
                if (deleteView != null) {
                    deleteView.setOnClickListener(this);
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                activity.setAdjustLayoutEnabled(false);
                if (v.getId() == R.id.delete) {
                    // Images sit at positions 0..n-1 with no offset, so the adapter position
                    // indexes the image list directly.
                    int pos = getBindingAdapterPosition();
                    if (viewType == 2) {
                        List<UploadObject.FileBean> beans = uploadObject.getImgFileBean();
                        // Pictures are removed by type 4 together with the file name of the bean
                        // at that position.
                        uploadObject.removeFile(4, beans.get(pos).getFileName());
                    }
                    notifyItemRemoved(pos);
                    // Four images left no add tile; with one removed it comes back as the last cell.
                    if (uploadObject.getImgFileBean().size() == 3) {
                        notifyItemInserted(3);
                    }
                } else if (viewType == 3) {
                    // The add tile opens the image picker dialog, offering photo capture or the
                    // image gallery.
                    showPickerDialog(SOURCE_GALLERY);
                }
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 gets the picture layout with its delete button; every other type gets the
            // shared add-tile layout.
            if (viewType == 2) {
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_picture, parent, false), viewType);
            } else {
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_add, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, int position) {
            // Only image cells load a thumbnail; the add tile shows its fixed icon.
            if (getItemViewType(position) == 2) {
                List<UploadObject.FileBean> fileBean = uploadObject.getImgFileBean();
                loadImage(fileBean.get(position).getFilePath(), holder.thumbView);
            }
        }

        @Override
        public int getItemCount() {
            List<UploadObject.FileBean> beans = uploadObject.getImgFileBean();
            if (beans != null && beans.size() > 0) {
                // With 2 images the count is 3 (two images plus the add tile); with 4 or more it
                // stays at 4 and no add tile is shown. With no list, or an empty one, the count is
                // 1: just the add tile.
                return beans.size() >= 4 ? 4 : beans.size() + 1;
            }
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            List<UploadObject.FileBean> beans = uploadObject.getImgFileBean();
            // Positions inside the image list are image cells; the one position past the end is
            // the add tile.
            if (beans != null && position < beans.size() && position < 5) {
                return 2;
            }
            return 3;
        }
    }

    /**
     * Both disk and memory caching are turned off, so every bind decodes the file at the path
     * again instead of showing an earlier bitmap. The placeholder shows while the load runs.
     */
    private void loadImage(String imageUrl, ImageView imageView) {
        Glide.with(activity)
                .load(imageUrl)
                .centerCrop()
                .placeholder(ImageLoader2.defaultImage)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * Always exactly one cell: a type-1 video thumbnail when a type-3 FileBean with a path exists,
     * otherwise the type-3 add tile.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

        public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView thumbView;
            ImageView deleteView;
            int viewType;

            public VideoViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                thumbView = itemView.findViewById(R.id.img);
                if (viewType == 3) {
                    float size = DensityUtils.dpToPx(activity.getResources(), 64f);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
                    layoutParams.width = layoutParams.height = (int) size;
                    layoutParams.topMargin = (int) DensityUtils.dpToPx(activity.getResources(), 10f);
                    thumbView.setLayoutParams(layoutParams);
                }
                deleteView = itemView.findViewById(R.id.delete);
                if (deleteView != null) {
                    deleteView.setOnClickListener(this);
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.delete) {
                    int pos = getBindingAdapterPosition();
                    // There is only one video slot, so the video is removed by type alone, without
                    // a name. The slot stays and now shows the add tile.
                    uploadObject.removeFile(3, null);
                    notifyItemChanged(pos);
                } else if (viewType == 3) {
                    // The add tile opens the video picker dialog, offering recording or the video
                    // gallery.
                    showPickerDialog(SOURCE_CAMERA);
                }
            }
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets the video layout; the add tile uses the same layout as in the image
            // grid.
            if (viewType == 1) {
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_video, parent, false), viewType);
            } else {
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_add, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                // Glide is given the video file path to draw its thumbnail.
                UploadObject.FileBean fileBean = uploadObject.getFileBean(3);
                loadImage(fileBean.getFilePath(), holder.thumbView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            UploadObject.FileBean fileBean = uploadObject.getFileBean(3);
            if (fileBean != null && fileBean.getFilePath() != null) {
                return 1;
            }
            return 3;
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Streams the file to the upload URL as an HTTP PUT, with the bean's content type and a 4 KB
     * copy buffer. A 2xx reply emits (true, model) and completes; any other status emits (false,
     * model) and still completes, and uploadAll later turns that into an error. An IOException
     * becomes a SubmitException with code -2 and the network-error text. Nothing is emitted once
     * the emitter is disposed.
     */
    private void uploadFile(UploadObject.FileBean fileBean, UploadUrlModel uploadModel, ObservableEmitter<Pair<Boolean, UploadUrlModel>> emitter) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileBean.getFilePath());
            URL url = new URL(uploadModel.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-type", fileBean.getContentType());
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            OutputStream os = connection.getOutputStream();
            byte[] buff = new byte[4096];
            int len = -1;
            while ((len = in.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            os.flush();
            os.close();
            int responseCode = connection.getResponseCode();
            // A status of 204 counts as success; 304 or 500 counts as failure.
            if (responseCode < 200 || responseCode >= 300) {
                LogUtils.error(TAG, "===> cdn upload fail responseCode is " + responseCode);
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Pair<>(false, uploadModel));
                    emitter.onComplete();
                }
            } else {
                // Application-log beans have their file deleted after a successful upload.
                // packageAppLog only zips when app.zip is absent, so when this path is that zip,
                // removing it lets a later call build a fresh one.
                if (fileBean.getFileType() == FILE_TYPE_APP_LOG) {
                    FileUtil.deleteFile(fileBean.getFilePath());
                    LogUtils.debug(TAG, " upload app zip file over delete tmp " + fileBean.getFilePath());
                }
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Pair<>(true, uploadModel));
                    emitter.onComplete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!emitter.isDisposed()) {
                emitter.onError(new FeedBackActivity.SubmitException(-2, activity.getString(R.string.net_error)));
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns a cold Observable, and nothing runs until the caller subscribes. The shared
     * submitResult collects the log-upload flags along the way and finally the feedback id from
     * the submit call.
     */
    public Observable<FeedBackActivity.SubmitResult> uploadAll(UploadObject uploadObject) {
        final FeedBackActivity.SubmitResult submitResult = new FeedBackActivity.SubmitResult();
        Observable<MaiCommonResult<String>> uploadObservable;
        // When nothing needs uploading, the chain skips the URL request and CDN uploads and only
        // submits the feedback.
        if (uploadObject.needUpload()) {
            // Each returned UploadUrlModel becomes one item. A failed reply or a null list ends
            // the chain with a SubmitException -1 before any file is sent.
            uploadObservable = MiDriveApi.getUploadUrls(uploadObject).flatMap(new Function<MaiCommonResult<List<UploadUrlModel>>, ObservableSource<UploadUrlModel>>() {
                @Override
                public ObservableSource<UploadUrlModel> apply(@NonNull MaiCommonResult<List<UploadUrlModel>> listMaiCommonResult) throws Exception {
                    if (listMaiCommonResult.isSuccess()) {
                        List<UploadUrlModel> list = listMaiCommonResult.resultBodyObject;
                        if (list != null) {
                            return Observable.fromIterable(list);
                        }
                    }
                    return Observable.error(new FeedBackActivity.SubmitException(-1, "get uploadModel list failure"));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new io.reactivex.functions.Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            LogUtils.error(TAG + "888", "accept: doOnSubscribe");
                            progressDialog = new LoadingDialog2(activity);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    })
                    .observeOn(Schedulers.io())
                    .concatMap(new Function<UploadUrlModel, ObservableSource<Pair<Boolean, UploadUrlModel>>>() {
                        @Override
                        public ObservableSource<Pair<Boolean, UploadUrlModel>> apply(@NonNull UploadUrlModel uploadUrlModel) throws Exception {
                            // Each URL overwrites the config code, so the code of the last URL
                            // handled is the one submitted.
                            uploadObject.setAttachmentCdnConfigCode(uploadUrlModel.getCdnCode());
                            int fileType = uploadUrlModel.getFileType();
                            String fileName = uploadUrlModel.getFileName();
                            UploadObject.FileBean fileBean = uploadObject.getFileBean(fileType, uploadIndex);
                            switch (fileType) {
                                // Picture names pile up in a list, one per image URL, while video
                                // and log types keep a single name that a later URL of the same
                                // type would replace.
                                case 4:
                                    List<String> fileNames = uploadObject.getAttachmentCdnPictureNames();
                                    fileNames.add(fileName);
                                    uploadObject.setAttachmentCdnPictureNames(fileNames);
                                    break;

                                case 3:
                                    uploadObject.setAttachmentCdnVideoName(fileName);
                                    break;
                                case FILE_TYPE_APP_LOG:
                                    uploadObject.setAttachmentCdnAppLogName(fileName);
                                    break;
                                case FILE_TYPE_DEVICE_LOG:
                                    uploadObject.setAttachmentCdnDeviceLogName(fileName);
                                    break;
                            }
                            LogUtils.error(TAG, "===> 开始上传。。。" + uploadIndex);
                            LogUtils.error(TAG, "===> fileBean " + new com.google.gson.Gson().toJson(fileBean));
                            uploadIndex++;
                            if (fileBean != null) {
                                return uploadToCdn(uploadUrlModel, fileBean);
                            }
                            // A URL with no matching FileBean aborts the whole chain, so no later
                            // file is uploaded and nothing is submitted.
                            return Observable.error(new FeedBackActivity.SubmitException(-1, "find file failure"));
                        }
                    }).delay(300L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new io.reactivex.functions.Consumer<Pair<Boolean, UploadUrlModel>>() {
                        @Override
                        public void accept(Pair<Boolean, UploadUrlModel> booleanUploadUrlModelPair) throws Exception {
                            // The log flags are set as soon as a result of type 1 or 2 arrives,
                            // before its success flag is checked.
                            String fileTypeName = getFileTypeName(booleanUploadUrlModelPair.second);
                            if (booleanUploadUrlModelPair.second.fileType == FILE_TYPE_DEVICE_LOG){
                                submitResult.logUploaded = true;
                            }else if (booleanUploadUrlModelPair.second.fileType == FILE_TYPE_APP_LOG){
                                submitResult.contentUploaded = true;
                            }
                            if (booleanUploadUrlModelPair.first) {
                                LogUtils.error(TAG + "888", "accept: " + booleanUploadUrlModelPair.second + "上传成功");
                                progressDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.feedback_upload_progress_success_tips), fileTypeName));
                            } else {
                                LogUtils.error(TAG + "888", "accept: " + fileTypeName + "上传失败");
                                progressDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.feedback_upload_progress_failture_tips), fileTypeName));
                            }
                        }
                    }).concatMap(new Function<Pair<Boolean, UploadUrlModel>, ObservableSource<Pair<Boolean, UploadUrlModel>>>() {
                        @Override
                        public ObservableSource<Pair<Boolean, UploadUrlModel>> apply(@NonNull Pair<Boolean, UploadUrlModel> booleanUploadUrlModelPair) throws Exception {
                            if (booleanUploadUrlModelPair.first) {
                                return Observable.just(booleanUploadUrlModelPair);
                            } else {
                                return Observable.error(new FeedBackActivity.SubmitException(-1, getFileTypeName(booleanUploadUrlModelPair.second) + "上传失败"));
                            }
                        }
                    }).toList()
                    .flatMapObservable(new Function<List<Pair<Boolean, UploadUrlModel>>, ObservableSource<List<Pair<Boolean, UploadUrlModel>>>>() {
                        @Override
                        public ObservableSource<List<Pair<Boolean, UploadUrlModel>>> apply(@NonNull List<Pair<Boolean, UploadUrlModel>> pairs) throws Exception {
                            return Observable.just(pairs);
                        }
                    }).doOnNext(new io.reactivex.functions.Consumer<List<Pair<Boolean, UploadUrlModel>>>() {
                        @Override
                        public void accept(List<Pair<Boolean, UploadUrlModel>> pairs) throws Exception {

                        }
                    }).observeOn(Schedulers.io())
                    .flatMap(new Function<List<Pair<Boolean, UploadUrlModel>>, ObservableSource<MaiCommonResult<String>>>() {
                        @Override
                        public ObservableSource<MaiCommonResult<String>> apply(@NonNull List<Pair<Boolean, UploadUrlModel>> pairs) throws Exception {
                            return submitFeedback(uploadObject);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new io.reactivex.functions.Consumer<MaiCommonResult<String>>() {
                        @Override
                        public void accept(MaiCommonResult<String> stringMaiCommonResult) throws Exception {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    })
                    .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    });
        } else {
            // The no-upload path shows and dismisses the same kind of dialog around a single
            // submit call.
            uploadObservable = submitFeedback(uploadObject).compose(RxSchedulers.ioToMainTransformer())
                    .doOnSubscribe(new io.reactivex.functions.Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            progressDialog = new LoadingDialog2(activity);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    })
                    .doOnNext(new io.reactivex.functions.Consumer<MaiCommonResult<String>>() {
                        @Override
                        public void accept(MaiCommonResult<String> stringMaiCommonResult) throws Exception {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    })
                    .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    });
        }
        // Both branches finish here, and resultBodyObject is stored as the feedback id on the
        // shared result.
        return uploadObservable.map(new Function<MaiCommonResult<String>, FeedBackActivity.SubmitResult>() {
            @Override
            public FeedBackActivity.SubmitResult apply(@NonNull MaiCommonResult<String> commonResult) throws Exception {
                submitResult.feedbackId = commonResult.resultBodyObject;
                return submitResult;
            }
        });
    }

    /**
     * Both log types share one label, video and picture have their own, and any other type gives
     * null.
     */
    public String getFileTypeName(UploadUrlModel uploadUrlModel) {
        String fileTypeName = null;
        switch (uploadUrlModel.getFileType()) {
            case FILE_TYPE_DEVICE_LOG:
            case FILE_TYPE_APP_LOG:
                fileTypeName = activity.getString(R.string.feedback_logfile);
                break;
            case 3:
                fileTypeName = activity.getString(R.string.my_video);
                break;
            case 4:
                fileTypeName = activity.getString(R.string.my_picture);
                break;
        }
        return fileTypeName;
    }

    /**
     * Device fields stay null unless a device is selected; the channel, module and version also
     * need that device's plugin to be in pluginMap.
     */
    public Observable<MaiCommonResult<String>> submitFeedback(UploadObject uploadObject) {

        Long deviceChannel = null;
        Integer deviceModuleId = null;
        String deviceId = null, deviceVersion = null;
        if (this.selectedDevice != null) {
            deviceId = this.selectedDevice.getDeviceId();
            IPlatformPlugin plugin = pluginMap.get(this.selectedDevice.getPlugin());
            if (plugin != null) {
                deviceChannel = plugin.getDeviceChannel(this.selectedDevice);
                deviceModuleId = plugin.getDeviceModule(this.selectedDevice);
                deviceVersion = plugin.getDeviceVersion(this.selectedDevice);
            }
        }

        return MiDriveApi.submitDeviceFeedback(uploadObject, deviceId, deviceChannel, deviceModuleId, deviceVersion);
    }

    /**
     * Lazy: uploadFile runs on whatever thread subscribes, which in uploadAll is the io scheduler
     * set before the concatMap.
     */
    public Observable<Pair<Boolean, UploadUrlModel>> uploadToCdn(UploadUrlModel uploadModel, UploadObject.FileBean fileBean) {
        return Observable.create(emitter -> uploadFile(fileBean, uploadModel, emitter));
    }

    /**
     * Produces the application-log zip at the app root. An existing app.zip is reused as is;
     * otherwise appLogPath is zipped into it. An empty path fails with -1, a zip that still
     * doesn't exist afterwards fails with -1, and any exception fails with -2 carrying its
     * message.
     */
    public Observable<File> packageAppLog(@NonNull String appLogPath) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<File> emitter) throws Exception {
                if (TextUtils.isEmpty(appLogPath)) {
                    emitter.onError(new FeedBackActivity.SubmitException(-1, "file path is null"));
                    return;
                }
                List<File> files = new ArrayList<>();
                List<File> deviceLogFiles = new ArrayList<>();
                try {
                    String zipPath = FileUtil.getAppRootPath() + File.separator + "app.zip";
                    File logFile = new File(zipPath);
                    if (!logFile.exists()) {
                        FileUtil.zipFolder(appLogPath, zipPath);
                    }
                    // Checked a second time so that a zip step that left no file is reported as an
                    // error rather than emitting a missing file.
                    if (logFile.exists()) {
                        emitter.onNext(logFile);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new FeedBackActivity.SubmitException(-1, "app zip log file is null"));
                    }
                } catch (Exception e) {
                    emitter.onError(new FeedBackActivity.SubmitException(-2, e.getMessage()));
                    e.printStackTrace();
                }
            }
        }).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * An unknown plugin is reported at once through onError, without starting the search.
     * Otherwise the log is found on io and paired with its last-modified time formatted by the
     * shared dateFormat. The subscription is added to the activity's disposables.
     */
    public void downloadDeviceLog(PlatformDevice device, String logPath, @NonNull DownloadCallback callback) {
        IPlatformPlugin plugin = pluginMap.get(device.getPlugin());
        if (plugin == null) {
            callback.onError("无法识别该设备");
            return;
        }
        activity.addDisposable(Observable.create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                        File logFile = findLogFile(device.getDeviceId(), plugin.getPluginName(), logPath);
                        if (logFile == null) {
                            emitter.onError(new FeedBackActivity.SubmitException(-1, "device log is not exist"));
                        } else {
                            emitter.onNext(logFile);
                            emitter.onComplete();
                        }
                    }
                }).flatMap(new Function<File, ObservableSource<Pair<String, File>>>() {
                    @Override
                    public ObservableSource<Pair<String, File>> apply(@NonNull File cameraFile) throws Exception {
                        return Observable.just(Pair.create(dateFormat.format(new Date(cameraFile.lastModified())), cameraFile));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Pair<String, File>>() {
                    @Override
                    public void accept(Pair<String, File> fileInfo) throws Exception {
                        callback.onStart();
                    }
                })
                .subscribe(callback::onSuccess, e -> callback.onError(e.getMessage())));
    }

    /**
     * Sorts the manager's own list in place, newest bind time first, and returns that same list. A
     * null list or an empty one is returned unsorted. For example, bind times 5 and 9 come back as
     * 9, 5.
     */
    public List<PlatformDevice> getDeviceList() {
        if (deviceListManager.getDevices() == null || deviceListManager.getDevices().isEmpty()) {
            return deviceListManager.getDevices();
        }
        Collections.sort(deviceListManager.getDevices(), (d1, d2) -> d2.getBindTime().compareTo(d1.getBindTime()));
        return deviceListManager.getDevices();
    }

    /**
     * Selects the newest-bound device with no dialog, because take(1) runs on the list just
     * sorted; when there are no devices, nothing happens.
     */
    public void pickDevice(Consumer<PlatformDevice> onSelect) {
        List<PlatformDevice> devices = getDeviceList();
        if (devices.isEmpty()) {
            return;
        }
        FeedBackPresenter presenter = this;
        activity.addDisposable(Observable.fromIterable(getDeviceList()).take(1L)
                .flatMap(new Function<PlatformDevice, ObservableSource<PlatformDevice>>() {
                    @Override
                    public ObservableSource<PlatformDevice> apply(@NonNull PlatformDevice device) throws Exception {
                        return Observable.just(device);
                    }
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(device -> presenter.selectDevice(onSelect, device), Functions.emptyConsumer()));
    }


    /**
     * Offline local devices are reported first; the server device list is requested only after
     * that report succeeds.
     */
    private void initDeviceManager() {
        FeedBackPresenter presenter = this;
        AppUtils.reportOfflineLocalDevices(activity, (isSuc, msg) -> presenter.reportOfflineDevices(isSuc, msg));
    }

    /**
     * After a successful report the full device list is requested and handled by
     * DeviceListCallback. After a failed report the devices are collected locally, but only if the
     * manager is still empty.
     */
    private void reportOfflineDevices(Boolean isSuc, String msg) {
        if (isSuc) {
            new DeviceListRequest(activity, new DeviceListCallback(this))
                    .getAllDeviceForUserByTime(null, 30, null, 30);
        } else {
            if (deviceListManager.getCount() == 0) {
                deviceListManager.collectDevices();
            } else {
                LogUtils.error(TAG + "888", "reportOfflineLocalDevice: " + msg);
            }
        }
    }

    /**
     * 选择设备
     */
    private void selectDevice(Consumer<PlatformDevice> onSelect, PlatformDevice platformDevice) {
        selectedDevice = platformDevice;
        if (null != onSelect) {
            onSelect.accept(platformDevice);
        }
    }

    /**
     * The dialog and its listener are created on the first call only, so the onSelect given on
     * later calls is not used. An empty device list shows a toast instead.
     */
    public void showDeviceSelector(Consumer<PlatformDevice> onSelect) {
        if (getDeviceList().isEmpty()) {
            activity.showToast(R.string.feedback_have_not_bind_devices);
            return;
        }
        if (deviceSelectDialog == null) {
            deviceSelectDialog = new DeviceSelectDialog(activity);
            deviceSelectDialog.setOnSelectListener(new Consumer<PlatformDevice>() {
                @Override
                public void accept(PlatformDevice platformDevice) {
                    selectedDevice = platformDevice;
                    onSelect.accept(platformDevice);
                }
            });
        }
        // When a device was chosen before, the dialog opens with it preselected.
        if (selectedDevice == null) {
            deviceSelectDialog.setDeviceList(deviceListManager);
        } else {
            deviceSelectDialog.setDeviceListWithSelection(deviceListManager, selectedDevice);
        }
        deviceSelectDialog.show();
    }


    /**
     * Like the device dialog, the type dialog and its listener are built once; the remembered
     * selectedType is reapplied each time it is shown.
     */
    public void showTypeSelector(String[] types, @NonNull Consumer<Integer> onSelect) {
        if (typeDialog == null) {
            typeDialog = new SelectDialog(activity);
            typeDialog.setTitle(activity.getString(R.string.feedback_type));
            typeDialog.setMultiStyle(true);
            typeDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    selectedType = position;
                    onSelect.accept(position);
                }
            });
        }
        typeDialog.setItemsAndSelection(Arrays.asList(types), selectedType);
        typeDialog.show();
    }

    public Map<String, IPlatformPlugin> getPluginMap() {
        return pluginMap;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public DBAccountUser getAccountUser() {
        return accountUser;
    }

    /**
     * pluginMap is loaded first because the device flows started next consult it, and the grids
     * are built last.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        pluginMap = MiDrive.getFromContext(activity).getPlatformPlugins();
        initDeviceManager();
        fetchAccountUser();
        setupRecyclerViews();
    }

    /**
     * Package-level so DeviceListCallback can log under the same tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Does nothing when a user is already cached. The Observable emits nothing itself; it only
     * starts the request through the scheduler transformer, and the user arrives later through the
     * service callback.
     */
    private void fetchAccountUser() {
        if (accountUser != null) return;
        activity.addDisposable(Observable.create(new ObservableOnSubscribe<DBAccountUser>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<DBAccountUser> emitter) throws Exception {
                        new AllUserInfoService(activity, new ResultCallback<AllUserInfo>() {
                            @Override
                            public void onError(int code, String error) {
                                LogUtils.info(getTag(), error);
                            }

                            @Override
                            public void onResponse(AllUserInfo result) {
                                if (result != null) {
                                    accountUser = result.getAccountUser();
                                }
                            }
                        }).getAllUserInfo();
                    }
                }).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(Functions.emptyConsumer(), Functions.ERROR_CONSUMER));
    }

    /**
     * Used below API 24. It reads the title, file path, MIME type, duration and size from the
     * MediaStore row. Emits false for videos over 500 MB or a MIME type without "video/", and
     * otherwise appends a type-3 bean that points at the media file's own path and emits true. An
     * empty cursor completes without emitting.
     */
    private Observable<Boolean> queryVideoInfo(Uri uri) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        String videoType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        long videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // Bytes are converted to MB with 1024 × 1024, so 524,288,000 bytes is
                        // exactly 500.0 and is still accepted, while 600 MB is refused.
                        float videoSizeMb = (float) videoSize / (1024 * 1024);
                        LogUtils.error(getTag() + "888", "videoName:: " + videoName + "  videoPath: " + videoPath + "  duration:" + duration + "  size:" + videoSize + "  type: " + videoType);
                        if (videoSizeMb > 500) {
                            activity.showToast(R.string.feedback_video_size_more_than_500);
                            emitter.onNext(false);
                        } else if (videoType.contains("video/")) {
                            UploadObject.FileBean fileBean = new UploadObject.FileBean(videoName, 3)
                                    .setFilePath(videoPath)
                                    .setContentType(videoType);
                            uploadObject.appendFileList(fileBean);
                            emitter.onNext(true);
                        } else {
                            activity.showToast(R.string.feedback_video_size_more_than_500);
                            emitter.onNext(false);
                        }
                        emitter.onComplete();
                        cursor.close();
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                    LogUtils.error(getTag() + "888", "parseVideoMessage: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Used from API 24. It reads the size from OpenableColumns, refuses anything over 500 MB, then
     * copies the content stream into the app's files folder and appends a type-3 bean for the
     * copy. The loading view is shown before the copy, and the caller hides it on completion.
     */
    private Observable<Boolean> copyVideoFromUri(Uri uri) {
        return Observable.create(new ObservableOnSubscribe<Pair<Cursor, Long>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Pair<Cursor, Long>> emitter) throws Exception {
                        final Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            final long videoSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                            emitter.onNext(Pair.create(cursor, videoSize));
                            emitter.onComplete();
                        } else {
                            emitter.onError(new FeedBackActivity.SubmitException(-1, "cursor is null or other"));
                        }
                    }
                }).compose(RxSchedulers.ioToMainTransformer())
                .flatMap(new Function<Pair<Cursor, Long>, ObservableSource<Pair<Cursor, Boolean>>>() {
                    @Override
                    public ObservableSource<Pair<Cursor, Boolean>> apply(@NonNull Pair<Cursor, Long> cursorLongPair) throws Exception {
                        // 大小大于500M 直接退出
                        float videoSizeMb = (float) cursorLongPair.second / (1024 * 1024);
                        // For a refused video the cursor is closed here, because the later step
                        // that normally closes it is skipped.
                        if (videoSizeMb > 500) {
                            activity.showToast(R.string.feedback_video_size_more_than_500);
                            cursorLongPair.first.close();
                            return Observable.error(new FeedBackActivity.SubmitException(-1, "video size is more than 500M"));
                        }
                        return Observable.just(Pair.create(cursorLongPair.first, true));
                    }
                })
                .doOnNext(new io.reactivex.functions.Consumer<Pair<Cursor, Boolean>>() {
                    @Override
                    public void accept(Pair<Cursor, Boolean> cursorBooleanPair) throws Exception {
                        // Shows loading on the main thread before observeOn(io) moves the copy off
                        // it.
                        if (cursorBooleanPair.second) activity.showLoading();
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Function<Pair<Cursor, Boolean>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Pair<Cursor, Boolean> cursorVideoPair) throws Exception {
                        if (cursorVideoPair.second) {
                            Cursor cursor = cursorVideoPair.first;
                            String videoName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            InputStream in = null; //初始化一个流对象
                            try {
                                // The display name comes from another app, so resolveFileInDir
                                // keeps the copy inside the files folder; any old file with the
                                // same name is deleted first.
                                File videoFile = resolveFileInDir(activity.getFilesDir(), videoName);// 应用程序内部存储目录中的文件
                                if (videoFile.exists()) videoFile.delete();
                                in = activity.getContentResolver().openInputStream(uri);//把视频读取到输入流
                                //用输出流写到应用内部存储目录下
                                FileOutputStream fos = new FileOutputStream(videoFile);
                                //保存
                                int size = in.available();
                                // available() 可能返回 0，此时使用默认缓冲区大小
                                byte[] buffer = new byte[size > 0 ? Math.min(size, 1024 * 1024) : 8192];
                                int len = -1;
                                // With available() reporting 5 MB the buffer is capped at 1 MB;
                                // with 300,000 it is 300,000 bytes; with 0 it falls back to 8 KB.
                                while ((len = in.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                in.close();
                                fos.close();
                                String type = activity.getContentResolver().getType(uri);
                                LogUtils.error("File type", "type " + type + " Path: " + videoFile.getPath() + "  Size::" + videoFile.length());
                                // The MIME type is guessed from the copied file, with video/mp4 as
                                // the default.
                                UploadObject.FileBean fileBean = new UploadObject.FileBean(videoName, 3)
                                        .setFilePath(videoFile.getPath())
                                        .setContentType(ActivityNavigator.getMimeType(videoFile, "video/mp4"));
                                uploadObject.appendFileList(fileBean);
                                return Observable.just(true);
                            } catch (Exception e) {
                                LogUtils.error(getTag() + "888", "parseVideoMessageN:parse video failure  " + e.getMessage());
                                return Observable.error(new FeedBackActivity.SubmitException(-1, "parse video failure"));
                            } finally {
                                cursor.close();
                            }
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps only the last path part of name and then checks that the canonical parent is the
     * folder itself. For example, "../x.mp4" becomes files/x.mp4, while ".." resolves above the
     * folder and throws an IOException.
     */
    private File resolveFileInDir(File dir, String name) throws IOException {
        File file = new File(dir, new File(name).getName());
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(dir.getCanonicalFile())) {
            throw new IOException("invalid file name: " + name);
        }
        return file;
    }

    /**
     * Offers two actions: the first records or captures after asking for the camera and storage
     * permissions; the second opens the gallery. From API 34 the gallery is opened without a
     * runtime permission request; earlier versions ask for storage read and write first.
     */
    private void showPickerDialog(int source) {
        List<String> options = new ArrayList<>();
        options.add(activity.getString(source == SOURCE_GALLERY ? R.string.take_photo : R.string.feedback_shot));
        options.add(activity.getString(R.string.fetch_from_gallery));
        SelectDialog selectDialog = new SelectDialog(activity);
        selectDialog.setItemList(options);
        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    activity.runWithPermissions(() -> capturePermitted(source), null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        pickFromGallery(source);
                    } else {
                        activity.runWithPermissions(() -> galleryPermitted(source), null, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            }

            private void capturePermitted(int source) {
                startCapture(source);
            }

            private void galleryPermitted(int source) {
                pickFromGallery(source);
            }
        });
        selectDialog.show();
    }


    /**
     * Sends the camera output to a timestamped file in the public DCIM folder, or in the app root
     * when DCIM is missing. pendingCaptureFile is set before the launch so onActivityResult can
     * find the result. Any value other than SOURCE_GALLERY records a video instead of taking a
     * photo.
     */
    private void startCapture(int source) {
        Intent intent;
        if (source == SOURCE_GALLERY) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 0 low quality 1 hight quality
            // 1024 × 500 × 1024 = 524,288,000 bytes, the same 500 MB limit used for picked videos.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024l * 500l * 1024l);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_VIDEO_DURATION);
        }
        File pLogDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (pLogDir == null || !pLogDir.exists()) {
            pLogDir = new File(FileUtil.getAppRootPath());
        }
        String fileName = source == SOURCE_GALLERY ? System.currentTimeMillis() + "_capture.png" : System.currentTimeMillis() + "_capture.mp4";
        pendingCaptureFile = new File(pLogDir, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(pendingCaptureFile));
        try {
            // If no activity can handle the intent, a snackbar is shown instead of crashing.
            activity.startActivityForResult(intent, source == SOURCE_GALLERY ? REQUEST_CODE_IMAGE : REQUEST_CODE_VIDEO);
        } catch (ActivityNotFoundException e) {
            activity.showSnack(activity.getString(R.string.cant_open));
        }
    }

    /**
     * Handles results from both capture and gallery, since they share the request codes; a result
     * code other than OK is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            String imgPath;
            // A captured photo has its EXIF orientation fixed before use, and the pending file is
            // cleared so a later gallery result reads the intent data instead.
            if (pendingCaptureFile != null && pendingCaptureFile.exists()) {
                ExifUtils.fixOrientation(pendingCaptureFile.getAbsolutePath());
                imgPath = pendingCaptureFile.getAbsolutePath();
                pendingCaptureFile = null;
            } else {
                imgPath = FileUtil.getPathFromUri(data.getData());
            }
            File f = new File(imgPath);
            // Sizes are measured in MB, so a 25 MB image is refused with a toast while exactly 20
            // MB is accepted.
            if ((f.length() / (1024f * 1024f)) > 20) {
                activity.showToast(R.string.feedback_image_size_more_than_20);
                return;
            }
            String fileUri = f.getAbsolutePath();
            String mimeType = ActivityNavigator.getMimeType(new File(imgPath), "image/*");
            UploadObject.FileBean fileBean = new UploadObject.FileBean(f.getName(), 4)
                    .setContentType(mimeType)
                    .setFilePath(fileUri);
            boolean added = uploadObject.appendFileList(fileBean);
            LogUtils.error(TAG, "===> added img " + added);
            // The image grid is refreshed here only when appendFileList returns false.
            if (!added) {
                imageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            // A recorded video is used straight from its file; a picked one is read from its URI
            // below API 24 and copied from the stream from API 24 on.
            if (pendingCaptureFile != null && pendingCaptureFile.exists()) {
                UploadObject.FileBean fileBean = new UploadObject.FileBean(pendingCaptureFile.getName(), 3)
                        .setContentType(ActivityNavigator.getMimeType(pendingCaptureFile, "video/mp4"))
                        .setFilePath(pendingCaptureFile.getAbsolutePath());
                uploadObject.appendFileList(fileBean);
                pendingCaptureFile = null;
            } else {
                Uri uri = data.getData();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    activity.addDisposable(queryVideoInfo(uri).subscribe(success -> refreshVideoAfterQuery(success), Functions.ERROR_CONSUMER));
                } else {
                    activity.addDisposable(copyVideoFromUri(uri)
                            .subscribe(success -> refreshVideoAfterStream(success), Functions.ERROR_CONSUMER, activity::hideLoading));
                }
                LogUtils.error(TAG + "888", "onActivityResult: " + uri.getPath());
            }
            // The refresh here covers the recorded-video case; the asynchronous picked-video paths
            // refresh again when they finish.
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after the MediaStore lookup; false shows the size toast.
     */
    private void refreshVideoAfterQuery(Boolean success) {
        if (success) {
            videoAdapter.notifyDataSetChanged();
        } else {
            activity.showToast(R.string.feedback_video_size_more_than_500);
        }
    }

    /**
     * Called after the stream copy; false shows the size toast.
     */
    private void refreshVideoAfterStream(Boolean success) {
        if (success) {
            videoAdapter.notifyDataSetChanged();
        } else {
            activity.showToast(R.string.feedback_video_size_more_than_500);
        }
    }


    /**
     * Uses ACTION_PICK on the images or videos collection, with the same request codes as capture
     * so the result handling is shared.
     */
    public void pickFromGallery(int source) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (source == SOURCE_GALLERY) {
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }
        try {
            activity.startActivityForResult(intent, source == SOURCE_GALLERY ? REQUEST_CODE_IMAGE : REQUEST_CODE_VIDEO);
        } catch (ActivityNotFoundException e) {
            activity.showSnack(activity.getString(R.string.cant_open));
        }
    }

    /**
     * These lifecycle overrides add nothing beyond the interface defaults.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
