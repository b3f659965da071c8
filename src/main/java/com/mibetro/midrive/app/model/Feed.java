/*
 * Holds one feed post and its nested media, author and board lists, and carries them between
 * Android components through a Parcel. Each Parcelable type reads its fields in its Parcel
 * constructor in exactly the order its writeToParcel writes them, so the two lists must change
 * together. Boxed fields go through writeValue and readValue so a null survives the trip, while
 * strings use writeString. The nested types are rebuilt through their CREATOR objects, and
 * FeedBoard comes from its own class. The static helper isHevcInFeedVideo decides from a media
 * item and a chosen URL whether the player faces an HEVC stream.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import java.util.ArrayList;

/**
 * A community post as returned by the feed APIs: author, text, place (poi), boards
 * (tagsWithName), media and the like/share/view/reply counters the screens update locally.
 */
public class Feed implements Parcelable {

    /**
     * Most fields are boxed, so a key absent from the data stays null rather than turning into 0
     * or false; the Parcel methods below keep that null.
     */
    private String id;
    private Long userId;
    private String streamId;
    private String text;
    private String poi;
    private Integer status;
    private Long createTime;
    private Boolean liked;
    private Long likeCount;
    private Long shareCount;
    private Long viewCount;
    private Long replyCount;
    private Float playbackRate;
    private FeedUserInfo feedUserInfo;
    private ArrayList<FeedMedia> mediaList;
    private ArrayList<FeedBoard> tagsWithName;

    /**
     * Creates an empty feed with every field null, to be filled through the setters.
     */
    public Feed() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; moving one read shifts every later
     * field onto the wrong bytes.
     */
    protected Feed(Parcel in) {
        id = in.readString();
        // readValue returns the boxed Long or null, matching writeValue on the writing side.
        userId = (Long) in.readValue(Long.class.getClassLoader());
        streamId = in.readString();
        text = in.readString();
        poi = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        liked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        likeCount = (Long) in.readValue(Long.class.getClassLoader());
        shareCount = (Long) in.readValue(Long.class.getClassLoader());
        viewCount = (Long) in.readValue(Long.class.getClassLoader());
        replyCount = (Long) in.readValue(Long.class.getClassLoader());
        playbackRate = (Float) in.readValue(Float.class.getClassLoader());
        // readParcelable finds FeedUserInfo.CREATOR through the given class loader and returns
        // null when a null author was written.
        feedUserInfo = in.readParcelable(FeedUserInfo.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given a null list, so
        // mediaList and tagsWithName can come back null rather than empty.
        mediaList = in.createTypedArrayList(FeedMedia.CREATOR);
        tagsWithName = in.createTypedArrayList(FeedBoard.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * May return null; unboxing it directly in a condition throws NullPointerException.
     */
    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    /**
     * The four counters are boxed Longs that may be null, so check for null before any arithmetic
     * when updating them locally.
     */
    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public Long getShareCount() {
        return shareCount;
    }

    public void setShareCount(Long shareCount) {
        this.shareCount = shareCount;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public void setViewCount(Long viewCount) {
        this.viewCount = viewCount;
    }

    public Long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }

    public Float getPlaybackRate() {
        return playbackRate;
    }

    public void setPlaybackRate(Float playbackRate) {
        this.playbackRate = playbackRate;
    }

    public FeedUserInfo getFeedUserInfo() {
        return feedUserInfo;
    }

    public void setFeedUserInfo(FeedUserInfo feedUserInfo) {
        this.feedUserInfo = feedUserInfo;
    }

    public ArrayList<FeedMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<FeedMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public ArrayList<FeedBoard> getTagsWithName() {
        return tagsWithName;
    }

    public void setTagsWithName(ArrayList<FeedBoard> tagsWithName) {
        this.tagsWithName = tagsWithName;
    }

    /**
     * Whether playUrl is the media's main (original) stream and that stream is HEVC ("hevc" or
     * "H265", any case). The compressed stream is checked first, so a URL equal to both gives
     * false. Used to turn on hardware decoding for the player.
     */
    public static boolean isHevcInFeedVideo(FeedMedia media, String playUrl) {
        // No media means no HEVC decision, so the answer is false.
        if (media == null) {
            return false;
        }
        // A null or empty compressedUrl skips this branch. Example: compressed "a", main "b",
        // codec "H265": playUrl "a" returns false here, and playUrl "b" falls through to the next
        // branch and returns true.
        if (!TextUtils.isEmpty(media.getCompressedUrl()) && media.getCompressedUrl().equals(playUrl)) {
            return false;
        } else if (!TextUtils.isEmpty(media.getMainUrl()) && media.getMainUrl().equals(playUrl)) {
            // The codec may be null; equalsIgnoreCase on null yields false, so an unknown codec
            // counts as not HEVC.
            String videoCodec = media.getVideoCodec();
            return "hevc".equalsIgnoreCase(videoCodec) || "H265".equalsIgnoreCase(videoCodec);
        }
        // Reached when playUrl matches neither URL, including a null playUrl, since equals(null)
        // is false.
        return false;
    }

    /**
     * One picture or video of a feed. fileType 1 is a video, 2 a picture. mainUrl is the original,
     * compressedUrl the smaller copy; startTime and endTime bound a video's recording time.
     */
    public static class FeedMedia implements Parcelable {

        private String id;
        private Integer fileType;
        private String mainUrl;
        /**
         * The width and height pairs are boxed and may be null when the data has no size.
         */
        private Integer mainWidth;
        private Integer mainHeight;
        private String compressedUrl;
        private Integer compressedWidth;
        private Integer compressedHeight;
        private String videoCoverUrl;
        private String rsUrl;
        /**
         * Compared case-insensitively with "hevc" and "H265" by isHevcInFeedVideo; any other value
         * counts as not HEVC.
         */
        private String videoCodec;
        private Long startTime;
        private Long endTime;

        public FeedMedia() {
        }

        /**
         * Mirror of writeToParcel below; both lists must keep the same field order.
         */
        protected FeedMedia(Parcel in) {
            id = in.readString();
            fileType = (Integer) in.readValue(Integer.class.getClassLoader());
            mainUrl = in.readString();
            mainWidth = (Integer) in.readValue(Integer.class.getClassLoader());
            mainHeight = (Integer) in.readValue(Integer.class.getClassLoader());
            compressedUrl = in.readString();
            compressedWidth = (Integer) in.readValue(Integer.class.getClassLoader());
            compressedHeight = (Integer) in.readValue(Integer.class.getClassLoader());
            videoCoverUrl = in.readString();
            rsUrl = in.readString();
            videoCodec = in.readString();
            startTime = (Long) in.readValue(Long.class.getClassLoader());
            endTime = (Long) in.readValue(Long.class.getClassLoader());
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Integer getFileType() {
            return fileType;
        }

        public void setFileType(Integer fileType) {
            this.fileType = fileType;
        }

        public String getMainUrl() {
            return mainUrl;
        }

        public void setMainUrl(String mainUrl) {
            this.mainUrl = mainUrl;
        }

        public Integer getMainWidth() {
            return mainWidth;
        }

        public void setMainWidth(Integer mainWidth) {
            this.mainWidth = mainWidth;
        }

        public Integer getMainHeight() {
            return mainHeight;
        }

        public void setMainHeight(Integer mainHeight) {
            this.mainHeight = mainHeight;
        }

        public String getCompressedUrl() {
            return compressedUrl;
        }

        public void setCompressedUrl(String compressedUrl) {
            this.compressedUrl = compressedUrl;
        }

        public Integer getCompressedWidth() {
            return compressedWidth;
        }

        public void setCompressedWidth(Integer compressedWidth) {
            this.compressedWidth = compressedWidth;
        }

        public Integer getCompressedHeight() {
            return compressedHeight;
        }

        public void setCompressedHeight(Integer compressedHeight) {
            this.compressedHeight = compressedHeight;
        }

        public String getVideoCoverUrl() {
            return videoCoverUrl;
        }

        public void setVideoCoverUrl(String videoCoverUrl) {
            this.videoCoverUrl = videoCoverUrl;
        }

        public String getRsUrl() {
            return rsUrl;
        }

        public void setRsUrl(String rsUrl) {
            this.rsUrl = rsUrl;
        }

        public String getVideoCodec() {
            return videoCodec;
        }

        public void setVideoCodec(String videoCodec) {
            this.videoCodec = videoCodec;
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

        /**
         * No file descriptors are carried, so the flags are 0; the same holds for every
         * describeContents here.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeValue(fileType);
            dest.writeString(mainUrl);
            dest.writeValue(mainWidth);
            dest.writeValue(mainHeight);
            dest.writeString(compressedUrl);
            dest.writeValue(compressedWidth);
            dest.writeValue(compressedHeight);
            dest.writeString(videoCoverUrl);
            dest.writeString(rsUrl);
            dest.writeString(videoCodec);
            dest.writeValue(startTime);
            dest.writeValue(endTime);
        }

        /**
         * Feed's createTypedArrayList and writeTypedList rely on this public static CREATOR to
         * rebuild each media item.
         */
        public static final Creator<FeedMedia> CREATOR = new Creator<FeedMedia>() {
            @Override
            public FeedMedia createFromParcel(Parcel in) {
                return new FeedMedia(in);
            }

            @Override
            public FeedMedia[] newArray(int size) {
                return new FeedMedia[size];
            }
        };
    }

    /**
     * Public profile of a feed's author.
     */
    public static class FeedUserInfo implements Parcelable {

        private Long userId;
        private String nickName;
        private String faceImageUrl;

        public FeedUserInfo() {
        }

        /**
         * Reads the three fields in the order writeToParcel writes them.
         */
        protected FeedUserInfo(Parcel in) {
            userId = (Long) in.readValue(Long.class.getClassLoader());
            nickName = in.readString();
            faceImageUrl = in.readString();
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getFaceImageUrl() {
            return faceImageUrl;
        }

        public void setFaceImageUrl(String faceImageUrl) {
            this.faceImageUrl = faceImageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(userId);
            dest.writeString(nickName);
            dest.writeString(faceImageUrl);
        }

        /**
         * readParcelable in Feed locates this CREATOR through FeedUserInfo's class loader.
         */
        public static final Creator<FeedUserInfo> CREATOR = new Creator<FeedUserInfo>() {
            @Override
            public FeedUserInfo createFromParcel(Parcel in) {
                return new FeedUserInfo(in);
            }

            @Override
            public FeedUserInfo[] newArray(int size) {
                return new FeedUserInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(userId);
        dest.writeString(streamId);
        dest.writeString(text);
        dest.writeString(poi);
        dest.writeValue(status);
        dest.writeValue(createTime);
        dest.writeValue(liked);
        dest.writeValue(likeCount);
        dest.writeValue(shareCount);
        dest.writeValue(viewCount);
        dest.writeValue(replyCount);
        dest.writeValue(playbackRate);
        // writeParcelable records the class name before the content, so the reader can find the
        // CREATOR; a null author is written as null.
        dest.writeParcelable(feedUserInfo, flags);
        // writeTypedList accepts a null list and marks it so that createTypedArrayList returns
        // null.
        dest.writeTypedList(mediaList);
        dest.writeTypedList(tagsWithName);
    }

    /**
     * Used by Android to rebuild a Feed from an Intent or Bundle, and to make arrays of it.
     */
    public static final Creator<Feed> CREATOR = new Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
}
