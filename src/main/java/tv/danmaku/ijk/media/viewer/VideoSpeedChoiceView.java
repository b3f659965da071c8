/*
 * A three-option playback speed chooser in a panel that slides in horizontally. The options are
 * fast (2.0), normal (1.0) and slow (0.5). The chosen speed lives in mSpeed, and setSpeed mirrors
 * it into the selected state of the three option views. A click sets the speed, reports it with
 * its label to SpeedChangeListener, updates the selection and slides the panel out.
 * showOrHideSpeedView toggles the panel and ignores requests while either 500 ms animation is
 * running.
 */
package tv.danmaku.ijk.media.viewer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.R;

public class VideoSpeedChoiceView extends FrameLayout implements View.OnClickListener {
    private View mSpeedContainer;

    private ObjectAnimator mOpenAnim;
    private ObjectAnimator mCloseAnim;

    private boolean isOpen;
    private View mFast;
    private View mNormal;
    private View mSlow;

    private float mSpeed = 1.0f;
    private SpeedChangeListener mSpeedChangeListener;

    public VideoSpeedChoiceView(Context context) {
        this(context,null);
    }

    public VideoSpeedChoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public VideoSpeedChoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void close() {
        // Ignored until the container has a laid-out width. isOpen changes when the slide starts.
        if (mSpeedContainer.getWidth() > 0) {
            isOpen = false;
            int width = mSpeedContainer.getWidth();
            mCloseAnim = ObjectAnimator.ofFloat(mSpeedContainer, "translationX", new float[]{0, width}).setDuration(500);
            mCloseAnim.start();
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getSpeedText(float speed) {
        // Exact comparisons: only 2.0 and 0.5 get the fast and slow labels, and anything else gets
        // the normal label.
        if (speed == 2.0f) {
            return getContext().getString(R.string.playback_speed_fast);
        } else if (speed == 0.5) {
            return getContext().getString(R.string.playback_speed_slow);
        } else {
            return getContext().getString(R.string.playback_speed_normal);
        }
    }

    void initView() {
        View parent = View.inflate(getContext(),R.layout.midrive_media_speed_view,this);
        mSpeedContainer = parent.findViewById(R.id.tv_speed_container);
        // Pushes the panel 200 dp to the right before layout so it starts hidden. open() later
        // animates from the measured width, not from this offset.
        mSpeedContainer.setTranslationX(DensityUtils.dp2px(200));
        mFast = findViewById(R.id.tv_speed_fast);mFast.setOnClickListener(this);
        mNormal = findViewById(R.id.tv_speed_normal);mNormal.setOnClickListener(this);
        mSlow = findViewById(R.id.tv_speed_slow); mSlow.setOnClickListener(this);
        mNormal.setSelected(true);
        // With the default 1.0 this selects only the normal option.
        setSpeed(mSpeed);
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void onClick(View v) {
        // Independent checks: a view with none of these IDs leaves mSpeed unchanged but still
        // notifies the listener and closes the panel.
        if(v.getId() == R.id.tv_speed_fast) { mSpeed = 2.0f; }
        if(v.getId() == R.id.tv_speed_normal) { mSpeed = 1.0f; }
        if(v.getId() == R.id.tv_speed_slow) { mSpeed = .5f; }
        // The listener is notified before the selection flags update, and it is notified even when
        // the speed did not change.
        if (null != mSpeedChangeListener) {
            mSpeedChangeListener.update(mSpeed, getSpeedText(mSpeed));
        }
        setSpeed(mSpeed);
        close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isOpen) {
            close();
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void open() {
        if (mSpeedContainer.getWidth() > 0) {
            isOpen = true;
            int width = mSpeedContainer.getWidth();
            mOpenAnim = ObjectAnimator.ofFloat(mSpeedContainer, "translationX",width,0).setDuration(500);
            mOpenAnim.start();
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // For 0.5, 1.0 or 2.0 exactly one option is selected, and any other value leaves all three
        // unselected.
        mFast.setSelected(mSpeed == 2.0f);
        mNormal.setSelected(mSpeed == 1.0f);
        mSlow.setSelected(mSpeed == 0.5);
    }

    public boolean showOrHideSpeedView() {
        // While a slide is running the request is dropped and the current state is returned, so a
        // rapid second tap cannot reverse a half-finished animation.
        if( mCloseAnim != null && mCloseAnim.isRunning()) {
            return isOpen;
        }
        if (mOpenAnim != null && mOpenAnim.isRunning()) {
            return isOpen;
        }
        if(isOpen) {
            close();
        } else {
            open();
        }
        return isOpen;
    }

    public void setSpeedChangeListener(SpeedChangeListener mSpeedChangeListener) {
        this.mSpeedChangeListener = mSpeedChangeListener;
    }

    public interface SpeedChangeListener {
        void update(float speed, String speedText);
    }
}
