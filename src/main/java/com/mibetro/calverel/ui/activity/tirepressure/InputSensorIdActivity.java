/*
 * Lets the user type a sensor ID and confirm it, keeping the confirm button above the soft
 * keyboard. VerifyEditText reports complete or incomplete input. A value of hex digits starting
 * with a9 in any case, or with 93, enables the button; any other value shows an error, and
 * incomplete input disables the button. Confirming posts the ID in uppercase under "sensor_id" on
 * LiveDataBus and sends the finish broadcast naming QRCodeActivity and this class. A global layout
 * listener, registered in onCreate and removed in onDestroy, recomputes the button's bottom margin
 * after every layout.
 */
package com.mibetro.calverel.ui.activity.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.view.VerifyEditText;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.fragmentation.SoftInputUtils;

import java.lang.ref.WeakReference;

public class InputSensorIdActivity extends BaseActivity {

    /**
     * The + requires at least one character, so an empty value fails. The pattern checks
     * characters only, not length.
     */
    private static final String sensorIdRegex = "^[A-Fa-f0-9]+$";

    private int screenHeight;
    private ImageView bgImage;
    private ConstraintLayout rootLayout;
    private TextView sureButton;
    private GlobalLayoutListener layoutListener;

    /**
     * Full display height in pixels, read once. adjustSureButtonMargin compares the bottom of the
     * visible frame against it.
     */
    private void initScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
    }

    private void registerLayoutListener() {
        layoutListener = new GlobalLayoutListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void initViews() {
        VerifyEditText etSensorId = (VerifyEditText) findViewById(R.id.etSensorId);
        etSensorId.onAttachedToWindow();
        sureButton = (TextView) findViewById(R.id.tvSure);
        bgImage = (ImageView) findViewById(R.id.ivBg);
        bgImage.setImageResource(CalveRelUtils.getSensorIconRes());

        etSensorId.setOnInputListener(new VerifyEditText.OnInputListener() {
            @Override
            public void onComplete(String value) {
                // Only the a9 prefix is compared case-insensitively. "93" is all digits, so case
                // cannot matter for it.
                boolean isSensorId = value.matches(sensorIdRegex) && (value.toLowerCase().startsWith("a9") || value.startsWith("93"));
                if (isSensorId) {
                    sureButton.setEnabled(true);
                } else {
                    showSnackById(R.string.dc_the_format_of_the_sensor_ID_is_incorrect);
                }
                SoftInputUtils.hideSoftInput(getWindow().getDecorView());
            }

            @Override
            public void onIncomplete() {
                sureButton.setEnabled(false);
            }
        });

        sureButton.setOnClickListener(view -> onSureClick(etSensorId, view));
        rootLayout = (ConstraintLayout) findViewById(R.id.rootView);
    }

    private void onSureClick(VerifyEditText etSensorId, View view) {
        // The ID is not checked again here. The check in onComplete is what enables the button.
        String sensorId = etSensorId.getContent();
        LiveDataBus.getInstance().with("sensor_id", String.class).postValue(sensorId.toUpperCase());
        BaseProjectActivity.sendFinishActivityBroadcast(this, true, QRCodeActivity.class.getName(), InputSensorIdActivity.class.getName());
    }

    private void adjustSureButtonMargin() {
        //判断窗口可见区域大小
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        //如果屏幕高度和Window可见区域高度差值大于160dp，则表示软键盘显示中，否则软键盘为隐藏状态。
        int heightDifference = screenHeight - (r.bottom);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sureButton.getLayoutParams();
        int oldMargin = layoutParams.bottomMargin;
        // Example with screenHeight 2340 and dpToPx(160f) at 480: a visible bottom of 1500 gives
        // 840, which is above 480, so the margin becomes 840 plus dpToPx(40f). With the keyboard
        // hidden the difference stays small and the 20 dp margin is used.
        if (heightDifference > CalveRelUtils.dpToPx(160f)) {
            layoutParams.bottomMargin = heightDifference + CalveRelUtils.dpToPx(40f);
        } else {
            layoutParams.bottomMargin = CalveRelUtils.dpToPx(20f);
        }
        // Setting unchanged params would request another layout, and so another call, each frame.
        if (layoutParams.bottomMargin != oldMargin) {
            sureButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_input_sensor_id);
        setTitle(getString(R.string.dc_input_sensor_id));
        initScreenHeight();
        initViews();
        registerLayoutListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Holds the activity weakly and skips it once destroyed, because the decor view's observer
     * keeps the listener until onDestroy removes it.
     */
    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final WeakReference<InputSensorIdActivity> activityRef;

        public GlobalLayoutListener(InputSensorIdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            InputSensorIdActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            activity.adjustSureButtonMargin();
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, InputSensorIdActivity.class);
    }
}
