/*
 * start picks a presenter for the device's model type and posts MSG_POLL. Each poll calls
 * loadDvrState, and onStateLoaded keeps the state, refreshes icons for model type 1, publishes
 * states with a backcam value to DvrStateHolder and schedules the next poll. The stopped flag ends
 * a poll chain; the generation counter stops an earlier start's load from running a second chain.
 * updateStatus sets recording, nav-button enablement, a one-second blink of the rec dot and,
 * unless locked, the feature icons. setCompact swaps every icon and the layout between small and
 * large.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.present.impl.BackcamStatePresenter;
import com.mibetro.calverel.present.impl.HisiDvrStatePresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.calverel.present.DvrStatePresenter;
import livedata.DvrStateHolder;

/**
 * Status bar that polls calverel state through a presenter and shows recording, status icons and
 * ADAS calibration, in compact or large size.
 */
public class DvrStatusView extends ConstraintLayout {

    public static final String TAG = "DvrStatusView";
    private static final int MSG_POLL = 1;
    private static final int MSG_BLINK = 2;
    /**
     * Selects small or large artwork and a 28 dp or 60 dp bar height. It starts compact and
     * changes only through setCompact.
     */
    private boolean compact = true;
    private DvrStateListener dvrStateListener;

    public DvrStatusView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public DvrStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DvrStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private View dvrRootView;
    private View recContainer;
    private ImageView recIcon;
    private ImageView recTextIcon;
    private View iconContainer;
    private ImageView parkingIcon;
    private ImageView timelapseIcon;
    private ImageView edogIcon;
    private ImageView gpsIcon;
    private ImageView adasIcon;

    private ImageView leftButton;
    private ImageView rightButton;

    /**
     * Last state that loaded successfully. Nav-button enablement and getDvrStatus read it, and it
     * is null before the first success.
     */
    private DvrState dvrState;

    /**
     * ADAS calibration code from the last status: 0 in progress, 1 success, 2 failed. Any other
     * value hides the icon.
     */
    private String adasCalibState;

    /**
     * Once lockIcons sets it, it stays true. updateStatus and setCompact then leave the feature
     * icons untouched.
     */
    private boolean iconsLocked;

    private void initViews() {
        // Created before anything else so that later calls can post messages. The main looper
        // keeps view changes on the UI thread.
        handler = new DvrStatusHandler(Looper.getMainLooper());
        LayoutInflater.from(getContext()).inflate(R.layout.dc_dvr_status, this);
        dvrRootView = findViewById(R.id.dvr_root);
        recContainer = findViewById(R.id.rec_conainer);
        recIcon = findViewById(R.id.iv_rec_icon);
        recTextIcon = findViewById(R.id.iv_rec_text);
        iconContainer = findViewById(R.id.icon_container);
        parkingIcon = findViewById(R.id.iv_parking);
        timelapseIcon = findViewById(R.id.iv_timelapse);
        edogIcon = findViewById(R.id.iv_edog);
        gpsIcon = findViewById(R.id.iv_gps);
        adasIcon = findViewById(R.id.iv_adas);

        updateLayout();
    }

    private boolean recording;

    private boolean stopped;

    /**
     * Incremented on each start. A load callback captured under an older value is ignored.
     */
    private volatile int pollGeneration;

    private String deviceId;

    DvrStatePresenter presenter;

    private void requestState() {
        // Captured before the asynchronous load so the callback can tell whether start ran again
        // in the meantime.
        final int generation = pollGeneration;
        presenter.loadDvrState((isSuccess, state) -> {
            // A result from before the latest start is dropped so it cannot begin a second chain.
            if (generation == pollGeneration) {
                onStateLoaded(isSuccess, state);
            }
        });
    }

    private void onStateLoaded(Boolean isSuccess, DvrState state) throws Exception {
        if (isSuccess) {
            dvrState = state;
            // Only model type 1 updates the view here. Other models still store the state and keep
            // polling.
            if (1 == CalveRelUtils.getModelTypeCode(deviceId)) {
                updateStatus(state);
            }
            if (state != null && !TextUtils.isEmpty(state.getBackcam())) {
                DvrStateHolder.getLiveData().postValue(state);
            }
            // A success polls again after 3 s and a failure retries after 1.5 s. The handler
            // checks stopped before it runs the next poll.
            handler.sendEmptyMessageDelayed(MSG_POLL, 3000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_POLL, 1500);
        }
    }

    private void updateAdasIcon() {
        adasIcon.setVisibility(VISIBLE);
        if ("0".equals(adasCalibState)) {
            adasIcon.setImageResource(compact ? R.mipmap.dc_ic_adas_doing : R.mipmap.dc_ic_adas_doing_big);
        } else if ("1".equals(adasCalibState)) {
            adasIcon.setImageResource(compact ? R.mipmap.dc_ic_adas_success : R.mipmap.dc_ic_adas_success_big);
        } else if ("2".equals(adasCalibState)) {
            adasIcon.setImageResource(compact ? R.mipmap.dc_ic_adas_fail : R.mipmap.dc_ic_adas_fail_big);
        } else {
            adasIcon.setVisibility(GONE);
        }
    }

    private void updateRecIcons() {
        if (recording) {
            recIcon.setImageResource(compact ? R.drawable.dc_ic_rec_dot : R.drawable.dc_ic_rec_dot_big);
            recTextIcon.setImageResource(compact ? R.drawable.dc_ic_rec_text : R.drawable.dc_ic_rec_text_big);
        } else {
            recIcon.setImageResource(compact ? R.drawable.dc_ic_unrec_dot : R.drawable.dc_ic_unrec_dot_big);
            recTextIcon.setImageResource(compact ? R.drawable.dc_ic_unrec_text : R.drawable.dc_ic_unrec_text_big);
        }
    }

    public void setNavButtons(ImageView back, ImageView forward) {
        leftButton = back;
        rightButton = forward;
    }

    public void updateLayout() {
        // Both casts assume the containers sit in a RelativeLayout within dc_dvr_status.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recContainer.getLayoutParams();
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
        // Compact is 28 dp high with 10 dp padding on both sides. Large is 60 dp high with 90 dp
        // kept free on the right, or on the left in RTL.
        dvrRootView.getLayoutParams().height = DensityUtils.dpToPx(compact ? 28 : 60);
        if (ActivityNavigator.isRtl()) {
            dvrRootView.setPadding((int) DensityUtils.dpToPxFloat(getResources(), compact ? 10 : 90), 0, (int) DensityUtils.dpToPxFloat(getResources(), compact ? 10 : 0), 0);
        } else {
            dvrRootView.setPadding((int) DensityUtils.dpToPxFloat(getResources(), compact ? 10 : 0), 0, (int) DensityUtils.dpToPxFloat(getResources(), compact ? 10 : 90), 0);
        }
        // Compact puts the rec group at the start and the icons at the end. Large moves rec to the
        // end and places the icons just before it.
        if (compact) {
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            iconParams.removeRule(RelativeLayout.START_OF);
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            iconParams.addRule(RelativeLayout.START_OF, R.id.rec_conainer);
            iconParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        }
    }

    public void clearStatus() {
        stopPolling();
        // A null status keeps recording and its blink unchanged, but hides every feature icon
        // unless the icons are locked.
        updateStatus(null);
    }

    class DvrStatusHandler extends Handler {
        public DvrStatusHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Once stopped, pending MSG_BLINK messages are swallowed too. That ends the blink
            // chain, because the blink reposts only from here.
            if (stopped) {
                return;
            }
            switch (msg.what) {
                case MSG_POLL:
                    DvrStatusView.this.requestState();
                    return;
                case MSG_BLINK:
                    // Toggles the dot each second and reposts itself until recording ends or
                    // polling stops.
                    recIcon.setVisibility(recIcon.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_BLINK, 1000);
                    return;
                default:
                    //其他可以忽略
                    return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.e(TAG, "onDetachedFromWindow");
        stopPolling();
    }

    public void start(String deviceId) {
        this.deviceId = deviceId;
        // Model type 1 uses the Hisi presenter and is the only type whose loads refresh the icons.
        // Other types use the backcam presenter.
        if (1 == CalveRelUtils.getModelTypeCode(deviceId)) {
            presenter = new HisiDvrStatePresenter(getContext());
        } else {
            presenter = new BackcamStatePresenter(getContext());
        }
        // stopped is cleared and the generation raised before the pending poll is replaced. A load
        // still running from an earlier start is then ignored, and only the new chain continues.
        stopped = false;
        pollGeneration++;
        handler.removeMessages(MSG_POLL);
        handler.sendEmptyMessage(MSG_POLL);
    }

    public void stopPolling() {
        // The generation is left unchanged, so a load already in progress still updates the view.
        // Its follow-up poll is then dropped by the stopped check.
        stopped = true;
        handler.removeMessages(MSG_POLL);
    }

    private Handler handler;

    public void updateStatus(DvrState status) {
        // With a null status, recording stays as it was, but the listener is still notified and
        // the feature icons are cleared.
        if (status != null) {
            recTextIcon.setVisibility(VISIBLE);
            recIcon.setVisibility(VISIBLE);
            recording = status.isRec();
        }
        if (dvrStateListener != null) {
            dvrStateListener.onDvrStateChanged(status);
        }
        updateRecIcons();
        updateNavButtonStates();

        if (recording) {
            // This check keeps repeated polls from stacking extra blink messages.
            if (!handler.hasMessages(MSG_BLINK)) {
                handler.sendEmptyMessageDelayed(MSG_BLINK, 1000);
            }
        } else {
            if (handler.hasMessages(MSG_BLINK)) {
                handler.removeMessages(MSG_BLINK);
            }
        }
        if (iconsLocked) {
            return;
        }
        parkingIcon.setVisibility(status != null && "1".equals(status.getParking()) ? VISIBLE : GONE);
        timelapseIcon.setVisibility(status != null && "1".equals(status.getTimelapse()) ? VISIBLE : GONE);
        edogIcon.setVisibility(status != null && "1".equals(status.getEdog()) ? VISIBLE : GONE);
        gpsIcon.setVisibility(status != null && "1".equals(status.getGps()) ? VISIBLE : GONE);
        adasCalibState = status == null ? null : status.getAdas_calib();
        updateAdasIcon();
    }

    public void updateNavButtonStates() {
        // Both buttons are enabled only when a state is known, it reports supportBack and it is
        // not recording.
        boolean enabled = dvrState != null && dvrState.supportBack() && !dvrState.isRec();
        if (leftButton != null) {
            leftButton.setEnabled(enabled);
        }
        if (rightButton != null) {
            rightButton.setEnabled(enabled);
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;

        updateLayout();
        updateRecIcons();
        if (iconsLocked) {
            return;
        }
        // These four icons change only their artwork here. Their visibility still comes from the
        // last updateStatus.
        parkingIcon.setImageResource(compact ? R.mipmap.dc_ic_status_park : R.mipmap.dc_ic_status_park_big);
        timelapseIcon.setImageResource(compact ? R.mipmap.dc_ic_status_timelapse : R.mipmap.dc_ic_status_timelapse_big);
        edogIcon.setImageResource(compact ? R.mipmap.dc_ic_status_edog : R.mipmap.dc_ic_status_edog_big);
        gpsIcon.setImageResource(compact ? R.mipmap.dc_ic_status_gps : R.mipmap.dc_ic_status_gps_big);
        updateAdasIcon();
    }

    public void lockIcons() {
        this.iconsLocked = true;
    }

    public DvrState getDvrStatus() {
        return dvrState;
    }

    public void setDvrStateListener(DvrStateListener listener) {
        this.dvrStateListener = listener;
    }

    public interface DvrStateListener {
        void onDvrStateChanged(DvrState state);
    }
}
