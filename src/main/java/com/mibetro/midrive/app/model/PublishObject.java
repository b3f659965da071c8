/*
 * Mutable state for one post in progress. The outer object holds the text, boards, place and
 * created feed. PictureObject and VideoObject each pair a local media item with the upload tokens
 * and per-file uploaded flags that publish steps fill in. setTrimResult fills VideoObject from the
 * trim screen's result Intent and resets every token and flag. Getters marked with fastjson's
 * serialize=false derive upload names from stored paths and are left out of the JSON, so only
 * stored fields are written and the names are recomputed from them.
 */
package com.mibetro.midrive.app.model;

import android.content.Intent;
import android.text.TextUtils;
import com.alibaba.fastjson.annotation.JSONField;
import java.io.File;
import java.util.List;

/**
 * A feed being written: its type (video or pictures), text, boards, media with their upload
 * state, the place (GPS of the media, or one picked by hand) and, once created, the feed. It is kept
 * as a JSON draft so an interrupted publish can resume.
 */
public class PublishObject {

    /**
     * Feed kind as a raw int; this class defines no constants for its values.
     */
    private int type;
    private String text;
    private List<FeedBoard> boards;
    /**
     * Each entry carries its own uploaded flag, so progress is tracked per picture rather than for
     * the whole list.
     */
    private List<PictureObject> pictures;
    private VideoObject video;
    private GpsLocation gpsLocation;
    /**
     * Coordinates and place names of the chosen place are plain strings, not parsed numbers;
     * nothing here checks that they agree with gpsLocation.
     */
    private String coordinatesLat;
    private String coordinatesLng;
    private String poi;
    private String poiName;
    private Feed feed;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<FeedBoard> getBoards() {
        return boards;
    }

    public void setBoards(List<FeedBoard> boards) {
        this.boards = boards;
    }

    public List<PictureObject> getPictures() {
        return pictures;
    }

    /**
     * Replaces the list reference only and does not touch video, so an object switched from
     * pictures to video keeps both until the caller clears one.
     */
    public void setPictures(List<PictureObject> pictures) {
        this.pictures = pictures;
    }

    public VideoObject getVideo() {
        return video;
    }

    /**
     * Does not clear pictures; the stored type alone says which media applies.
     */
    public void setVideo(VideoObject video) {
        this.video = video;
    }

    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    /**
     * One picture to publish and its upload state.
     */
    public static class PictureObject {

        /**
         * Source of getOutputName; while this is null the output name is null too.
         */
        private DBLocalMediaItem mediaItem;
        /**
         * Kept apart from uploaded, so a token can be held before the file is actually sent.
         */
        private QiniuUploadToken uploadToken;
        private boolean uploaded;

        public DBLocalMediaItem getMediaItem() {
            return mediaItem;
        }

        public void setMediaItem(DBLocalMediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public QiniuUploadToken getUploadToken() {
            return uploadToken;
        }

        public void setUploadToken(QiniuUploadToken uploadToken) {
            this.uploadToken = uploadToken;
        }

        public boolean isUploaded() {
            return uploaded;
        }

        public void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }

        /**
         * Name the picture is uploaded under: its local file name.
         */
        @JSONField(serialize = false)
        public String getOutputName() {
            // Uses the media item's stored name, not a path: an item named IMG_1.jpg uploads as
            // IMG_1.jpg. Because the getter is excluded from serialization, the name is derived
            // from mediaItem again after a draft is read back.
            return mediaItem != null ? mediaItem.getName() : null;
        }

    }

    /**
     * The video to publish: the source media, the trimmed files and their upload state.
     */
    public static class VideoObject {

        // Result extras of the trim screen.
        public static final String EXTRA_VIDEO_PATH = "video_path";
        public static final String EXTRA_THUMB_PATH = "thumb_path";
        public static final String EXTRA_RS_PATH = "rs_path";
        public static final String EXTRA_START_TIME = "start_time";
        public static final String EXTRA_END_TIME = "end_time";
        public static final String EXTRA_VIDEO_WIDTH = "video_width";
        public static final String EXTRA_VIDEO_HEIGHT = "video_height";
        public static final String EXTRA_PLAYBACK_RATE = "playback_rate";

        private DBLocalMediaItem mediaItem;
        /**
         * setTrimResult derives this from whether a video path came back; it is not read from the
         * Intent.
         */
        private boolean trimed;
        private String videoPath;
        private String thumbPath;
        private String rsPath;
        /**
         * Boxed so that "not reported" (null) stays distinct from a real 0.
         */
        private Long startTime;
        private Long endTime;
        private Integer videoWidth;
        private Integer videoHeight;
        /**
         * A primitive float, so a VideoObject that never got a trim result holds 0.0f, while
         * setTrimResult turns a missing extra into 1.0f.
         */
        private float playbackRate;
        /**
         * One token and one uploaded flag for each of the three files (video, cover, RS), so each
         * upload can finish or fail on its own.
         */
        private QiniuUploadToken videoUploadToken;
        private QiniuUploadToken thumbUploadToken;
        private QiniuUploadToken rsUploadToken;
        private boolean videoUploaded;
        private boolean thumbUploaded;
        private boolean rsUploaded;

        public DBLocalMediaItem getMediaItem() {
            return mediaItem;
        }

        public void setMediaItem(DBLocalMediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public boolean isTrimed() {
            return trimed;
        }

        public void setTrimed(boolean trimed) {
            this.trimed = trimed;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public String getRsPath() {
            return rsPath;
        }

        public void setRsPath(String rsPath) {
            this.rsPath = rsPath;
        }

        public Long getStartTime() {
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        public Long getEndTime() {
            return endTime;
        }

        public void setEndTime(Long endTime) {
            this.endTime = endTime;
        }

        public Integer getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(Integer videoWidth) {
            this.videoWidth = videoWidth;
        }

        public Integer getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(Integer videoHeight) {
            this.videoHeight = videoHeight;
        }

        public float getPlaybackRate() {
            return playbackRate;
        }

        public void setPlaybackRate(float playbackRate) {
            this.playbackRate = playbackRate;
        }

        public QiniuUploadToken getVideoUploadToken() {
            return videoUploadToken;
        }

        public void setVideoUploadToken(QiniuUploadToken videoUploadToken) {
            this.videoUploadToken = videoUploadToken;
        }

        public QiniuUploadToken getThumbUploadToken() {
            return thumbUploadToken;
        }

        public void setThumbUploadToken(QiniuUploadToken thumbUploadToken) {
            this.thumbUploadToken = thumbUploadToken;
        }

        public QiniuUploadToken getRsUploadToken() {
            return rsUploadToken;
        }

        public void setRsUploadToken(QiniuUploadToken rsUploadToken) {
            this.rsUploadToken = rsUploadToken;
        }

        public boolean isVideoUploaded() {
            return videoUploaded;
        }

        public void setVideoUploaded(boolean videoUploaded) {
            this.videoUploaded = videoUploaded;
        }

        public boolean isThumbUploaded() {
            return thumbUploaded;
        }

        public void setThumbUploaded(boolean thumbUploaded) {
            this.thumbUploaded = thumbUploaded;
        }

        public boolean isRsUploaded() {
            return rsUploaded;
        }

        public void setRsUploaded(boolean rsUploaded) {
            this.rsUploaded = rsUploaded;
        }

        /**
         * Upload name of the trimmed video: its file name.
         */
        @JSONField(serialize = false)
        public String getVideoOutputName() {
            // For videoPath /sdcard/x/clip.mp4 this yields clip.mp4; a null or empty path gives
            // null.
            return fileName(videoPath);
        }

        /**
         * Upload name of the cover picture: its file name.
         */
        @JSONField(serialize = false)
        public String getThumbOutputName() {
            return fileName(thumbPath);
        }

        /**
         * Upload name of the trimmed sensor data (RS) file; null when the video has none, in which
         * case that upload step is skipped.
         */
        @JSONField(serialize = false)
        public String getRsOutputName() {
            return fileName(rsPath);
        }

        private static String fileName(String path) {
            // TextUtils.isEmpty covers both null and "", so neither reaches new File; only the
            // last path segment is kept.
            return TextUtils.isEmpty(path) ? null : new File(path).getName();
        }

        /**
         * Takes the result of the trim screen (action com.mibetro.midrive.action.video.trim): the
         * trimmed video, its cover and optional RS file, the kept time span of the recording
         * (epoch ms), the video size and the playback speed. Any earlier upload state is dropped,
         * since the files changed.
         */
        public void setTrimResult(Intent data) {
            // Each field is read from the Intent afresh, so values from an earlier trim are
            // overwritten, not merged; a missing path extra leaves the path null.
            videoPath = data.getStringExtra(EXTRA_VIDEO_PATH);
            thumbPath = data.getStringExtra(EXTRA_THUMB_PATH);
            rsPath = data.getStringExtra(EXTRA_RS_PATH);
            // The hasExtra guard keeps an absent time as null. The 0 fallback of getLongExtra is
            // never used here because the extra is known to exist.
            startTime = data.hasExtra(EXTRA_START_TIME) ? data.getLongExtra(EXTRA_START_TIME, 0) : null;
            endTime = data.hasExtra(EXTRA_END_TIME) ? data.getLongExtra(EXTRA_END_TIME, 0) : null;
            // Width and height follow the same rule: absent means null, not 0.
            videoWidth = data.hasExtra(EXTRA_VIDEO_WIDTH) ? data.getIntExtra(EXTRA_VIDEO_WIDTH, 0) : null;
            videoHeight = data.hasExtra(EXTRA_VIDEO_HEIGHT) ? data.getIntExtra(EXTRA_VIDEO_HEIGHT, 0) : null;
            // No hasExtra guard here: without the extra the rate becomes 1.0f.
            playbackRate = data.getFloatExtra(EXTRA_PLAYBACK_RATE, 1.0f);
            // All six upload fields are reset even when the same paths come back, so after any
            // trim every file counts as not uploaded and has no token.
            videoUploadToken = null;
            thumbUploadToken = null;
            rsUploadToken = null;
            videoUploaded = false;
            thumbUploaded = false;
            rsUploaded = false;
            // Computed last from the new videoPath. An empty or missing path marks the video
            // untrimmed even though the other fields were just overwritten.
            trimed = !TextUtils.isEmpty(videoPath);
        }

    }

    /**
     * Place recorded with the media (from its GPS data).
     */
    public static class GpsLocation {

        /**
         * Coordinates are held as strings here too, matching the outer object's fields.
         */
        private String latitude;
        private String longitude;
        private String poiName;
        private String poi;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getPoiName() {
            return poiName;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }

        public String getPoi() {
            return poi;
        }

        public void setPoi(String poi) {
            this.poi = poi;
        }

        /**
         * Whether an address is known for the position.
         */
        public boolean hasPoi() {
            // Checks poi only. A location with a poiName but an empty poi still counts as having
            // none.
            return !TextUtils.isEmpty(poi);
        }

    }

}
