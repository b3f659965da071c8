/*
 * Turns Feed model fields into display text (relative times, abbreviated counts, author and
 * location strings) and lists a media item's playable video qualities. It also shrinks a thumbnail
 * before handing a share request to an ISnsManager. All methods are static and keep no state, and
 * the text helpers read string and plural resources from the given Context. shareFeed compresses
 * the bitmap inside an Observable and makes the share call in the subscriber, once the
 * RxSchedulers transformer has delivered the bytes.
 */
package com.mibetro.midrive.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.utils.BitmapUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import callback.ShareCallback;

public class FeedUtils {

    public static String formatFeedTime(Context context, Date time) {
        // The absolute date pattern comes from resources and is only used for times more than
        // seven days old.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMdd), Locale.getDefault());//对时间的处理
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar targetTime = Calendar.getInstance();
        targetTime.setTime(time);
        // Elapsed milliseconds from the target to now; a future time gives a negative value and
        // lands in the seconds branch.
        long mistiming = now.getTimeInMillis() - targetTime.getTimeInMillis();
        // 86400000 ms is 24 hours. Within it, 5400000 ms (90 minutes) gives 1 by integer division
        // for the hours plural, and 150000 ms gives 2 minutes. Exactly 60000 ms is not greater
        // than a minute, so it shows the seconds string.
        if (mistiming <= 86400000) {
            if (mistiming >= 3600000)  return context.getResources().getQuantityString(R.plurals.few_hours_ago, (int) (mistiming/3600000), (mistiming/3600000));
            if (mistiming > 60 * 1000)  return context.getResources().getQuantityString(R.plurals.few_min_ago, (int) (mistiming/(60 * 1000)), mistiming/(60 * 1000));
            return context.getString(R.string.few_second_ago);
        } else if (mistiming <= 172800000) {
            return context.getString(R.string.yesterday);
        } else if (mistiming <= 604800000) {
            return context.getString(R.string.few_day_ago, (int)Math.ceil(mistiming*1.0/86400000));
        } else {
            return simpleDateFormat.format(time);
        }
    }

    /**
     * Null counts show "0", and below 10000 the raw number is printed. From 10000 the value is
     * divided by 10000 with one decimal and the unit string appended, so 12345 becomes "1.2" plus
     * the unit and 99999 becomes "10.0" plus the unit. The decimal separator follows the default
     * locale.
     */
    public static String formatCount(Context context, Long count) {
        if (count == null) return "0";
        if (count >= 10000) {
            return String.format(Locale.getDefault(), "%.1f", count/10000f) + context.getString(R.string.feed_count_unit_w);
        }
        return String.valueOf(count);
    }

    public static String getFeedText(Feed detail) {
        return TextUtils.isEmpty(detail.getText())?"":detail.getText();
    }

    /**
     * The compressed URL is added first and the main URL second, each only when non-empty; a media
     * item with neither returns an empty list.
     */
    public static List<VideoQuality> buildVideoQualities(Context context, Feed.FeedMedia media) {
        List<VideoQuality> qualities = new ArrayList<>();
        if (!TextUtils.isEmpty(media.getCompressedUrl())) {
            qualities.add(new VideoQuality(context.getString(R.string.video_quality_fluent), media.getCompressedUrl()));
        }
        if (!TextUtils.isEmpty(media.getMainUrl())) {
            qualities.add(new VideoQuality(context.getString(R.string.video_quality_hd), media.getMainUrl()));
        }
        return qualities;
    }

    /**
     * Two spaces always separate time and POI, so a missing create time or POI leaves leading or
     * trailing spaces, and when both are missing only the two spaces remain.
     */
    public static String formatTimeAndPoi(Context context, Feed detail) {
        String time = "";
        if (detail.getCreateTime() != null) {
            time = formatFeedTime(context, new Date(detail.getCreateTime()));
        }
        String timeAndLocation = time + "  " +  (detail.getPoi()!=null?detail.getPoi():"");
        return timeAndLocation;
    }

    /**
     * Returns "" when user info is missing or the nickname is null or empty.
     */
    public static String getAuthorName(Feed detail) {
        if (detail.getFeedUserInfo() == null || TextUtils.isEmpty(detail.getFeedUserInfo().getNickName()))  return "";
        return detail.getFeedUserInfo().getNickName();
    }

    public static String formatLikeCount(Context context, Feed detail) {
        return formatCount(context, detail.getLikeCount());
    }

    public static String formatShareCount(Context context, Feed detail) {
        return formatCount(context, detail.getShareCount());
    }

    public static String formatReplyCount(Context context, Feed detail) {
        return formatCount(context, detail.getReplyCount());
    }

    public static String formatViewCount(Context context, Feed detail) {
        return formatCount(context, detail.getViewCount());
    }

    /**
     * bitmap must be non-null because its size is read inside the Observable. summary is only used
     * for share types 4 and 5, and a type outside 1 to 5 still compresses the image but shares
     * nothing. Errors are only logged, and the listener's callbacks do nothing.
     */
    public static void shareFeed(ISnsManager snsManager, Activity activity, String feedUrl, String feedTitle, String summary, String authorName, Bitmap bitmap, int shareType) {
        // Longest edge, in pixels, that the sample size aims for.
        int targetWidth = 200;
        LogUtils.d("FeedUtil ", " shareFeed go");
        ShareCallback shareListener = new ShareCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {

            }
        };

        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();

                int inSampleSize = 1;
                // The sample size is the integer ratio of the longest edge to 200: a 1000x600
                // bitmap gives 5, a 399-pixel edge gives 1, and 200 or smaller stays 1.
                int bitWidth = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (bitWidth > targetWidth) {
                    inSampleSize = bitWidth / targetWidth;
                }
                options.inSampleSize = inSampleSize;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                // The bitmap is turned into bytes and decoded again so that the sample size and
                // the RGB_565 config in options take effect during decoding.
                byte[] b = BitmapUtils.toByteArray(bitmap);
                Bitmap smallBitmap = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                // Decoded size in kilobytes; at RGB_565 each pixel takes two bytes, so 200x120
                // pixels come to about 46.9 KB.
                float size = smallBitmap.getByteCount()/1024f;
                LogUtils.d("FeedUtil", " subscribe 111 " + size + "s   " + inSampleSize);

                byte[] media;
                // Under 32 KB the decoded bitmap's bytes are used as they are. Otherwise the JPEG
                // quality is 32 divided by the size, times 100, rounded: 64 KB gives 50, 46.9 KB
                // gives 68, and very large sizes fall toward 0.
                if (size < 32) {
                    media = BitmapUtils.toByteArray(smallBitmap);
                } else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, Math.round(32 / size * 100), output);
                    media = output.toByteArray();
                }
                LogUtils.d("FeedUtil", " subscribe 222 " + smallBitmap.getWidth() + "   " + smallBitmap.getHeight());
                emitter.onNext(media);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.<byte[]>ioToMainTransformer()).subscribe(mediaData -> {
            LogUtils.d("FeedUtil ", " shareFeed media ok" + Thread.currentThread().getName() + "   " + mediaData.length);
            // Types 1 and 2 both call shareWebByWeiXin and differ only in the second argument, 1
            // or 0. Type 3 passes the original bitmap along with the compressed bytes, and types 4
            // and 5 build the same message from summary, author and URL.
            switch (shareType) {
                case 1:
                    snsManager.shareWebByWeiXin(activity, 1, feedUrl, authorName, feedTitle, mediaData, shareListener);
                    break;
                case 2:
                    snsManager.shareWebByWeiXin(activity, 0, feedUrl, authorName, feedTitle, mediaData, shareListener);
                    break;
                case 3:
                    String shareMsg = activity.getString(R.string.feed_share_title_weibo, authorName, feedUrl, activity.getString(R.string.app_name));
                    snsManager.shareImgAndTxtByWB(activity, bitmap, shareMsg, mediaData, shareListener);
                    break;
                case 4:
                    String shareMsg2 = activity.getString(R.string.feed_share_title_qq, summary, authorName, feedUrl);
                    snsManager.shareWebByQQZone(activity, feedUrl, shareMsg2, feedTitle, mediaData, shareListener);
                    break;
                case 5:
                    String shareMsg3 = activity.getString(R.string.feed_share_title_qq, summary, authorName, feedUrl);
                    snsManager.shareWebByQQ(activity, feedUrl, shareMsg3, feedTitle, mediaData, shareListener);
                    break;
            }

        }, throwable -> LogUtils.e("shareFeed", throwable));
    }

}
