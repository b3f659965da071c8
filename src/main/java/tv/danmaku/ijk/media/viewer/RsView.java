/*
 * Renders an overlay of recorded driving data on top of a playing video: lane and obstacle
 * warnings, speed, a heading track, altitude, roll and pitch, G-force, event icons and a
 * timestamp. setRsData stores the records (one per video frame) and builds the track. play starts
 * an RxJava interval that advances mCurrentPosition on an io thread and calls postInvalidate, and
 * onDraw then draws the record at that index. Every draw helper writes to the shared mCanvas, so
 * onDraw or drawRs must set it first. Layout sizes are design dp scaled to the measured view by
 * getRealWidth/getRealHeight after adapterSize runs, while ADAS coordinates are scaled from the
 * recording's base resolution.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.mibetro.midrive.base.map.model.GeoPoint;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.viewer.R;
import com.linecorp.apng.ApngDrawable;
import com.linecorp.apng.decoder.ApngException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.render.MeasureHelper;
import tv.danmaku.ijk.media.viewer.geo.CRSutil;
import tv.danmaku.ijk.media.viewer.geo.Point;

public class RsView extends View {
    private final static int SUMMARY_BG_COLOR = 0x69000000;
    /**
     * Splits a raw integer coordinate in tranGPSOriginData: the quotient by this value is the
     * whole-degree part and the remainder is converted into the fractional digits.
     */
    public final static int GPS_UNIT = 10000000;
    /**
     * Upper bound on minScale in initTrackPath, so a very short track is magnified at most twice.
     */
    public final static int TRACK_MAX_SCALE = 2;
    private final static String GFORCE = "GFORCE";
    private final static String SPEED_UNIT = "KM/H";

    public final static String DISTANCE_UNIT = "M";
    private final static String GFORCE_UNIT = "G";
    /**
     * drawRoad compares adasData.state with these two values to choose which lane line gets the
     * yellow drawable.
     */
    public final static int ROAD_LEFT = 1;
    public final static int ROAD_RIGHT = ROAD_LEFT + 1;

    /**
     * calibFlag value that marks a record's data as usable: ADAS drawing only happens when
     * adasData.calibFlag equals it, and any other GPS flag makes the speed and altitude show
     * DEFAULT_VALUE.
     */
    public final static char A = 'A';

    public static final int MODE_VIDEO = 1;
    public static final int MODE_PANEL = 2;

    private static final String TAG = "RsView";
    private static final String TIME_FORMAT = "HH:mm:ss";

    private Drawable mSpeedBgDrawable;
    private Drawable mRoadBgDrawable;
    private Drawable mCarSafeDrawable;
    private Drawable mCarNormalDrawable;
    private Drawable mCarDangerDrawable;
    private Drawable mRoadLineDrawable;
    private Drawable mRoadLineYellowDrawable;

    private Drawable mAltitudeDotDrawable;
    private Drawable mSpeedDrawable;
    private Drawable mSpeedHighBgDrawable;

    private Drawable mRollAngleDrawable;
    private Drawable mPitchAngleDrawable;
    private Drawable mDriveDirectionBgDrawable;
    private Drawable mAltitudeBgDrawable;

    private Drawable mRsBottomDrawable;

    private Drawable mSlowDownDrawable;

    private Drawable mRsSummaryDrawable;
    private Drawable mBicycleWarningDrawable;
    private Drawable mPersonWarningDrawable;

    private Drawable mSpeedUpDrawable;

    private Drawable mCarBottomIndicatorDrawable;

    private Drawable mCarBottomIndicatorDangerDrawable;

    private Drawable mRsTopBarDrawable;
    private Drawable mRSTimeDrawable;

    private Drawable mTurnLeftDrawable;
    private Drawable mTurnRightDrawable;
    private Drawable mDirectionArrowDrawable;

    private int mWidth;
    private int mHeight;

    private ApngDrawable mSpeedLowDrawable;
    private ApngDrawable mSpeedNormalDrawable;
    private ApngDrawable mSpeedHighDrawable;
    private ApngDrawable mGforceDrawable;

    private int mPrimaryColor;
    private Drawable mSpeedLimitBgDrawable;

    private TextPaint mNumberPaint;
    private Paint mPaint;

    private Rect mNumberBounds;
    private Canvas mCanvas;

    private Rect mStatusRect;
    private TextPaint mTextPaint;
    private int mAltitudeBaseLine;
    private int mSpeedLoopCount;

    /**
     * Records indexed by frame position, set through setRsData; drawRs and the track builder read
     * it directly.
     */
    private List<RsData> mRsDatas;

    private CompositeDisposable mCompositeDisposable;

    /**
     * Subscription created by play; stop, pause, pauseAndShow and destroy remove it from
     * mCompositeDisposable, which also disposes it.
     */
    private Disposable mIntervalDispsable;


    public RsView(Context context) {
        this(context, null);
    }

    public RsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * initAttrs must run before init so that maxLimitSpeed comes from resources before any drawing
     * state is built.
     */
    public RsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    /**
     * drawSpeed switches to the high-speed drawables and red shadow when the speed is strictly
     * above this value; initAttrs replaces the default from an integer resource.
     */
    private int maxLimitSpeed = 120;

    private int mNumberShadowColor = 0xff00e1ff;
    private int mNumberShadowColorOrange = 0xfffa6400;
    private int mNumberShadowColorRed = 0xffe02020;
    private int mNumberShadowSpeedRed = 0xffff0000;
    /**
     * Projected pixel positions, one per second of valid GPS records, rebuilt by initTrackPath and
     * read by getTrackPath for both the full and the highlighted path.
     */
    private List<Point> mTrackGps = new ArrayList<>();

    /**
     * The styled attributes are obtained and recycled without being read; only the speed limit
     * integer resource is loaded here.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RsView);
        maxLimitSpeed = context.getResources().getInteger(R.integer.rs_speed_limit_value);
        ta.recycle();
    }


    /**
     * Loads every static drawable once and configures the paints. Text sizes set here are only
     * defaults, because each draw method sets the size it needs before measuring or drawing.
     */
    private void init() {
        long start = System.currentTimeMillis();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mNumberPaint.setColor(Color.WHITE);
        mNumberBounds = new Rect();
        mStatusRect = new Rect();
        mNumberPaint.setTextSize(sp2px(12));

        mSpeedDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_speed_normal, null);
        mSpeedHighBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_speed_high, null);
        mRsBottomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bottom_cover, null);
        mRollAngleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_roll_angle, null);
        mPitchAngleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_pitch_angle, null);
        mDriveDirectionBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_car_direction, null);
        mAltitudeBgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bg_altitude, null);
        mDirectionArrowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_direction_arrow, null);


        mPrimaryColor = ResourcesCompat.getColor(getResources(), R.color.rs_primary, null);
        mSpeedLimitBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_speed_limit, null);

        mSpeedUpDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_speed_acceleration, null);
        mSlowDownDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_speed_slowdown, null);
        mTurnLeftDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_turn_left, null);
        mTurnRightDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_turn_right, null);
        mRsTopBarDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_top_bar, null);

        mCarSafeDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_safe, null);
        mCarNormalDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_normal, null);
        mCarDangerDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_danger, null);

        mRoadLineDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line, null);
        mRoadLineYellowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line_yellow, null);
        mSpeedBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_speed_bg, null);
        mRoadBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_road, null);
        mBicycleWarningDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bicycle_warning, null);
        mPersonWarningDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_person_warning, null);
        mRoadLineYellowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line_yellow, null);
        mAltitudeDotDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_altitude_dot, null);
        mCarBottomIndicatorDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_bottom_indicator, null);
        mCarBottomIndicatorDangerDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_car_bottom_danger_indicator, null);
        mRSTimeDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_time, null);
        mRsSummaryDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_summary, null);

        // The three APNG decodes share one try block, so an exception in one leaves it and every
        // later field in the block null, and the error is only logged.
        try {
            mSpeedNormalDrawable = ApngDrawable.Companion.decode(getResources(), R.raw.rs_speed_normal, null, null);
            mSpeedHighDrawable = ApngDrawable.Companion.decode(getResources(), R.raw.rs_speed_high, null, null);
            mGforceDrawable = ApngDrawable.Companion.decode(getResources(), R.raw.rs_gforce, null, null);
        } catch (ApngException | IOException e) {
            LogUtils.i(TAG, "decode apng error" + e.getMessage());
        }

        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.rs_font);
        mNumberPaint.setTypeface(typeface);
        mTextPaint.setTypeface(typeface);
        mMeasureHelper = new MeasureHelper();
        mCompositeDisposable = new CompositeDisposable();

        // Fill paint for the road arrows; setTriangleTransparent overwrites its colour before each
        // arrow is drawn.
        mTrianglePaint = new Paint();
        mTrianglePaint.setColor(Color.parseColor("#00f6ff"));
        mTrianglePaint.setStyle(Paint.Style.FILL);
        mTrianglePaint.setAntiAlias(true);
        LogUtils.m(TAG, String.format(Locale.US, "init view take time:%d", System.currentTimeMillis() - start));
    }

    /**
     * Index-keyed copy of the records used by onDraw and drawCarStatus; a missing index returns
     * null, which onDraw treats as nothing to draw.
     */
    private SparseArray<RsData> rsDatas;
    /**
     * Gate read by the interval callback and onDraw; play sets it, mStopRunnable and destroy clear
     * it.
     */
    private boolean isDrawing;
    /**
     * Index of the record being shown. It is written by the interval thread, by seekTo and by
     * drawRs, and it also drives the track highlight and the icon timing.
     */
    private int mCurrentPosition = 0;

    private MeasureHelper mMeasureHelper;

    /**
     * Left-side event icons as pairs of (start position, kind); drawDynamicIcon adds kind 2 for
     * drive status and removes entries when they expire.
     */
    List<Pair<Integer, Integer>> mLeftIconOrder = new ArrayList<>();


    /**
     * Records per second of video. Every time conversion uses it (seekTo, icon timing, track
     * sampling); getVideoFrame replaces the default of 30 with record count divided by duration.
     */
    private float videoFrames = 30;
    private final Path mPath = new Path();

    private final Path mPathShadow = new Path();
    private final Path mTrackPath = new Path();
    private final Path mTrackHighLightPath = new Path();

    private final Path mDrawAltitudeStokePath = new Path();
    private final Paint mDrawAltitudePaint = new Paint();
    private final List<RsData.ObjectInfo> carInfos = new ArrayList<>();

    /**
     * RS 数据播放间隔（微秒）
     */
    long mRsPlayInterval = (long) ((1000f / videoFrames) * 1000f);
    /**
     * Bounded history of altitude steps for the dial trace; adapterSize creates it with a capacity
     * tied to the dial size.
     */
    private CircularQueue<RsData.Point> altitudeQueue;
    private final static int MAX_SHOW_PERSON_SIZE = 1;
    private final static int MAX_SHOW_CAR_SIZE = 2;
    private final Matrix mPathMatrix = new Matrix();
    private final Camera mCamera = new Camera();
    /**
     * Latched accelerationFlag of the current drive-status icon; 0 means no status is active and a
     * new flag may be latched.
     */
    private int mCurrentDriveStatus = 0;
    private int mCurrentSpeed = 0;

    public final static String DEFAULT_VALUE = "--";

    private Rect mCarRect = new Rect();
    private final Rect mRoadLeftRect = new Rect();

    private final Rect mRoadRightRect = new Rect();

    private final Rect mPersonRect = new Rect();

    private final Rect mNonVehicleRect = new Rect();

    /**
     * Set for each drawn record from the GPS calibFlag; when true, speed and altitude show
     * DEFAULT_VALUE and the animated speed drawable is skipped.
     */
    private boolean mDrawDefault;
    private final RectF mTrackBoundRect = new RectF();


    /**
     * Resolution of the ADAS coordinate space. setRsData overwrites both values from the records,
     * and processADASWidth/processADASHeight divide by them.
     */
    private float mVideBaseWidth = 2592;
    private float mVideBaseHeight = 1944;
    /**
     * Lower bound, in microseconds, that play applies to the tick interval.
     */
    private long mMinFPS = 1660;
    /**
     * Design canvas that layout constants refer to; getRealWidth and getRealHeight map a dp value
     * from this canvas onto the measured view.
     */
    private int mDesignBaseWidth = dp2px(520);
    private int mDesignBaseHeight = dp2px(390);
    private float mDesignBaseWidthRadio = 1.3346153f;
    float mDefaultCarSize;
    float mDefaultCarHeight;
    float trackHeight;

    int angleNumberTextSize;
    int angleTextSize;

    /**
     * Picks the design width from the aspect ratio, e.g. 1920x1080 gives 1.78 and the 694 dp
     * layout with a 15 dp arrow gap, while 1440x1080 gives 1.33, the 520 dp layout and a scale
     * ratio of 1. In the wide case mDesignBaseWidthRadio keeps whatever value it already holds.
     */
    void adapterSize() {
        //根据宽高比适配设计尺寸
        float ratio = (float) mWidth / mHeight;

        if (ratio > 1.7) {
            mDesignBaseWidth = dp2px(694);
            mRoadArrowGap = 15;
        } else {
            mDesignBaseWidthRadio = 1;
            mDesignBaseWidth = dp2px(520);
        }

        angleNumberTextSize = getRealWidth(sp2px(16));
        angleTextSize = getRealWidth(sp2px(9));
        mDefaultCarSize = getRealWidth(dp2px(62));
        mDefaultCarHeight = getRealWidth(dp2px(50));

        // Each queued altitude step moves 2 px left, so a quarter of the dial width in steps spans
        // the dial radius; for a 132 px dial that is 33 steps covering 66 px.
        int queueSize = getRealWidth(dp2px(66)) / 4;
        altitudeQueue = new CircularQueue<>(queueSize);

        // The track's scale and position depend on the view size, so the track is rebuilt whenever
        // the size is adapted.
        if (mRsDatas != null && !mRsDatas.isEmpty()) {
            initTrackPath();
        }
    }

    /**
     * Converts a video time to a record index, e.g. 2000 ms at 30 records per second gives 60 - 1
     * = 59. The play interval increments right after calling this, so the drawn index lands on 60.
     */
    public void seekTo(long msec) {
        mCurrentPosition = (int) (msec * videoFrames / 1000) - 1;
        LogUtils.e(TAG, "seekTo：" + mCurrentPosition);
    }

    /**
     * Returns without effect if no interval was ever started. Within the last 5 records while
     * drawing, it jumps to the final record and stays visible; otherwise it hides the view. In
     * both cases mStopRunnable clears the state 200 ms later.
     */
    public void stop() {
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed() || mIntervalDispsable == null) {
            return;
        }
        mCompositeDisposable.remove(mIntervalDispsable);
        if (mCurrentPosition > (getRsDataSize() - 5) && isDrawing) {
            mCurrentPosition = getRsDataSize() - 1;
        } else {
            setVisibility(View.GONE);
        }
        postDelayed(mStopRunnable, 200);

    }

    /**
     * Posted by stop; play drops it, so a restart within 200 ms is not cleared afterwards.
     */
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            isDrawing = false;
            mCurrentPosition = 0;
            LogUtils.e(TAG, "stop");
        }
    };

    /**
     * Returns without doing anything unless play has created an interval. Otherwise it stops
     * ticking, hides the view, drops both record collections and recycles the three APNG
     * drawables, which only init ever loads.
     */
    public void destroy() {
        LogUtils.e(TAG, "destroy");

        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed() || mIntervalDispsable == null) {
            return;
        }
        mCompositeDisposable.remove(mIntervalDispsable);
        isDrawing = false;
        setVisibility(View.GONE);

        mRsDatas = null;
        rsDatas = null;

        mSpeedHighDrawable.recycle();
        mSpeedNormalDrawable.recycle();
        mGforceDrawable.recycle();

        mCurrentPosition = 0;
    }


    /**
     * Only stops ticking: isDrawing and visibility are unchanged, so the last drawn frame stays
     * until something invalidates again.
     */
    public void pause() {
        LogUtils.e(TAG, "pause");

        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed() || mIntervalDispsable == null) {
            return;
        }
        mCompositeDisposable.remove(mIntervalDispsable);
    }

    /**
     * Stops ticking if an interval exists, then forces the view visible and redraws the record at
     * the current position.
     */
    public void pauseAndShow() {
        LogUtils.e(TAG, "pause and show");

        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mCompositeDisposable.remove(mIntervalDispsable);
        }
        setVisibility(View.VISIBLE);
        isDrawing = true;
        postInvalidate();
    }

    /**
     * Video duration in milliseconds from whichever supported player type is attached, or 0 when
     * there is none or the type is not recognised.
     */
    private long getDuration() {
        if (mVideoView == null) {
            return 0;
        }
        if (mVideoView instanceof IjkVideoView) {
            return ((IjkVideoView) mVideoView).getDuration();
        } else if (mVideoView instanceof VideoView) {
            return ((VideoView) mVideoView).getDuration();
        }
        return 0;
    }

    /**
     * Last G-force direction and magnitude whose magnitude exceeded 0.05, kept so that near-zero
     * readings do not reset the indicator.
     */
    private float lastGfocreAngel;
    private float lastGfocreValue;

    /**
     * Bottom edge used to place the track and road; it is set to the view height in drawRs and
     * onMeasure.
     */
    private float viewBottom;

    /**
     * Whether roll and pitch are drawn is decided by the first record's panel info, so one setting
     * applies to the whole clip.
     */
    void drawGyroscope(RsData rsData) {
        //角度未禁用时绘制横滚角和俯仰角
        if(!mRsDatas.get(0).getmVideoPanelInfo().angleNotEnable()){
            drawRollAngleAndPitchAngel(rsData.gyroscope.rollAngle, rsData.gyroscope.pitchingAngle);
        }
        drawAcceleration(rsData.gyroscope.accelerationAngle, rsData.gyroscope.accelerationValue);
        drawDynamicIcon(rsData);
    }

    /**
     * A non-zero accelerationFlag is latched only when no status is active, and it is queued with
     * the current position. A kind 2 entry is removed once the status is cleared or five seconds
     * of records have passed (for a flag at position 300 at 30 per second, at 450), and removal
     * resets the status so the next flag can latch. Kind 1 entries expire the same way against
     * mCurrentSpeed but are not drawn here.
     */
    void drawDynamicIcon(RsData rsData) {
        if (rsData.videoCreateTimestamps == 0) {
            return;
        }
        if (rsData.gyroscope.accelerationFlag != 0 && mCurrentDriveStatus == 0) {
            mCurrentDriveStatus = rsData.gyroscope.accelerationFlag;
            mLeftIconOrder.add(new Pair<>(mCurrentPosition, 2));
        }
        long showTime = (long) (videoFrames * 5);

        Iterator<Pair<Integer, Integer>> iterator = mLeftIconOrder.iterator();
        int position = 0;
        while (iterator.hasNext()) {
            Pair<Integer, Integer> item = iterator.next();
            int order = mLeftIconOrder.size() - position;
            if (order >= 1 && order <= MAX_SHOW_PERSON_SIZE + MAX_SHOW_CAR_SIZE) {

                switch (item.second) {
                    case 1:
                        if (mCurrentSpeed == 0 || mCurrentPosition - item.first > showTime) {
                            iterator.remove();
                            mCurrentSpeed = 0;
                        }
                        break;
                    case 2:
                        if (mCurrentDriveStatus == 0 || mCurrentPosition - item.first >= showTime) {
                            iterator.remove();
                            mCurrentDriveStatus = 0;
                        } else {
                            drawCarStatus(mCurrentDriveStatus, order, 0xff);
                        }
                        break;
                    default:
                        break;
                }
                position++;
            }
        }
    }

    void drawGps(RsData rsData) {
        drawSpeed(rsData.gpsData.speed, rsData.getSpeedUnitText());
        drawDrivingDirection(rsData.gpsData);
        drawAltitude(rsData.gpsData.altitude);
    }

    /**
     * Chooses an APNG frame as direction block plus magnitude step. Angles in (135,225] give 0,
     * (45,135] give 5, (225,315] give 10 and all others 15. Latched values in [0.2,0.5) add 1,
     * [0.5,0.8) add 2 and [0.8,1.2) add 3, while the top step of 4 tests the current reading.
     * Example: angle 90 with 0.6 selects frame 7.
     */
    void drawAcceleration(float angel, float value) {

        if (value > 0.05) {
            lastGfocreAngel = angel;
            lastGfocreValue = value;
        }

        int acceleration = (lastGfocreAngel <= 225 && lastGfocreAngel > 135) ? 0
                : (lastGfocreAngel <= 135 && lastGfocreAngel > 45) ? 5
                : (lastGfocreAngel <= 315 && lastGfocreAngel > 225) ? 10 : 15;
        if (lastGfocreValue >= 0.2 && lastGfocreValue < 0.5) {
            acceleration++;
        }
        if (lastGfocreValue >= 0.5 && lastGfocreValue < 0.8) {
            acceleration += 2;
        }
        if (lastGfocreValue >= 0.8 && lastGfocreValue < 1.2) {
            acceleration += 3;
        }
        if (value >= 1.2) {
            acceleration += 4;
        }

        if (mGforceDrawable != null) {
            // seekToFrame selects loop 0 and the computed frame, so the indicator shows a still
            // frame picked by the reading rather than an animation.
            mGforceDrawable.setLoopCount(Integer.MAX_VALUE);
            mGforceDrawable.seekToFrame(0, acceleration);

            drawDrawable(mGforceDrawable, 60, 34, 138, 30, Gravity.END, Gravity.BOTTOM);

            mNumberPaint.setTextSize(getRealWidth(sp2px(10)));
            drawTextHorizontalCenter(mGforceDrawable.getBounds(), String.valueOf(lastGfocreValue), 10);

            mTextPaint.setTextSize(getRealWidth(sp2px(7)));
            drawTextHorizontalCenter(mGforceDrawable.getBounds(), GFORCE, -9, mTextPaint);

            mTextPaint.setTextSize(getRealWidth(sp2px(5)));

            Rect bounds = getTextRect(String.valueOf(lastGfocreValue), mNumberPaint);
            Rect boundsUnit = getTextRect(GFORCE_UNIT, mPaint);

            // The unit is placed to the right of the number: the number's measured width plus 10
            // dp, horizontally offset from the drawable's centre and vertically 13 dp below its
            // top.
            int offsetY = getRealHeight(dp2px(13));
            int offsetX = bounds.width() + getRealWidth(dp2px(10));

            int offsetUnitX = boundsUnit.left + boundsUnit.width();
            mCanvas.drawText(GFORCE_UNIT, mGforceDrawable.getBounds().left
                            + (mGforceDrawable.getBounds().width() - offsetUnitX) / 2f + offsetX, mGforceDrawable.getBounds().top + offsetY
                            + boundsUnit.height() / 2f
                    , mTextPaint);
        }

    }

    int directionAngle = 0;
    float minScale = 0;

    Point startPoint = null;
    Point maxPoint = null;

    /**
     * Builds the travelled path from mTrackGps up to position / videoFrames + 1 points, e.g.
     * position 95 at 30 per second uses points 0 to 4. Point 0 is a moveTo. Each later point
     * produces a point at the previous point's x, vertically offset by the absolute y of p minus
     * that point, and a segment to it is added only on even indices with a point still following.
     * Returns the last point the path reached, which drawDrivingDirection uses to place the arrow;
     * startPoint and maxPoint are side effects.
     */
    private Point getTrackPath(Path path, int position) {
        path.reset();
        path.rewind();
        Point mid = null;
        Point next = null;
        for (int i = 0; i <= (position / (int) videoFrames) + 1; i++) {
            Point p;
            if (i >= mTrackGps.size()) {
                continue;
            } else {
                p = mTrackGps.get(i);
            }
            if (i == 0) {
                startPoint = p;
                maxPoint = p;
                path.moveTo((float) p.x, (float) p.y);
                mid = p;
            } else {
                next = new Point(maxPoint.x, maxPoint.y + Math.abs(p.clone().subtract(maxPoint).y));
                maxPoint = p.clone();
            }
            if (i + 1 < mTrackGps.size() && next != null) {
                if (i % 2 == 0) {
                    path.lineTo((float) next.x, (float) next.y);
                    mid = next;
                }
            }

        }

        return mid;
    }

    private CRSutil crsUtil = null;

    private Matrix mTrackMatrix = new Matrix();

    private int mRoadArrowGap = 20;


    /**
     * Samples one record per second (index divisible by videoFrames) with valid GPS, projects it
     * to pixels and builds the full path. It then fits the path into trackHeight and rotates it by
     * 360 minus the first record's heading; directionAngle is only taken when record 0 itself is
     * valid.
     */
    private void initTrackPath() {
        trackHeight = getRealHeight(dp2px(40));
        mTrackPath.reset();
        mTrackPath.rewind();
        mTrackGps.clear();
        if (crsUtil == null && getRsDataSize() > 0) {
            // The projection is anchored once, at the middle record, and reused by later rebuilds.
            // An empty list leaves it unset, for the next data to anchor.
            GeoPoint geo = RsData.tranGPSOriginData(mRsDatas.get(getRsDataSize() / 2));
            if (geo != null) {
                crsUtil = new CRSutil(new double[]{geo.getLongitude(), geo.getLatitude()}, 0, 0, 15);
            }
        }

        // Samples are only added while crsUtil exists, so a clip whose middle record yields no
        // GeoPoint produces an empty track.
        for (int i = 0; i < getRsDataSize(); i++) {
            if (i % (int) videoFrames != 0) {
                continue;
            }
            RsData data = mRsDatas.get(i);
            Point p;
            if (data.gpsData.calibFlag == A) {
                GeoPoint geo = RsData.tranGPSOriginData(data);
                if (crsUtil != null) {
                    double[] crsPoint = new double[]{geo.getLongitude(), geo.getLatitude()};
                    double[] gcjPoint = CRSutil.toLngLat(crsPoint[0], crsPoint[1]);
                    p = crsUtil.lngLatToPixelPoint(gcjPoint);
                    if (i == 0) {
                        directionAngle = mRsDatas.get(i).gpsData.directionAngle;
                    }
                    mTrackGps.add(p);
                }
            }
        }

        getTrackPath(mTrackPath, getRsDataSize());

        mTrackPath.computeBounds(mTrackBoundRect, true);

        mTrackMatrix.reset();

        // Both factors fit the same trackHeight and the smaller one wins, so the larger side of
        // the bounds becomes trackHeight. For 80x20 bounds and a 40 px height the factors are 2
        // and 0.5, giving 0.5. When the bounds are empty and trackHeight is positive, both are
        // infinite and the cap gives 2.
        float scaleX = trackHeight / mTrackBoundRect.height();
        float scaleY = trackHeight / mTrackBoundRect.width();

        minScale = Math.min(scaleY, scaleX);
        if (minScale > TRACK_MAX_SCALE) {
            minScale = TRACK_MAX_SCALE;
        }

        getVideoFrame();

        mTrackMatrix.setScale(minScale, minScale, mTrackBoundRect.centerX(), mTrackBoundRect.centerY());

        startAngle = 360 - directionAngle;
        mTrackMatrix.postRotate(360 - directionAngle, mTrackBoundRect.centerX(), mTrackBoundRect.centerY());

        // Moves the track centre to 71 dp from the left and 72 dp above the view bottom, inside
        // the direction card drawn by drawDrivingDirection.
        mTrackMatrix.postTranslate(getRealWidth(dp2px(71)) - mTrackBoundRect.centerX(), viewBottom - getRealHeight(dp2px(72)) - mTrackBoundRect.centerY());
    }

    /**
     * Record rate = record count / rounded duration in seconds, rounded again, e.g. 1800 records
     * over 60,500 ms gives 1800 / 61, which rounds to 30. A zero duration or a rate that rounds to
     * 0 keeps the previous value.
     */
    void getVideoFrame() {
        if (mVideoView == null || mRsDatas == null || mRsDatas.isEmpty()) {
            return;
        }

        float offset = Math.round(getDuration() / 1000.0f);
        if (offset > 0) {
            long fps = Math.round(getRsDataSize() / offset);
            if (fps > 0) {
                videoFrames = fps;
            }
        }
        LogUtils.e(TAG, "video frame rate:" + videoFrames + " rs data:" + getRsDataSize() + " video duration:" + offset);


    }


    int startAngle;


    /**
     * Draws the direction card, then the full track in grey and the travelled part highlighted
     * under mTrackMatrix. Stroke width and arrow size are divided by minScale so they keep their
     * on-screen dp size after the matrix scales them. The arrow is rotated by the current heading
     * around the path's end point.
     */
    void drawDrivingDirection(RsData.GpsData gpsData) {
        drawDrawable(mDriveDirectionBgDrawable, 135, 86, 5, 20, Gravity.START, Gravity.BOTTOM);

        if (mDrawDefault && mTrackGps.isEmpty()) {
            drawTextCenter(mDriveDirectionBgDrawable.getBounds(), DEFAULT_VALUE);
        }

        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(getRealWidth(dp2px(2)) / minScale);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);

        mCanvas.save();
        mCanvas.concat(mTrackMatrix);
        mPaint.setColor(Color.parseColor("#777777"));

        mCanvas.drawPath(mTrackPath, mPaint);

        mPaint.setColor(Color.parseColor("#70e9e6"));
        Point mid = getTrackPath(mTrackHighLightPath, mCurrentPosition);
        mCanvas.drawPath(mTrackHighLightPath, mPaint);

        if (mid != null) {

            mCanvas.rotate(gpsData.directionAngle, (float) mid.x, (float) mid.y);

            int size = (int) (getRealWidth(dp2px(8)) / minScale);
            mDirectionArrowDrawable.setBounds((int) mid.x - size, (int) mid.y - size, (int) mid.x + size, (int) mid.y + size);
            mDirectionArrowDrawable.draw(mCanvas);
        }

        mCanvas.restore();
    }


    /**
     * Draws the top bar, then the roll icon 112 dp from the left edge and the pitch icon mirrored
     * 112 dp from the right edge. Each icon is rotated about its centre by its angle, with the
     * roll value to the left of the roll icon and the pitch value to the right of the pitch icon.
     */
    void drawRollAngleAndPitchAngel(int rollAngle, int pitchAngle) {

        drawDrawable(mRsTopBarDrawable, 520, 52, 0, 0, Gravity.START, Gravity.TOP);

        int triangleSize = getRealWidth(dp2px(19));
        int rollLeft = getRealWidth(dp2px(112));
        int top = getRealHeight(dp2px(15));


        mRollAngleDrawable.setBounds(rollLeft, top, rollLeft + triangleSize, top + triangleSize);

        drawPivotCenterRotateDrawable(mRollAngleDrawable, rollAngle);

        Rect bounds = getTextRect(rollAngle + "°");
        int textLeft = rollLeft - getRealWidth(dp2px(8)) - bounds.width();

        mNumberPaint.setTextSize(getRealHeight(sp2px(16)));
        mCanvas.drawText(rollAngle + "°", textLeft, getRealHeight(dp2px(30)), mNumberPaint);

        mPitchAngleDrawable.setBounds(mWidth - rollLeft - triangleSize, top, mWidth - rollLeft, top + triangleSize);
        drawPivotCenterRotateDrawable(mPitchAngleDrawable, pitchAngle);

        textLeft = mWidth - rollLeft + getRealWidth(dp2px(4));
        mCanvas.drawText(pitchAngle + "°", textLeft, getRealHeight(dp2px(30)), mNumberPaint);
    }

    /**
     * Vertical distance from the dial centre to its circle at horizontal offset x, sqrt(r² − x²);
     * for r = 66 and x = −33 that is about 57.2.
     */
    private double getPathHeight(int x) {
        return Math.sqrt(Math.pow(mStatusRect.width() / 2f, 2) - Math.abs(x * x));
    }

    /**
     * Draws the altitude dial at the top right with the value and unit in its upper half and a bar
     * in the lower half. It also draws a trace that shifts 2 px left per frame and moves up by the
     * altitude change since the last frame. The filled shadow runs from the bottom centre up to
     * the centre, along the trace, down to the circle at the trace's end, and closes along the
     * arc.
     */
    void drawAltitude(int altitude) {
        int imgSize = getRealWidth(dp2px(66));

        int left = mWidth - imgSize - getRealWidth(dp2px(10));
        int top = getRealWidth(dp2px(40));
        int right = left + imgSize;

        int bottom = top + imgSize;
        mAltitudeBgDrawable.setBounds(left, top, right, bottom);
        mAltitudeBgDrawable.draw(mCanvas);
        //海拔
        mNumberPaint.setTextSize(getRealWidth(sp2px(14)));

        // The first altitude seen (or the first after reset, or any 0 baseline) becomes the
        // baseline, so the first step has no vertical change.
        if (mAltitudeBaseLine == 0) {
            mAltitudeBaseLine = altitude;
        }

        int offset = altitude - mAltitudeBaseLine;

        mAltitudeBaseLine = altitude;

        String altitudeStr = mDrawDefault ? DEFAULT_VALUE : "" + altitude;

        Rect altitudeTextBounds = getTextRect(altitudeStr);

        int altitudeTextHeight = mDrawDefault ? getRealHeight(dp2px(10)) : altitudeTextBounds.height();
        int altitudeTextWidth = altitudeTextBounds.left + altitudeTextBounds.width();

        mTextPaint.setTextSize(getRealWidth(sp2px(7.5f)));
        Rect unitBounds = getTextRect(DISTANCE_UNIT, mPaint);
        int unitTextWidth = unitBounds.left + unitBounds.width();

        // getBounds may return the drawable's own Rect, so mStatusRect can alias it; the set call
        // below uses zero offsets and leaves the values unchanged.
        mStatusRect = mAltitudeBgDrawable.getBounds();
        int backgroundCenterWidth = mStatusRect.left + mStatusRect.width() / 2;
        int altitudeTextLeft = backgroundCenterWidth - (unitTextWidth + altitudeTextWidth) / 2;
        int backgroundCenterHeight = mStatusRect.top + (mStatusRect.height() / 2 - altitudeTextHeight) / 2;
        int altitudeTextTop = backgroundCenterHeight + altitudeTextHeight;


        mCanvas.drawText(altitudeStr, altitudeTextLeft, altitudeTextTop, mNumberPaint);

        mPaint.setColor(Color.WHITE);
        mCanvas.drawText(DISTANCE_UNIT, altitudeTextLeft + altitudeTextWidth + getRealWidth(dp2px(1)), altitudeTextTop, mTextPaint);


        int offsetAngle = 0;
        int offsetArc = 0;
        mStatusRect.set(mStatusRect.left + offsetArc, mStatusRect.top + offsetAngle,
                mStatusRect.right - offsetArc, mStatusRect.bottom - offsetAngle);

        mPath.rewind();
        resetPaint();
        mPaint.setColor(mPrimaryColor);
        mPath.addRect(mStatusRect.left + mStatusRect.width() / 2f - 1.5f, mStatusRect.top + mStatusRect.height() / 2f, mStatusRect.left + mStatusRect.width() / 2f + 1.5f, mStatusRect.top + mStatusRect.height(), Path.Direction.CW);
        mCanvas.drawPath(mPath, mPaint);

        resetPaint();
        mPathShadow.reset();
        mDrawAltitudeStokePath.reset();
        mPaint.setColor(ColorUtils.setAlphaComponent(mPrimaryColor, 50));

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDrawAltitudePaint.setStyle(Paint.Style.STROKE);

        mDrawAltitudePaint.setColor(mPrimaryColor);
        mDrawAltitudePaint.setStrokeWidth(getRealWidth(dp2px(1)));

        mPathShadow.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height());
        mPathShadow.rLineTo(0, -mStatusRect.height() / 2f);

        mDrawAltitudeStokePath.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height() / 2f);

        // A rise of 3 m, e.g. from 100 to 103, queues the step (−2, −3), drawing the trace 3 px
        // upward.
        altitudeQueue.add(new RsData.Point(-2, -offset));

        Iterator<RsData.Point> it = altitudeQueue.iterator();
        int x = 0;
        int y = 0;
        while (it.hasNext()) {
            RsData.Point p2 = it.next();
            x += p2.x;
            y += p2.y;
            double step = getPathHeight(x);
            // A step whose running height reaches the circle at its x has its y set to 0 in the
            // queued point itself, so it stays flat on later frames too.
            if (Math.abs(y) >= step) {
                p2.y = 0;
            }
            mPathShadow.rLineTo(p2.x, p2.y);

            mDrawAltitudeStokePath.rLineTo(p2.x, p2.y);
        }


        double step = getPathHeight(x);

        mPathShadow.lineTo(mStatusRect.left + mStatusRect.width() / 2f + x, mStatusRect.top + mStatusRect.height() / 2f + (float) step);

        // Arc sweep in degrees for the trace's horizontal reach, asin(|x| / r); a trace as long as
        // the radius gives 90. addArc starts at 90° (the bottom) and sweeps clockwise toward the
        // left, where the trace ends.
        double angle = Math.toDegrees(Math.asin(Math.abs(x) / ((double) mStatusRect.width() / 2)));

        mPathShadow.addArc(mStatusRect.left, mStatusRect.top, mStatusRect.right, mStatusRect.bottom, 90.0f, (float) angle);

        mPathShadow.close();


        mCanvas.drawPath(mDrawAltitudeStokePath, mDrawAltitudePaint);
        mCanvas.drawPath(mPathShadow, mPaint);

        int imgSizeDot = getRealWidth(dp2px(15));
        int imgLeftDot = mStatusRect.left + mStatusRect.width() / 2 - imgSizeDot / 2;
        int imgTopDot = mStatusRect.top + mStatusRect.height() / 2 - imgSizeDot / 2;

        mAltitudeDotDrawable.setBounds(imgLeftDot, imgTopDot, imgLeftDot + imgSizeDot,
                imgTopDot + imgSizeDot);
        mAltitudeDotDrawable.draw(mCanvas);
    }


    private Path trianglePath = null;

    private float middleTopX;
    private float middleTopY;


    private float leftTopX;
    private float leftTopY;
    private float leftBottomX;

    private float leftBottomY;

    private float middleBottomX;
    private float middleBottomY;

    private float rightBottomX;
    private float rightBottomY;

    private float rightTopX;
    private float rightTopY;

    private Paint mTrianglePaint;
    private int triangleNum;

    /**
     * Fills one six-point chevron from the corner fields that drawRoad computes for each arrow.
     */
    private void drawTriangle(Canvas canvas) {
        if (trianglePath == null) {
            trianglePath = new Path();
        }
        trianglePath.reset();

        trianglePath.moveTo(middleTopX, middleTopY);
        trianglePath.lineTo(leftTopX, leftTopY);
        trianglePath.lineTo(leftBottomX, leftBottomY);
        trianglePath.lineTo(middleBottomX, middleBottomY);
        trianglePath.lineTo(rightBottomX, rightBottomY);
        trianglePath.lineTo(rightTopX, rightTopY);
        trianglePath.close();
        canvas.drawPath(trianglePath, mTrianglePaint);
    }

    /**
     * Alpha ramp per arrow index, 255 × (i + 1) / count; for 4 arrows that is 63, 127, 191 and
     * 255.
     */
    private final HashMap<Integer, Integer> mapsColor = new HashMap<>();

    private int translateMax = 30;
    private int translateTriangleNum = 0;

    /**
     * Arrow count is the road height divided by the gap in pixels, at most 5; e.g. 300 px with a
     * 20 px gap gives 15, so 5.
     */
    private void setTriangleNum(int roadHeight) {
        triangleNum = (roadHeight / getRealHeight(dp2px(mRoadArrowGap)));
        triangleNum = Math.min(triangleNum, 5);
        for (int i = 0; i < triangleNum; i++) {
            mapsColor.put(i, ColorUtils.setAlphaComponent(0x00f6ff, (int) (255f * ((float) (i + 1) / triangleNum))));
        }
    }

    /**
     * The last arrow fades out over the second half of the cycle: with translateMax 15 and the
     * counter at 12, (12 − 7.5) / 7.5 × 255 = 153, giving alpha 102. The first arrow fades in over
     * the same half, up to 2 / count × 255, and is transparent in the first half because 0x00f6ff
     * has zero alpha. Other arrows take the ramp from mapsColor.
     */
    private void setTriangleTransparent(int index) {
        if (index == mapsColor.size() - 1) {
            if (translateTriangleNum > translateMax / 2) {
                int alpha = (int) ((translateTriangleNum - (translateMax / 2.0f)) / (translateMax - translateMax / 2.0f) * 255);
                mTrianglePaint.setColor(getAlpha(0x00f6ff, 255 - alpha));
            } else {
                mTrianglePaint.setColor(ColorUtils.setAlphaComponent(0x00f6ff, 255));
            }
        } else if (index == 0) {
            if (translateTriangleNum > translateMax / 2) {
                int alpha = (int) ((translateTriangleNum - (translateMax / 2.0f)) / (translateMax - translateMax / 2.0f) * (int) (2f / triangleNum * 255));
                mTrianglePaint.setColor(getAlpha(0x00f6ff, alpha));
            } else {
                mTrianglePaint.setColor(0x00f6ff);
            }
        } else {
            mTrianglePaint.setColor(mapsColor.get(index));
        }

    }

    /**
     * 设置颜色透明度，透明度限制在 0~255
     */
    private int getAlpha(int color, int alpha) {
        if (alpha > 255) {
            alpha = 255;
        }
        if (alpha <= 0) {
            alpha = 0;
        }
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * Lane rects actually drawn, smoothed against mRoadLeftRect and mRoadRightRect in drawRoad.
     */
    private Rect roadLeftLastRect = new Rect();
    private Rect roadRightLastRect = new Rect();


    /**
     * Draws nothing until both lane rects measure at least 10 px in each direction. It then
     * extends both lane edges by similar triangles down to 35 dp above the view bottom, fills the
     * road background clipped to that trapezoid, and draws a cycling stack of arrows tilted 30°
     * about the road's bottom centre.
     */
    void drawRoad(int side) {

        if (Math.abs(mRoadLeftRect.width()) < 10 || Math.abs(mRoadLeftRect.height()) < 10 || Math.abs(mRoadRightRect.width()) < 10 || Math.abs(mRoadRightRect.height()) < 10) {
            return;
        }

        // The drawn lane rects follow the detected ones only when a left edge moves more than 6
        // px, or while they are still unset (no height). This keeps the road from jittering frame
        // to frame.
        int offsetRoadLeftRect = Math.abs(roadLeftLastRect.left - mRoadLeftRect.left);
        int offsetRoadRightRect = Math.abs(roadRightLastRect.left - mRoadRightRect.left);

        if (offsetRoadLeftRect > 6 || roadLeftLastRect.height() == 0) {
            roadLeftLastRect.set(mRoadLeftRect);
        }

        if (offsetRoadRightRect > 6 || roadRightLastRect.height() == 0) {
            roadRightLastRect.set(mRoadRightRect);
        }

        float lineHeight = getRealHeight(dp2px(5));

        mCanvas.save();
        mCamera.save();
        mPathMatrix.reset();

        Drawable lineImgLeft = mRoadLineDrawable;
        Drawable lineImgRight = mRoadLineDrawable;


        lineImgLeft = side == RsView.ROAD_LEFT ? mRoadLineYellowDrawable : lineImgLeft;
        lineImgRight = side == RsView.ROAD_RIGHT ? mRoadLineYellowDrawable : lineImgRight;

        int leftLineHeight = roadLeftLastRect.height();
        int imgWidth = getRealWidth(dp2px(4));
        int x = Math.abs(roadLeftLastRect.left - roadLeftLastRect.right);

        int bottom = (int) viewBottom - getRealHeight(dp2px(35));
        double height = Math.atan((float) x / (float) leftLineHeight);

        double roadLeftAngle = Math.toDegrees(height);

        height = Math.atan((float) Math.abs(roadRightLastRect.left - roadRightLastRect.right) / (float) roadRightLastRect.height());

        double roadRightAngle = Math.toDegrees(height);

        int minTop = Math.min(roadLeftLastRect.top, roadRightLastRect.top);
        int diffHeightRoad = bottom - minTop;

        int roadWidth = Math.abs(roadLeftLastRect.width());

        int lineLeftOffWidth = roadWidth * diffHeightRoad / roadLeftLastRect.height();

        int roadLineTop = minTop - getRealHeight(dp2px(10));

        int left = roadLeftLastRect.left - lineLeftOffWidth;

        lineImgLeft.setBounds(left, roadLineTop, left + imgWidth, bottom);

        roadWidth = Math.abs(roadRightLastRect.width());

        int lineRightOffWidth = roadWidth * diffHeightRoad / roadRightLastRect.height();
        int right = roadRightLastRect.left + lineRightOffWidth;

        lineImgRight.setBounds(right - imgWidth, roadLineTop, right, bottom);

        mPath.reset();
        mPath.moveTo(left, bottom);
        mPath.lineTo(roadLeftLastRect.left, minTop);
        mPath.lineTo(roadRightLastRect.left, minTop);
        mPath.lineTo(right, bottom);

        mRoadBgDrawable.setBounds(left, minTop, right, bottom);


        mCanvas.save();

        mCanvas.clipPath(mPath);
        mRoadBgDrawable.draw(mCanvas);

        mCanvas.restore();


        // The cycle length is forced to 15 on every call, so the counter below runs 1 to 15 and
        // then wraps back to 1.
        translateMax = 15;
        translateTriangleNum = ++translateTriangleNum > translateMax ? 1 : translateTriangleNum;
        setTriangleNum(diffHeightRoad);

        float translateY = diffHeightRoad * 0.8f;
        // Arrows are spaced evenly over 80% of the road height and slide down by part of one
        // spacing as the counter advances; with a height of 200, 5 arrows and the counter at 8,
        // the spacing is 32 and the slide is 32 × 7 / 15 ≈ 14.9.
        float translate = translateY / triangleNum * ((float) (translateTriangleNum - 1) / translateMax);

        //箭头宽度 逐渐渐变加宽,不固定 最小1/32 最大1/24

        float arrowWidth = mRoadBgDrawable.getBounds().width() / 12f;

        // The arrow width is a twelfth of the road background width, clamped to [width/32,
        // width/24]; for a 1920 px view that range is 60 to 80, so a 600 px road gives 50, raised
        // to 60.
        if (arrowWidth <= mWidth / 32.0f) {
            arrowWidth = mWidth / 32.0f;
        }

        if (arrowWidth >= mWidth / 24f) {
            arrowWidth = mWidth / 24f;
        }

        mCanvas.save();

        float centerWidth = left + (right - left) / 2f;
        mCanvas.translate(centerWidth, bottom);

        // The camera rotation is applied around the road's bottom centre by translating there,
        // applying it, then translating back, which tilts the arrows away from the viewer.
        mCamera.save();
        mCamera.rotateX(30);

        mCamera.applyToCanvas(mCanvas);
        mCamera.restore();
        mCanvas.translate(-centerWidth, -bottom);

        for (int i = 0; i < triangleNum; i++) {
            setTriangleTransparent(i);
            float halfWidth = (arrowWidth / triangleNum) * i + (arrowWidth / 2f + (float) translateTriangleNum / translateMax * (arrowWidth / triangleNum));

            // Each arrow's two arms leave the centre at 18°: the sine part lowers the wing tips
            // and the cosine part sets their horizontal reach from the centre.
            float translateX = (float) (Math.sin(Math.toRadians(18)) * (halfWidth));
            float translateY2 = (float) (Math.cos(Math.toRadians(18)) * (halfWidth));

            middleTopX = roadLeftLastRect.left + (roadRightLastRect.left - roadLeftLastRect.left) / 2f;
            middleTopY = roadLineTop + translate + i * translateY / triangleNum + getRealHeight(dp2px(20));

            middleBottomX = middleTopX;
            middleBottomY = middleTopY + lineHeight;

            leftTopX = middleTopX - translateY2;
            leftBottomX = middleTopX - translateY2 - lineHeight / 2f;

            leftTopY = middleTopY + translateX;
            leftBottomY = middleBottomY + translateX;

            rightTopX = middleTopX + translateY2;
            rightBottomX = middleTopX + translateY2 + lineHeight / 2f;

            rightTopY = middleTopY + translateX;
            rightBottomY = middleBottomY + translateX;

            drawTriangle(mCanvas);
        }
        mCanvas.restore();
    }

    /**
     * 车辆左侧状态报警
     *
     * @param status 行为
     * @param sign   顺序
     */
    void drawCarStatus(int status, int sign, int alpha) {


        // sign is the 1-based slot from drawDynamicIcon; the slot's pair supplies the start
        // position used for the slide timing and the time text.
        Pair<Integer, Integer> item = mLeftIconOrder.get(sign - 1);
        Drawable drawable = mSpeedUpDrawable;
        if (status == 2) {
            drawable = mSlowDownDrawable;
        }
        if (status == 3) {
            drawable = mTurnLeftDrawable;
        }
        if (status == 4) {
            drawable = mTurnRightDrawable;
        }

        int width = getRealWidth(dp2px(80));
        int height = getRealHeight(dp2px(25));

        // Slides in from the left over the first second: after 15 records at 30 per second the
        // offset is half the icon width. After three seconds it slides out over 15 records; 97
        // records in, it sits 7/15 of its width off screen.
        float offsetStart = (mCurrentPosition - item.first) / videoFrames;

        offsetStart = offsetStart > 1 ? 1 : offsetStart;

        int offsetX = (int) (width * (offsetStart - 1));

        if (((int) (mCurrentPosition - item.first - videoFrames * 3)) > 0) {
            float offsetoffT = ((int) (mCurrentPosition - item.first - videoFrames * 3) / (15f));
            offsetoffT = offsetoffT > 1 ? 1 : offsetoffT;

            offsetX = (int) (width * offsetoffT * -1);
        }

        // Slots stack downward from 86 dp, one icon height apart.
        int offsetY = getRealWidth(dp2px(86)) + (sign - 1) * (height);

        drawable.setBounds(offsetX, offsetY, offsetX + width, offsetY + height);
        drawable.draw(mCanvas);

        mTextPaint.setTextSize(getRealWidth(sp2px(11)));

        // The time shown is the timestamp of the record at which the event started, formatted for
        // GMT+8.
        long time = rsDatas.get(item.first).videoCreateTimestamps;
        drawTextHorizontalCenter(drawable.getBounds(), Utils.millis2String(time, TIME_FORMAT, "GMT+8:00"), 12, 14, mTextPaint);

    }


    /**
     * Stacks limit cards on the right edge: slot 1 is 10 dp from the top and each further slot is
     * one card size plus 6 dp lower, with the speed text centred on the card.
     */
    void drawSpeedLimit(String speed, int sign, int offset) {
        Drawable drawable = mSpeedLimitBgDrawable;
        int size = getRealWidth(dp2px(50));
        int left = mWidth - size - getRealWidth(dp2px(10));

        int top = getRealWidth(dp2px(10)) + (sign - 1) * (size + getRealHeight(dp2px(6)));

        int right = left + size;
        int bottom = top + size;

        drawable.setBounds(left, top, right, bottom);

        drawable.draw(mCanvas);

        mNumberPaint.setTextSize(getRealWidth(sp2px(25)));
        drawTextCenter(drawable.getBounds(), speed);
    }

    /**
     * Nothing is drawn for a record without a timestamp; otherwise the time is formatted with the
     * record's own pattern in GMT+8 on the time card.
     */
    void drawTime(RsData rsData) {
        if (rsData.videoCreateTimestamps == 0) {
            return;
        }
        drawDrawable(mRSTimeDrawable, 95, 39, 0, 36, Gravity.START, Gravity.TOP);
        mTextPaint.setTextSize(getRealWidth(sp2px(11)));
        String time = Utils.millis2String(rsData.videoCreateTimestamps, rsData.getTimePatten(), "GMT+8:00");
        drawTextHorizontalCenter(mRSTimeDrawable.getBounds(), time, 20, 12, mTextPaint);
    }

    /**
     * The speed text is built before clamping, so it shows the real value while the APNG frame
     * index is clamped to [0, frameCount − 1] (e.g. 250 with 200 frames selects 199). The shadow
     * set here stays on mNumberPaint for text drawn later unless it is changed again.
     */
    void drawSpeed(int speed, String unit) {
        mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColor);
        Drawable speedProgress = mSpeedDrawable;
        ApngDrawable speedStatusDrawable = mSpeedNormalDrawable;
        String speedStr = mDrawDefault ? DEFAULT_VALUE : String.valueOf(speed);
        int offset = mDrawDefault ? 40 : 20;
        if (speed > maxLimitSpeed) {
            speedStatusDrawable = mSpeedHighDrawable;
            speedProgress = mSpeedHighBgDrawable;
            mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowSpeedRed);
        }

        speed = speed >= speedStatusDrawable.getFrameCount() ? speedStatusDrawable.getFrameCount() - 1 : speed;

        speedStatusDrawable.setLoopCount(Integer.MAX_VALUE);
        speedStatusDrawable.seekToFrame(0, Math.max(0, speed));

        drawDrawable(mSpeedBgDrawable, 83, 51, 26, 42, Gravity.END, Gravity.BOTTOM);
        drawDrawable(mRsBottomDrawable, 520, 76, 0, 0, Gravity.START, Gravity.BOTTOM);
        drawDrawable(speedProgress, 126, 80, 5, 20, Gravity.END, Gravity.BOTTOM);

        if (!mDrawDefault) {
            drawDrawable(speedStatusDrawable, 83, 51, 26, 42, Gravity.END, Gravity.BOTTOM);
        }

        mNumberPaint.setTextSize(getRealWidth(sp2px(34)));
        drawTextHorizontalCenter(speedProgress.getBounds(), speedStr, offset);

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getRealWidth(sp2px(7.5f)));
        drawTextHorizontalCenter(speedProgress.getBounds(), unit, 40, mTextPaint);

    }

    int getSummaryTextColor(int value) {
        return value > 0 ? mPrimaryColor : Color.WHITE;
    }


    /**
     * Centres horizontally, using the height argument as the drawn width and the width argument as
     * the drawn height, with the drawable's bottom edge at top.
     */
    void drawDrawableHorizontalCenter(Drawable drawable, int top, int height, int width) {
        int left = (int) ((mWidth - height) * 0.5f);
        drawable.setBounds(left, top - width, left + height, top);
        drawable.draw(mCanvas);
    }

    /**
     * 绘制车道、行人、非机动车及车辆预警
     *
     * @param rsData rs data
     */
    void drawAdas(RsData rsData) {
        // The first lane entry sets the left rect and any later entry overwrites the right one.
        // Corners come from point 1 (left, top) and point 0 (right, bottom), so width or height
        // may be negative, which is why drawRoad compares absolute sizes.
        for (int i = 0; i < rsData.adasData.info.ldwInfo.ldw.size(); i++) {
            RsData.LaneInfo item = rsData.adasData.info.ldwInfo.ldw.get(i);

            int roadRight = processADASWidth(item.points.get(0).x);
            int roadLeft = processADASWidth(item.points.get(1).x);

            int roadBottom = processADASHeight(item.points.get(1).y);
            int roadTop = processADASHeight(item.points.get(0).y);
            if (i == 0) {
                mRoadLeftRect.set(roadLeft, roadBottom, roadRight, roadTop);
            } else {
                mRoadRightRect.set(roadLeft, roadBottom, roadRight, roadTop);
            }
        }


        drawRoad(rsData.adasData.state);


        // Only objects with a positive width count, and at most MAX_SHOW_PERSON_SIZE are drawn;
        // the same limit applies to non-vehicles below.
        int maxPerson = 0;
        for (RsData.ObjectInfo item : rsData.adasData.info.fwInfo.fpwInfo.objectInfos) {
            if (item.rect.w <= 0 || maxPerson >= MAX_SHOW_PERSON_SIZE) {
                continue;
            }
            maxPerson++;
            int personRectLeft = processADASWidth(item.rect.x);
            int personRectRight = processADASWidth(item.rect.w) + personRectLeft;

            int personRectTop = processADASHeight(item.rect.y);
            int personRectBottom = processADASHeight(item.rect.h) + personRectTop;
            mPersonRect.set(personRectLeft, personRectTop, personRectRight, personRectBottom);
            drawIndicator(mPersonRect, mPersonWarningDrawable);

        }

        int maxNonVehicle = 0;
        for (RsData.ObjectInfo item : rsData.adasData.info.fwInfo.fmwInfo.objectInfos) {
            if (item.rect.w <= 0 || maxNonVehicle >= MAX_SHOW_PERSON_SIZE) {
                continue;
            }
            maxNonVehicle++;
            int nonVehicleLeft = processADASWidth(item.rect.x);
            int nonVehicleRight = processADASWidth(item.rect.w) + nonVehicleLeft;

            int nonVehicleTop = processADASHeight(item.rect.y);
            int nonVehicleBottom = processADASHeight(item.rect.h) + nonVehicleTop;
            mNonVehicleRect.set(nonVehicleLeft, nonVehicleTop, nonVehicleRight, nonVehicleBottom);
            drawIndicator(mNonVehicleRect, mBicycleWarningDrawable);
        }

        // The first two cars with a positive width are kept and sorted by distance descending, so
        // the nearest is drawn last, on top. The difference is cast to int, so distances less than
        // 1 m apart compare as equal.
        carInfos.clear();
        //车辆报警最多显示两辆
        int maxRectSign = 0;
        for (RsData.ObjectInfo item : rsData.getAdasData().info.fwInfo.fcwInfo.objectInfos) {
            if (item.rect.w <= 0 || maxRectSign >= MAX_SHOW_CAR_SIZE) {
                continue;
            }
            maxRectSign++;
            carInfos.add(item);
        }

        Collections.sort(carInfos, new Comparator<RsData.ObjectInfo>() {
            @Override
            public int compare(RsData.ObjectInfo o1, RsData.ObjectInfo o2) {
                return (int) (o2.dis - o1.dis);
            }
        });

        for (RsData.ObjectInfo item : carInfos) {

            int carRectLeft = processADASWidth(item.rect.x);
            int carRectRight = processADASWidth(item.rect.w) + carRectLeft;

            int carRectTop = processADASHeight(item.rect.y);
            int carRectBottom = processADASHeight(item.rect.h) + carRectTop;

            mCarRect.set(carRectLeft, carRectTop, carRectRight, carRectBottom);
            // The bottom marker is drawn only for the object flagged as in front, and only in
            // records of version 2 or higher.
            drawCarIndicator(mCarRect, item.dis, item.isFront && rsData.version >= 2);
        }

        if (rsData.adasData.state != 0) {
            LogUtils.e(TAG, "event:" + rsData.adasData.state);
        }

    }

    /**
     * Skips empty rects and objects beyond 60 m. Distances strictly between 5 and 10 use the
     * normal icon with an orange shadow, those below 5 the danger icon and marker with a red
     * shadow, and the rest (including exactly 5) the safe icon. The icon is 70% of the default
     * size, centred above the rect, with the distance to one decimal.
     */
    void drawCarIndicator(Rect rect, float distance, boolean showBottom) {
        if (rect.width() <= 0 || distance > 60) {
            return;
        }

        Drawable bottomDrawable = mCarBottomIndicatorDrawable;
        Drawable carDrawable = mCarSafeDrawable;
        mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColor);
        if (distance > 5 && distance < 10) {
            carDrawable = mCarNormalDrawable;
            mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColorOrange);
        } else if (distance < 5) {
            mNumberPaint.setShadowLayer(dp2px(3), 0, 0, mNumberShadowColorRed);
            carDrawable = mCarDangerDrawable;
            bottomDrawable = mCarBottomIndicatorDangerDrawable;
        }
        String text = String.format(Locale.US, "%.1f", distance);

        int width = (int) (this.mDefaultCarSize * 0.7f);
        int height = (int) (this.mDefaultCarHeight * 0.7f);
        int carLeft = rect.left + rect.width() / 2;

        int left = carLeft - width / 2;
        int top = rect.top - height;

        carDrawable.setBounds(left, top, left + width, top + height);
        carDrawable.draw(mCanvas);

        if (showBottom) {
            int bottom = rect.bottom - getRealHeight(dp2px(2));

            int bottomWidth = rect.width();

            // The bottom marker is as wide as the rect, and its height scales from 12 dp for a
            // rect as wide as 70 dp, so a rect twice that wide gets a 24 dp marker.
            float scale = (float) bottomWidth / (float) getRealWidth(dp2px(70));

            int bottomHeight = (int) (getRealHeight(dp2px(12)) * scale);

            int bottomLeft = carLeft - bottomWidth / 2;
            bottomDrawable.setBounds(bottomLeft, bottom, bottomLeft + bottomWidth, bottom + bottomHeight);
            bottomDrawable.draw(mCanvas);
        }

        int textSize = (int) (getRealWidth(sp2px(18)) * 0.7f);

        mNumberPaint.setTextSize(textSize);
        Rect bounds = getTextRect(text);

        int offsetX = bounds.left + bounds.width();
        mCanvas.drawText(text, left + (width - offsetX) / 2f - getRealWidth(dp2px(1)), top + width * 0.42f + bounds.height() / 2f, mNumberPaint);
    }

    /**
     * Centres a 20 dp square icon inside the detection rect.
     */
    void drawIndicator(Rect rect, Drawable drawable) {
        int indicatorWidth = getRealWidth(dp2px(20));
        int indicatorLeft = (rect.right - rect.left - indicatorWidth) / 2;
        int indicatorTop = (rect.bottom - rect.top - indicatorWidth) / 2;
        drawable.setBounds(rect.left + indicatorLeft, rect.top + indicatorTop, rect.left + indicatorLeft + indicatorWidth, rect.top + indicatorTop + indicatorWidth);
        drawable.draw(mCanvas);
    }

    /**
     * Returns the shared mNumberBounds, so the next call overwrites it; read the values before
     * measuring other text with this overload.
     */
    Rect getTextRect(String text) {
        mNumberPaint.getTextBounds(text, 0, text.length(), mNumberBounds);
        return mNumberBounds;
    }

    private Rect mTextBounds = new Rect();

    /**
     * One Rect is shared by every paint passed here, so a second measurement replaces the first
     * result.
     */
    Rect getTextRect(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), mTextBounds);
        return mTextBounds;
    }

    //X处理
    int processADASWidth(int x) {
        return (int) (mWidth / mVideBaseWidth * x);
    }

    //Y处理
    int processADASHeight(int y) {
        return (int) (mHeight / mVideBaseHeight * y);
    }

    /**
     * Right-aligns the text px dp from the right edge, with its baseline top dp from the view top.
     */
    void drawTextAlignRight(String text, int sp, int px, int top, int color) {
        mTextPaint.setTextSize(getRealWidth(sp2px(sp)));
        Rect textBounds = getTextRect(text, mTextPaint);
        int textWidth = mWidth - getRealWidth(dp2px(px)) - textBounds.width();
        mTextPaint.setColor(color);
        mCanvas.drawText(text, textWidth, getRealHeight(dp2px(top)), mTextPaint);
    }

    /**
     * Centres with the current mNumberPaint size; width includes the bounds' left bearing, and the
     * baseline sits half the text height below the rect's centre.
     */
    void drawTextCenter(Rect rect, String text) {
        Rect textBounds = getTextRect(text);
        int textWidth = textBounds.left + textBounds.width();
        float x = rect.left + (rect.width() - textWidth) / 2f;
        int textHeight = textBounds.height();
        float y = rect.top + (rect.height() + textHeight) / 2.0f;
        mCanvas.drawText(text, x, y, mNumberPaint);
    }

    /**
     * top is a dp offset from the rect's top to the text's vertical centre, using mNumberPaint.
     */
    void drawTextHorizontalCenter(Rect rect, String text, float top) {
        float y = getRealHeight(dp2px(top));
        Rect textBounds = getTextRect(text);
        int textWidth = textBounds.left + textBounds.width();
        float x = rect.left + (rect.width() - textWidth) / 2f;
        mCanvas.drawText(text, x, rect.top + y + textBounds.height() / 2f, mNumberPaint);
    }

    void drawTextHorizontalCenter(Rect rect, String text, float top, Paint paint) {
        float y = getRealHeight(dp2px(top));
        Rect textBounds = getTextRect(text, paint);
        int textWidth = textBounds.left + textBounds.width();
        float x = rect.left + (rect.width() - textWidth) / 2f;
        mCanvas.drawText(text, x, rect.top + y + textBounds.height() / 2f, paint);
    }

    /**
     * As the overload above, but also shifted left by offsetX dp.
     */
    void drawTextHorizontalCenter(Rect rect, String text, float top, float offsetX, Paint paint) {
        float y = getRealHeight(dp2px(top));
        float x = getRealWidth(dp2px(offsetX));

        Rect textBounds = getTextRect(text, paint);
        int textWidth = textBounds.left + textBounds.width();
        mCanvas.drawText(text, rect.left + (rect.width() - textWidth) / 2f - x, rect.top + y + textBounds.height() / 2f, paint);
    }


    /**
     * All size and margin arguments are design dp. END measures left from the right edge and
     * BOTTOM measures top from the bottom edge, e.g. width 83 and left 26 with END place the
     * drawable at mWidth − real(83) − real(26).
     */
    void drawDrawable(Drawable drawable, int width, int height, int left,
                      int top, int gravityHorizontal, int gravityVertical) {
        width = getRealWidth(dp2px(width));
        height = getRealHeight(dp2px(height));
        left = getRealWidth(dp2px(left));
        top = getRealHeight(dp2px(top));
        if (gravityHorizontal == Gravity.END) {
            left = mWidth - width - left;
        }
        if (gravityVertical == Gravity.BOTTOM) {
            top = mHeight - height - top;
        }
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(mCanvas);
    }

    /**
     * Rotates about the bounds' centre; restoreToCount keeps the rotation from affecting later
     * drawing.
     */
    void drawPivotCenterRotateDrawable(Drawable drawable, float angle) {
        Rect rect = drawable.getBounds();
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        int saveCount = mCanvas.save();
        mCanvas.rotate(angle, rect.left + width * 0.5f, rect.top + height * 0.5f);
        drawable.draw(mCanvas);

        mCanvas.restoreToCount(saveCount);
    }

    void drawPivotBottomRotateDrawable(Drawable drawable, float angle) {
        Rect rect = drawable.getBounds();
        float width = rect.right - rect.left;
        int saveCount = mCanvas.save();
        mCanvas.rotate(angle, width * 0.5f + rect.left, rect.bottom);
        drawable.draw(mCanvas);

        mCanvas.restoreToCount(saveCount);
    }

    /**
     * Clears the per-playback state that carries across frames; play calls it before starting.
     */
    void reset() {
        mAltitudeBaseLine = 0;
        mCurrentDriveStatus = 0;
        mCurrentSpeed = 0;
        if (altitudeQueue != null) {
            altitudeQueue.clear();
        }
        mLeftIconOrder.clear();
    }

    private int getRsDataSize() {
        return mRsDatas == null ? 0 : mRsDatas.size();
    }

    public List<RsData> getRsData() {
        return mRsDatas;
    }

    /**
     * A call with the same list reference does nothing. Each loop pass overwrites the base
     * resolution, so the last record's size is used, and the track is rebuilt for the new data.
     */
    public void setRsData(List<RsData> rsData) {
        if (rsData != mRsDatas) {
            rsDatas = new SparseArray<>();
            for (int i = 0; i < rsData.size(); i++) {
                mVideBaseWidth = rsData.get(i).baseWidth;
                mVideBaseHeight = rsData.get(i).baseHeight;
                rsDatas.put(i, rsData.get(i));
            }
            mRsDatas = rsData;
            initTrackPath();
        }
    }

    /**
     * Order matters: the frame rate is computed first, pending stop work is cancelled before
     * isDrawing is set, and the position is synced to the video before the interval starts. Each
     * tick on the io thread re-syncs with the video at whole-second positions (e.g. 60 % 30 = 0),
     * advances one record, and invalidates only while more than 10 records remain.
     */
    public void play() {
        if (mRsDatas == null) {
            return;
        }
        getVideoFrame();
        LogUtils.e(TAG, "play:" + getRsDataSize());

        setVisibility(View.VISIBLE);
        reset();
        removeCallbacks(mStopRunnable);
        isDrawing = true;
        if (mVideoView != null) {
            seekTo(getCurrentDuration());
        }

        mRsPlayInterval = (int) ((1000f / videoFrames) * 1000f);
        if (mRsPlayInterval < mMinFPS) {
            mRsPlayInterval = mMinFPS;
        }

        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mCompositeDisposable.remove(mIntervalDispsable);
        }

        mIntervalDispsable = Flowable.interval(mRsPlayInterval, TimeUnit.MICROSECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (isDrawing) {

                            if (mCurrentPosition % videoFrames == 0 && mVideoView != null) {
                                seekTo(getCurrentDuration());
                            }
                            mCurrentPosition++;

                            if (getRsDataSize() - mCurrentPosition > 10) {
                                postInvalidate();
                            }

                        }
                    }
                });
        if (mCompositeDisposable != null) {
            mCompositeDisposable.add(mIntervalDispsable);
        }
    }

    /**
     * The argument is not read; restarting re-reads the video position and frame rate so the
     * overlay follows the new playback rate.
     */
    public void setSpeed(float speed) {
        if (isDrawing) {
            stop();
            play();
        }
    }

    private long getCurrentDuration() {
        if (mVideoView == null) {
            return 0;
        }
        if (mVideoView instanceof IjkVideoView) {
            return ((IjkVideoView) mVideoView).getCurrentPosition();
        } else if (mVideoView instanceof VideoView) {
            return ((VideoView) mVideoView).getCurrentPosition();
        }
        return 0;
    }

    private FrameLayout mVideoView;

    public void setPlayer(FrameLayout videoView) {
        mVideoView = videoView;
    }

    /**
     * Draws one record onto a caller's canvas. The first call with no size adopts the given width
     * and height and adapts layout, while later calls keep that size. A position past the end
     * draws nothing, and it also moves mCurrentPosition, which affects track and icon timing.
     */
    public void drawRs(int position, Canvas canvas, int width, int height) {
        if (mWidth <= 0) {
            mWidth = width;
            mHeight = height;
            viewBottom = height;
            adapterSize();
        }
        if (position >= mRsDatas.size()) {
            return;
        }
        mCurrentPosition = position;
        RsData rsData = mRsDatas.get(position);
        if (rsData == null) {
            return;
        }
        mCanvas = canvas;
        if (rsData.adasData.calibFlag == A) {
            drawAdas(rsData);
        }
        mDrawDefault = rsData.gpsData.calibFlag != A;
        drawGps(rsData);
        drawGyroscope(rsData);
        drawTime(rsData);
    }

    /**
     * Requires active drawing, loaded data and a measured width. ADAS is drawn first so the GPS,
     * gyroscope and time panels paint over the road.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDrawing || rsDatas == null || mWidth <= 0) {
            return;
        }
        mCanvas = canvas;
        RsData rsData = rsDatas.get(mCurrentPosition);
        if (rsData == null) {
            return;
        }
        if (rsData.adasData.calibFlag == A) {
            drawAdas(rsData);
        }
        mDrawDefault = rsData.gpsData.calibFlag != A;
        drawGps(rsData);
        drawGyroscope(rsData);
        drawTime(rsData);
    }


    /**
     * The measured size comes from MeasureHelper, which gets the video size through setRsSize. A
     * change is detected only in width in landscape or in height in portrait, and only then is
     * layout adapted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpec = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSpec[0], measureSpec[1]);
        boolean changed = false;
        final int config = getResources().getConfiguration().orientation;
        if (config == Configuration.ORIENTATION_LANDSCAPE) {
            if (mWidth != measureSpec[0]) {
                changed = true;
            }
        }
        if (config == Configuration.ORIENTATION_PORTRAIT) {
            if (mHeight != measureSpec[1]) {
                changed = true;
            }
        }
        if (changed) {
            mWidth = measureSpec[0];
            mHeight = measureSpec[1];
            viewBottom = mHeight;
            adapterSize();
        }
    }

    public void setRsSize(int width, int height) {
        mMeasureHelper.setVideoSize(width, height);
        requestLayout();
    }

    //--------------------工具类

    public void resetCanvas() {
        mCanvas = null;
    }

    public int px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses system display metrics and rounds half up, e.g. 62 dp at density 2.75 gives 170.5 +
     * 0.5, which truncates to 171.
     */
    public int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int sp2px(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    void resetPaint() {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * LinkedList bounded only through add: adding at capacity first drops the oldest element, so
     * the list keeps the newest capacity items in insertion order.
     */
    public static class CircularQueue<E> extends LinkedList<E> {
        private int capacity;

        public CircularQueue(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public boolean add(E e) {
            //队尾插入数据时，如果不够容量，就移除队头的数据
            if (this.size() >= capacity) {
                this.removeFirst();
            }
            return super.add(e);
        }
    }

    /**
     * At density 2 the design height is 780 px, so in the narrow layout (ratio 1) 10 dp = 20 px on
     * a 1080 px-high view gives 20 × 1080 / 780 = 27.
     */
    private int getRealHeight(int dp) {
        return (int) (dp * mHeight * mDesignBaseWidthRadio) / mDesignBaseHeight;
    }

    /**
     * The product is truncated before the integer division, e.g. 20 px × 1920 × 1.3346 = 51,249,
     * then / 1388 = 36.
     */
    private int getRealWidth(int dp) {
        return (int) (dp * mWidth * mDesignBaseWidthRadio) / mDesignBaseWidth;

    }


    /**
     * Drops the sign of both values, so results are never negative. Worked for latitude
     * 223,000,000: 22 whole degrees, remainder 3,000,000 × 100 / 60 / 1000 = 5000, giving 22.5000.
     * The four-digit zero pad turns a result of 50 into .0050. The latitude string is passed
     * first, then the longitude.
     */
    @Deprecated
    public static GeoPoint tranGPSOriginData(RsData.GpsData gpsData) {

        int intLatitude = gpsData.getNsLatitude() >= 0 ? gpsData.getNsLatitude() : gpsData.getNsLatitude() * (-1);

        int lat1 = intLatitude / GPS_UNIT;
        int lat2 = intLatitude - lat1 * GPS_UNIT;
        lat2 = lat2 * 100;
        lat2 = lat2 / 60;
        lat2 = lat2 / 1000;
        int num = gpsData.getEwLongitude();
        num = num < 0 ? (num * (-1)) : num;
        int lon1 = num / GPS_UNIT;
        int lon2 = num - lon1 * GPS_UNIT;
        lon2 = lon2 * 100;
        lon2 = lon2 / 60;
        lon2 = lon2 / 1000;

        GeoPoint geoPoint = new GeoPoint(Double.parseDouble(String.format(Locale.US, "%d.%04d", lat1, lat2)),
                Double.parseDouble(String.format(Locale.US, "%d.%04d", lon1, lon2)));


        return geoPoint;
    }


}
