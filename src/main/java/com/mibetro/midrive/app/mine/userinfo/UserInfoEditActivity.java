/*
 * Shows the signed-in user's profile as a RecyclerView of keyed rows and turns taps into edit
 * dialogs, navigation or an avatar change. The row keys in items come from a string array, and the
 * password row is appended once the linked-account list has a mobile or an email. Field edits go
 * through saveUserInfo, which updates the server first and only then the local repository and the
 * row. An avatar change runs the camera or gallery, then the system cropper into tmpAvatarFile,
 * then one of two Rx upload pipelines chosen by a feature flag. Each pipeline reports the file
 * hash, stores the returned face image URL and deletes the temp file.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.start.login.ui.RegisterOrResetActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ExifUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import callback.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.annotation.NonNull;

import functions.Consumer;
import functions.Function;
import functions.ThrowingRunnable;

import account.service.AllUserInfoService;
import account.service.ObjectUploadedService;
import account.service.S3ObjectUploadedReporter;
import account.service.UploadAvatarS3TokenLoader;
import account.service.UploadTokenService;
import account.service.UserInfoUpdater;

/**
 * 编辑用户资料界面
 */
@Route(group = "app_second", path = "/app_second/edit/user", extras = 1)
public class UserInfoEditActivity extends BaseActivity {

    /**
     * Shared log tag; the upload connection and callback classes in this package log under it too.
     */
    public static final String TAG = "UserInfoEditActivity";
    /**
     * Row keys: strings in R.array.user_info_list are matched against these in getItemViewType,
     * bindView and onClick. A key in the array with no case here gets no title set and does
     * nothing on tap.
     */
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_ACCOUNT_MANAGER = "account_manager";
    public static final String KEY_NICK = "nick";
    public static final String KEY_CAR = "car";
    public static final String KEY_DRIVE_AGE = "drive_age";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_SPACE = "space";
    // 启动系统相机activity的requestCode
    public final static int REQUEST_TAKE_PHOTO = 0;
    // 启动系统图库activity的requestCode
    public final static int REQUEST_PICK_PHOTO = 1;
    // 启动系统裁剪activity的requestCode
    public final static int REQUEST_CROP = 2;
    /**
     * Request code for the account manage screen; a returned user_oauth_list extra may add the
     * password row.
     */
    public final static int REQUEST_OAUTH_LIST = 3;
    // 列表项类型
    public final static int VIEW_TYPE_NORMAL = 0;
    /**
     * The adapter returns and tests the literals 0, 1 and 2 rather than these names, so the values
     * must stay 0 for normal rows, 1 for spacers and 2 for the avatar row.
     */
    public final static int VIEW_TYPE_SPACE = 1;
    public final static int VIEW_TYPE_AVATAR = 2;

    /**
     * Both cached user objects may be null until loadUserInfo's response arrives, so every row and
     * click checks them before use.
     */
    private DBAccountUserInfo accountUserInfo;
    private DBAccountUser accountUser;
    private UserInfoAdapter adapter;
    private DataRepository userService;
    private UserOauthList oauthList;
    private ImageDisplayer imageLoader;
    /**
     * Set by takePhoto and read back in onActivityResult, because the camera writes to the file it
     * was given instead of returning image data.
     */
    private File takenPhotoFile;
    /**
     * Package-private because UploadServiceConnection reads it. Always points at the single
     * avatar.png output of cropAvatar and is deleted after every upload outcome.
     */
    File tmpAvatarFile;
    private SimpleDateFormat simpleDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Formats the birthday row with the pattern from resources; the English locale keeps
        // digits and month names independent of the device language.
        simpleDateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd), Locale.ENGLISH);

        userService = DataRepository.getInstance(this);
        imageLoader = ServiceProvider.getImageDisplayer(this);
        setContentView(R.layout.activity_user_edit);
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_f5f5f5)
                .navigationBarColor(R.color.color_f5f5f5)
                .init();
        applyBarTheme(true, ContextCompat.getColor(this, R.color.bg_f7f7f7));
        setTitle(R.string.usercenter);
        // Either value may be missing here; loadUserInfo notices that and fetches both from the
        // server.
        accountUserInfo = userService.getAccountUserInfo();
        accountUser = userService.getAccountUser();
        // Items must be loaded and the adapter created before loadUserInfo runs, because its
        // callbacks call adapter.notify methods.
        loadUserItems();
        initList();
        refreshList();
        loadUserInfo();

    }

    /**
     * Fetches the full user info only when a cached part is missing, but always requests the
     * linked-account list, since the password row depends on it.
     */
    private void loadUserInfo(){
        if (accountUserInfo == null || accountUser == null) {  // Need refresh to get user info.
            showLoading();
            new AllUserInfoService(this, new ResultCallback<AllUserInfo>() {

                @Override
                public void onResponse(AllUserInfo allUserInfo) {
                    hideLoading();
                    // A null response only hides the loading view and leaves the cached values and
                    // rows as they were.
                    if(allUserInfo !=null){
                        accountUser = allUserInfo.getAccountUser();
                        accountUserInfo = allUserInfo.getAccountUserInfo();
                        // Rebinds every row, because either object can change several rows at
                        // once.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideLoading();
                    LogUtils.i(TAG, errorMessage);
                }
            }).getAllUserInfo();
        }
        // Success goes to handleOauthResult and failure is only logged, in which case oauthList
        // stays null and the password row is not added.
        addDisposable(MiDriveApi.getUserOauthList()
                .subscribe(result -> UserInfoEditActivity.this.handleOauthResult(result), e -> logError(e)));
    }

    /**
     * Only logs the message. It is declared to throw so it fits the Rx error consumer's signature.
     */
    private static void logError(Throwable throwable) throws Exception {
        LogUtils.i(TAG, throwable.getMessage());
    }

    /**
     * Stores the linked-account list and appends the password row at the end only when it is not
     * there yet and the list has a mobile or an email. For example, with an empty email, a mobile
     * set and no password key, the key goes in at index size-1. A second call then finds it and
     * changes nothing.
     */
    private void handleOauthResult(MaiCommonResult result) throws Exception {
        if(result.isSuccess() && result.resultBodyObject != null){
            oauthList = (UserOauthList) result.resultBodyObject;
            if(items.contains(KEY_PASSWORD) || (TextUtils.isEmpty(oauthList.getEmail()) && TextUtils.isEmpty(oauthList.getMobile()))){

            }else {
                items.add(KEY_PASSWORD);
                adapter.notifyItemInserted(items.size() - 1);
            }
        }
    }


    /**
     * Ordered row keys shared by the adapter and the click handler; adapter positions index
     * straight into this list.
     */
    private final List<String> items = new ArrayList<>();

    /**
     * Must run after loadUserItems and before anything that touches adapter.
     */
    public void initList() {
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new DefaultItemAnimator());
        adapter = new UserInfoAdapter();
        list.setAdapter(adapter);
    }

    /**
     * Appends rather than replaces, so calling it twice would duplicate every row.
     */
    private void loadUserItems() {
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.user_info_list)));
    }
    private RecyclerView list;

    /**
     * Collects the package of each activity that can handle the intent. MATCH_ALL turns off the
     * platform's result filtering, and a package appears once per matching activity.
     */
    private List<String> queryIntentActivityPackages(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        List<String> packageNames = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            packageNames.add(resolveInfo.activityInfo.packageName);
        }
        return packageNames;
    }

    public void pickImage() {
        // 拉起系统图库进行图片选择
        Intent photoIntent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to images in external media storage; the chosen item's URI comes
        // back in onActivityResult.
        photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(photoIntent, REQUEST_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    public void takePhoto() {
        // 拉起系统相机进行图片拍摄
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String photoDir = FileUtil.getAvatarDirPath();
        if(TextUtils.isEmpty(photoDir)) {
            // Falls back to the app root when the avatar directory path is empty, so the camera
            // always gets a target file.
            photoDir = FileUtil.getAppRootPath();
        }
        // 拍摄的照片副本存放路径
        String fileDefaultName = System.currentTimeMillis() + "_70mai.png";
        // The millisecond timestamp gives each capture its own file, so a new photo never
        // overwrites an earlier one.
        takenPhotoFile = new File(photoDir, fileDefaultName);
        LogUtils.e(TAG, "takeAvatar dir : " + photoDir);
        Uri uri = getFileUri(takenPhotoFile);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant must happen before the camera starts, or the camera app cannot write to a
        // content URI owned by this app.
        grantIntentUriPermissions(uri, takePhotoIntent);
        try {
            startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * From Android N on, FileProvider content URIs need explicit grants. This method grants read
     * and write to every package that can handle the intent and also sets the read flag on the
     * intent. Before N, plain file URIs are used and no grant is made.
     */
    private void grantIntentUriPermissions(Uri uri, Intent intent) {
        // 授权URI给包含不在同一个进程里的activity，否则需要给App授予读写SD的权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            List<String> resInfoList = queryIntentActivityPackages(this, intent);
            for (String packageName : resInfoList) {
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * From N on, returns a FileProvider URI for the hard-coded authority, which fails if the file
     * lies outside the provider's configured paths. Earlier versions get a file URI.
     */
    private Uri getFileUri(File file) {
        // 获取file对应的URI
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.mibetro.midrive.app.eu.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public void cropAvatar(Uri sourceUri) {
        // 拉起系统的裁剪程序进行图片裁剪
        tmpAvatarFile = new File(FileUtil.getAvatarDirPath(), "avatar.png");
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri = getFileUri(tmpAvatarFile);
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        // With return-data false, the cropper writes the 1:1, 200x200 PNG to EXTRA_OUTPUT instead
        // of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        grantIntentUriPermissions(uri, intent);
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // Devices without an activity for this crop action end here, and the avatar change
            // stops.
            showSnack(getString(R.string.cant_open));
        }
    }

    /*
       根据uri将文件复制到指定目录，返回复制后的文件，失败时返回null
   */
    public static File copyUriToFile(Context context, Uri uri, String dir) {
        Cursor returnCursor = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The cursor is only positioned and its display name is not used. A null cursor or any
            // read or write failure ends in the catch, which returns null.
            returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            // Each copy gets a new timestamped name, so copies pile up in dir rather than
            // replacing each other.
            String fileDefaultName = System.currentTimeMillis() + "_70mai.png";
            is = context.getContentResolver().openInputStream(uri);
            File file = new File(dir, fileDefaultName);
            fos = new FileOutputStream(file);
            // 缓冲区最大1M，无法获知可读长度时使用4K
            int readLength = Math.min(is.available(), 1024 * 1024);
            byte[] buff = new byte[readLength > 0 ? readLength : 4096];
            int read;
            while ((read = is.read(buff)) != -1) {
                fos.write(buff, 0, read);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success return and the null return, closing whatever was opened.
            FileUtil.closeQuietly(returnCursor);
            FileUtil.closeQuietly(is);
            FileUtil.closeQuietly(fos);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each branch acts only on RESULT_OK; cancelled pickers, cameras and croppers are ignored
        // without a message.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // A missing file means the camera wrote nothing, and the flow stops silently.
            if(takenPhotoFile.exists()) {
                // Rotates the JPEG data in place according to its EXIF orientation before
                // cropping, so the cropper sees an upright image.
                ExifUtils.correctRotation(takenPhotoFile.getAbsolutePath());
                Uri realUri = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // This authority is built from the package name, while getFileUri and the
                    // gallery branch use the hard-coded authority string.
                    realUri = FileProvider.getUriForFile(UserInfoEditActivity.this, getPackageName() + ".fileprovider", takenPhotoFile);
                } else {
                    realUri = Uri.fromFile(takenPhotoFile);
                }

                cropAvatar(realUri);
            }
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            // sdk版本大于等7.0
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                File file = copyUriToFile(this, uri, FileUtil.getAvatarDirPath());
                if (file == null) {
                    showSnack(getString(R.string.upload_fail));
                    return;
                }
                uri = FileProvider.getUriForFile(UserInfoEditActivity.this, "com.mibetro.midrive.app.eu.fileprovider", file);
            }
            cropAvatar(uri);
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            // The cropper has written tmpAvatarFile; updateAvatar checks that it exists before
            // uploading.
            updateAvatar();
        } else if(requestCode == REQUEST_OAUTH_LIST && resultCode == RESULT_OK){
            // Applies the same password-row rule as handleOauthResult to the list returned as JSON
            // by the account manage screen.
            if(intent != null && intent.getStringExtra("user_oauth_list") != null){
                oauthList = JSON.parseObject(intent.getStringExtra("user_oauth_list"), UserOauthList.class);
                if(items.contains(KEY_PASSWORD) || (TextUtils.isEmpty(oauthList.getEmail()) && TextUtils.isEmpty(oauthList.getMobile()))){

                }else {
                    items.add(KEY_PASSWORD);
                    adapter.notifyItemInserted(items.size() - 1);
                }
            }
        }

    }

    /**
     * Does nothing, without showing the loading view, when the crop left no file. Otherwise it
     * shows loading, and the CDN feature flag picks the upload pipeline. Both pipelines hide
     * loading and delete the temp file on every outcome.
     */
    public void updateAvatar() {
        LogUtils.e(TAG, "updateAvatar tmpAvatarFile  " +(tmpAvatarFile.exists() ? tmpAvatarFile.getAbsolutePath() : " null"));
        if (tmpAvatarFile.exists()) {
            showLoading();
            MiDrive miDrive = MiDrive.getFromContext(this);
            if(miDrive.isFeatureEnabled("cdn-qiniu")){
                uploadAvatarQiniu();
            }else{
                uploadAvatarIntl();
            }

        }
    }

    /**
     * The returned Disposable is not kept, so this chain is not added to the activity's
     * disposables like the other pipeline.
     */
    @SuppressLint("CheckResult")
    private void uploadAvatarQiniu() {

        //如果是七牛上传，先获取token
        MiDriveApi.getUploadFileToken(tmpAvatarFile.getName()).flatMap(new Function<MaiCommonResult<UploadFileToken>, ObservableSource<MaiCommonResult<UploadFileToken>>>() {
            @Override
            public ObservableSource<MaiCommonResult<UploadFileToken>> apply(@NonNull MaiCommonResult<UploadFileToken> result) throws Exception {
                // Only a successful token result with a body triggers the bound-service upload.
                if (result.isSuccess() && result.resultBodyObject != null) {
                    //获取在上传文件token成功后，请求图片上传服务bind，拿到result
                    return startQiniuUpload(result);
                }else{
                    // A failed token result goes on unchanged as a normal item, so the next step
                    // turns it into an error result rather than an Rx error.
                    return Observable.just(result);
                }
            }
        }).flatMap(new Function<MaiCommonResult<UploadFileToken>, ObservableSource<MaiCommonResult<String>>>() {
            @Override
            public ObservableSource<MaiCommonResult<String>> apply(@NonNull MaiCommonResult<UploadFileToken> result) throws Exception {
                // After an upload this is the same successful token result that startQiniuUpload
                // re-emits. A cancelled or failed upload arrives as an Rx error in the error
                // consumer instead.
                if(result.isSuccess()) {
                    //通知七牛上传结果
                    String finalHash = HashUtils.getFileHash(tmpAvatarFile);
                    return MiDriveApi.completeCdnUpload(result.resultBodyObject, finalHash);
                }else{
                    // Copies only the error fields into a string-typed result, so the subscriber
                    // shows the server's error message.
                    MaiCommonResult<String> mcr = new MaiCommonResult<String>();
                    mcr.error = result.error;
                    mcr.errorMessage = result.errorMessage;
                    mcr.errorCode = result.errorCode;
                    return Observable.just(mcr);
                }

            }
        }).subscribe(new Consumer<MaiCommonResult<String>>() {
            @Override
            public void accept(MaiCommonResult<String> result) throws Exception {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        showSnack(getString(R.string.change_success));
                        // The completion call's body is the new face image URL, stored before the
                        // list is refreshed so the avatar row shows it.
                        userService.updateFaceImageUrl(result.resultBodyObject);
                        refreshList();
                        setResult(RESULT_OK);
                        // Posts TRUE on the app_edit_userinfo bus channel so observers can reload
                        // the profile.
                        LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
                    } else {
                        showSnack(result.errorMessage);
                    }
                } else {
                    showSnack(getString(R.string.upload_fail));
                }
                // The temp avatar is removed on success and failure alike; the next crop writes a
                // new one.
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Handles token-request errors, upload cancel or failure from the upload callback,
                // and completion-call errors, all shown as a network error.
                hideLoading();
                showSnack(getString(R.string.net_error));
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        });
    }


    private void uploadAvatarIntl() {
        // Token request, then a PUT of the file on the io scheduler emitting a (succeeded, token)
        // pair, then the completion report with the file hash.
        addDisposable(MiDriveApi.getImageUploadToken(tmpAvatarFile.getName()).flatMap(new Function<MaiCommonResult<UploadFileToken>, ObservableSource<Pair<Boolean, UploadFileToken>>>() {
            @Override
            public ObservableSource<Pair<Boolean, UploadFileToken>> apply(@NonNull MaiCommonResult<UploadFileToken> token) throws Exception {
                if(token.isSuccess() && token.resultBodyObject!=null) {
                    return createUploadObservable(token.resultBodyObject, tmpAvatarFile);
                }else{
                    // A failed or empty token result becomes an Rx error, which the error consumer
                    // shows as a network error.
                    return Observable.error(new Exception(" getUploadUrlIntl err"));
                }
            }
        }).flatMap(new Function<Pair<Boolean, UploadFileToken>, ObservableSource<MaiCommonResult<String>>>() {
            @Override
            public ObservableSource<MaiCommonResult<String>> apply(Pair<Boolean, UploadFileToken> result) throws Exception {
                // Only a 2xx upload that still has its token goes on to be reported. Anything else
                // yields a failed result carrying the upload-failure message.
                if(result != null && result.first != null && result.first && result.second  != null) {
                    //通知服务器上传结果
                    String finalHash = HashUtils.getFileHash(tmpAvatarFile);
                    return MiDriveApi.completeCdnUpload(result.second, finalHash);
                }else{
                    MaiCommonResult<String> mcr = new MaiCommonResult<String>();
                    // Sets only the error flag and message, so the subscriber shows the
                    // upload-failure text; no error code is set.
                    mcr.error = true;
                    mcr.errorMessage = getString(R.string.upload_fail);
                    return Observable.just(mcr);
                }

            }
        }).subscribe(new Consumer<MaiCommonResult<String>>() {
            @Override
            public void accept(MaiCommonResult<String> result) throws Exception {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        showSnack(getString(R.string.change_success));
                        // The completion call returns the new face image URL, which the avatar row
                        // reads from the repository when it rebinds.
                        userService.updateFaceImageUrl(result.resultBodyObject);
                        refreshList();
                        setResult(RESULT_OK);
                        LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
                    } else {
                        showSnack(result.errorMessage);
                    }
                } else {
                    showSnack(getString(R.string.upload_fail));
                }
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached from token errors, I/O errors during the PUT and completion-call errors.
                hideLoading();
                showSnack(getString(R.string.net_error));
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }));
    }

    /**
     * Wraps the bind in an Observable; nothing is bound until the first flatMap subscribes to it.
     */
    private Observable<MaiCommonResult<UploadFileToken>> startQiniuUpload(MaiCommonResult<UploadFileToken> result) {
        // 绑定七牛上传服务，上传完成后发出结果
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        // Limiting the intent to this app's package makes it explicit. bindService rejects
        // implicit service intents from Android L on, and this keeps other apps from answering the
        // action.
        intent.setPackage(getPackageName());
        return Observable.create(new BindServiceSubscriber(this, intent, result));
    }



    /**
     * Sends a user-info object carrying only the birthday. The repository and the row change only
     * after the server accepts it, through the onSuccess runnable.
     */
    public void updateBirthday(long time, int pos) {
        DBAccountUserInfo accountUserInfoTemp = new DBAccountUserInfo();
        accountUserInfoTemp.setBirthday(time);
        // The runnable replaces the cached object with the repository's updated copy, then rebinds
        // only the tapped row.
        saveUserInfo(accountUserInfoTemp, null, () -> {
            accountUserInfo = userService.updateBirthday(time);
            adapter.notifyItemChanged(pos);
        });
    }


    public void updateNickName(String nickName, int pos) {
        DBAccountUser accountuserTemp = new DBAccountUser();
        accountuserTemp.setNickName(nickName);
        saveUserInfo(null, accountuserTemp, new Runnable() {
            @Override
            public void run() {
                // Besides updating the row, the nickname change posts on the app_edit_userinfo
                // channel, which the birthday, gender, driving-experience and real-name updates do
                // not.
                accountUser = userService.updateNickName(nickName);
                adapter.notifyItemChanged(pos);
                LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
            }
        });
    }

    /**
     * Follows the same server-first pattern as updateBirthday, with only the gender set on the
     * partial object.
     */
    public void updateGender(final short gender, final int pos) {
        DBAccountUserInfo accountUserInfoTemp = new DBAccountUserInfo();
        accountUserInfoTemp.setGender(gender);
        saveUserInfo(accountUserInfoTemp, null, new Runnable() {
            @Override
            public void run() {
                accountUserInfo = userService.updateGender(gender);
                adapter.notifyItemChanged(pos);
            }
        });

    }

    /**
     * The experience value is the driving-start date in millis; bindView derives the shown years
     * from it.
     */
    public void updateDrivingExperience(final long experience, final int pos) {
        DBAccountUserInfo accountUserInfoTemp = new DBAccountUserInfo();
        accountUserInfoTemp.setDrivingExperience(experience);
        saveUserInfo(accountUserInfoTemp, null, new Runnable() {
            @Override
            public void run() {
                accountUserInfo = userService.updateDrivingExperience(experience);
                adapter.notifyItemChanged(pos);
            }
        });
    }

    /**
     * Sends only the real name. No row shown by bindView displays this field.
     */
    public void updateRealName(final String realName, final int pos) {
        DBAccountUserInfo accountUserInfoTemp = new DBAccountUserInfo();
        accountUserInfoTemp.setRealName(realName);
        saveUserInfo(accountUserInfoTemp, null, new Runnable() {
            @Override
            public void run() {
                accountUserInfo = userService.updateRealName(realName);
                adapter.notifyItemChanged(pos);
            }
        });
    }

    /**
     * Either partial object may be null, and the updater gets both. The parameters shadow the
     * fields of the same name, so this method never changes the cached objects; only onSuccess
     * does. onSuccess must not be null.
     */
    public void saveUserInfo(final DBAccountUserInfo accountUserInfo, final DBAccountUser accountUser,
                             final Runnable onSuccess) {
        showLoading();
        new UserInfoUpdater(this, new ResultCallback<DBAccountUserInfo>() {

            @Override
            public void onResponse(DBAccountUserInfo accountUserInfo) {
                hideLoading();
                showSnack(getString(R.string.change_success));
                // The server's returned object is ignored; callers refresh their cached state from
                // the repository instead.
                onSuccess.run();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                // On failure nothing local changes, and the server's message is shown as is.
                showSnack(errorMessage);
            }
        }).updateUserInfo(accountUserInfo, accountUser);
    }



    /**
     * Stops and hides loading when the temp file or the token is missing. Otherwise it PUTs the
     * file to the token's presigned URL on a new thread. A 2xx reply goes to submitAvatarKey, and
     * any other code shows a network error through handler.
     */
    public void uploadAvatarPresigned(final UploadAvatarS3Token uploadToken) {
        if (!tmpAvatarFile.exists() || uploadToken == null) {
            hideLoading();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The hash is taken on the worker thread, before the upload, from the same file
                // that is then sent.
                String finalHash = HashUtils.getFileHash(tmpAvatarFile);
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(tmpAvatarFile);
                    URL url = new URL(uploadToken.getPresignedUrl());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Content-type", "");
                    // 设置DoOutput属性为true表示将使用此urlConnection写入数据
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("PUT");
                    // Getting the output stream opens the connection; the file is then streamed in
                    // 4 KB chunks.
                    OutputStream outputStream = urlConnection.getOutputStream();
                    byte[] buff = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, read);
                    }
                    outputStream.flush();
                    outputStream.close();
                    // Reading the response code finishes the request and blocks until the server
                    // replies.
                    int code = urlConnection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        //上报服务器
                        submitAvatarKey(uploadToken, finalHash);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showSnack(getString(R.string.net_error));
                            }
                        });

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    hideLoading();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    hideLoading();
                } catch (IOException e) {
                    e.printStackTrace();
                    hideLoading();
                }finally {
                    // If the file could not be opened, inputStream is still null, and the
                    // exception from close is swallowed here.
                    try {
                        inputStream.close();
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }


    /**
     * Same upload as uploadAvatarPresigned, except that no Content-type is set, success reports
     * through submitAvatarKeyAlt, and a non-2xx reply also deletes the temp file.
     */
    public void uploadAvatarDirect(final UploadAvatarS3Token uploadToken) {
        if (!tmpAvatarFile.exists() || uploadToken == null) {
            hideLoading();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String finalHash = HashUtils.getFileHash(tmpAvatarFile);
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(tmpAvatarFile);
                    URL url = new URL(uploadToken.getPresignedUrl());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("PUT");
                    OutputStream outputStream = urlConnection.getOutputStream();
                    byte[] buff = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, read);
                    }
                    outputStream.flush();
                    outputStream.close();
                    int code = urlConnection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        //上报服务器
                        submitAvatarKeyAlt(uploadToken, finalHash);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showSnack(getString(R.string.net_error));
                                FileUtil.deleteRecursively(tmpAvatarFile);
                            }
                        });

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    hideLoading();
                }finally {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }


    /**
     * Each subscription runs one uploadFile call on the io scheduler and emits a single
     * (succeeded, token) pair.
     */
    public Observable<Pair<Boolean, UploadFileToken>> createUploadObservable(final UploadFileToken uploadToken, final File mFile) {
        return Observable.<Pair<Boolean, UploadFileToken>>create(emitter -> uploadFile(mFile, uploadToken, emitter))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits only while the subscriber is still attached. An IOException is logged and passed on as
     * an error.
     */
    private static void uploadFile(File file, UploadFileToken token, ObservableEmitter emitter) {

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            URL url = new URL(token.getUploadUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Unlike the presigned uploads, this PUT declares an image content type.
            urlConnection.setRequestProperty("Content-type", "image/*");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            OutputStream outputStream = urlConnection.getOutputStream();
            byte[] buff = new byte[4096];
            int read;
            while ((read = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            int code = urlConnection.getResponseCode();
            // Non-2xx codes still emit a pair, with false, instead of an error, so the next step
            // can show the upload-failure message rather than a network error.
            if (code >= 200 && code < 300) {
                // Skipping emission after disposal avoids delivering to a chain that has already
                // been torn down.
                if (!emitter.isDisposed()) {
                    //上传成功
                    emitter.onNext(new Pair<Boolean, UploadFileToken>(true, token));
                    emitter.onComplete();
                }
            } else {
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Pair<Boolean, UploadFileToken>(false, token));
                    emitter.onComplete();
                }
            }
            LogUtils.e(TAG, " upload avatar result  " + code);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "upload avatar exception ");
            if (!emitter.isDisposed()) {
                // An I/O failure becomes an Rx error, which the pipeline's error consumer shows as
                // a network error.
                emitter.onError(e);
            }
        }finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Reports the uploaded object's key, presigned URL and content hash. On success it stores the
     * returned string as the face image URL, refreshes the list, sets RESULT_OK and posts on the
     * bus. Both outcomes delete the temp file.
     */
    public void submitAvatarKey(UploadAvatarS3Token uploadToken, String contentHash) {
            new ObjectUploadedService(this, new ResultCallback<String>() {
                @Override
                public void onResponse(String result) {
                    hideLoading();
                    showSnack(getString(R.string.change_success));
                    userService.updateFaceImageUrl(result);
                    refreshList();
                    setResult(RESULT_OK);
                    // 通知用户信息已变更
                    LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
                    FileUtil.deleteRecursively(tmpAvatarFile);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideLoading();
                    showSnack(errorMessage);
                    FileUtil.deleteRecursively(tmpAvatarFile);
                }
            }).notifyUploaded(uploadToken.getObjectKey(), uploadToken.getPresignedUrl(),
                    contentHash, 1);
    }

    /**
     * Same report as submitAvatarKey, through a different service, and it does not call
     * setResult(RESULT_OK).
     */
    public void submitAvatarKeyAlt(UploadAvatarS3Token uploadToken, String contentHash) {
        new S3ObjectUploadedReporter(this, new ResultCallback<String>() {
            @Override
            public void onResponse(String result) {
                hideLoading();
                showSnack(getString(R.string.change_success));
                userService.updateFaceImageUrl(result);
                refreshList();
                FileUtil.deleteRecursively(tmpAvatarFile);
                // 通知用户信息已变更
                LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }).reportObjectUploaded(uploadToken.getObjectKey(), uploadToken.getPresignedUrl(),
                contentHash, 1);
    }

    /**
     * Binds each key in items to one of three layouts through getItemViewType. The literals 0, 1
     * and 2 here must match the view-type constants.
     */
    public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoViewHolder> {

        @Override
        public UserInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserInfoViewHolder viewHolder;
            if (viewType == 0) {
                viewHolder = new UserInfoViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit, parent, false));
            } else if (viewType == 1) {
                viewHolder = new UserInfoViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_label, parent, false));
            } else {
                viewHolder = new UserInfoViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit_avatar, parent, false));
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // The space key gives a spacer row and the avatar key the avatar layout; every other
            // key uses the normal edit layout.
            if(items.get(position).equals(KEY_SPACE)){
                return 1;
            }else if(items.get(position).equals(KEY_AVATAR)){
                return 2;
            }else{
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(UserInfoViewHolder holder, int position) {
            holder.bindView(position);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class UserInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView detail;
        CircleImageView avatarView;
        private final int baseHeight;
        private final int basePaddingTop;
        private final int basePaddingBottom;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            detail = itemView.findViewById(R.id.detail);
            avatarView = itemView.findViewById(R.id.user_avatar);
            // The inflated height and padding are captured once, so bindView can reset them before
            // adding space. Without the reset, a recycled holder would grow by 8 dp on each bind.
            baseHeight = itemView.getLayoutParams().height;
            basePaddingTop = itemView.getPaddingTop();
            basePaddingBottom = itemView.getPaddingBottom();
        }

        public void bindView(int pos) {
            int type = adapter.getItemViewType(pos);
            // 8 dp in pixels. It is added as height plus padding on rows that open or close a
            // rounded white group.
            int space = (int) DensityUtils.dp2px(getResources(), 8);
            itemView.getLayoutParams().height = baseHeight;
            itemView.setPadding(itemView.getPaddingLeft(), basePaddingTop,
                    itemView.getPaddingRight(), basePaddingBottom);
            //空白项不处理点击，只做间隔
            if (type == 1) {
               // Spacer rows drop any click listener left by a recycled holder.
               itemView.setOnClickListener(null);
            }else if(type == 2){
                title.setText(R.string.avatar);
                // Reads from the repository rather than the cached fields, so a freshly stored
                // face image URL shows after refreshList.
                if (userService.getAccountUser() != null && userService.getAccountUserInfo() != null) {
                    String avatarUrl = userService.getAccountUserInfo().getFaceImageUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        imageLoader.redisplayImage(
                                avatarUrl, avatarView, false);
                    }
                }
                itemView.setOnClickListener(this);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // The avatar row opens a group: 8 dp extra on top with top-rounded corners.
                layoutParams.height += space;
                itemView.setLayoutParams(layoutParams);
                //灰底加8dp空白margin
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop() + space,
                        itemView.getPaddingRight(), itemView.getPaddingBottom());
                itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, R.drawable.item_select_white_top_radius));
            }else{
                String k = items.get(pos);
                switch (k) {
                    case KEY_AVATAR:
                        break;
                    case KEY_SPACE:
                        break;
                    case KEY_NICK:
                        title.setText(R.string.nick_name);
                        if (accountUser != null && !TextUtils.isEmpty(accountUser.getNickName())) {
                            detail.setText(accountUser.getNickName());
                        } else {
                            detail.setText("");
                            detail.setHint(getString(R.string.edit_empty));
                        }
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, R.drawable.item_select_white));
                        break;
                    // The password row closes a group: 8 dp extra at the bottom with
                    // bottom-rounded corners, and an empty detail text.
                    case KEY_PASSWORD:
                        title.setText(R.string.change_password);
                        detail.setText("");
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) detail.getLayoutParams();
                        layoutParams.horizontalBias = 0.1f;
                        ViewGroup.LayoutParams layoutParamsPassword = itemView.getLayoutParams();
                        layoutParamsPassword.height += space;
                        itemView.setLayoutParams(layoutParamsPassword);
                        //灰底加8dp空白margin
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(),
                                itemView.getPaddingRight(), itemView.getPaddingBottom() + space);
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, R.drawable.item_select_white_bottom_radius));
                        break;
                    // The account row opens a group, so it gets top space and top-rounded corners
                    // like the avatar row.
                    case KEY_ACCOUNT_MANAGER:
                        title.setText(R.string.account_manage);
                        detail.setText("");
                        ConstraintLayout.LayoutParams layoutParamsAccountManager = (ConstraintLayout.LayoutParams) detail.getLayoutParams();
                        layoutParamsAccountManager.horizontalBias = 0.1f;
                        ViewGroup.LayoutParams layoutParamsAccount = itemView.getLayoutParams();
                        layoutParamsAccount.height += space;
                        itemView.setLayoutParams(layoutParamsAccount);
                        //灰底加8dp空白margin
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop() + space,
                                itemView.getPaddingRight(), itemView.getPaddingBottom());
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, R.drawable.item_select_white_top_radius));

                        break;
                    case KEY_CAR:
                        title.setText(getString(R.string.car));
                        detail.setText("");
                        detail.setHint("");
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, R.drawable.item_select_white));
                        break;
                    // The birthday row closes a group; an unset birthday shows the empty-value
                    // hint.
                    case KEY_BIRTHDAY:
                        title.setText(getString(R.string.usercenter_set_birthday));
                        if (accountUserInfo != null && accountUserInfo.getBirthday() != null) {
                            detail.setText(simpleDateFormat.format(new Date(accountUserInfo.getBirthday())));
                        } else {
                            detail.setText("");
                            detail.setHint(getString(R.string.edit_empty));
                        }
                        ViewGroup.LayoutParams layoutParamsBirthday = itemView.getLayoutParams();
                        layoutParamsBirthday.height += space;
                        itemView.setLayoutParams(layoutParamsBirthday);
                        //灰底加8dp空白margin
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(),
                                itemView.getPaddingRight(), itemView.getPaddingBottom() + space);
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, R.drawable.item_select_white_bottom_radius));
                        break;
                    case KEY_DRIVE_AGE:
                        title.setText(getString(R.string.drive_age));
                        if (accountUserInfo != null && accountUserInfo.getDrivingExperience() != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(accountUserInfo.getDrivingExperience());
                            int birthdayYear = calendar.get(Calendar.YEAR);
                            int birthdayMonth = calendar.get(Calendar.MONTH);
                            int birthdayDate = calendar.get(Calendar.DATE);
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            int currentYear = calendar.get(Calendar.YEAR);
                            int currentMonth = calendar.get(Calendar.MONTH);
                            int currentDate = calendar.get(Calendar.DATE);
                            // Whole years elapsed, counted like an age. For example, a start of 15
                            // June 2020 viewed on 14 June 2024 has the same month and an earlier
                            // day, so 2024 - 2020 - 1 = 3. Both months come from Calendar and are
                            // 0-based, so they compare directly.
                            int drivingAge = (currentMonth > birthdayMonth || (currentMonth == birthdayMonth && currentDate >= birthdayDate)) ? currentYear - birthdayYear : currentYear - birthdayYear - 1;
                            // Values under one year, including future dates that give negatives,
                            // show the less-than-one text.
                            if (drivingAge < 1) {
                                detail.setText(getString(R.string.usercenter_driveage_less_then_one));
                            } else {
                                detail.setText(getString(R.string.several_years, String.valueOf(drivingAge)));
                            }
                        } else {
                            detail.setText("");
                            detail.setHint(getString(R.string.edit_empty));
                        }
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, R.drawable.item_select_white));
                        break;
                }
                // Every normal row takes taps, even keys that onClick does not handle.
                itemView.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // The key is looked up from the holder's current adapter position, so a row moved by
            // an insert still maps to its own key.
            final int pos = getAdapterPosition();
            String k = items.get(pos);
            switch (k) {
                case KEY_AVATAR:
                    // The avatar flow starts only after the account user is loaded, and goes
                    // through the permission check first.
                    if (accountUser != null) {
                        checkStoragePermission();
                    }

                    break;
                case KEY_NICK:
                    if (accountUser != null) {
                        InputDialog idg = new InputDialog(UserInfoEditActivity.this);
                        idg.setTitle(getString(R.string.usercenter_set_nick));
                        if (!TextUtils.isEmpty(accountUser.getNickName())) {
                            idg.setDefaultText(accountUser.getNickName());
                        }
                        idg.setHint(getString(R.string.usercenter_set_nick_hint));
                        idg.setTipText(getString(R.string.inputLimit20CharsTip));
                        idg.setMaxLength(20);
                        idg.setOnInputListener(new InputDialog.OnInputListener() {
                            @Override
                            public void onInput(String value) {
                                // Empty input and an unchanged nickname skip the server call.
                                if (!TextUtils.isEmpty(value) && !value.equals(accountUser.getNickName())) {
                                    updateNickName(value, pos);
                                }
                            }
                        });
                        idg.show();
                    }
                    break;
                case KEY_ACCOUNT_MANAGER:
                    // Passes the linked-account list as JSON when it is loaded. The screen's
                    // result comes back under REQUEST_OAUTH_LIST.
                    Bundle bundle = null;
                    if(oauthList != null){
                        bundle = new Bundle();
                        bundle.putString("user_oauth_list", JSON.toJSONString(oauthList));
                    }
                    RouteNavigator.navigateToForResult("/app_second/accountManage", UserInfoEditActivity.this,
                            bundle, REQUEST_OAUTH_LIST);
                    break;
                case KEY_CAR:
                    ActivityNavigator.start(UserInfoEditActivity.this, VehiclesActivity.class, null);
                    break;
                case KEY_BIRTHDAY:
                    if (accountUserInfo != null) {
                        FieldDateDialog fieldDateDialog = new FieldDateDialog(UserInfoEditActivity.this);
                        fieldDateDialog.setTitle(getString(R.string.usercenter_set_birthday));
                        if (accountUserInfo.getBirthday() != null) {
                            fieldDateDialog.setSelectedMillis(accountUserInfo.getBirthday());
                        }
                        fieldDateDialog.setOnDateSelectedListener((year, month, date) ->{
                                updateBirthdayFromPicker(pos, year, month, date);
                        });
                        fieldDateDialog.show();
                    }
                    break;
                case KEY_DRIVE_AGE:
                    if (accountUserInfo != null) {
                        FieldDateDialog driveDialog = new FieldDateDialog(UserInfoEditActivity.this);
                        driveDialog.setTitle(getString(R.string.usercenter_set_driveage));
                        if (accountUserInfo.getDrivingExperience() != null) {
                            driveDialog.setSelectedMillis(accountUserInfo.getDrivingExperience());
                        }
                        driveDialog.setOnDateSelectedListener(new FieldDateDialog.OnFieldDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int month, int date) {
                                // Resetting to millis 0 before set() fixes the time of day at the
                                // epoch's local time. The same picked date therefore always gives
                                // the same millis, and comparing with the stored value works. The
                                // picker's month is 1-based, so 3 means March.
                                Calendar selectCalendar = Calendar.getInstance();
                                selectCalendar.setTimeInMillis(0);
                                selectCalendar.set(year, month - 1, date);
                                final long selectTime = selectCalendar.getTimeInMillis();
                                selectCalendar.setTimeInMillis(System.currentTimeMillis());
                                // Skips the server call when the picked date equals the stored
                                // one.
                                if (accountUserInfo.getDrivingExperience() == null || accountUserInfo.getDrivingExperience() != selectTime) {
                                    updateDrivingExperience(selectTime, pos);
                                }
                            }
                        });
                        driveDialog.show();
                    }
                    break;
                case KEY_PASSWORD:
                    String account = null;
                    if(oauthList != null){
                        // Prefers the mobile number over the email as the reset account. Without
                        // either, the tap does nothing.
                        if(!TextUtils.isEmpty(oauthList.getMobile())){
                            account = oauthList.getMobile();
                        }else if(!TextUtils.isEmpty(oauthList.getEmail())){
                            account = oauthList.getEmail();
                        }
                    }
                    if(!TextUtils.isEmpty(account)) {
                        Bundle b = new Bundle();
                        b.putInt("login_action", 2);
                        b.putString("login_account", account);
                        ActivityNavigator.start(UserInfoEditActivity.this, RegisterOrResetActivity.class, b);
                    }
                    break;
            }

        }

        /**
         * Converts a 1-based picker date to millis the same way as the driving-age picker, then
         * updates only if it differs. For example, (1990, 1, 1) sets January 1, 1990, at the
         * epoch's local time of day.
         */
        private void updateBirthdayFromPicker(int pos, int year, int month, int date) {
            Calendar selectCalendar = Calendar.getInstance();
            selectCalendar.setTimeInMillis(0);
            selectCalendar.set(year, month - 1, date);
            final long selectTime = selectCalendar.getTimeInMillis();

            if (accountUserInfo.getBirthday() == null || accountUserInfo.getBirthday() != selectTime) {
                updateBirthday(selectTime, pos);
            }
        }
    }

    /**
     * Rebinds every row; used after the avatar URL changes.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void showAvatarChooser() {
        // This local list shadows the items field and holds only the two chooser labels.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.take_photo));
        items.add(getString(R.string.fetch_from_gallery));
        SelectDialog singleSelectDialog = new SelectDialog(this);
        singleSelectDialog.setItemList(items);
        singleSelectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {

            @Override
            public void onItemSelected(int item) {
                // Index 0 is the camera, which first needs the camera permission; any other index
                // opens the gallery with no extra request.
                if (item == 0) {
                    runWithPermissions(new ThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            takePhoto();
                        }
                    }, null, Manifest.permission.CAMERA);
                } else {
                    pickImage();
                }
            }
        });
        singleSelectDialog.show();
    }

    public void checkStoragePermission() {
        // From Android 14 (UPSIDE_DOWN_CAKE) on, the chooser opens without asking for storage
        // permissions. Older versions ask for read and write external storage first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            showAvatarChooser();
        }else {
            runWithPermissions(new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    showAvatarChooser();
                }
            }, null, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Requests a presigned-URL token and hands it to uploadAvatarPresigned. On failure it hides
     * loading, shows the server message and deletes the temp file.
     */
    public void requestPresignedUploadToken() {
        new UploadAvatarS3TokenLoader(this, new ResultCallback<UploadAvatarS3Token>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onResponse(UploadAvatarS3Token token) {
                uploadAvatarPresigned(token);
            }
        }).requestUploadPresignedUrl(1);
    }

    /**
     * Same as requestPresignedUploadToken, but through UploadTokenService, with the token going to
     * uploadAvatarDirect.
     */
    public void requestDirectUploadToken() {
        new UploadTokenService(this, new ResultCallback<UploadAvatarS3Token>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onResponse(UploadAvatarS3Token token) {
                uploadAvatarDirect(token);
            }
        }).getUploadUrl(1);
    }

}
