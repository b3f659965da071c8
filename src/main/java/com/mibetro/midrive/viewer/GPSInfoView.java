/*
 * Overlay lines showing speed and coordinates in step with playback. bind stores the path and
 * player, clears the old records and starts RsData.parseRsData. The parse callback keeps the
 * records only if that path is still bound. A self-reposting Runnable on a main-looper handler
 * calls refresh every REFRESH_MS while the view is attached; attaching restarts it once a player
 * is bound, and detaching removes it. refresh maps the player position to a record index, and
 * setInfo formats that record or shows the void text.
 */
package com.mibetro.midrive.viewer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.viewer.RsData;

/**
 * Speed and position overlay for a recorded video. bind loads the RS records kept beside the
 * video and, while attached, shows the record matching the player's position twice a second.
 */
public class GPSInfoView extends LinearLayout {
    private static final long REFRESH_MS = 500;

    private final TextView mSpeedView;
    private final TextView mPositionView;
    /**
     * Posts run on the main looper, so refresh updates the TextViews on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private List<RsData> mRsDatas;
    private VideoPlayerBase mPlayer;
    private String mPath;

    /**
     * Each run schedules the next one, so a single removeCallbacks stops the loop.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(this, REFRESH_MS);
        }
    };

    public GPSInfoView(Context context) {
        this(context, null);
    }

    public GPSInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GPSInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        mSpeedView = newLine(context);
        mPositionView = newLine(context);
        addView(mSpeedView);
        addView(mPositionView);
        // Starts with the void GPS text until a record is shown.
        setInfo(null);
    }

    private static TextView newLine(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setShadowLayer(3, 0, 0, Color.BLACK);
        return tv;
    }

    /**
     * Loads the records for path and follows player's position. An unknown path, or a video
     * without records, leaves the overlay empty.
     */
    public void bind(String path, VideoPlayerBase player) {
        mPath = path;
        mPlayer = player;
        // Old records are dropped at once, so the previous video's data is not shown while the new
        // parse runs.
        mRsDatas = null;
        setInfo(null);
        final String boundPath = path;
        RsData.parseRsData(path, rsDatas -> {
            // A later bind wins over a slow earlier parse.
            if (boundPath != null && boundPath.equals(mPath)) {
                mRsDatas = rsDatas;
                refresh();
            }
        });
        start();
    }

    private void start() {
        // Removing before posting keeps repeated binds from running two loops at once.
        mHandler.removeCallbacks(mRefresh);
        // While detached nothing is posted; onAttachedToWindow starts the loop later.
        if (isAttachedToWindow()) {
            mHandler.post(mRefresh);
        }
    }

    private void refresh() {
        if (mPlayer == null || mRsDatas == null || mRsDatas.isEmpty()) {
            setInfo(null);
            return;
        }
        // Records are written at RsData.FPS per second of video.
        long index = (long) mPlayer.getCurrentPosition() * RsData.FPS / 1000L;
        // Positions past the last record show the last one.
        if (index >= mRsDatas.size()) {
            index = mRsDatas.size() - 1;
        }
        // Math.max turns a negative index from a negative position into the first record.
        setInfo(mRsDatas.get((int) Math.max(0, index)));
    }

    private void setInfo(RsData rsData) {
        if (rsData == null || rsData.getGpsData() == null || !rsData.hasAvailableGPS()) {
            mSpeedView.setText(RsData.GPS_VOID_STR);
            mPositionView.setText("");
            return;
        }
        RsData.GpsData gps = rsData.getGpsData();
        mSpeedView.setText(gps.getSpeed() + " " + rsData.getSpeedUnitText());
        double lat = RsData.transPoint(gps.getNsLatitude());
        double lng = RsData.transPoint(gps.getEwLongitude());
        // Signed degrees become hemisphere letters, so -33.86 shows as "S 33.86000"; Locale.US
        // keeps the dot as the decimal separator.
        mPositionView.setText(String.format(Locale.US, "%s %.5f  %s %.5f",
                lat >= 0 ? "N" : "S", Math.abs(lat), lng >= 0 ? "E" : "W", Math.abs(lng)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPlayer != null) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop while off screen; reattaching or a new bind restarts it.
        mHandler.removeCallbacks(mRefresh);
    }
}
