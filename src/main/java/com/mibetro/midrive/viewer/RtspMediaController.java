/*
 * Shows a playback overlay with a back button, title, fullscreen button, masks and caller-supplied
 * tool views, and hides it after a delay. Three flags decide visibility: alwaysHidden makes show
 * and hide2 return at once, alwaysShowInPortrait with fullScreen keeps the view visible and
 * cancels any pending hide, and otherwise show(timeout) makes it visible and queues MSG_HIDE for
 * the handler to turn into hide2. initView rebuilds the layout on construction and on every
 * configuration change, so setTitle and setViewTools take effect at the next rebuild. Button
 * clicks and media keys are passed on to the ActivityListener and the MediaPlayerControl.
 */
package com.mibetro.midrive.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;

/**
 * Controller overlay with back and fullscreen buttons, a title and optional
 * tool views. Hides itself after a timeout unless it is set to stay visible
 * in portrait.
 */
public class RtspMediaController extends IMediaController {
    private static final String TAG = "RtspMediaController";
    private MediaController.MediaPlayerControl mediaPlayer;
    /**
     * Returned by isShowing; it can be false while the view is VISIBLE, because hide2 in pinned
     * mode clears the flag but leaves the view shown.
     */
    private boolean visible;
    /**
     * Set to STATE_SHOWING only on the timed path of show and never set back, so after the first
     * timed show the ACTION_UP check in onTouchEvent depends on visible alone.
     */
    private int state = STATE_IDLE;
    public static final int STATE_IDLE = 1;
    public static final int STATE_SHOWING = 2;
    private static final int MSG_HIDE = 1;
    private ImageView fullScreenBtn;
    /**
     * Starts true, so setAlwaysShowInPortrait pins the view at once unless setFullScreen(false)
     * was called first.
     */
    private boolean fullScreen = true;
    private boolean alwaysShowInPortrait;
    private boolean alwaysHidden;
    private Context context;
    /**
     * Delay in milliseconds, as passed to sendMessageDelayed; showDefault and onTrackballEvent use
     * the same 3000.
     */
    private static final int DEFAULT_TIMEOUT = 3000 ;
    private View backBtn;
    private View topMask;
    private TextView titleView;
    private String title;
    private View bottomMask;
    /**
     * Moved into the tool_view container each time initView runs; null means no tools.
     */
    private View[] viewTools;
    /**
     * Read from the inflated layout's initial back-button visibility; the fullscreen button is
     * shown only while this is false.
     */
    private boolean backVisible; 
    private MediaController.ActivityListener activityListener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    hide2();
                    break;
            }
        }
    };

    /**
     * Each constructor keeps the context for inflateControllerView, then builds the layout with
     * the flags at their current values.
     */
    public RtspMediaController(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Runs after every inflate, so tool views must first leave the container of the previous
     * inflate; addView fails for a child that already has a parent.
     */
    private void addViewsToToolLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout toolLayout = (LinearLayout)findViewById(R.id.tool_view);
        if(viewTools != null){
            // Only the first tool's parent is cleared, so the array must have at least one element
            // and the tools are expected to share one parent.
            ViewGroup vg = (ViewGroup) viewTools[0].getParent();
            if(vg != null)
                vg.removeAllViews();
            for(int i = 0; i< viewTools.length; i++){
                if(i == 0)
                    params.topMargin = 0;
                else
                   params.topMargin = DensityUtils.dp2px(30);
                toolLayout.addView(viewTools[i], i, params);
            }
        }
    }

    private void initView() {
        LogUtils.e(TAG, " initView " + this + "   " + getResources().getConfiguration().orientation + " p " + fullScreen + " h " + alwaysHidden + " al " + alwaysShowInPortrait);
        // Without this, a rebuild after a configuration change would stack a second copy of the
        // layout on top of the first.
        removeAllViews();

        View.inflate(getContext(), R.layout.midrive_vlc_media_controller, this);

        backBtn = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.title);
        if(title != null)
            titleView.setText(title);

        topMask = findViewById(R.id.top_mask);
        fullScreenBtn = findViewById(R.id.fullscreen);
        bottomMask = findViewById(R.id.bottom_mask);

        // The fullscreen button and the back button are never both visible after a rebuild.
        backVisible = backBtn.getVisibility() == View.VISIBLE;
        fullScreenBtn.setVisibility(backVisible ? View.GONE : View.VISIBLE);
        // In fullScreen mode the button asks for fullscreen, otherwise it acts as back; the hide
        // timer restarts only when a listener is set.
        fullScreenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityListener != null) {
                    if(fullScreen){
                        activityListener.OnFullScreen();
                    }else{
                        activityListener.OnBack();
                    }
                    show(DEFAULT_TIMEOUT);
                }
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityListener != null) {
                    activityListener.OnBack();
                }
                show(DEFAULT_TIMEOUT);
            }
        });

        addViewsToToolLayout();

        // If neither branch applies, the view keeps the visibility it had before the rebuild,
        // because removeAllViews does not touch the view's own visibility.
        if(alwaysHidden){
            hideNow();
        }
        else if(alwaysShowInPortrait && fullScreen){
            setVisibility(VISIBLE);
            visible = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press, so held keys and key-up events do not
        // repeat the action, while both are still consumed.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayback();
                show(DEFAULT_TIMEOUT);
                if (fullScreenBtn != null) {
                    fullScreenBtn.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // mediaPlayer stays null until setMediaPlayer, so play and pause keys are consumed
            // without effect before then.
            if (uniqueDown && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP  || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE  || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide2();
            }
            return true;
        }
        // Any other key restarts the hide timer before normal dispatch.
        show(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    private void togglePlayback() {

    }

    @Override
    public void hide2() {
        // In alwaysHidden mode both hide2 and show(int) do nothing.
        if(alwaysHidden) {
            return;
        }
        LogUtils.e(TAG, " hide()  " + alwaysShowInPortrait + " " + alwaysHidden + "  mP " + fullScreen);
        // In pinned mode the view stays VISIBLE and only the flag is cleared.
        if(alwaysShowInPortrait && fullScreen){
            setVisibility(VISIBLE);
            visible = false;
            return;
        }
        if (visible) {
            setVisibility(GONE);
            visible = false;
        }
    }

    /**
     * The default timeout is {@link #DEFAULT_TIMEOUT}.
     */
    @Override
    public void show(int timeout) {
        LogUtils.e(TAG, " show()  timeout " + timeout + " al " + alwaysShowInPortrait + " hiL " + alwaysHidden + "  mP " + fullScreen);
        if(alwaysHidden) {
            return;
        }
        // The pinned path returns before state changes and cancels any queued hide, so the view
        // cannot time out while pinned.
        if(fullScreen && alwaysShowInPortrait ){
            setVisibility(VISIBLE);
            visible = true;
            handler.removeMessages(MSG_HIDE);
            return;
        }

        state = STATE_SHOWING;

        if (!visible) {
            if (fullScreenBtn != null) {
                fullScreenBtn.requestFocus();
            }
            setVisibility(VISIBLE);
            visible = true;
        }

        Message msg = handler.obtainMessage(MSG_HIDE);
        if (timeout != 0) {
            // Old messages are removed first so repeated calls restart the delay instead of
            // queuing several hides.
            handler.removeMessages(MSG_HIDE);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public void setActivityListener(MediaController.ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    public View getFullScreenBtn() {
        return fullScreenBtn;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // Re-runs show(int) so the visibility rule for the new mode applies at once.
        this.fullScreen = fullScreen;
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Rebuilding inflates the layout again for the new configuration and runs initView's flag
     * checks again; listeners and tool views are attached again.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.e(TAG, " onConfigurationChanged" + newConfig.toString());
        initView();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services get MediaController's class name instead of this class.
        event.setClassName(MediaController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaController.class.getName());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While pinned, touches are consumed and visibility does not change.
        if(alwaysShowInPortrait && fullScreen)
            return true;

        // A press shows the view with no timeout for as long as it lasts, and release or cancel
        // hides it again; returning true keeps the rest of the gesture coming here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (visible && state == STATE_SHOWING)
                    hide2();
                break;
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                hide2();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Unlike hide2, this ignores alwaysHidden and the pinned mode.
     */
    public void hideNow() {
        visible = false;
        setVisibility(GONE);
    }

    public void setBottomVisible(boolean visible){
        int bottomVisible = visible ? View.VISIBLE : View.GONE;
        // The fullscreen button needs both a visible bottom bar and a hidden back button.
        fullScreenBtn.setVisibility(backVisible || !visible ? View.GONE : View.VISIBLE);
        bottomMask.setVisibility(bottomVisible);
    }

    /**
     * Inflates into this view without removing existing children and returns this view, since
     * inflate with a root attaches to and returns the root.
     */
    public View inflateControllerView(){
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.midrive_vlc_media_controller, this);
    }

    /**
     * There is no way to clear the flag again; the pin applies at once only when fullScreen is
     * true, otherwise at the next setFullScreen(true).
     */
    public void setAlwaysShowInPortrait(){
        LogUtils.e(TAG, " setAlwaysShowInPortrait : " + this);
        alwaysShowInPortrait = true;
        if(fullScreen){
            visible = true;
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onVisibilityChanged(boolean shown) {
    }

    @Override
    public void onAttached() {
    }

    @Override
    public boolean isShowing() {
        return visible;
    }

    @Override
    public void onDetached() {

    }

    @Override
    public void showDefault() {
        // Same as show(DEFAULT_TIMEOUT).
        show(3000);
    }

    @Override
    public void refreshPlayState() {
        updatePausePlay();
    }

    @Override
    public void updatePausePlay() {

    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Returns false so the trackball event still reaches other handlers after the timer
        // restarts.
        show(3000);
        return false;
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
    }

    public void setTitle(String title) {
        // Stored only; the text is applied to the title view at the next initView.
        this.title = title;
    }

    public void setViewTools(View... views){
        this.viewTools = views;
    }
}
