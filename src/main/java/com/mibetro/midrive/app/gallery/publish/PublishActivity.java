/*
 * Lets the user compose a community post from one video or up to nine pictures, with text, a
 * place, boards and a share target, and then publishes it. The PublishObject draft is the shared
 * state. It arrives as JSON from launch, from saved state or from the stored preference, every
 * edit writes it back through saveDraft, and onSaveInstanceState keeps it across recreation.
 * Publishing first runs a server text check. resumeUpload then picks the first unfinished step:
 * for a video, the video, an optional rs file and the thumbnail; for pictures, each picture in
 * order; last, publishFeed creates the feed and navigateToFeed leaves the page. Each file goes
 * through uploadToQiniu and QiniuServiceConnection, and the results come back as messages to
 * onHandleMessage, which marks that part uploaded and starts the next step.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.gallery.video.VideoPlayerActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.model.PublishObject.PictureObject;
import com.mibetro.midrive.app.model.PublishObject.VideoObject;
import com.mibetro.midrive.app.model.QiniuUploadToken;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import feed.FeedCreate;
import feed.FeedTextCheck;

import app.constants.AnalyticsEvents;

import map.view.TrackingCallback;

import upload.QiniuUploader;
import callback.ResultCallback;

import token.UploadTokenRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The route path is the same one that launch passes to RouteNavigator to open this page.
 */
@Route(path = "/app_second/publish", group = "app_second", extras = 1)
public class PublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Local broadcast action whose EXTRA_FILE path names a file to take out of the draft;
     * deleteFileReceiver removes the matching picture or video.
     */
    public static final String DELETE_FILE_ACTION = "com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file";
    public static final String EXTRA_FILE = "file";
    /**
     * Key for the PublishObject serialized as JSON with fastjson, used by launch, onCreate and
     * onSaveInstanceState alike.
     */
    private static final String EXTRA_PUBLISH_OBJECT = "publishObject";
    /**
     * Request codes that onActivityResult uses to tell results from the location page, gallery
     * picker, trim screen and label page apart.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_PICTURES = 2;
    private static final int REQUEST_TRIM = 3;
    private static final int REQUEST_LABEL = 4;
    /**
     * Values of the PublishObject type; 0 means no media is chosen, as set when the last picture
     * or the video is removed.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PICTURE = 2;
    /**
     * Media grid view types: getItemViewType returns VIDEO_WIDE or VIDEO by aspect ratio, and ADD
     * for the picker tile; picture cells are compared against TYPE_PICTURE, which has the same
     * value 2 as VIEW_TYPE_PICTURE.
     */
    private static final int VIEW_TYPE_VIDEO_WIDE = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_PICTURE = 2;
    private static final int VIEW_TYPE_ADD = 3;
    /**
     * Share targets kept in shareType and passed to the feed page as share_type; 0 means no target
     * is selected.
     */
    private static final int SHARE_TIMELINE = 1;
    private static final int SHARE_SESSION = 2;
    private static final int SHARE_WEIBO = 3;
    private static final int SHARE_QQ_ZONE = 4;

    static final String TAG = PublishActivity.class.getSimpleName();

    /**
     * Every board from the server or from the label page, keyed by board id; only setBoards fills
     * it.
     */
    private SparseArray<FeedBoard> boardMap = new SparseArray<>();
    private PublishObject publishObject;
    /**
     * Holds the ids of boards that are not chosen, in the order LabelAdapter shows them; choosing
     * a board moves its id out of here into publishObject boards, and removing a chip appends the
     * id back at the end.
     */
    private List<Integer> selectedBoardIds = new ArrayList<>();

    /**
     * Set when the location page chose to show no address; it beats the manual place both when
     * labelling and when sending coordinates.
     */
    private boolean noAddress;
    /**
     * Reset after every trim result, so only the first trim after opening can close the page.
     */
    private boolean finishOnTrimCancel = false;
    /**
     * Starts true, so a GPS place resolved from the media is used until the user picks a manual
     * place or clears the location.
     */
    private boolean useGpsLocation = true;

    /**
     * 0 or one of the SHARE constants; only selectShareTarget changes it.
     */
    private int shareType;

    /**
     * Set by QiniuServiceConnection when the upload service binds, and cleared again on unbind or
     * disconnect.
     */
    QiniuUploader uploadService;

    private TextView returnButton;
    private TextView publishButton;
    private EditText contentEditText;
    private TextView countText;
    private RecyclerView mediaRecycler;
    private MediaAdapter mediaAdapter;
    private View locationView;
    private View labelView;
    private View selectedLabelHint;
    private View selectedLabelScroll;
    private LinearLayout selectedLabelContainer;
    private RecyclerView labelRecycler;
    private LabelAdapter labelAdapter;
    private View locationHint;
    private LinearLayout locationContainer;
    private ImageView wxTimelineIcon;
    private ImageView qqIcon;
    private ImageView wbIcon;

    /**
     * Upload progress dialog, created lazily by the upload steps and reused while it is showing,
     * so consecutive steps move one bar.
     */
    private HorizontalProgressDialog progressDialog;

    private TrackingCallback geocodeManager;
    private LocalMediaService localMediaService;
    private ISnsManager snsManager;

    /**
     * Asks before leaving when the draft has any place, text, video or picture. Confirming only
     * finishes the page; the stored draft is kept, so onCreate restores it the next time the page
     * opens without an extra.
     */
    @Override
    public void onBackPressedSupport() {
        if (publishObject != null
                && (!TextUtils.isEmpty(publishObject.getPoi())
                || !TextUtils.isEmpty(publishObject.getText())
                || (publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null)
                || (publishObject.getType() == TYPE_PICTURE
                && publishObject.getPictures() != null
                && publishObject.getPictures().size() > 0))) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.publish_exit));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Registered on the local broadcast manager in onCreate and unregistered in onDestroy;
     * broadcasts with an empty path are ignored.
     */
    private BroadcastReceiver deleteFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DELETE_FILE_ACTION.equals(intent.getAction())) {
                String filePath = intent.getStringExtra(EXTRA_FILE);
                if (!TextUtils.isEmpty(filePath)) {
                    removeMediaByPath(filePath);
                }
            }
        }
    };

    /**
     * Final step: creates the feed from object ids that are already uploaded. If an upload left
     * the horizontal dialog open it is reused; otherwise the default progress dialog is shown. On
     * success the feed is stored on the draft, the draft is cleared and the page moves on.
     */
    private void publishFeed() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            showDefaultProgressDialog();
        }
        FeedCreate feedCreate = new FeedCreate(this, new ResultCallback<Feed>() {
            @Override
            public void onError(int code, String message) {
                // Both dialogs are closed because either one may be showing, depending on whether
                // publishFeed was reached through an upload or straight from resumeUpload.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                dismissProgressDialog();
                publishButton.setKeepScreenOn(false);
                // Code 503005 formats the server message into the upload_community_black_list
                // text; any other error shows the message as it is.
                if (code == 503005) {
                    showSnack(getString(R.string.upload_community_black_list, message));
                } else {
                    showSnack(message);
                }
            }

            @Override
            public void onResponse(Feed feed) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setPercentAndProgress("100%", 100);
                }
                publishButton.setKeepScreenOn(false);
                // The feed must be set before navigateToFeed, which reads its id; with a feed
                // present, resumeUpload only navigates and never creates a second one.
                publishObject.setFeed(feed);
                clearDraft();
                navigateToFeed();
            }
        });
        String latitude = null;
        String longitude = null;
        String poi = null;
        // Place precedence: the media's GPS place when useGpsLocation is set and it has a POI;
        // otherwise, unless noAddress is set, the manual coordinates and place. If neither
        // applies, all three are sent as null.
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            latitude = publishObject.getGpsLocation().getLatitude();
            longitude = publishObject.getGpsLocation().getLongitude();
            poi = publishObject.getGpsLocation().getPoi();
        } else if (!noAddress) {
            latitude = publishObject.getCoordinatesLat();
            longitude = publishObject.getCoordinatesLng();
            poi = publishObject.getPoi();
        }
        // Stays null rather than empty when no board is chosen; board ids are sent as strings.
        List<String> boardIds = null;
        if (publishObject.getBoards() != null && publishObject.getBoards().size() > 0) {
            boardIds = new ArrayList<>();
            for (FeedBoard board : publishObject.getBoards()) {
                boardIds.add(String.valueOf(board.id));
            }
        }
        // A video feed needs the token saved by uploadVideo for its object id and file name.
        // Pictures send their object ids in list order, so the feed keeps the order in which they
        // were picked.
        if (publishObject.getType() == TYPE_VIDEO) {
            feedCreate.createVideoFeed(latitude, longitude, poi, publishObject.getText(), boardIds
                    , publishObject.getVideo().getVideoUploadToken().getObjectId()
                    , publishObject.getVideo().getVideoUploadToken().getFileName()
                    , publishObject.getVideo().getPlaybackRate());
        } else if (publishObject.getType() == TYPE_PICTURE) {
            String[] objectIds = new String[publishObject.getPictures().size()];
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                objectIds[i] = publishObject.getPictures().get(i).getUploadToken().getObjectId();
            }
            feedCreate.createFeed(latitude, longitude, poi, publishObject.getText(), boardIds, objectIds);
        }
    }

    /**
     * Drops the picture or the video whose file path matches. In the picture case only the first
     * match is removed, and the button, draft and grid are refreshed even when nothing matched; a
     * video is dropped only when its path matches.
     */
    private void removeMediaByPath(String path) {
        if (publishObject != null
                && publishObject.getType() == TYPE_PICTURE
                && publishObject.getPictures() != null
                && publishObject.getPictures().size() > 0) {
            List<PictureObject> pictures = publishObject.getPictures();
            Iterator<PictureObject> iterator = pictures.iterator();
            while (iterator.hasNext()) {
                PictureObject object = iterator.next();
                if (object != null && path.equals(object.getMediaItem().getPath())) {
                    // Removing through the iterator keeps the walk over the same list valid, and
                    // break stops after the first match.
                    iterator.remove();
                    break;
                }
            }
            // An emptied list becomes null with type 0, so getItemCount shows only the add tile
            // and the back dialog no longer counts pictures.
            if (pictures.size() <= 0) {
                publishObject.setType(0);
                publishObject.setPictures(null);
            }
            updatePublishButton();
            saveDraft();
            mediaAdapter.notifyDataSetChanged();
        } else if (publishObject != null
                && publishObject.getType() == TYPE_VIDEO
                && publishObject.getVideo() != null
                && path.equals(publishObject.getVideo().getVideoPath())) {
            publishObject.setType(0);
            publishObject.setVideo(null);
            updatePublishButton();
            saveDraft();
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the trim screen through an implicit action in the default category; its result comes
     * back under REQUEST_TRIM. The start time falls back to the current time when the media has no
     * creation timestamp.
     */
    private void startVideoTrim(VideoObject object) {
        Intent intent = new Intent("com.mibetro.midrive.action.video.trim");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("file", object.getMediaItem().getPath());
        intent.putExtra("videoStart"
                , object.getMediaItem().getCreateTimeStamp() != null ? object.getMediaItem().getCreateTimeStamp().longValue() : System.currentTimeMillis());
        intent.putExtra("hevc", object.getMediaItem().getHevc());
        intent.putExtra("rs_path", object.getMediaItem().getExtFile());
        startActivityForResult(intent, REQUEST_TRIM);
    }

    /**
     * Sums the on-disk size of the chosen media for the cellular warning; files that no longer
     * exist add 0, and no media gives 0.
     */
    private long getTotalFileSize() {
        long result = 0L;
        if (publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null && publishObject.getVideo().getVideoPath() != null) {
            File file = new File(publishObject.getVideo().getVideoPath());
            if (file.exists()) {
                result += file.length();
            }
        } else if (publishObject.getType() == TYPE_PICTURE && publishObject.getPictures() != null) {
            for (PictureObject pictureObject : publishObject.getPictures()) {
                File file = new File(pictureObject.getMediaItem().getPath());
                if (file.exists()) {
                    result += file.length();
                }
            }
        }
        return result;
    }

    /**
     * Returns the existing PictureObject for a path, so a re-picked picture keeps its upload token
     * and uploaded flag; returns null for an empty path or no match.
     */
    private PictureObject findPictureByPath(String path) {
        List<PictureObject> pictures = publishObject.getPictures();
        if (pictures != null && pictures.size() > 0) {
            for (PictureObject object : pictures) {
                if (!TextUtils.isEmpty(path) && path.equals(object.getMediaItem().getPath())) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Uploads the picture at pos; each success in onHandleMessage calls this again with the next
     * index. Pictures already marked uploaded are skipped by recursion, and pos equal to the list
     * size means all are done, so publishFeed runs.
     */
    private void uploadPicture(final int pos) {
        // Overall progress before this picture: pos 2 of 4 gives 2*100/4 = 50, shown as 50%. A
        // value of 0 shows an empty label, and pos 4 of 4 gives 100 just before publishFeed.
        int percent = pos * 100 / publishObject.getPictures().size();
        // The dialog is created only when none is showing, so the same bar moves across pictures.
        // It cannot be cancelled or closed, and the screen stays on until a result or error turns
        // that off.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress(percent == 0 ? "" : (percent + "%"), percent);
        if (pos >= publishObject.getPictures().size()) {
            publishFeed();
            return;
        }
        final PictureObject picture = publishObject.getPictures().get(pos);
        if (picture.isUploaded()) {
            uploadPicture(pos + 1);
            return;
        }
        String latitude = null;
        String longitude = null;
        String poiName = null;
        // Same place precedence as publishFeed, sent with the token request so it carries the
        // post's location.
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            latitude = publishObject.getGpsLocation().getLatitude();
            longitude = publishObject.getGpsLocation().getLongitude();
            poiName = publishObject.getGpsLocation().getPoi();
        } else if (!noAddress) {
            latitude = publishObject.getCoordinatesLat();
            longitude = publishObject.getCoordinatesLng();
            poiName = publishObject.getPoi();
        }
        UploadTokenRequest requestHelper = new UploadTokenRequest(this, new ResultCallback<QiniuUploadToken>() {
            @Override
            public void onError(int code, String message) {
                // Any token error ends the run: the dialog closes and the screen may sleep. Codes
                // 503002 and 503003 show the resource-limit dialog, 503005 shows the black-list
                // dialog with the server message, and any other code shows a snack.
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                if (code == 503002 || code == 503003) {
                    showResourceLimitDialog();
                } else if (code == 503005) {
                    showBlackListDialog(message);
                } else {
                    showSnack(message);
                }
            }

            @Override
            public void onResponse(QiniuUploadToken uploadToken) {
                // The token is saved with the draft before the upload starts; onHandleMessage
                // later matches the uploaded path against this token's file name to find the
                // picture.
                picture.setUploadToken(uploadToken);
                saveDraft();
                uploadToQiniu(picture.getMediaItem().getPath(), picture.getUploadToken().getFileName(), picture.getUploadToken().getUploadToken());
            }
        });
        // The request carries the media's device fields, the place, the creation timestamp and the
        // picture's output name.
        requestHelper.requestPictureToken(picture.getMediaItem().getDeviceType(), picture.getMediaItem().getDeviceModule(), picture.getMediaItem().getChannel(), picture.getMediaItem().getDeviceId(), latitude, longitude, poiName, picture.getMediaItem().getCreateTimeStamp(), picture.getOutputName());
    }

    /**
     * Second video step. With no rs output name there is nothing extra to send, so it goes
     * straight to uploadThumb. Otherwise it requests an rs token tied to the uploaded video and
     * uploads getRsPath, with progress set to 70%.
     */
    private void uploadRsVideo() {
        if (TextUtils.isEmpty(publishObject.getVideo().getRsOutputName())) {
            uploadThumb();
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress("70%", 70);
        String latitude = null;
        String longitude = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            latitude = publishObject.getGpsLocation().getLatitude();
            longitude = publishObject.getGpsLocation().getLongitude();
        } else if (!noAddress) {
            latitude = publishObject.getCoordinatesLat();
            longitude = publishObject.getCoordinatesLng();
        }
        UploadTokenRequest requestHelper = new UploadTokenRequest(this, new ResultCallback<QiniuUploadToken>() {
            @Override
            public void onError(int code, String message) {
                // Here code 503005 is not treated on its own and shows as a plain message, as it
                // does for the thumbnail step.
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                if (code == 503002 || code == 503003) {
                    showResourceLimitDialog();
                } else {
                    showSnack(message);
                }
            }

            @Override
            public void onResponse(QiniuUploadToken uploadToken) {
                publishObject.getVideo().setRsUploadToken(uploadToken);
                saveDraft();
                uploadToQiniu(publishObject.getVideo().getRsPath(), publishObject.getVideo().getRsUploadToken().getFileName()
                        , publishObject.getVideo().getRsUploadToken().getUploadToken());
            }
        });
        // Passes the video token's file name, so uploadVideo must have succeeded first.
        requestHelper.requestRsToken(publishObject.getVideo().getMediaItem().getDeviceType(), publishObject.getVideo().getMediaItem().getDeviceModule()
                , publishObject.getVideo().getMediaItem().getChannel(), publishObject.getVideo().getMediaItem().getDeviceId(), latitude, longitude
                , publishObject.getVideo().getStartTime(), publishObject.getVideo().getRsOutputName(), publishObject.getVideo().getVideoUploadToken().getFileName());
    }

    /**
     * Third video step: requests a thumbnail token tied to the video's file name and uploads
     * getThumbPath, with progress set to 90%. The thumbnail's success message leads to
     * publishFeed.
     */
    private void uploadThumb() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress("90%", 90);
        String latitude = null;
        String longitude = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            latitude = publishObject.getGpsLocation().getLatitude();
            longitude = publishObject.getGpsLocation().getLongitude();
        } else if (!noAddress) {
            latitude = publishObject.getCoordinatesLat();
            longitude = publishObject.getCoordinatesLng();
        }
        UploadTokenRequest requestHelper = new UploadTokenRequest(this, new ResultCallback<QiniuUploadToken>() {
            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                if (code == 503002 || code == 503003) {
                    showResourceLimitDialog();
                } else {
                    showSnack(message);
                }
            }

            @Override
            public void onResponse(QiniuUploadToken uploadToken) {
                publishObject.getVideo().setThumbUploadToken(uploadToken);
                saveDraft();
                uploadToQiniu(publishObject.getVideo().getThumbPath(), publishObject.getVideo().getThumbUploadToken().getFileName()
                        , publishObject.getVideo().getThumbUploadToken().getUploadToken());
            }
        });
        requestHelper.requestThumbToken(publishObject.getVideo().getMediaItem().getDeviceType(), publishObject.getVideo().getMediaItem().getDeviceModule()
                , publishObject.getVideo().getMediaItem().getChannel(), publishObject.getVideo().getMediaItem().getDeviceId(), latitude, longitude
                , publishObject.getVideo().getStartTime(), publishObject.getVideo().getThumbOutputName(), publishObject.getVideo().getVideoUploadToken().getFileName());
    }

    /**
     * First video step: resets the bar to 0 with an empty label, then requests a video token with
     * the trim range, output name, hevc flag and dimensions, and uploads the video file. Its
     * success message starts uploadRsVideo.
     */
    private void uploadVideo() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress("", 0);
        String latitude = null;
        String longitude = null;
        String poi = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            latitude = publishObject.getGpsLocation().getLatitude();
            longitude = publishObject.getGpsLocation().getLongitude();
            poi = publishObject.getGpsLocation().getPoi();
        } else if (!noAddress) {
            latitude = publishObject.getCoordinatesLat();
            longitude = publishObject.getCoordinatesLng();
            poi = publishObject.getPoi();
        }
        UploadTokenRequest requestHelper = new UploadTokenRequest(this, new ResultCallback<QiniuUploadToken>() {

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                if (code == 503002 || code == 503003) {
                    showResourceLimitDialog();
                } else if (code == 503005) {
                    showBlackListDialog(message);
                } else {
                    showSnack(message);
                }
            }

            @Override
            public void onResponse(QiniuUploadToken uploadToken) {
                // Saved with the draft because the rs and thumbnail requests and publishFeed all
                // read this token's file name or object id.
                publishObject.getVideo().setVideoUploadToken(uploadToken);
                saveDraft();
                uploadToQiniu(publishObject.getVideo().getVideoPath(), publishObject.getVideo().getVideoUploadToken().getFileName()
                        , publishObject.getVideo().getVideoUploadToken().getUploadToken());
            }
        });
        requestHelper.requestVideoToken(publishObject.getVideo().getMediaItem().getDeviceType(), publishObject.getVideo().getMediaItem().getDeviceModule()
                , publishObject.getVideo().getMediaItem().getChannel(), publishObject.getVideo().getMediaItem().getDeviceId(), latitude, longitude, poi
                , publishObject.getVideo().getStartTime(), publishObject.getVideo().getEndTime(), publishObject.getVideo().getVideoOutputName()
                , publishObject.getVideo().getMediaItem().getHevc(), publishObject.getVideo().getVideoWidth(), publishObject.getVideo().getVideoHeight());
    }

    /**
     * Binds views and listeners and fills them from publishObject, so it must run after the draft
     * has been parsed in onCreate.
     */
    private void initViews() {
        returnButton = (TextView) findViewById(R.id.publish_return);
        publishButton = (TextView) findViewById(R.id.publish);
        contentEditText = (EditText) findViewById(R.id.text_content);
        countText = (TextView) findViewById(R.id.text_count);
        mediaRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        locationView = findViewById(R.id.location);
        labelView = findViewById(R.id.label);
        selectedLabelHint = findViewById(R.id.selected_label_hint);
        selectedLabelScroll = findViewById(R.id.selected_label_scroll);
        selectedLabelContainer = (LinearLayout) findViewById(R.id.selected_label_container);
        labelRecycler = (RecyclerView) findViewById(R.id.label_list);
        locationHint = findViewById(R.id.loaction_hint);
        locationContainer = (LinearLayout) findViewById(R.id.location_container);
        wxTimelineIcon = (ImageView) findViewById(R.id.wx_timeline_icon);
        wbIcon = (ImageView) findViewById(R.id.wb_icon);
        qqIcon = (ImageView) findViewById(R.id.qq_zone_icon);

        returnButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        locationView.setOnClickListener(this);
        labelView.setOnClickListener(this);
        wxTimelineIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wbIcon.setOnClickListener(this);

        // The text is set before the watcher is added, so restoring it does not trigger the
        // watcher.
        if (!TextUtils.isEmpty(publishObject.getText())) {
            contentEditText.setText(publishObject.getText());
        }
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, spaces included, while the draft stores
                // trimmed text; text of only spaces is stored as empty and keeps the publish
                // button disabled.
                countText.setText(String.valueOf(s.length()));
                publishObject.setText(s.toString().trim());
                updatePublishButton();
                saveDraft();
            }
        });

        refreshLocationView();
        // shareType is still 0, so target 0 matches and it stays 0; this call only paints the
        // three share icons in their disabled state.
        selectShareTarget(0);
        updatePublishButton();

        // Three-column grid; video cells set their own size in MediaViewHolder.
        mediaRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        mediaRecycler.setItemAnimator(new DefaultItemAnimator());
        mediaAdapter = new MediaAdapter();
        mediaRecycler.setAdapter(mediaAdapter);

        // Rows wrap from the left, so board labels of different widths flow one after another.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        labelRecycler.setLayoutManager(flexboxLayoutManager);
        labelAdapter = new LabelAdapter();
        labelRecycler.setAdapter(labelAdapter);
    }

    /**
     * Clears the manual place and also turns off both noAddress and useGpsLocation, so
     * refreshLocationView falls through to the empty hint instead of showing the GPS place again.
     * The draft is not saved here.
     */
    private void onClearLocation(View view) {
        publishObject.setCoordinatesLat(null);
        publishObject.setCoordinatesLng(null);
        publishObject.setPoiName(null);
        publishObject.setPoi(null);
        noAddress = false;
        useGpsLocation = false;
        refreshLocationView();
    }

    /**
     * The chip view is removed first, then removeBoard takes the board off the post and puts it
     * back into the picker list.
     */
    private void onRemoveBoardView(FeedBoard board, View view) {
        selectedLabelContainer.removeView(view);
        removeBoard(board);
    }

    /**
     * Applies the server's board list only while none is loaded, so a list already set from the
     * label page is not replaced. With null selected ids, setBoards puts every board in the picker
     * and clears the chosen boards.
     */
    private void onBoardsLoaded(MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        if (boardMap.size() <= 0 && result.resultBodyObject != null && ((List<FeedBoard>) result.resultBodyObject).size() > 0) {
            setBoards((List<FeedBoard>) result.resultBodyObject, null);
        }
    }

    /**
     * Builds the GPS place from the coordinates and POI stored on the media item; it is shown only
     * while useGpsLocation is set and hasPoi is true.
     */
    private void applyGpsLocation(DBLocalMediaItem mediaItem) throws Exception {
        PublishObject.GpsLocation gpsLocation = new PublishObject.GpsLocation();
        gpsLocation.setLatitude(mediaItem.getLatitude());
        gpsLocation.setLongitude(mediaItem.getLongitude());
        gpsLocation.setPoiName(mediaItem.getPoiName());
        gpsLocation.setPoi(mediaItem.getPoiAddress());
        publishObject.setGpsLocation(gpsLocation);
        refreshLocationView();
    }

    /**
     * Resolves a place for the video or for the first picture asynchronously; errors are passed to
     * ignoreError, so the page works without it. The subscription is handed to addDisposable.
     */
    private void loadMediaLocation() {
        DBLocalMediaItem mediaItem = null;
        if (publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null) {
            mediaItem = publishObject.getVideo().getMediaItem();
        } else if (publishObject.getType() == TYPE_PICTURE && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            mediaItem = publishObject.getPictures().get(0).getMediaItem();
        }
        if (mediaItem != null) {
            addDisposable(AppUtils.resolveMediaLocation(mediaItem).subscribe(item -> applyGpsLocation(item),
                    throwable -> ignoreError(throwable)));
        }
    }

    /**
     * Loads a center-cropped preview with both Glide caches bypassed, so each bind reads the
     * current file.
     */
    private void loadImage(String path, final ImageView imageView) {
        Glide.with(this)
                .load(path)
                .centerCrop()
                .placeholder(ImageLoader2.defaultImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * Continues from the first step whose flag in the draft is still unset. For a trimmed video
     * that is the video, then the rs file when an rs output name exists, then the thumbnail, then
     * the feed; for pictures it is the first one not uploaded. If the feed already exists it only
     * navigates, and an untrimmed video or no media does nothing.
     */
    private void resumeUpload() {
        if (publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null && publishObject.getVideo().isTrimed()) {
            if (!publishObject.getVideo().isVideoUploaded()) {
                uploadVideo();
            } else if (!TextUtils.isEmpty(publishObject.getVideo().getRsOutputName()) && !publishObject.getVideo().isRsUploaded()) {
                uploadRsVideo();
            } else if (!publishObject.getVideo().isThumbUploaded()) {
                uploadThumb();
            } else {
                if (publishObject.getFeed() == null) {
                    publishFeed();
                } else {
                    navigateToFeed();
                }
            }
        } else if (publishObject.getType() == TYPE_PICTURE && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            // next stays true only if every picture is uploaded; otherwise uploading starts at the
            // first missing one and the rest follow through onHandleMessage.
            boolean next = true;
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                if (!publishObject.getPictures().get(i).isUploaded()) {
                    uploadPicture(i);
                    next = false;
                    break;
                }
            }
            if (next) {
                if (publishObject.getFeed() == null) {
                    publishFeed();
                } else {
                    navigateToFeed();
                }
            }
        }
    }

    /**
     * limitedTime is the message from the server, inserted as it is into the black-list text.
     */
    private void showBlackListDialog(String limitedTime) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.upload_community_black_list, limitedTime));
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }

    private void showResourceLimitDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.publish_resource_limited));
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }

    // Opens the publish page for a video (first item) or for the given pictures
    public static void launch(Activity activity, DBLocalMediaItem... mediaItems) {
        // An empty call opens nothing. Type 0 on the first item makes a video post and only that
        // item is used; otherwise each item of type 1 becomes a picture and the rest are skipped,
        // so [picture, video, picture] gives two pictures.
        if (mediaItems.length > 0) {
            PublishObject publishObject = new PublishObject();
            if (mediaItems[0].getType().shortValue() == 0) {
                publishObject.setType(TYPE_VIDEO);
                VideoObject video = new VideoObject();
                video.setMediaItem(mediaItems[0]);
                publishObject.setVideo(video);
            } else {
                publishObject.setType(TYPE_PICTURE);
                List<PictureObject> pictures = new ArrayList<>();
                for (DBLocalMediaItem mediaItem : mediaItems) {
                    if (mediaItem.getType().shortValue() == 1) {
                        PictureObject picture = new PictureObject();
                        picture.setMediaItem(mediaItem);
                        pictures.add(picture);
                    }
                }
                publishObject.setPictures(pictures);
            }
            Bundle bundle = new Bundle();
            // The draft travels as a JSON string, which onCreate parses back.
            bundle.putString(EXTRA_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
            RouteNavigator.navigateToWithBundle("/app_second/publish", activity, bundle);
        }
    }

    /**
     * Takes a chosen board off the post and appends its id to the end of the picker, notifying
     * that single insert. When the last chosen board goes, the hint replaces the chip row. The
     * draft is not saved here.
     */
    private void removeBoard(FeedBoard board) {
        List<FeedBoard> boards = publishObject.getBoards();
        boards.remove(board);
        selectedBoardIds.add(board.id);
        labelAdapter.notifyItemInserted(selectedBoardIds.size() - 1);
        if (boards.size() <= 0) {
            selectedLabelHint.setVisibility(View.VISIBLE);
            selectedLabelScroll.setVisibility(View.GONE);
        }
        updatePublishButton();
    }

    private void saveDraft() {
        PreferenceUtils.putDefaultValue(this, "saved.unfinish.feed", JSON.toJSONString(publishObject));
    }

    /**
     * Moves the board at a picker position into the chosen set. At most 3 boards may be chosen; a
     * fourth try shows a message and changes nothing.
     */
    private void removeBoardAt(int positon) {
        if (publishObject.getBoards() != null && publishObject.getBoards().size() >= 3) {
            showSnack(getString(R.string.publish_add_label_max));
            return;
        }
        // Positions outside the list, such as -1 from a holder with no adapter position, are
        // ignored.
        if (positon > selectedBoardIds.size() - 1 || positon < 0) {
            return;
        }
        Integer boardId = selectedBoardIds.remove(positon);
        if (boardId == null) {
            return;
        }
        FeedBoard board = boardMap.get(boardId);
        if (board == null) {
            return;
        }
        // The picker is told about the removal before addBoardView adds the chip and re-evaluates
        // the publish button.
        labelAdapter.notifyItemRemoved(positon);
        addBoardView(board);
    }

    /**
     * Rebuilds both lists from scratch: every board goes into boardMap, ids not in selectedIds go
     * to the picker, and each id in selectedIds becomes a chip in the given order. For boards 1,
     * 2, 3 with selectedIds [3], the picker shows 1 and 2, and 3 becomes the only chip.
     */
    private void setBoards(List<FeedBoard> boards, List<Integer> selectedIds) {
        boardMap.clear();
        selectedBoardIds.clear();
        for (FeedBoard board : boards) {
            boardMap.put(board.id, board);
            if (selectedIds == null || !selectedIds.contains(board.id)) {
                selectedBoardIds.add(board.id);
            }
        }
        labelAdapter.notifyDataSetChanged();
        selectedLabelContainer.removeAllViews();
        if (publishObject.getBoards() != null) {
            publishObject.getBoards().clear();
        }
        // The hint is shown first; addBoardView hides it again as soon as any chip is added.
        selectedLabelHint.setVisibility(View.VISIBLE);
        selectedLabelScroll.setVisibility(View.GONE);
        if (selectedIds != null) {
            for (Integer boardId : selectedIds) {
                addBoardView(boardMap.get(boardId));
            }
        }
    }

    /**
     * Shows one label by precedence: the no-address text, then the manual place, then the GPS
     * place while useGpsLocation is set; otherwise the hint with no label.
     */
    private void refreshLocationView() {
        if (noAddress) {
            showLocationLabel(getString(R.string.no_display_address));
        } else if (!TextUtils.isEmpty(publishObject.getPoi())) {
            showLocationLabel(publishObject.getPoi());
        } else if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            showLocationLabel(publishObject.getGpsLocation().getPoi());
        } else {
            locationHint.setVisibility(View.VISIBLE);
            locationContainer.removeAllViews();
        }
    }

    /**
     * Enables publishing only with at least one board, non-empty trimmed text and media: one or
     * more pictures, or a video that has been trimmed. Otherwise the button is disabled and dimmed
     * to 40% alpha.
     */
    private void updatePublishButton() {
        if (publishObject != null
                && publishObject.getType() == TYPE_PICTURE
                && publishObject.getBoards() != null
                && publishObject.getBoards().size() > 0
                && !TextUtils.isEmpty(publishObject.getText())
                && publishObject.getPictures() != null
                && publishObject.getPictures().size() > 0) {
            publishButton.setAlpha(1f);
            publishButton.setEnabled(true);
        } else if (publishObject != null
                && publishObject.getType() == TYPE_VIDEO
                && publishObject.getBoards() != null
                && publishObject.getBoards().size() > 0
                && !TextUtils.isEmpty(publishObject.getText())
                && publishObject.getVideo() != null
                && publishObject.getVideo().isTrimed()) {
            publishButton.setAlpha(1f);
            publishButton.setEnabled(true);
        } else {
            publishButton.setAlpha(0.4f);
            publishButton.setEnabled(false);
        }
    }

    /**
     * Reuses the single label view when one exists, otherwise inflates a new one; tapping anywhere
     * on it clears the location.
     */
    private void showLocationLabel(String label) {
        locationHint.setVisibility(View.GONE);
        View view;
        if (locationContainer.getChildCount() == 1) {
            view = locationContainer.getChildAt(0);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.item_publish_label, null);
            locationContainer.removeAllViews();
            locationContainer.addView(view);
        }
        View bgView = view.findViewById(R.id.container);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        View deleteView = view.findViewById(R.id.delete);
        deleteView.setVisibility(View.VISIBLE);
        bgView.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        nameView.setTextColor(getResources().getColor(R.color.lightseagreen));
        nameView.setText(label);
        view.setOnClickListener(v -> onClearLocation(v));
    }

    /**
     * Adds a chip for the board and appends the board to publishObject boards, creating that list
     * on first use; tapping the chip removes it. The picker list is not touched, so callers remove
     * the id themselves.
     */
    private void addBoardView(FeedBoard board) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_publish_label, null);
        View bgView = view.findViewById(R.id.container);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        View deleteView = view.findViewById(R.id.delete);
        deleteView.setVisibility(View.VISIBLE);
        bgView.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        nameView.setTextColor(getResources().getColor(R.color.lightseagreen));
        nameView.setText("#" + board.name);
        view.setOnClickListener(v -> onRemoveBoardView(board, v));
        selectedLabelContainer.addView(view);
        if (publishObject.getBoards() == null) {
            publishObject.setBoards(new ArrayList<>());
        }
        publishObject.getBoards().add(board);
        selectedLabelHint.setVisibility(View.GONE);
        selectedLabelScroll.setVisibility(View.VISIBLE);
        updatePublishButton();
    }

    /**
     * Toggles a share target. Picking the current one clears it; picking another replaces it
     * unless its install check fails, in which case a dialog shows and shareType stays unchanged.
     * Afterwards at most one of the three icons is drawn as enabled.
     */
    private void selectShareTarget(int target) {
        if (shareType == target) {
            shareType = 0;
        } else {
            if (target == 1 && !snsManager.isWXInstalled(this)) {
                ActionDialog dialog = new ActionDialog(this);
                dialog.setMessage(getString(R.string.wx_share_not_install));
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
                return;
            }
            if (target == 3 && !snsManager.isWBInstalled(this)) {
                ActionDialog dialog = new ActionDialog(this);
                dialog.setMessage(getString(R.string.wb_share_not_install));
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
                return;
            }
            if (target == 4 && !snsManager.isQQZoneInstalled(this)) {
                ActionDialog dialog = new ActionDialog(this);
                dialog.setMessage(getString(R.string.qq_share_not_install));
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
                return;
            }
            shareType = target;
        }
        if (shareType == 1) {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_normal);
        } else {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_disable);
        }
        if (shareType == 4) {
            qqIcon.setImageResource(R.mipmap.ic_publish_qq_normal);
        } else {
            qqIcon.setImageResource(R.mipmap.ic_publish_qq_disable);
        }
        if (shareType == 3) {
            wbIcon.setImageResource(R.mipmap.ic_publish_wb_normal);
        } else {
            wbIcon.setImageResource(R.mipmap.ic_publish_wb_disable);
        }
    }

    /**
     * Sends the text to the server check first. Uploading continues only from its response; an
     * error just shows the message and starts nothing.
     */
    private void checkContentThenUpload() {
        FeedTextCheck checker = new FeedTextCheck(this, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String message) {
                showSnack(message);
            }

            @Override
            public void onResponse(Boolean passed) {
                resumeUpload();
            }
        });
        checker.checkText(publishObject.getText());
    }

    /**
     * Closes any progress dialog, opens the personal feed page with the user id, feed id, text,
     * image and share target, and broadcasts a finish to this page and to the home page, gallery
     * and viewer screens listed. publishObject must already hold the feed.
     */
    private void navigateToFeed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        dismissProgressDialog();
        // letter is the share image: the video thumbnail, or the first picture's file.
        String letter = publishObject.getType() == TYPE_VIDEO ? publishObject.getVideo().getThumbPath() : publishObject.getPictures().get(0).getMediaItem().getPath();
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", LoginManager2.getInstance().getUserToken().getUserID());
        bundle.putString("share_feed_id", publishObject.getFeed().getId());
        bundle.putString("share_text", publishObject.getText());
        bundle.putString("share_img_path", letter);
        bundle.putBoolean("share_media_type", publishObject.getType() == TYPE_VIDEO ? true : false);
        bundle.putInt("share_type", shareType);
        RouteNavigator.navigateToWithBundle("/app_second/feed/personal", this, bundle);
        BaseProjectActivity.sendFinishActivityBroadcast(this, true, PersonalHomePageActivity.class.getName(), PublishActivity.class.getName(), LocalGalleryActivity.class.getName(), VideoPlayerActivity.class.getName(), PhotoViewerActivity.class.getName());
    }

    // Upload messages: 1 file uploaded, 2 upload failed, 3 upload finished, 4 progress in arg1
    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // obj is the path reported by the uploader; it is compared with token file names to find
        // which part a message is about.
        String path = (String) msg.obj;
        int progress = msg.arg1;
        int percent = 0;
        switch (msg.what) {
            case 1:
                // A video success is matched in order: first the video token's file name, then the
                // rs token's when one exists. Any other path is taken as the thumbnail, which
                // leads to publishFeed.
                if (publishObject.getType() == TYPE_VIDEO) {
                    if (path.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        publishObject.getVideo().setVideoUploaded(true);
                        saveDraft();
                        uploadRsVideo();
                    } else if (publishObject.getVideo().getRsUploadToken() != null
                            && path.equals(publishObject.getVideo().getRsUploadToken().getFileName())) {
                        publishObject.getVideo().setRsUploaded(true);
                        saveDraft();
                        uploadThumb();
                    } else {
                        publishObject.getVideo().setThumbUploaded(true);
                        saveDraft();
                        publishFeed();
                    }
                } else if (publishObject.getType() == TYPE_PICTURE) {
                    // The matching picture is marked uploaded and the next index starts; a path
                    // that matches no picture does nothing.
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        PictureObject picture = publishObject.getPictures().get(i);
                        if (path.equals(picture.getUploadToken().getFileName())) {
                            picture.setUploaded(true);
                            saveDraft();
                            uploadPicture(i + 1);
                            break;
                        }
                    }
                }
                break;
            // A failed upload stops the run with a network message. Parts already uploaded keep
            // their flags in the draft, so the next publish resumes after them.
            case 2:
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                showSnack(getString(R.string.net_error));
                break;
            // Completion only lets the screen sleep again; the success message is what drives the
            // next step.
            case 3:
                publishButton.setKeepScreenOn(false);
                break;
            case 4:
                // The video file fills 0 to 90 percent, so progress 50 gives 50*90/100 = 45. Any
                // other file fills 90 to 100, so progress 50 gives 90 + 50/10 = 95.
                if (publishObject.getType() == TYPE_VIDEO) {
                    if (path.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        percent = progress * 90 / 100;
                    } else {
                        percent = 90 + progress / 10;
                    }
                } else if (publishObject.getType() == TYPE_PICTURE) {
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        PictureObject picture = publishObject.getPictures().get(i);
                        if (path.equals(picture.getUploadToken().getFileName())) {
                            // Each picture gets an equal share: with 4 pictures, index 1 at
                            // progress 50 gives 1*100/4 + 50/4 = 25 + 12 = 37.
                            percent = i * 100 / publishObject.getPictures().size() + progress / publishObject.getPictures().size();
                            break;
                        }
                    }
                }
                progressDialog.setPercentAndProgress(percent == 0 ? "" : (percent + "%"), percent);
                break;
        }
    }

    /**
     * Binds the app's own upload service with a new connection for each file. The connection
     * starts the upload once bound and unbinds itself when the upload ends; results reach
     * onHandleMessage.
     */
    public void uploadToQiniu(final String path, final String fileName, final String uploadToken) {
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent.setPackage(getPackageName());
        bindService(intent, new QiniuServiceConnection(this, path, fileName, uploadToken), Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned noAddress and useGpsLocation replace the old choice. Either one clears the
        // manual place; otherwise the returned place is stored and the draft saved.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            noAddress = data.getBooleanExtra("noaddress", false);
            useGpsLocation = data.getBooleanExtra("useGpsLocation", false);
            if (noAddress || useGpsLocation) {
                publishObject.setCoordinatesLat(null);
                publishObject.setCoordinatesLng(null);
                publishObject.setPoiName(null);
                publishObject.setPoi(null);
            } else {
                publishObject.setCoordinatesLat(data.getStringExtra("latitude"));
                publishObject.setCoordinatesLng(data.getStringExtra("longitude"));
                publishObject.setPoiName(data.getStringExtra("poiname"));
                publishObject.setPoi(data.getStringExtra("poi"));
                saveDraft();
            }
            refreshLocationView();
        } else if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK && data != null) {
            ArrayList<String> fileNames = data.getStringArrayListExtra("fileNameList");
            List<PictureObject> pictueObjects = new ArrayList<>();
            publishObject.setType(0);
            publishObject.setVideo(null);
            if (fileNames != null && fileNames.size() > 0) {
                DBLocalMediaItem item = localMediaService.getLocalMediaItem(fileNames.get(0));
                if (item.getType().shortValue() == 0) {
                    VideoObject video = new VideoObject();
                    video.setMediaItem(item);
                    publishObject.setType(TYPE_VIDEO);
                    publishObject.setVideo(video);
                    publishObject.setPictures(null);
                    startVideoTrim(video);
                    return;
                } else {
                    for (String fileName : fileNames) {
                        DBLocalMediaItem mediaItem = localMediaService.getLocalMediaItem(fileName);
                        if (mediaItem.getType().shortValue() == 1) {
                            PictureObject picture = findPictureByPath(mediaItem.getPath());
                            if (picture == null) {
                                picture = new PictureObject();
                                picture.setMediaItem(mediaItem);
                            }
                            pictueObjects.add(picture);
                        }
                    }
                }
            }
            // Pictures are cleared first; if no file was a picture the type stays 0 and the grid
            // shows only the add tile.
            publishObject.setPictures(null);
            if (pictueObjects.size() > 0) {
                publishObject.setType(TYPE_PICTURE);
                publishObject.setPictures(pictueObjects);
            }
            updatePublishButton();
            saveDraft();
            mediaAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_TRIM) {
            if (resultCode == RESULT_OK && data != null) {
                // The trim result is stored on the video, and the button, draft and grid are
                // refreshed to match.
                publishObject.getVideo().setTrimResult(data);
                updatePublishButton();
                saveDraft();
                mediaAdapter.notifyDataSetChanged();
            } else {
                // Cancelling the first trim after opening closes the page; a later cancel drops
                // the video and resets the type to 0.
                if (finishOnTrimCancel) {
                    finish();
                } else {
                    publishObject.setType(0);
                    publishObject.setVideo(null);
                    updatePublishButton();
                }
            }
            finishOnTrimCancel = false;
        } else if (requestCode == REQUEST_LABEL && resultCode == Activity.RESULT_OK && data != null) {
            // key_param1 carries every board and key_param2 the chosen ids; a missing or empty
            // board list leaves the current state unchanged.
            List<FeedBoard> boards = data.getParcelableArrayListExtra("key_param1");
            List<Integer> gset = data.getIntegerArrayListExtra("key_param2");
            if (boards != null && boards.size() > 0) {
                setBoards(boards, gset);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any action runs.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.publish_return:
                onBackPressed();
                break;
            case R.id.publish:
                AnalyticsEvents.sendPublishEvent("Event_community_publish");
                // On cellular data the user confirms first, with the total media size formatted
                // into the message.
                if (WifiNetworkUtils.isCellularConnected()) {
                    ActionDialog dialog = new ActionDialog(this);
                    dialog.setMessage(getString(R.string.publish_large_file_on_4g, FileUtil.formatSize(getTotalFileSize(), null, 0)));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkContentThenUpload();
                        }
                    });
                    dialog.show();
                } else {
                    checkContentThenUpload();
                }
                break;
            // Sends the GPS place when one exists, plus exactly one current choice: no address,
            // GPS, or the manual coordinates and place.
            case R.id.location: {
                Bundle bundle = new Bundle();
                boolean hasGpsLocation = false;
                if (publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
                    bundle.putString("gpslatitude", publishObject.getGpsLocation().getLatitude());
                    bundle.putString("gpslongitude", publishObject.getGpsLocation().getLongitude());
                    bundle.putString("gpspoi", publishObject.getGpsLocation().getPoi());
                    hasGpsLocation = true;
                }
                if (noAddress) {
                    bundle.putBoolean("noaddress", noAddress);
                } else if (hasGpsLocation && useGpsLocation) {
                    bundle.putBoolean("useGpsLocation", useGpsLocation);
                } else {
                    bundle.putString("latitude", publishObject.getCoordinatesLat());
                    bundle.putString("longitude", publishObject.getCoordinatesLng());
                    bundle.putString("poiname", publishObject.getPoiName());
                    bundle.putString("poi", publishObject.getPoi());
                }
                RouteNavigator.startCommonPageForResult(this, "/app_third/publish/location", bundle, REQUEST_LOCATION);
            }
            break;
            // Sends every loaded board and the ids of the chosen ones, in the keys that
            // onActivityResult reads back under REQUEST_LABEL.
            case R.id.label: {
                Bundle bundle = new Bundle();
                if (boardMap != null && boardMap.size() > 0) {
                    ArrayList<FeedBoard> boards = new ArrayList<>();
                    for (int i = 0; i < boardMap.size(); i++) {
                        boards.add(boardMap.valueAt(i));
                    }
                    bundle.putParcelableArrayList("key_param1", boards);
                }
                if (publishObject.getBoards() != null && publishObject.getBoards().size() > 0) {
                    ArrayList<Integer> gSet = new ArrayList<>();
                    for (int i = 0; i < publishObject.getBoards().size(); i++) {
                        gSet.add(publishObject.getBoards().get(i).id);
                    }
                    bundle.putIntegerArrayList("key_param2", gSet);
                }
                RouteNavigator.startCommonPageForResult(this, "/app_third/publish/label", bundle, REQUEST_LABEL);
            }
            break;
            case R.id.wx_timeline_icon:
                selectShareTarget(SHARE_TIMELINE);
                break;
            case R.id.wb_icon:
                selectShareTarget(SHARE_WEIBO);
                break;
            case R.id.qq_zone_icon:
                selectShareTarget(SHARE_QQ_ZONE);
                break;
        }
    }

    /**
     * Holds one grid cell: picture and video cells have an image, and video cells are resized to
     * the video's aspect ratio at a fixed height.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        View deleteView;

        public MediaViewHolder(View itemView, int type) {
            super(itemView);
            if (type == VIEW_TYPE_VIDEO_WIDE || type == VIEW_TYPE_VIDEO || type == VIEW_TYPE_PICTURE) {
                imageView = (ImageView) itemView.findViewById(R.id.img);
                if (type == VIEW_TYPE_VIDEO_WIDE) {
                    // Height is fixed at 114dp and the width follows the video's ratio: 1920x1080
                    // gives 114*1920/1080, about 202dp. Without a video, the wide cell falls back
                    // to 16:9 and the other video cell to 4:3.
                    float itemHeight = DensityUtils.dpToPx(getResources(), 114);
                    float itemWidth = publishObject.getVideo() != null ? ((float) publishObject.getVideo().getVideoWidth() * itemHeight / publishObject.getVideo().getVideoHeight()) : 16 * itemHeight / 9;
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.height = (int) itemHeight;
                    layoutParams.width = (int) itemWidth;
                    itemView.setLayoutParams(layoutParams);
                } else if (type == VIEW_TYPE_VIDEO) {
                    float itemHeight = DensityUtils.dpToPx(getResources(), 114);
                    float itemWidth = publishObject.getVideo() != null ? ((float) publishObject.getVideo().getVideoWidth() * itemHeight / publishObject.getVideo().getVideoHeight()) : 4 * itemHeight / 3;
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.height = (int) itemHeight;
                    layoutParams.width = (int) itemWidth;
                    itemView.setLayoutParams(layoutParams);
                }
            }
            // Only layouts that have a delete view get the delete click; the whole cell handles
            // taps as well.
            deleteView = itemView.findViewById(R.id.delete);
            if (deleteView != null) {
                deleteView.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Delete maps the adapter position to the same index in the pictures list; only
            // picture cells act on it.
            if (v.getId() == R.id.delete) {
                if (getItemViewType() == TYPE_PICTURE && publishObject.getPictures() != null) {
                    PictureObject pictureObject = publishObject.getPictures().get(getAdapterPosition());
                    removeMediaByPath(pictureObject.getMediaItem().getPath());
                }
            } else {
                // A picture tap opens the viewer over all pictures at the tapped index; a video
                // cell plays the video at its playback rate; the add tile opens the gallery
                // picker.
                if (getItemViewType() == TYPE_PICTURE && publishObject.getType() == TYPE_PICTURE) {
                    ArrayList<String> files = new ArrayList<>();
                    for (PictureObject picture : publishObject.getPictures()) {
                        files.add(picture.getMediaItem().getPath());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("file_list", files);
                    bundle.putInt("file_pos", getAdapterPosition());
                    ActivityNavigator.startActivity(PublishActivity.this, PublishPhotoViewerActivity.class, bundle);
                } else if ((getItemViewType() == 0 || getItemViewType() == 1) && publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", publishObject.getVideo().getVideoPath());
                    bundle.putBoolean("hevc", publishObject.getVideo().getMediaItem().getHevc());
                    bundle.putFloat("playback_rate", publishObject.getVideo().getPlaybackRate());
                    ActivityNavigator.startActivity(PublishActivity.this, PublishVideoViewerActivity.class, bundle);
                } else if (getItemViewType() == VIEW_TYPE_ADD) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pick", true);
                    // The current pictures are passed as preselected, so the picker starts from
                    // them; the limit of 9 matches the grid cap.
                    if (publishObject.getType() == TYPE_PICTURE && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
                        ArrayList<String> files = new ArrayList<>();
                        for (PictureObject picture : publishObject.getPictures()) {
                            files.add(picture.getMediaItem().getPath());
                        }
                        bundle.putStringArrayList("pickSelected", files);
                    }
                    bundle.putInt("pickPhotoLimit", 9);
                    // The gallery opens only after the storage permission is granted; its result
                    // comes back under REQUEST_PICTURES.
                    requestPermissions(() -> {
                        openLocalGallery(bundle);
                    }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }

        private void openLocalGallery(Bundle bundle) throws Exception {
            RouteNavigator.navigateToForResult("/app_second/localgallery", PublishActivity.this, bundle, REQUEST_PICTURES);
        }
    }

    /**
     * Builds cells straight from publishObject: view types 0 and 1 share the video layout, the
     * picture type uses the picture layout, and anything else gets the add tile.
     */
    class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0 || viewType == 1) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_video, parent, false), viewType);
            } else if (viewType == TYPE_PICTURE) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_picture, parent, false), viewType);
            } else {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_add, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
                loadImage(publishObject.getVideo().getThumbPath(), holder.imageView);
            } else if (getItemViewType(position) == TYPE_PICTURE) {
                PictureObject pictureObject = publishObject.getPictures().get(position);
                loadImage(pictureObject.getMediaItem().getPath(), holder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            // A video always takes one cell, shown as the add tile until it is trimmed. Pictures
            // get an add tile after them up to 9 cells: 3 pictures give 4 cells, 9 or more give
            // exactly 9 with no add tile. No media gives a single add tile.
            if (publishObject == null) {
                return 0;
            } else if (publishObject.getType() == TYPE_VIDEO) {
                return 1;
            } else if (publishObject.getType() == TYPE_PICTURE
                    && publishObject.getPictures() != null
                    && publishObject.getPictures().size() > 0) {
                if (publishObject.getPictures().size() >= 9) {
                    return 9;
                }
                return publishObject.getPictures().size() + 1;
            }
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (publishObject.getType() == TYPE_VIDEO) {
                if (publishObject.getVideo() != null && publishObject.getVideo().isTrimed()) {
                    // A ratio of 1.7 or more counts as wide: 1920/1080 is about 1.78 and gives
                    // type 0, while 1440/1080 is about 1.33 and gives type 1.
                    float ratio = ((float) publishObject.getVideo().getVideoWidth()) / publishObject.getVideo().getVideoHeight();
                    return ratio < 1.7f ? 1 : 0;
                }
                // An untrimmed video is shown as the add tile.
                return VIEW_TYPE_ADD;
            } else if (publishObject.getType() == TYPE_PICTURE
                    && publishObject.getPictures() != null
                    && position < publishObject.getPictures().size()
                    && position < 9) {
                return TYPE_PICTURE;
            }
            return VIEW_TYPE_ADD;
        }
    }

    /**
     * One board in the picker list; tapping it moves the board into the chosen set.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            removeBoardAt(getAdapterPosition());
        }
    }

    /**
     * Shows selectedBoardIds in order, looking each id up in boardMap for its name, so every id
     * there needs an entry in the map.
     */
    class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_label, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            Integer boardId = selectedBoardIds.get(position);
            FeedBoard board = boardMap.get(boardId);
            holder.nameView.setText("#" + board.name);
        }

        @Override
        public int getItemCount() {
            return selectedBoardIds != null ? selectedBoardIds.size() : 0;
        }
    }

    /**
     * Stores an empty string, which onCreate treats as no draft.
     */
    private void clearDraft() {
        PreferenceUtils.putDefaultValue(PublishActivity.this, "saved.unfinish.feed", "");
    }

    private static void onLoadBoardsError(Throwable throwable) throws Exception {
        LogUtils.error(TAG, "loadBoardData", throwable);
    }

    /**
     * Errors from the media location lookup are swallowed here.
     */
    private static void ignoreError(Throwable throwable) throws Exception {

    }

    /**
     * Fetches the board tree each time the page is created; onBoardsLoaded ignores the result if
     * boards are already loaded.
     */
    private void loadBoards() {
        addDisposable(MiDriveApi.getFeedBoardTree().subscribe(result -> onBoardsLoaded(result),
                throwable -> onLoadBoardsError(throwable)));
    }

    /**
     * Draft source order: saved instance state, then the launch extra, then the stored draft; with
     * none of these the page finishes at once. The delete receiver is registered before that
     * check, and onDestroy unregisters it in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        hideTitleContainer();
        geocodeManager = BaseApplication.fromContext(this).getMapManager().getGeocodeManager(this);
        localMediaService = LocalMediaService.getInstance(this);
        snsManager = BaseApplication.fromContext(this).getSnsManager();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DELETE_FILE_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteFileReceiver, intentFilter);

        String publishObjectStr = savedInstanceState != null ? savedInstanceState.getString(EXTRA_PUBLISH_OBJECT) : getIntent().getStringExtra(EXTRA_PUBLISH_OBJECT);
        if (TextUtils.isEmpty(publishObjectStr)) {
            publishObjectStr = (String) PreferenceUtils.getDefaultValue(this, "saved.unfinish.feed", "");
        }
        if (TextUtils.isEmpty(publishObjectStr)) {
            finish();
            return;
        }
        publishObject = JSON.parseObject(publishObjectStr, PublishObject.class);
        // An untrimmed video always goes to trimming first. finishOnTrimCancel makes cancelling
        // this first trim close the page instead of just dropping the video.
        if (publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null && !publishObject.getVideo().isTrimed()) {
            finishOnTrimCancel = true;
            startVideoTrim(publishObject.getVideo());
        }
        // initViews needs publishObject. Starting the board and location loads after it means
        // their callbacks find the adapters and views in place.
        initViews();
        loadBoards();
        loadMediaLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteFileReceiver);
    }

    /**
     * The whole draft, upload flags and tokens included, goes into saved state, so recreation
     * restores it ahead of the launch extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
    }
}
