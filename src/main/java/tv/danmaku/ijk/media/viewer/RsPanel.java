/*
 * Shows the RS values of one record at a time in a LinearLayout inflated from midrive_rs_panel,
 * choosing the record whose place in the list matches the video's place in its duration. setRsData
 * and setVideoProgressListener supply the records and the clock. play starts a main-thread tick
 * that redraws every 200 ms until stop is called or the view is detached, and showCurrent falls
 * back to placeholder text whenever either input is missing. getHeader and getContentView expose
 * the two parts to the code hosting the panel, which reports the panel height through updateMode.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import java.util.List;
import java.util.Locale;

import functions.ThrowingRunnable;

/**
 * Bottom sheet showing the RS values (speed, altitude, direction, roll, pitch, acceleration) of
 * the record matching the video's position. The header shows while the sheet is collapsed, the
 * content while it is expanded.
 */
public class RsPanel extends LinearLayout {

    /** Height in px above which the panel has room to show its header when collapsed (100 dp). */
    public static final int MIN_HEIGHT = (int) (100 * Resources.getSystem().getDisplayMetrics().density);

    /**
     * Threshold for updateMode in dp, converted with this view's display density.
     */
    private static final int COMPACT_HEIGHT_DP = 300;
    /**
     * Redraw period while playing, in ms.
     */
    private static final long TICK_MS = 200;

    /**
     * Supplies the position and duration that showCurrent maps to a record; only their ratio is
     * used, so both need the same unit.
     */
    public interface VideoProgressListener {
        long getVideoCurrentPosition();

        long getVideoDuration();
    }

    /**
     * Posts to the main looper, so the tick and its view updates run on the UI thread whichever
     * thread calls play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mHeader;
    private View mContentView;
    private TextView mTitleView;
    private TextView mVideoTypeView;
    private TextView mSpeedValue;
    private TextView mSpeedUnit;
    private TextView mAltitudeValue;
    private TextView mDirectionValue;
    private TextView mRollAngleValue;
    private TextView mPitchAngleValue;
    private TextView mAccelerationValue;

    private List<RsData> mRsData;
    private VideoProgressListener mProgressListener;
    private ThrowingRunnable mClosePanelListener;
    /**
     * Checked by the tick after each redraw; clearing it ends the chain after the current run.
     */
    private boolean mPlaying;
    private boolean mCompact;

    /**
     * Redraws, then schedules itself again only while mPlaying is set.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showCurrent();
            if (mPlaying) {
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    public RsPanel(Context context) {
        this(context, null);
    }

    public RsPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RsPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.midrive_rs_panel, this);
        mHeader = findViewById(R.id.rs_panel_header);
        mContentView = findViewById(R.id.rs_panel_content);
        mTitleView = findViewById(R.id.tv_rs_panel_title);
        mVideoTypeView = findViewById(R.id.tv_rs_panel_video_type);
        mSpeedValue = findViewById(R.id.tv_speed_value);
        mSpeedUnit = findViewById(R.id.tv_speed_unit);
        mAltitudeValue = findViewById(R.id.tv_altitude_center_value);
        mDirectionValue = findViewById(R.id.tv_direction_value);
        mRollAngleValue = findViewById(R.id.tv_roll_angle_value);
        mPitchAngleValue = findViewById(R.id.tv_pitch_angle_value);
        mAccelerationValue = findViewById(R.id.tv_acceleration_value);
        // Any exception from the close listener is printed and swallowed, so the click handler
        // never fails.
        findViewById(R.id.iv_rs_panel_close).setOnClickListener(v -> {
            if (mClosePanelListener != null) {
                try {
                    mClosePanelListener.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills every value with placeholders before any data arrives.
        show(null);
    }

    public View getHeader() {
        return mHeader;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setVideoType(String type, int color) {
        mVideoTypeView.setText(type);
        mVideoTypeView.setTextColor(color);
    }

    /** Below 300 dp the header drops its title, leaving the video type. */
    public void updateMode(int heightPx) {
        // Example: at density 2.0 the threshold is 600 px, so a height of 599 px hides the title.
        mCompact = heightPx < COMPACT_HEIGHT_DP * getResources().getDisplayMetrics().density;
        mTitleView.setVisibility(mCompact ? GONE : VISIBLE);
    }

    public void setClosePanelListener(ThrowingRunnable listener) {
        mClosePanelListener = listener;
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
        mProgressListener = listener;
    }

    public void setRsData(List<RsData> rsData) {
        mRsData = rsData;
        // Redraws at once, so new data appears even while playback is paused.
        showCurrent();
    }

    /** Follows the video's position until {@link #stop()}. */
    public void play() {
        mPlaying = true;
        // Removing any pending tick first keeps a second play call from starting a second chain.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void stop() {
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    private void showCurrent() {
        if (mRsData == null || mRsData.isEmpty() || mProgressListener == null) {
            show(null);
            return;
        }
        long duration = mProgressListener.getVideoDuration();
        long position = mProgressListener.getVideoCurrentPosition();
        // Maps the position proportionally to a record. Example: 120 records, a duration of 60000
        // and a position of 30000 give index 60; a zero or negative duration gives index 0.
        int index = duration > 0 ? (int) (position * mRsData.size() / duration) : 0;
        // Clamps the index into the list, because a position equal to the duration would give size
        // and a negative position a negative index.
        index = Math.max(0, Math.min(index, mRsData.size() - 1));
        show(mRsData.get(index));
    }

    private void show(RsData rsData) {
        // With no record, or a record without GPS data, every value shows the placeholder and the
        // speed unit resets to RsData.SPEED_KM_H.
        if (rsData == null || rsData.getGpsData() == null) {
            String none = RsView.DEFAULT_VALUE;
            mSpeedValue.setText(none);
            mSpeedUnit.setText(RsData.SPEED_KM_H);
            mAltitudeValue.setText(none);
            mDirectionValue.setText(none);
            mRollAngleValue.setText(none);
            mPitchAngleValue.setText(none);
            mAccelerationValue.setText(none);
            return;
        }
        RsData.GpsData gps = rsData.getGpsData();
        // Speed, altitude and direction appear only when hasAvailableGPS holds; the speed unit
        // comes from the record either way.
        boolean gpsValid = rsData.hasAvailableGPS();
        mSpeedValue.setText(gpsValid ? String.valueOf(gps.getSpeed()) : RsView.DEFAULT_VALUE);
        mSpeedUnit.setText(rsData.getSpeedUnitText());
        mAltitudeValue.setText(gpsValid ? gps.getAltitude() + RsView.DISTANCE_UNIT : RsView.DEFAULT_VALUE);
        mDirectionValue.setText(gpsValid ? gps.getDirectionAngle() + "°" : RsView.DEFAULT_VALUE);
        RsData.Gyroscope gyroscope = rsData.getGyroscope();
        // The gyroscope values do not depend on the GPS check, so they show even when GPS is void.
        if (gyroscope == null) {
            mRollAngleValue.setText(RsView.DEFAULT_VALUE);
            mPitchAngleValue.setText(RsView.DEFAULT_VALUE);
            mAccelerationValue.setText(RsView.DEFAULT_VALUE);
        } else {
            mRollAngleValue.setText(gyroscope.rollAngle + "°");
            mPitchAngleValue.setText(gyroscope.pitchingAngle + "°");
            // Locale.US keeps a dot as the decimal mark, so 1.234 shows as 1.23G.
            mAccelerationValue.setText(String.format(Locale.US, "%.2fG", gyroscope.accelerationValue));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick when the view leaves the window; mPlaying is not cleared, but nothing is
        // queued until play is called again.
        mHandler.removeCallbacks(mTick);
    }
}
