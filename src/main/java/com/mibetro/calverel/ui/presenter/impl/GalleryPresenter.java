/*
 * Builds the gallery categories shown by the adapter and keeps their file counts and cover images
 * current while the screen is resumed. Each category maps to one or two stream-type strings, which
 * are passed to the file-count and file-list tasks. On resume, a delayed poll shows a progress
 * dialog and fetches counts. Applying the counts drops stream types the device did not report,
 * sums the rest, and schedules a sequential pass that fetches the first file of each non-empty
 * category for its cover. Clicking a category opens BrowserActivity with one source node per
 * remaining stream type.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.FileListTask;
import com.mibetro.calverel.interactor.hisicardvapi.HisiFileCountTask;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.GalleryVideoType;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiFileCount;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.adapter.GalleryMediaTypeAdapter;
import com.mibetro.calverel.ui.presenter.DialogListener;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryPresenter implements DialogListener, GalleryMediaTypeAdapter.OnMediaTypeClickListener {

    private static final String TAG = "x2";
    private BaseDeviceActivity activity;
    private GalleryMediaTypeAdapter view;
    /**
     * Kept as a field so onPause can remove this same instance from the handler. applyCounts posts
     * it 400 ms after counts arrive, which starts the cover pass at index 0.
     */
    private Runnable refreshRunnable = () -> {
        startRefresh();
    };

    /**
     * Adds the stream types that make up a category. applyCounts narrows sources to the types the
     * device reported. firstSource is the first of them with a positive count, or null when none
     * has files.
     */
    public class GalleryItem extends GalleryMediaTypeAdapter.GalleryMediaType {
        public List<String> sources;
        public String firstSource;

        public void setSources(String... sources) {
            // Arrays.asList gives a fixed-size list. applyCounts edits a copy and swaps it in,
            // which leaves this list untouched.
            this.sources = Arrays.asList(sources);
        }

    }

    public GalleryPresenter(BaseDeviceActivity activity, GalleryMediaTypeAdapter galleryVideoTypeAdapter) {
        this.activity = activity;
        this.view = galleryVideoTypeAdapter;
        galleryVideoTypeAdapter.setOnItemClickListener(this);
        // Runs inside the constructor. items, declared below, is already set because field
        // initialisers run before the constructor body.
        buildItems();
    }

    /**
     * Its order is the index order that loadItemDetails walks and that notifyItemChanged positions
     * rely on.
     */
    private List<GalleryMediaTypeAdapter.GalleryMediaType> items = new ArrayList<>();

    /**
     * Linear search that returns the first count whose type equals the stream type. A null or
     * empty list gives null, which applyCounts treats as the stream being absent.
     */
    private HisiFileCount findCount(List<HisiFileCount> counts, String szStreamType) {
        if (null != counts && counts.size() > 0) {
            for (HisiFileCount fileCount : counts) {
                if (szStreamType.equals(fileCount.getType())) {
                    return fileCount;
                }
            }
        }
        return null;
    }

    private void updateItemLabel(HisiFileBrowserResult page, GalleryMediaTypeAdapter.GalleryMediaType item) {
        if (item == null) {
            return;
        }
        // The cover is cleared first. A failed fetch, an empty page or a zero-size first file
        // therefore leaves coverPath empty.
        item.coverPath = "";
        if (page != null && null != page.getFileNodeList() && page.getFileNodeList().size() > 0) {
            HisiFileNode node = page.getFileNodeList().get(0);
            if (node.getFileSize() > 0) {
                // Video categories and the photo category build the cover path differently, and
                // video paths also depend on the plugin name.
                if (item.hasVideo) {
                    item.coverPath = HisiCommands.getVideoCoverPath(activity.getPluginName(), node);
                } else {
                    item.coverPath = HisiCommands.getPhotoCoverPath(node);
                }
            }
        }
        view.notifyItemChanged(items.indexOf(item));
    }

    /**
     * Normal, event, park, photo and all-video items are always added; time-lapse and vlog only
     * when supported. Rear-camera support adds a second stream type. With no CalveRel every flag
     * stays false, so only single sources are used.
     */
    private void buildItems() {
        // The device type decides which categories are considered. The switch then decides, per
        // category, whether it is added.
        List<GalleryVideoType> videoType = loadVideoTypes();
        final CalveRel calveRel = activity.getCalveRel();
        boolean isSupportRearCamera = false, isSupportRearCamPhoto = false, isSupportTimeLapseGallery = false, isSupporRearCamTimeLapse = false, isSuppportVlog = false;
        if (null != calveRel) {
            isSupportRearCamera = calveRel.supportRearCamera();
            isSupportRearCamPhoto = calveRel.supportRearCamPhoto();
            isSupportTimeLapseGallery = calveRel.supportTimeLapseGallery();
            isSupporRearCamTimeLapse = calveRel.supportRearCamTimeLapse();
            isSuppportVlog = calveRel.supportVlog();
        }

        for (GalleryVideoType galleryVideoType : videoType) {
            GalleryItem item = new GalleryItem();
            item.count = 0;
            item.hasVideo = true;
            item.type = galleryVideoType;
            switch (galleryVideoType) {
                case POS_NORMAL:
                    item.name = activity.getString(R.string.dc_normal_video);
                    item.placeholderRes = R.drawable.dc_ic_video_normal_placeholder;
                    if (isSupportRearCamera) {
                        item.setSources("4", "8");
                    } else {
                        // these models use stream type "4" even without a rear camera
                        if ("MAIHisiDashCam2".equals(activity.getPluginName()) || "Mai16HisDashCam".equals(activity.getPluginName())) {
                            item.setSources("4");
                        } else {
                            item.setSources("0");
                        }
                    }
                    items.add(item);
                    break;
                case POS_EVENT:
                    item.name = activity.getString(R.string.dc_event_video);
                    item.placeholderRes = R.drawable.dc_ic_video_event_placeholder;
                    if (isSupportRearCamera) {
                        item.setSources("1", "6");
                    } else {
                        item.setSources("1");
                    }
                    items.add(item);
                    break;
                case POS_PARK:
                    item.name = activity.getString(R.string.dc_park_video);
                    item.placeholderRes = R.drawable.dc_ic_video_park_placeholder;
                    if (isSupportRearCamera) {
                        item.setSources("2", "7");
                    } else {
                        item.setSources("2");
                    }
                    items.add(item);
                    break;
                case POS_PHOTO:
                    item.name = activity.getString(R.string.photo);
                    item.hasVideo = false;
                    item.placeholderRes = R.drawable.dc_ic_pic_placeholder;
                    // Photo uses its own rear-photo flag rather than the rear-camera flag.
                    if (isSupportRearCamPhoto) {
                        item.setSources("3", "14");
                    } else {
                        item.setSources("3");
                    }
                    items.add(item);
                    break;
                case POS_TIME_LAPSE:
                    item.name = activity.getString(R.string.dc_time_lapse_video);
                    item.placeholderRes = R.drawable.dc_ic_video_time_lapse_placeholder;
                    if (isSupportTimeLapseGallery) {
                        // A second time-lapse stream needs both rear-camera and rear time-lapse
                        // support. For example, a rear camera without rear time-lapse gives only
                        // "5".
                        if (isSupportRearCamera && isSupporRearCamTimeLapse) {
                            item.setSources("5", "9");
                        } else {
                            item.setSources("5");
                        }
                        items.add(item);
                    }
                    break;
                case POS_FRONT_ALL_VIDEO:
                    item.name = activity.getString(R.string.dc_all_video);
                    item.placeholderRes = R.drawable.dc_ic_video_normal_placeholder;
                    if (isSupportRearCamera) {
                        item.setSources("10", "11");
                    } else {
                        item.setSources("10");
                    }
                    items.add(item);
                    break;
                case POS_VLOG:
                    item.name = activity.getString(R.string.dc_vlog_video);
                    item.placeholderRes = R.drawable.icon_vlog_placeholder;
                    if (isSuppportVlog) {
                        if (isSupportRearCamera) {
                            item.setSources("12", "13");
                        } else {
                            item.setSources("12");
                        }
                        items.add(item);
                    }
                    break;
                default:
                    break;
            }
        }
        // Later changes to these item objects are followed only by notify calls, not by another
        // setItems.
        view.setItems(items);
        view.notifyDataSetChanged();
    }

    @NonNull
    private List<GalleryVideoType> loadVideoTypes() {
        DBDevice device = activity.getDevice();
        // A null device falls back to the normal type list.
        boolean isNewMstar = device != null && device.getType() >= 42;
        return isNewMstar ? GalleryVideoType.getAllVideoType() : GalleryVideoType.getNormalVideo();
    }

    private void loadCounts() {
        // When the screen is not resumed, the dialog shown by pollRunnable is dismissed and no
        // request is sent.
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            activity.dismissProgressDialog();
            return;
        }
        HisiFileCountTask task = new HisiFileCountTask(activity, new ResultCallback<List<HisiFileCount>>() {
            @Override
            public void onResponse(List<HisiFileCount> fileCounts) {
                // The dialog is dismissed on both outcomes. A null list changes nothing and does
                // not schedule the cover pass.
                activity.dismissProgressDialog();
                if (fileCounts != null) {
                    applyCounts(fileCounts);
                }
            }

            @Override
            public void onFailure(int errno, String errmsg) {
                activity.dismissProgressDialog();
            }
        });
        task.request();
    }

    @Override
    public void onItemClick(GalleryMediaTypeAdapter.GalleryMediaType item) {
        // Creates one MediaSourcesNode per source, all sharing the category name and video flag.
        // After applyCounts this holds only reported stream types, so it can be empty.
        ArrayList<MediaSourcesNode> sources = new ArrayList<>();
        // Every item this presenter builds is a GalleryItem, so the cast holds for its own items.
        GalleryItem it = (GalleryItem) item;
        for (String src : it.sources) {
            sources.add(new MediaSourcesNode(it.name, it.hasVideo, src));
        }
        Intent intent = activity.createDeviceIntent(BrowserActivity.class);
        intent.putParcelableArrayListExtra("meidia_sources", sources);
        activity.startActivity(intent);
    }

    /**
     * Walks items one at a time starting from index. Each step either skips or waits for its
     * file-list callback before moving to index + 1, so only one request is in flight. The chain
     * ends past the last item or once the activity leaves RESUMED.
     */
    public void loadItemDetails(final int index) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        LogUtils.e(TAG, "  " + index);
        if (index >= items.size() || index < 0) {
            return;
        }
        final GalleryItem item = (GalleryItem) items.get(index);
        // Items with no files or no firstSource get their cover cleared, and the walk continues
        // synchronously. For example, counts 0, 3, 0 fetch only index 1.
        if (item == null || item.count <= 0 || item.firstSource == null) {
            updateItemLabel(null, item);
            loadItemDetails(index + 1);
            return;
        }

        FileListTask task = new FileListTask(activity, new ResultCallback<HisiFileBrowserResult>() {
            @Override
            public void onFailure(int errno, String errmsg) {
                updateItemLabel(null, item);
                loadItemDetails(index + 1);
            }

            @Override
            public void onResponse(HisiFileBrowserResult page) {
                updateItemLabel(page, item);
                loadItemDetails(index + 1);
            }
        });
        // Only the first page of the first stream with files is requested, and its first node
        // becomes the cover.
        task.requestFirst(item.firstSource);
    }

    public void applyCounts(List<HisiFileCount> counts) {
        // Every item is reset before summing, so a category missing from the new counts ends at 0
        // with no firstSource.
        for (GalleryMediaTypeAdapter.GalleryMediaType m : items) {
            GalleryItem item = (GalleryItem) m;
            item.count = 0;
            item.firstSource = null;
            // Stream types are removed from a copy while the original is iterated, so the loop
            // never modifies the list it walks.
            List<String> newSource = new ArrayList<>(item.sources);
            for (String st : item.sources) {
                HisiFileCount fileCount = findCount(counts, st);
                if (fileCount == null) {
                    newSource.remove(st);
                    continue;
                }
                // Example: sources "1" and "6" with counts "0" and "3" give count 3 and
                // firstSource "6". If "6" were not reported, sources shrinks to "1" and count
                // stays 0.
                int icount = parseCount(fileCount);
                item.count += icount;
                if (item.firstSource == null && icount > 0) {
                    item.firstSource = st;
                }
            }
            item.sources = newSource;
        }
        view.notifyDataSetChanged();
        // The cover pass starts 400 ms later through refreshRunnable, and onPause removes it if it
        // is still pending.
        activity.handler.postDelayed(refreshRunnable, 400);
    }

    /**
     * Posted by onResume. It shows the progress dialog if needed and loads counts after a further
     * 300 ms, about 500 ms after resume in total.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }

            if (!activity.isProgressShowing()) {
                activity.showDefaultProgressDialog();
            }

            // This inner runnable is anonymous, so onPause cannot remove it. loadCounts repeats
            // the RESUMED check and dismisses the dialog when paused.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadCounts();
                }
            }, 300);
        }

        private void reloadCounts() {
            loadCounts();
        }
    };

    @Override
    public void onHide() {
    }

    @Override
    public void onPause() {
        // Removing both pending runnables prevents a new poll or cover pass. Requests already sent
        // still call back, and their own RESUMED checks end the chain.
        activity.handler.removeCallbacks(pollRunnable);
        activity.handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        activity.handler.postDelayed(pollRunnable, 200);
    }

    private void startRefresh() {
        loadItemDetails(0);
    }

    @Override
    public void onBackPressed() {
        CardvStateManager.getInstance(activity).verifyStatus(null);
    }

    /**
     * Counts arrive as strings with surrounding whitespace trimmed. A null fileCount, a null count
     * or non-numeric text yields 0.
     */
    private int parseCount(HisiFileCount fileCount) {
        try {
            if (null != fileCount) {
                return Integer.parseInt(fileCount.getCount().trim());
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
