/*
 * Drives the gallery screen that shows one tile per media type. onResume schedules a file-count
 * query on the activity's handler. Its reply is turned into type items with counts and handed to
 * the adapter, and then a thumbnail pass walks the items in order, fetching each type's first file
 * to build a cover URL. A click opens BrowserActivity with one media source per camera. onPause
 * cancels both pending handler tasks. The items list is shared by counting, thumbnail loading and
 * the adapter.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.interactor.cardvapi.FileListRequest;
import com.mibetro.calverel.interactor.cardvapi.FileNumInteractor;
import com.mibetro.calverel.interactor.cardvapi.MjFileNumQuery;
import com.mibetro.calverel.model.FileBrowserResult;
import com.mibetro.calverel.model.FileNode;
import com.mibetro.calverel.model.FileNumModel;
import com.mibetro.calverel.model.GalleryVideoType;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.adapter.GalleryMediaTypeAdapter;
import com.mibetro.calverel.ui.presenter.DialogListener;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoGalleryPresenter implements DialogListener, GalleryMediaTypeAdapter.OnMediaTypeClickListener {
    private static final String TAG = "g0";

    private BaseDeviceActivity activity;
    private GalleryMediaTypeAdapter adapter;
    /**
     * The list currently shown by the adapter; updateFileCounts clears, refills or replaces it,
     * and loadThumbs indexes into whichever list is current.
     */
    private List<GalleryMediaTypeAdapter.GalleryMediaType> items = new ArrayList<>();

    public VideoGalleryPresenter(BaseDeviceActivity activity, GalleryMediaTypeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        this.adapter.setOnItemClickListener(this);
    }

    /**
     * Held in fields so that onPause removes the very Runnable instances that were posted.
     */
    private final Runnable loadThumbsTask = () -> startThumbLoad();
    private final Runnable loadFileNumTask = () -> loadFileNum();

    private void setThumbUrl(FileBrowserResult result, GalleryMediaTypeAdapter.GalleryMediaType item) {
        if (item == null)
            return;
        // coverPath is cleared first, so a null or empty result leaves the tile with no cover
        // rather than an older one.
        item.coverPath = "";
        if (result != null && result.getFileList() != null && result.getFileList().size() > 0) {
            FileNode firstNode = result.getFileList().get(0);
            // Example: a first file named "/SD/Normal/a.mp4" contains "SD/", so the text after the
            // last "SD" gives the host's /thumb/Normal/a.mp4; a name without "SD/" is appended to
            // /thumb whole.
            if (firstNode.mName.indexOf("SD/") < 0) {
                item.coverPath = "http://" + ApiUrls.getHost(activity) + "/thumb" + firstNode.mName;
            } else {
                // thumbnail path is relative to the SD card root
                String root = "/thumb";
                item.coverPath = "http://" + ApiUrls.getHost(activity) + root + firstNode.mName.substring(firstNode.mName.lastIndexOf("SD") + 2);
            }
        }

        // Only this item's row is refreshed, at its position in the current items list.
        adapter.notifyItemChanged(items.indexOf(item));
    }

    /**
     * Builds five fixed types with placeholder images for devices that report useAllVideoType.
     * Counts start at zero and are filled in by updateFileCounts. Each key is the type name later
     * passed to FileListRequest and MediaSourcesNode.
     */
    private List<GalleryMediaTypeAdapter.GalleryMediaType> createAllVideoTypes() {
        List<GalleryMediaTypeAdapter.GalleryMediaType> items = new ArrayList<>();

        VideoTypeItem allVideoTypeItem = new VideoTypeItem();
        allVideoTypeItem.type = GalleryVideoType.POS_FRONT_ALL_VIDEO;
        allVideoTypeItem.count = 0;
        allVideoTypeItem.name = activity.getString(R.string.dc_all_video);
        allVideoTypeItem.hasVideo = true;
        allVideoTypeItem.key = "All";
        allVideoTypeItem.placeholderRes = R.drawable.dc_ic_video_normal_placeholder;
        items.add(allVideoTypeItem);

        VideoTypeItem eventVideoTypeItem = new VideoTypeItem();
        eventVideoTypeItem.type = GalleryVideoType.POS_EVENT;
        eventVideoTypeItem.count = 0;
        eventVideoTypeItem.name = activity.getString(R.string.dc_event_video);
        eventVideoTypeItem.hasVideo = true;
        eventVideoTypeItem.key = "Event";
        eventVideoTypeItem.placeholderRes = R.drawable.dc_ic_video_event_placeholder;
        items.add(eventVideoTypeItem);

        VideoTypeItem parkVideoTypeItem = new VideoTypeItem();
        parkVideoTypeItem.type = GalleryVideoType.POS_PARK;
        parkVideoTypeItem.count = 0;
        parkVideoTypeItem.name = activity.getString(R.string.dc_park_video);
        parkVideoTypeItem.hasVideo = true;
        parkVideoTypeItem.key = "Monitor";
        parkVideoTypeItem.placeholderRes = R.drawable.dc_ic_video_park_placeholder;
        items.add(parkVideoTypeItem);

        VideoTypeItem timeLapseTypeItem = new VideoTypeItem();
        timeLapseTypeItem.type = GalleryVideoType.POS_TIME_LAPSE;
        timeLapseTypeItem.count = 0;
        timeLapseTypeItem.name = activity.getString(R.string.dc_time_lapse_video);
        timeLapseTypeItem.hasVideo = true;
        timeLapseTypeItem.key = "TimeLaspe";
        timeLapseTypeItem.placeholderRes = R.drawable.dc_ic_video_time_lapse_placeholder;
        items.add(timeLapseTypeItem);

        VideoTypeItem photoTypeItem = new VideoTypeItem();
        photoTypeItem.type = GalleryVideoType.POS_PHOTO;
        photoTypeItem.count = 0;
        photoTypeItem.name = activity.getString(R.string.photo);
        photoTypeItem.hasVideo = false;
        photoTypeItem.key = "Picture";
        photoTypeItem.placeholderRes = R.drawable.dc_ic_pic_placeholder;
        items.add(photoTypeItem);
        return items;
    }

    /**
     * Builds a type list without placeholder images. The park and time-lapse entries are added
     * only when isMjCalveRel is false, so that case keeps just normal, event and photo.
     */
    private List<GalleryMediaTypeAdapter.GalleryMediaType> createVideoTypes() {
        List<GalleryMediaTypeAdapter.GalleryMediaType> items = new ArrayList<>();

        VideoTypeItem normalTypeItem = new VideoTypeItem();
        normalTypeItem.type = GalleryVideoType.POS_NORMAL;
        normalTypeItem.count = 0;
        normalTypeItem.name = activity.getString(R.string.dc_normal_video);
        normalTypeItem.hasVideo = true;
        normalTypeItem.key = "Normal";
        items.add(normalTypeItem);

        VideoTypeItem eventTypeItem = new VideoTypeItem();
        eventTypeItem.type = GalleryVideoType.POS_EVENT;
        eventTypeItem.count = 0;
        eventTypeItem.name = activity.getString(R.string.dc_event_video);
        eventTypeItem.hasVideo = true;
        eventTypeItem.key = "Event";
        items.add(eventTypeItem);

        if (!isMjCalveRel()) {
            VideoTypeItem parkTypeItem = new VideoTypeItem();
            parkTypeItem.type = GalleryVideoType.POS_PARK;
            parkTypeItem.count = 0;
            parkTypeItem.name = activity.getString(R.string.dc_park_video);
            parkTypeItem.hasVideo = true;
            // The park key depends on the plugin name and is "Monitor" for every plugin except the
            // one named here.
            if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                parkTypeItem.key = "Parking";
            } else {
                parkTypeItem.key = "Monitor";
            }
            items.add(parkTypeItem);

            VideoTypeItem timeLapseTypeItem = new VideoTypeItem();
            timeLapseTypeItem.type = GalleryVideoType.POS_TIME_LAPSE;
            timeLapseTypeItem.count = 0;
            timeLapseTypeItem.name = activity.getString(R.string.dc_time_lapse_video);
            timeLapseTypeItem.hasVideo = true;
            timeLapseTypeItem.key = "TimeLaspe";
            items.add(timeLapseTypeItem);
        }

        VideoTypeItem photoTypeItem = new VideoTypeItem();
        photoTypeItem.type = GalleryVideoType.POS_PHOTO;
        photoTypeItem.count = 0;
        photoTypeItem.name = activity.getString(R.string.photo);
        photoTypeItem.hasVideo = false;
        photoTypeItem.key = "Picture";
        items.add(photoTypeItem);

        return items;
    }

    /**
     * A request that has already been sent still runs its callback; only tasks still waiting on
     * the handler are dropped.
     */
    @Override
    public void onPause() {
        activity.handler.removeCallbacks(loadFileNumTask);
        activity.handler.removeCallbacks(loadThumbsTask);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onBackPressed() {
    }

    private void loadFileNum() {
        // Avoids stacking a second progress dialog; fetchFileNum dismisses it on both a reply and
        // an error.
        if (!activity.isProgressShowing()) {
            activity.showDefaultProgressDialog();
        }
        fetchFileNum();
    }

    private void fetchFileNum() {
        ResultCallback<FileNumModel> callback = new ResultCallback<FileNumModel>() {
            @Override
            public void onResponse(FileNumModel result) {
                activity.dismissProgressDialog();
                // A null reply leaves the existing tiles as they are.
                if (result != null) {
                    updateFileCounts(result);
                }
            }
    
            @Override
            public void onError(int errorCode, String msg) {
                activity.dismissProgressDialog();
            }
        };
        if (isMjCalveRel()) {
            new MjFileNumQuery(activity, callback).send();
        } else {
            new FileNumInteractor(activity, callback).send();
        }
    }
    
    /**
     * True for the MJCalveRel and MAICalveRel plugins, which are queried with MjFileNumQuery and
     * report counts as one "+"-joined string.
     */
    private boolean isMjCalveRel() {
        return "MJCalveRel".equals(activity.getPluginName()) || "MAICalveRel".equals(activity.getPluginName());
    }

    /**
     * Picks the type's front and rear count strings. It returns null when both are empty, and
     * updateFileCounts then leaves that type out. Otherwise each side is parsed, with an empty
     * side counting as 0; for example front "3" and rear "" give (3, 0).
     */
    private Pair<Integer, Integer> getCountPair(FileNumModel models, VideoTypeItem item) {
        String front = null;
        String rear = null;
        switch (item.type) {
            case POS_NORMAL:
                front = models.normalFront;
                rear = models.normalRear;
                break;
            case POS_EVENT:
                front = models.eventFront;
                rear = models.eventRear;
                break;
            case POS_PARK:
                front = models.parkFront;
                rear = models.parkRear;
                break;
            case POS_TIME_LAPSE:
                front = models.timeLaspeFront;
                rear = models.timeLaspeRear;
                break;
            case POS_PHOTO:
                front = models.getFrontCamPhoto();
                rear = models.getBackCamPhotoCount();
                break;
            case POS_FRONT_ALL_VIDEO:
                front = models.allFront;
                rear = models.allRear;
                break;
        }
        if (TextUtils.isEmpty(front) && TextUtils.isEmpty(rear)) {
            return null;
        }
        return new Pair<>(parseCount(front), parseCount(rear));
    }

    /**
     * Trims and parses the string; an empty string or a parse failure gives 0, so " 12 " yields 12
     * and "abc" yields 0.
     */
    private int parseCount(String count) {
        int n = 0;
        try {
            if (!TextUtils.isEmpty(count)) {
                n = Integer.valueOf(count.trim());
            }
        } catch (Exception err) {
        }
        return n;
    }

    @Override
    public void onItemClick(GalleryMediaTypeAdapter.GalleryMediaType typeItem) {
        ArrayList<MediaSourcesNode> sources = new ArrayList<>();
        VideoTypeItem videoTypeItem = (VideoTypeItem) typeItem;
        // Camera 0 always gets a source. Each added entry is a clone, so the two share name,
        // hasVideo and key and differ only in camera id.
        MediaSourcesNode source = new MediaSourcesNode(videoTypeItem.name, videoTypeItem.hasVideo, videoTypeItem.key);
        sources.add(((MediaSourcesNode) source.clone()).setmCameraId(0));
        boolean hasRear = false;
        CalveRel dc = activity.getCalveRel();
        // Photos and time-lapse have their own rear-camera flags, and every other key uses the
        // general supportRearCamera.
        switch (videoTypeItem.key) {
            case "Picture":
                hasRear = dc.supportRearCamPhoto();
                break;
            case "TimeLaspe":
                hasRear = dc.supportRearCamTimeLapse();
                break;
            default:
                hasRear = dc.supportRearCamera();
        }
        if (hasRear) {
            sources.add(((MediaSourcesNode) source.clone()).setmCameraId(1));
        }
        Intent intent = activity.createDeviceIntent(BrowserActivity.class);
        // The extra name must match the one BrowserActivity reads.
        intent.putParcelableArrayListExtra("meidia_sources", sources);
        activity.startActivity(intent);
    }

    /**
     * Works through the items one at a time in list order: each step handles one index and then
     * calls itself with index + 1, either directly or from the request callback. The chain ends
     * past the last index, or at any step where the activity is not RESUMED, which is how leaving
     * the screen stops the pass.
     */
    public void loadThumbs(final int index) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        LogUtils.e(TAG, "  " + index);
        if (index >= items.size() || index < 0) {
            return;
        }
        VideoTypeItem item = (VideoTypeItem) items.get(index);
        // Items with no files, or with rearOnly still null, skip the request but still get their
        // cover cleared before the pass moves on.
        if (item == null || item.count <= 0 || item.rearOnly == null) {
            setThumbUrl(null, item);
            loadThumbs(index + 1);
            return;
        }
        new FileListRequest(activity, true, new ResultCallback<FileBrowserResult>() {
            @Override
            public void onError(int errorCode, String msg) {
                setThumbUrl(null, item);
                loadThumbs(index + 1);
            }

            @Override
            public void onResponse(FileBrowserResult result) {
                setThumbUrl(result, item);
                loadThumbs(index + 1);
            }
        }).requestList(item.rearOnly, item.key, FileNode.Format.all, 1, 0);
    }

    private void startThumbLoad() {
        loadThumbs(0);
    }

    /**
     * Handles two reply formats that fill the items list and then schedule the thumbnail pass. The
     * type list is built fresh on each call, so earlier counts and covers are not carried over.
     */
    public void updateFileCounts(FileNumModel models) {
        List<GalleryMediaTypeAdapter.GalleryMediaType> list = getCalveRel().useAllVideoType()
                ? createAllVideoTypes()
                : createVideoTypes();
        if (!isMjCalveRel()) {
            // On this path a non-empty numCount2 makes the method return without touching the
            // items or the adapter.
            if (!TextUtils.isEmpty(models.numCount2)) {
                return;
            }

            if (items.size() > 0) {
                items.clear();
            }

            for (GalleryMediaTypeAdapter.GalleryMediaType item : list) {
                VideoTypeItem videoTypeItem = (VideoTypeItem) item;
                Pair<Integer, Integer> nums = getCountPair(models, videoTypeItem);
                if (nums == null) {
                    continue;
                }
                // Example: front 0 and rear 4 give a count of 4 with rearOnly 1; front 2 and rear
                // 4 give a count of 6 with rearOnly 0.
                videoTypeItem.count = nums.first + nums.second;
                videoTypeItem.rearOnly = nums.first == 0 && nums.second != 0 ? 1 : 0;
                items.add(videoTypeItem);
            }
        } else {
            if (items.size() > 0) {
                items.clear();
            }
            // Counts arrive as one string and are matched to types by position; for example
            // "5+2+1" over the normal, event and photo list gives counts 5, 2 and 1.
            String[] nums = models.numCount2.split("\\+");
            // With two or fewer parts, the just-cleared list is shown, so no tiles appear and no
            // thumbnail pass is scheduled.
            if (nums.length <= 2) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                return;
            }
            // The presenter now holds the new list object; the adapter receives it below.
            items = list;
            for (int i = 0; i < items.size(); i++) {
                VideoTypeItem videoTypeItem = (VideoTypeItem) items.get(i);
                // Positions that the string doesn't cover get 0. rearOnly is set to 0 for every
                // item, so loadThumbs does not skip items on this path.
                videoTypeItem.count = i < nums.length ? parseCount(nums[i]) : 0;
                videoTypeItem.rearOnly = 0;
            }
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // Thumbnails start 400 ms later, after the adapter has the new rows.
        activity.handler.postDelayed(loadThumbsTask, 400);
    }

    private CalveRel getCalveRel() {
        return activity.getCalveRel();
    }

    @Override
    public void onResume() {
        // Counts are reloaded 200 ms after each resume; onPause removes this task if it hasn't run
        // yet.
        activity.handler.postDelayed(loadFileNumTask, 200);
    }

    /**
     * A media-type tile with the request key and rearOnly. rearOnly stays null until
     * updateFileCounts sets it, and loadThumbs skips the thumbnail request for an item whose
     * rearOnly is null.
     */
    public static class VideoTypeItem extends GalleryMediaTypeAdapter.GalleryMediaType {

        public String key;

        public Integer rearOnly;

    }
}
