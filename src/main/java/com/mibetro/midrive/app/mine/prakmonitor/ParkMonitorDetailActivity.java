/*
 * Shows the details of one parking-monitor video event as a vertical list of rows and lets the
 * user download or play its video. loadData fills the shared itemTypes list and the video field,
 * either from JSON passed in the intent or by fetching the record by id, and then refreshes
 * DetailAdapter. Each DetailViewHolder reads video and carName from the activity when it binds. A
 * second request fills carName later and refreshes only the vehicle row. The title-bar download
 * action goes through a permission request, then beginDownload, then downloadVideo, whose listener
 * drives a progress dialog and registers the finished file as a local media item.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.widget.FixedRatioImageView;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import functions.ThrowingRunnable;
import callback.ResultCallback;
import app.service.car.AccountCarService;
import account.service.MonitorVideoRequest;

public class ParkMonitorDetailActivity extends BaseActivity {
    /**
     * Row kinds held in itemTypes, not adapter positions; the order in which loadData adds them is
     * the order the rows appear.
     */
    private static final int ITEM_EVENT_TYPE = 0;
    private static final int ITEM_EVENT_TIME = 1;
    private static final int ITEM_DEVICE = 2;
    private static final int ITEM_VEHICLE = 3;
    private static final int ITEM_EVENT_VIDEO = 4;
    private static final int ITEM_VIDEO = 5;
    private static final int ITEM_VIDEO_ERR = 6;

    private RecyclerView recyclerView;
    private ParkMonitorDetailActivity.DetailAdapter adapter;
    /**
     * Set once by loadData before any row is added, and read by every bind, click and download
     * callback, so none of those may run before it is set.
     */
    private ParkMonitorVideo video;
    private String parkMonitorJson;
    private String videoId;
    /**
     * Filled asynchronously by the account-car lookup; while it stays null or empty the vehicle
     * row shows the unbound text.
     */
    private String carName;
    private ImageDisplayer imageLoader;
    private DownloadManager downloadManager;
    private HorizontalProgressDialog progressDialog;
    private ActionDialog cancelDialog;
    /**
     * Backing list for DetailAdapter; getItemCount and getItemViewType both read it directly, so
     * it must change only together with a notify call on the adapter.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    /**
     * Formats the event start time in the device's default time zone and locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monitor_detail);
        setTitle(getString(R.string.park_monitor_detail));
        parkMonitorJson = getIntent().getStringExtra("park_monitor");
        videoId = getIntent().getStringExtra("video_id");

        imageLoader = ServiceProvider.getImageDisplayer(this);

        // The adapter must exist before loadData runs, because the JSON path calls
        // adapter.notifyDataSetChanged synchronously within onCreate.
        initDownloader();
        initRecyclerView();
        loadData();
    }

    /**
     * Builds the row list from one of two sources: an empty or absent "park_monitor" extra
     * triggers a network fetch by "video_id", and anything else is parsed as JSON right away.
     */
    private void loadData() {
        if (TextUtils.isEmpty(parkMonitorJson)) {
            showDefaultProgressDialog();
            MonitorVideoRequest monitorVideoRequest = new MonitorVideoRequest(this, new ResultCallback<ParkMonitorVideo>() {
                @Override
                public void onError(int errorCode, String msg) {
                    dismissProgressDialog();
                    recyclerView.setVisibility(View.GONE);
                    // On a failed fetch the list stays hidden and no rows are added.
                    showNetStatus(0);
                }

                @Override
                public void onResponse(ParkMonitorVideo result) {
                    dismissProgressDialog();
                    if (result != null) {
                        video = result;
                        itemTypes.add(ITEM_EVENT_TYPE);
                        itemTypes.add(ITEM_EVENT_TIME);
                        itemTypes.add(ITEM_DEVICE);
                        itemTypes.add(ITEM_VEHICLE);
                        // In the fetched path the event-video row is skipped when the status is
                        // exactly 1 or 2. A null status or any other value, such as 5, still adds
                        // it.
                        if(video.getEventStatus() == null || (video.getEventStatus().shortValue() != 1 && video.getEventStatus().shortValue() != 2)){
                            itemTypes.add(ITEM_EVENT_VIDEO);
                        }
                        // A present URL adds exactly one media row. A sync flag of 0 adds the
                        // error row and hides the download action; any other flag value adds the
                        // playable row and shows the download action.
                        if (result.getVideoUrl() != null) {
                            if (result.getQiniuSychronized() == 0) {
                                itemTypes.add(ITEM_VIDEO_ERR);
                                hideTitleBarMore();
                            } else {
                                itemTypes.add(ITEM_VIDEO);
                                setTitleBarMoreAction(R.drawable.ic_home_download, downloadClickListener);
                            }
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                        // Resolves the vehicle label separately; without an account-car id the
                        // vehicle row keeps the unbound text.
                        if (video.getAccountCarId() != null) {
                            AccountCarService carService = new AccountCarService(ParkMonitorDetailActivity.this, new ResultCallback<DBCarserviceAccountcar>() {
                                @Override
                                public void onResponse(DBCarserviceAccountcar carserviceAccountcars) {
                                    // Both name and licence present gives "Name Licence" joined by
                                    // a space. Only one present gives that one alone. Neither
                                    // present, or a null result, leaves carName unchanged.
                                    if (carserviceAccountcars == null || carserviceAccountcars.getCarName() == null || carserviceAccountcars.getCarLicenseCode() == null) {
                                        if (carserviceAccountcars != null && carserviceAccountcars.getCarName() != null) {
                                            carName = carserviceAccountcars.getCarName();
                                        } else if (carserviceAccountcars != null && carserviceAccountcars.getCarLicenseCode() != null) {
                                            carName = carserviceAccountcars.getCarLicenseCode();
                                        }
                                    } else {
                                        carName = carserviceAccountcars.getCarName() + " " + carserviceAccountcars.getCarLicenseCode();
                                    }
                                    // ITEM_VEHICLE (3) is used as a position here; this works
                                    // because the vehicle row is always the fourth one added, at
                                    // index 3.
                                    adapter.notifyItemChanged(ITEM_VEHICLE);
                                }

                                // Errors are ignored, so the vehicle row keeps showing the unbound
                                // text.
                                @Override
                                public void onError(int errorCode, String msg) {
                                }
                            });
                            carService.getAccountCar(video.getAccountCarId());
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        // A successful response with no record shows the full-screen empty state
                        // instead of the list.
                        showFullscreenErrorMessage(ContextCompat.getDrawable(ParkMonitorDetailActivity.this, R.mipmap.ic_prak_monitor_empty), getString(R.string.prak_monitor_empty));
                    }
                }
            });
            monitorVideoRequest.getMonitorVideoById(videoId);
        } else {
            // The passed JSON is trusted to describe a video; a parse result of null would fail on
            // the first getter call below.
            video = JSON.parseObject(parkMonitorJson, ParkMonitorVideo.class);
            itemTypes.add(ITEM_EVENT_TYPE);
            itemTypes.add(ITEM_EVENT_TIME);
            itemTypes.add(ITEM_DEVICE);
            itemTypes.add(ITEM_VEHICLE);
            // Unlike the fetched path, this path adds the event-video row whatever the event
            // status is.
            itemTypes.add(ITEM_EVENT_VIDEO);
            // Here an empty URL string also adds no media row, whereas the fetched path only
            // checks for null.
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                if (video.getQiniuSychronized() == 0) {
                    itemTypes.add(ITEM_VIDEO_ERR);
                    hideTitleBarMore();
                } else {
                    itemTypes.add(ITEM_VIDEO);
                    setTitleBarMoreAction(R.drawable.ic_home_download, downloadClickListener);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            if (video.getAccountCarId() != null) {
                AccountCarService accountCarService = new AccountCarService(ParkMonitorDetailActivity.this, new ResultCallback<DBCarserviceAccountcar>() {
                    @Override
                    public void onResponse(DBCarserviceAccountcar carserviceAccountcars) {
                        if (carserviceAccountcars == null || carserviceAccountcars.getCarName() == null || carserviceAccountcars.getCarLicenseCode() == null) {
                            if (carserviceAccountcars != null && carserviceAccountcars.getCarName() != null) {
                                carName = carserviceAccountcars.getCarName();
                            } else if (carserviceAccountcars != null && carserviceAccountcars.getCarLicenseCode() != null) {
                                carName = carserviceAccountcars.getCarLicenseCode();
                            }
                        } else {
                            carName = carserviceAccountcars.getCarName() + " " + carserviceAccountcars.getCarLicenseCode();
                        }
                        adapter.notifyItemChanged(ITEM_VEHICLE);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                    }
                });
                accountCarService.getAccountCar(video.getAccountCarId());

            }
        }
    }


    /**
     * Builds the downloader lazily; the null guard lets beginDownload call this again and reuse
     * the same manager.
     */
    private void initDownloader() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder(this)
                    .setNameGenerator(new FileNameGenerator() {
                        // file name is the last path segment of the url, without the query
                        @Override
                        public String generate(String url) {
                            // For "/v/clip.mp4?t=9" the slash gives start index 3 and the question
                            // mark sits at index 11, so the result is "clip.mp4". Without a query
                            // the rest of the string after the last slash is used.
                            int filenameIndex = url.lastIndexOf("/") + 1;
                            int fnameIndex = url.lastIndexOf("?");
                            if (fnameIndex > 0) {
                                return url.substring(filenameIndex, fnameIndex);
                            }
                            return url.substring(filenameIndex);
                        }
                    })
                    .build();
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ParkMonitorDetailActivity.DetailAdapter();
        recyclerView.setAdapter(adapter);
    }


    /**
     * The download action only proceeds once storage write permission is granted; the run body is
     * handed to requestPermissions, which decides when to call it.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestPermissions(new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    beginDownload();
                }
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    /**
     * Sets up a progress dialog whose cancel and close paths stop the transfer, then starts the
     * download. Nothing happens when the video has no URL.
     */
    private void beginDownload() {
        initDownloader();
        if (video.getVideoUrl() == null) {
            return;
        }
        // Keeps the screen awake for the whole transfer; every listener outcome below clears this
        // flag again.
        recyclerView.setKeepScreenOn(true);
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setPercentAndProgress("0%", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadManager.cancel(video.getVideoUrl());
            }
        });
        // Closing first cancels the transfer and then asks for confirmation. The left button or
        // dismissing the dialog calls downloadVideo again with the same URL to resume. The right
        // button cancels the progress dialog, which also fires the cancel listener above.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloadManager.cancel(video.getVideoUrl());
                cancelDialog = new ActionDialog(ParkMonitorDetailActivity.this);
                cancelDialog.setMessage(getString(R.string.download_cancel_message));
                cancelDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadVideo(video.getVideoUrl());
                    }
                });
                cancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadVideo(video.getVideoUrl());
                    }
                });
                cancelDialog.show();
            }
        });
        progressDialog.show();
        // Shares one listener shape per call, so a resumed download creates a new listener that
        // updates the same progressDialog field.
        downloadVideo(video.getVideoUrl());
    }


    private void downloadVideo(final String url) {
        downloadManager.download(url, null, new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStorageUnavailable() {
                // Storage failure closes the dialog and reports it; no media item is created.
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onComplete(File file) {
                progressDialog.setPercentAndProgress("100%", 100);
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                // Registers the file with the app's local media only if it is non-empty and the
                // event has a positive start time, which becomes the media timestamp. Otherwise
                // only the success message is shown.
                if (file.exists() && file.length() > 0 && video.getStartTime() > 0) {
                    LocalMediaItem mediaItem = new LocalMediaItem();
                    mediaItem.setName(file.getName());
                    mediaItem.setPath(file.getPath());
                    mediaItem.setType((short) 0);
                    mediaItem.setSize(file.length());
                    mediaItem.setCreateTimeStamp(video.getStartTime());
                    mediaItem.setChannel(video.getChannel());
                    // Module and type stay null on the media item when the video lacks them,
                    // instead of defaulting to a number.
                    mediaItem.setDeviceModule(video.getModule() == null ? null : video.getModule().intValue());
                    mediaItem.setDeviceType(video.getType() == null ? null : video.getType().intValue());
                    mediaItem.setDeviceId(video.getDeviceId());
                    // The HEVC flag is set only when the codec string equals "H265", ignoring
                    // case; a null codec gives false.
                    mediaItem.setHevc("H265".equalsIgnoreCase(video.getCodec()));
                    mediaItem.setFrom((short) 1);
                    BaseApplication app = BaseApplication.fromContext(ParkMonitorDetailActivity.this);
                    app.onMediaSelected(mediaItem, true);
                }
                showSnack(getString(R.string.download_video_success));
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onProgress(long total, long bytes) {
                // Converts bytes to a whole percent with integer division, e.g. 512 of 2048 bytes
                // gives 25 and the text "25%". The multiply is done in long before the cast.
                int progress = (int) (bytes * 100 / total);
                progressDialog.setPercentAndProgress(progress + "%", progress);
            }


            @Override
            public void onCancel() {
                // Only the screen flag is reset here; dismissing the dialog is left to whichever
                // cancel path started this.
                recyclerView.setKeepScreenOn(false);
            }
        }, true);
    }


    /**
     * Maps the row kinds onto three layouts, with all binding delegated to DetailViewHolder.
     */
    private class DetailAdapter extends RecyclerView.Adapter<ParkMonitorDetailActivity.DetailViewHolder> {
        ParkMonitorDetailActivity.DetailViewHolder lastViewHolder;

        @Override
        public ParkMonitorDetailActivity.DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view types come from getItemViewType below: 1 is the playable video layout, 2 is
            // the video-error layout, and 3 is the plain title and content row used by every other
            // kind.
            if (viewType == 3) {
                lastViewHolder = new ParkMonitorDetailActivity.DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_detail, parent, false));
            } else if (viewType == 2) {
                lastViewHolder = new ParkMonitorDetailActivity.DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_video_err, parent, false));
            } else if (viewType == 1) {
                lastViewHolder = new ParkMonitorDetailActivity.DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_has_video, parent, false));
            }
            return lastViewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // The boxed Integer from itemTypes is unboxed when compared with the int constants, so
            // values are compared, not references.
            if (itemTypes.get(position) == ITEM_VIDEO) {
                return 1;
            } else if (itemTypes.get(position) == ITEM_VIDEO_ERR) {
                return 2;
            }
            return 3;
        }

        @Override
        public void onBindViewHolder(ParkMonitorDetailActivity.DetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }

    }

    /**
     * Binds one row by reading the shared video, carName and itemTypes from the activity. Text
     * rows use the title, content and divider views, and the video row uses the play and cover
     * views.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView contentView;
        private final View dividerView;
        private final ImageView playView;
        private final FixedRatioImageView coverView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            dividerView = itemView.findViewById(R.id.divider);
            playView = itemView.findViewById(R.id.video_play);
            coverView = itemView.findViewById(R.id.default_video);
        }

        public void bindView(int position) {
            switch (itemTypes.get(position)) {
                case ITEM_EVENT_TYPE:
                    // Only the first row hides its divider; every later text row shows one above
                    // itself.
                    dividerView.setVisibility(View.INVISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_type));
                    if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 1) {
                        contentView.setText(getString(R.string.park_monitor_event_suspect));
                    } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 2) {
                        contentView.setText(getString(R.string.park_monitor_event_normal));
                    } else {
                        // Status 1 and 2 choose the suspect and normal texts; a null status or any
                        // other value falls through to the abnormal text.
                        contentView.setText(getString(R.string.park_monitor_event_abnormal));
                    }
                    break;
                case ITEM_EVENT_TIME:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_time));
                    // Start time is a millisecond epoch value; zero or negative shows "--".
                    if (video.getStartTime() > 0) {
                        contentView.setText(dateFormat.format(new Date(video.getStartTime())));
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case ITEM_DEVICE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_device));
                    // The device name is shown only when module, type and channel are all present
                    // and a platform plugin matches the module and type; otherwise it shows "--".
                    if (video.getModule() != null && video.getType() != null && video.getChannel() != null) {
                        DeviceType type = new DeviceType();
                        type.setModule(video.getModule().intValue());
                        type.setType(video.getType().intValue());
                        IPlatformPlugin plugin = AppUtils.findPluginForDevice(ParkMonitorDetailActivity.this, type);
                        contentView.setText(plugin == null ? "--" : plugin.getDeviceNameById(video.getChannel(), video.getDeviceId()));
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case ITEM_VEHICLE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_vehicle));
                    if (TextUtils.isEmpty(carName)) {
                        contentView.setText(getString(R.string.un_bind));
                    } else {
                        contentView.setText(carName);
                    }
                    break;
                case ITEM_EVENT_VIDEO:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_video));
                    // Checked in order: status 5 or no URL gives content text 5, a sync flag of
                    // zero or less gives text 1, a missing start or end time gives text 4, and
                    // otherwise the length in seconds is shown.
                    if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 5) {
                        contentView.setText(getString(R.string.park_monitor_detal_event_video_content_5));
                    } else if (video.getVideoUrl() == null) {
                        contentView.setText(getString(R.string.park_monitor_detal_event_video_content_5));
                    } else if (video.getQiniuSychronized() <= 0) {
                        contentView.setText(getString(R.string.park_monitor_detal_event_video_content_1));
                    } else if (video.getStartTime() <= 0 || video.getEndTime() <= 0) {
                        contentView.setText(getString(R.string.park_monitor_detal_event_video_content_4));
                    } else {
                        // Milliseconds to whole seconds, e.g. start 1000 and end 61000 give 60. An
                        // end at or before the start gives zero or less and falls back to text 4.
                        int duration = (int) ((video.getEndTime() - video.getStartTime()) / 1000);
                        if (duration <= 0) {
                            contentView.setText(getString(R.string.park_monitor_detal_event_video_content_4));
                        } else {
                            contentView.setText(getString(R.string.park_monitor_detal_event_video_content_3, duration));
                        }
                    }
                    break;
                case ITEM_VIDEO_ERR:
                    // The error row's layout is shown as it is, with no data bound to it.
                    break;
                case ITEM_VIDEO:
                    // With a cover URL the cover image is loaded into playView and the placeholder
                    // view is hidden; without one only the placeholder is shown.
                    if (video.getCoverUrl() != null) {
                        playView.setVisibility(View.VISIBLE);
                        coverView.setVisibility(View.GONE);
                        imageLoader.displayImageWithRefresh(video.getCoverUrl(), playView, false);
                    } else {
                        playView.setVisibility(View.GONE);
                        coverView.setVisibility(View.VISIBLE);
                    }
                    // Only the playable video row gets this click listener, so tapping it opens
                    // the player through onClick.
                    itemView.setOnClickListener(this);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            // Opens the in-app video player route with the remote video URL under the "url" key.
            Bundle bundle = new Bundle();
            bundle.putString("url", video.getVideoUrl());
            RouteNavigator.navigateToWithBundle("/app_second/videoplayer", ParkMonitorDetailActivity.this, bundle);
        }
    }

}
