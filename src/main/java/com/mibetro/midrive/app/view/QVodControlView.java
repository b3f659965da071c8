/*
 * Video control bar that adds a quality picker and a playback-speed chooser to its base control
 * view. The quality label opens a popup list filled from the list and index last stored by
 * setVideoQualities, which is empty before any such call. Picking a different row stores the new
 * index, notifies the quality listener, relabels the quality text and closes the popup. The speed
 * label toggles an inline chooser whose changes update the label and the speed listener. Player
 * state changes show or hide both controls, and hiding the bar also closes the popup.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.VodControlView;
import tv.danmaku.ijk.media.viewer.VideoSpeedChoiceView;

public class QVodControlView extends VodControlView {

    private TextView qualityTv;
    private PopupWindow popupWindow;
    private QualityAdapter qualityAdapter;
    private RecyclerView recyclerView;
    private View popView;
    private List<VideoQuality> qualities;
    private int selectedQuality;
    private VideoQualityListener qualityListener;
    private TextView speedTv;
    private VideoSpeedChoiceView speedView;
    private VideoSpeedListener speedListener;

    public QVodControlView(@NonNull Context context) {
        super(context);
        // These lookups rely on the base constructor having inflated the layout from getLayoutId.
        // The other two constructors repeat the same setup.
        qualityTv = (TextView) findViewById(R.id.f_video_quality);
        qualityTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });
        // The popup content is inflated once with no parent and reused by every popup created
        // later.
        popView = LayoutInflater.from(getContext()).inflate(R.layout.video_pop, null);
        recyclerView = popView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedTv = findViewById(R.id.tv_speed);
        speedTv.setOnClickListener(v -> toggleSpeedView(v));
        speedView.setSpeedChangeListener((speed, speedText) -> onSpeedChanged(speed, speedText));
    }

    public QVodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        qualityTv = (TextView) findViewById(R.id.f_video_quality);
        qualityTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });
        popView = LayoutInflater.from(getContext()).inflate(R.layout.video_pop, null);
        recyclerView = popView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedTv = findViewById(R.id.tv_speed);
        speedTv.setOnClickListener(v -> toggleSpeedView(v));
        speedView.setSpeedChangeListener((speed, speedText) -> onSpeedChanged(speed, speedText));
    }

    public QVodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        qualityTv = (TextView) findViewById(R.id.f_video_quality);
        qualityTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });
        popView = LayoutInflater.from(getContext()).inflate(R.layout.video_pop, null);
        recyclerView = popView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedTv = findViewById(R.id.tv_speed);
        speedTv.setOnClickListener(v -> toggleSpeedView(v));
        speedView.setSpeedChangeListener((speed, speedText) -> onSpeedChanged(speed, speedText));
    }

    private void onSpeedChanged(float speed, String speedText) {
        speedTv.setText(speedText);
        if(speedListener != null) {
            speedListener.onSpeedSelected(speed);
        }
    }

    private void showQualityPopup() {
        // A new window is built on each open, 200 dp wide and full height. A background drawable
        // with outside touch lets a tap outside close it.
        popupWindow = new PopupWindow(popView, (int) DensityUtils.dp2px(getResources(), 200), ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAtLocation(qualityTv, Gravity.END, 0, 0);
        // A new adapter is made each time from the current list and index, so the highlight
        // matches the latest selection.
        qualityAdapter = new QualityAdapter(qualities, selectedQuality);
        recyclerView.setAdapter(qualityAdapter);
    }

    public float getSpeed() {
        if(speedView != null) {
            return speedView.getSpeed();
        }
        // Falls back to normal speed, 1.0, when the layout has no chooser.
        return 1.0f;
    }

    public void hideSpeedText() {
        if(speedTv != null) {
            speedTv.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class that reads the outer qualities and selectedQuality, not the adapter's own
     * fields.
     */
    private class QualityViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        TextView gradeTv;

        public QualityViewHolder(@NonNull View itemView) {
            super(itemView);
            gradeTv = itemView.findViewById(R.id.txt_vv);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            gradeTv.setText(qualities.get(position).grade);
            // The selected row is drawn in the highlight colour and all others in white.
            gradeTv.setTextColor(position == selectedQuality ? ContextCompat.getColor(itemView.getContext(), R.color.lightseagreen) : ContextCompat.getColor(itemView.getContext(), R.color.white));
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // Tapping the already selected row does nothing and leaves the popup open. For
            // example, with selection 1, tapping row 2 sets the selection to 2, sends (2,
            // qualities[2]) to the listener and shows row 2's grade on the label.
            if(position == selectedQuality) {
                return;
            }
            selectedQuality = position;
            if(qualityListener != null) {
                qualityListener.onQualitySelected(position, qualities.get(selectedQuality));
            }
            qualityTv.setText(qualities.get(selectedQuality).grade);
            if(popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    public class QualityAdapter extends RecyclerView.Adapter<QualityViewHolder> {
        private List<VideoQuality> qualities;
        private int selectedIndex;

        public QualityAdapter(List<VideoQuality> qualities, int selectedIndex) {
            this.qualities = qualities;
            this.selectedIndex = selectedIndex;
        }

        @Override
        @NonNull
        public QualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QualityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_qulity, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QualityViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty popup.
            return qualities == null ? 0 : qualities.size();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mai_player_layout_vod_control_view;
    }

    public void setVideoQualities(List<VideoQuality> qualities, int selectedQuality) {
        // With no list or a single entry there is nothing to choose, so the label is blanked and
        // made unclickable, and the stored list and index keep their old values. Otherwise
        // selectedQuality must be a valid index; for two entries and index 1 the label shows entry
        // 1's grade.
        if(qualities == null || qualities.size() <= 1) {
            qualityTv.setClickable(false);
            qualityTv.setText("");
        } else {
            qualityTv.setClickable(true);
            qualityTv.setText(qualities.get(selectedQuality).grade);
            this.qualities = qualities;
            this.selectedQuality = selectedQuality;
        }

    }

    @Override
    public void onPlayerStateChanged(int playState) {
        super.onPlayerStateChanged(playState);
        switch (playState) {
            // State 11 is the only one that shows both controls. Any other state hides them and
            // closes the popup and the speed chooser.
            case 11: {
                qualityTv.setVisibility(View.VISIBLE);
                speedView.setVisibility(View.VISIBLE);
            }
            break;
            default:
                qualityTv.setVisibility(View.GONE);
                if(popupWindow != null) {
                    popupWindow.dismiss();
                }
                if(speedView != null) {
                    speedView.setVisibility(View.GONE);
                    speedView.close();
                }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        // The popup is closed whenever the controls are hidden, so it closes together with the
        // bar.
        if(!isVisible && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setVideoQualityListener(VideoQualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }

    public void setVideoSpeedChangedListener(VideoSpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    /**
     * Updates both the chooser and the label, and skips both when there is no chooser.
     */
    public void setSpeed(float speed) {
        if(speedView != null) {
            speedView.setSpeed(speed);
            speedTv.setText(speedView.getSpeedText(speed));
        }
    }

    private void toggleSpeedView(View v) {
        speedView.showOrHideSpeedView();
    }

    /**
     * Receives the index and entry of a newly chosen quality, and is not called when the current
     * one is tapped again.
     */
    public interface VideoQualityListener {
        void onQualitySelected(int position, VideoQuality videoQuality);
    }

    /**
     * Receives each speed picked in the chooser.
     */
    public interface VideoSpeedListener {
        void onSpeedSelected(float speed);
    }
}
