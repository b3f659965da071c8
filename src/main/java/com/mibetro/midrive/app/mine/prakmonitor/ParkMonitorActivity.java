/*
 * Lists the account's park-monitor videos in a paged RecyclerView with pull to refresh and
 * load-more. loadVideos serves both: a refresh replaces the shared videos list, and a load-more
 * appends the page that follows the last video's start time. A page shorter than PAGE_SIZE ends
 * paging. Rows show the cover, start time and event wording. A tap sends the record as JSON to
 * ParkMonitorDetailActivity, and a long press opens a confirm dialog whose delete removes the row
 * only after the cloud reports success.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.ImageLoader2;

import account.service.DeleteMonitorVideoService;
import account.service.MonitorVideoListRequest;
import callback.ResultCallback;
import refresh.OnLoadMoreListener;
import refresh.OnRefreshListener;
import refresh.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 停车监控: the account's park-monitor videos, newest first, in pages of
 * MonitorVideoListRequest.PAGE_SIZE. A tap opens the video in ParkMonitorDetailActivity, which is
 * handed the record as JSON so it need not fetch it again. A long press offers to delete the video
 * from the cloud.
 */
@Route(path = "/app_second/park/monitor")
public class ParkMonitorActivity extends BaseActivity {

    /**
     * SimpleDateFormat keeps internal state and is not thread-safe; here it is only used while
     * binding rows, which RecyclerView does on the main thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Backs the adapter and is changed only by load replies and deletes, each followed by a notify
     * call.
     */
    private final List<ParkMonitorVideo> videos = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monitor);
        setTitle(getString(R.string.park_monitor));
        refreshLayout = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadVideos(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadVideos(true);
            }
        });
        // The blocking progress dialog is shown only for this first load, and each reply dismisses
        // it whether or not one is showing.
        showDefaultProgressDialog();
        loadVideos(false);
    }

    /**
     * A next page continues from the start time of the last video shown.
     */
    private void loadVideos(boolean more) {
        MonitorVideoListRequest request = new MonitorVideoListRequest(this, new ResultCallback<List<ParkMonitorVideo>>() {
            @Override
            public void onError(int errorCode, String msg) {
                dismissProgressDialog();
                // A failed load-more ends that gesture as failed and keeps the rows already
                // loaded.
                if (more) {
                    refreshLayout.finishLoadMore(false);
                } else {
                    refreshLayout.finishRefresh(false);
                    // A failed refresh shows the network-status screen only when nothing is
                    // listed; otherwise the old rows stay.
                    if (videos.isEmpty()) {
                        showNetStatus(0);
                    }
                }
            }

            @Override
            public void onResponse(List<ParkMonitorVideo> result) {
                dismissProgressDialog();
                // A refresh replaces the list and a load-more appends to it; a null page adds
                // nothing.
                if (!more) {
                    videos.clear();
                }
                if (result != null) {
                    videos.addAll(result);
                }
                adapter.notifyDataSetChanged();
                // A short page means the list is complete.
                boolean noMore = result == null || result.size() < MonitorVideoListRequest.PAGE_SIZE;
                // For a short page, finishLoadMore(0, true, noMore) ends the pull at once as
                // successful and turns paging off. A refresh sets the same flag afterwards, so a
                // full first page of PAGE_SIZE videos turns paging back on.
                if (more) {
                    refreshLayout.finishLoadMore(0, true, noMore);
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.setNoMoreData(noMore);
                }
                // Checked after both kinds of reply, so an empty first page shows the empty-state
                // image and text.
                if (videos.isEmpty()) {
                    showFullscreenErrorMessage(ContextCompat.getDrawable(ParkMonitorActivity.this, R.mipmap.ic_prak_monitor_empty), getString(R.string.prak_monitor_empty));
                }
            }
        });
        // A load-more with no rows yet falls back to the first page; since more is still true, the
        // reply is appended to the empty list.
        if (more && !videos.isEmpty()) {
            request.loadMonitorVideosAfter(videos.get(videos.size() - 1).getStartTime());
        } else {
            request.loadMonitorVideos();
        }
    }

    private void openDetail(ParkMonitorVideo video) {
        Intent intent = new Intent(this, ParkMonitorDetailActivity.class);
        // The whole record travels as a fastjson string under "park_monitor", so the detail screen
        // reads it from the intent.
        intent.putExtra("park_monitor", JSON.toJSONString(video));
        startActivity(intent);
    }

    /** Asks first; the row goes once the cloud has deleted the video. */
    private void confirmDelete(ParkMonitorVideo video) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.park_monitor_delete_confirm));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.delete), v -> {
            showDefaultProgressDialog();
            new DeleteMonitorVideoService(this, new ResultCallback<Boolean>() {
                @Override
                public void onError(int errorCode, String msg) {
                    dismissProgressDialog();
                    // A failed delete keeps the row and shows the service's message.
                    showSnack(msg);
                }

                @Override
                public void onResponse(Boolean deleted) {
                    dismissProgressDialog();
                    // The position is looked up when the reply arrives, as the list may have
                    // changed since the dialog opened. A position of -1, or a reply other than
                    // TRUE, leaves the list untouched.
                    int position = videos.indexOf(video);
                    if (Boolean.TRUE.equals(deleted) && position >= 0) {
                        videos.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Removing the last video brings up the same empty state as an empty first
                        // page.
                        if (videos.isEmpty()) {
                            showFullscreenErrorMessage(ContextCompat.getDrawable(ParkMonitorActivity.this, R.mipmap.ic_prak_monitor_empty), getString(R.string.prak_monitor_empty));
                        }
                    }
                }
            }).deleteVideo(video.getId());
        });
        dialog.show();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView timeView;
        private final TextView eventView;
        private ParkMonitorVideo video;

        VideoViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            timeView = itemView.findViewById(R.id.tv_time);
            eventView = itemView.findViewById(R.id.tv_event);
            itemView.setOnClickListener(this);
            // The long press reads the holder's video field when it fires, so after rebinding it
            // deletes the row currently shown, not the first one bound.
            itemView.setOnLongClickListener(v -> {
                confirmDelete(video);
                return true;
            });
        }

        void bind(ParkMonitorVideo video) {
            this.video = video;
            ImageLoader2.loadUrlWithPlaceholder(coverView, video.getCoverUrl(), ImageLoader2.defaultImage);
            // A start time of 0 or less is shown as "--" instead of being formatted as the epoch.
            timeView.setText(video.getStartTime() > 0 ? dateFormat.format(new Date(video.getStartTime())) : "--");
            // The same wording as the detail screen's event-type row.
            if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 1) {
                eventView.setText(getString(R.string.park_monitor_event_suspect));
            } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 2) {
                eventView.setText(getString(R.string.park_monitor_event_normal));
            } else {
                // Any status other than 1 or 2, null included, falls to the abnormal wording.
                eventView.setText(getString(R.string.park_monitor_event_abnormal));
            }
        }

        @Override
        public void onClick(View v) {
            openDetail(video);
        }
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            holder.bind(videos.get(position));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }
}
