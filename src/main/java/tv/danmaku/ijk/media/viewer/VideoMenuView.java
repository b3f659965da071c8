/*
 * A slide-in side panel that lists either playback speeds or video qualities in a RecyclerView.
 * The list shown depends on the menu type last passed to showOrHideMenu. Callers fill the data
 * with setSpeed, which builds a fixed three-entry speed list, and setMenuQuality. The adapter and
 * holder read mMenuType, the two lists and the current indices when rows are bound. Clicking a
 * different row updates the matching index, reports it through MenuListener, refreshes the list
 * and slides the panel out. Opening and closing animate the container's translationX between its
 * width and 0 over 500 ms. Both do nothing until the container has been laid out with a nonzero
 * width.
 */
package tv.danmaku.ijk.media.viewer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.model.VideoMenu;
import com.mibetro.midrive.viewer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoMenuView extends FrameLayout {
    private View mContainer;

    private ObjectAnimator mOpenAnim;
    private ObjectAnimator mCloseAnim;

    /**
     * Flipped when an animation starts, not when it ends, so it reports the target state during a
     * slide.
     */
    private boolean isOpen;

    /**
     * The value last passed to setSpeed, which getMenuSpeedIndex matches against.
     */
    private float mSpeed = 1.0f;
    private List<VideoMenu> speeds = new ArrayList<>();
    private List<VideoMenu> qualities = new ArrayList<>();

    private MenuListener mMenuListener;
    private RecyclerView mRecycleView;
    private VideoMenuAdapter mAdapter;
    private int mMenuType;
    private float speed;
    /**
     * Indices into speeds and qualities. getSpeed needs setSpeed to have been called first,
     * because speeds starts empty, and getVideoQuality needs a valid index from setMenuQuality.
     */
    private int currentSpeedIndex;
    private int currentQualityIndex ;
    /**
     * Values passed to showOrHideMenu to choose which list the adapter shows.
     */
    public static final int MENU_QUALITY = 111;
    public static final int MENU_SPEED = 222;

    public VideoMenuView(Context context) {
        this(context,null);
    }

    public VideoMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public VideoMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Linear search on grade. The first match wins, and 0 is returned when nothing matches.
     */
    private int getMenuQualityIndex(String quality) {
        int index = 0;
        for (int i = 0; i < qualities.size(); i++) {
            if(qualities.get(i).grade.equals(quality)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Compares each entry with mSpeed using exact float equality. After setSpeed(2.0f) it returns
     * 2, while 1.5f matches nothing and falls back to 0.
     */
    private int getMenuSpeedIndex(float speed) {
        int index = 0;
        for (int i = 0; i < speeds.size(); i++) {
            if(speeds.get(i).speed == mSpeed) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void close() {
        // Before layout the width is 0, so the call is ignored and isOpen stays unchanged.
        if(mContainer.getWidth()>0) {
            isOpen = false;
            // Slides the container right by its own width, from 0 to width, moving it out of view.
            mCloseAnim = ObjectAnimator.ofFloat(mContainer, "translationX", 0, mContainer.getWidth()).setDuration(500);
            mCloseAnim.start();
        }
    }

    public float getSpeed() {
        return speeds.get(currentSpeedIndex).speed;
    }

    public String getVideoQuality() {
        return qualities.get(currentQualityIndex).grade;
    }

    public String getSpeedText(float speed) {
        // Exact comparisons: only 2.0 and 0.5 get the fast and slow labels, and every other value,
        // such as 1.5, gets the normal label.
        if (speed == 2.0f) {
            return getContext().getString(R.string.playback_speed_fast);
        } else if (speed == 0.5) {
            return getContext().getString(R.string.playback_speed_slow);
        } else {
            return getContext().getString(R.string.playback_speed_normal);
        }
    }

    void initView() {
        // inflate attaches the layout to this view and returns it, so both lookups search the same
        // tree.
        View parent = View.inflate(getContext(), R.layout.midrive_media_menu, this);
        mContainer = parent.findViewById(R.id.container);
        mRecycleView = findViewById(R.id.list);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new VideoMenuAdapter();
        mRecycleView.setAdapter(mAdapter);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setMenuListener(MenuListener mMenuListener) {
        this.mMenuListener = mMenuListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While open, any touch reaching this view closes the panel and returns false, so the
        // gesture is not consumed here.
        if(isOpen) {
            close();
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void open() {
        if(mContainer.getWidth()>0) {
            isOpen = true;
            mOpenAnim = ObjectAnimator.ofFloat(mContainer, "translationX", mContainer.getWidth(), 0).setDuration(500);
            mOpenAnim.start();
            // Rebinds the rows so they reflect the current mMenuType and indices set since the
            // last open.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // Rebuilt on every call in the fixed order 0.5, 1.0, 2.0, so the index is always 0 to 2.
        speeds.clear();
        speeds.add(new VideoMenu(0.5f));
        speeds.add(new VideoMenu(1.0f));
        speeds.add(new VideoMenu(2.0f));
        currentSpeedIndex = getMenuSpeedIndex(mSpeed);
    }

    public void setMenuQuality(List<VideoMenu> qualities,int qualityIndex) {
        // Stores the caller's list reference as is. The index is not range-checked, and bindView
        // highlights the row equal to it.
        this.qualities = qualities;
        this.currentQualityIndex = qualityIndex;
    }

    public boolean showOrHideMenu(int menuType) {
        // Stored even when the toggle below is ignored, so the type still applies to the next
        // bind.
        mMenuType = menuType;
        // Toggles are ignored while either animation runs, and the current state is returned
        // unchanged.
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

    public interface MenuListener {
        void updateQuality(VideoMenu quality, int index);
        void updateSpeed(float speed,String speedText);
        void onMute(boolean mute);
    }

    public class VideoMenuAdapter extends RecyclerView.Adapter<VideoMenuHolder>{

        @Override
        public int getItemCount() {
            // The quality count is 0 when qualities is null. Any type other than the two constants
            // yields an empty list.
            if (mMenuType == MENU_QUALITY) {
                return qualities != null ? qualities.size() : 0;
            } else if (mMenuType == MENU_SPEED && qualities != null) {
                return speeds.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull VideoMenuHolder holder, int i) {
            holder.bindView(i);
        }

        @NonNull
        @Override
        public VideoMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoMenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_menu,parent,false));
        }
    }

    private class VideoMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView text;
        public VideoMenuHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txt_vv);
            itemView.setOnClickListener(this);
        }

        public void bindView(int i) {
            if (mMenuType == MENU_QUALITY){
                text.setText(qualities.get(i).grade);
                // The row at the current index gets the highlight colour, and every other row is
                // white.
                text.setTextColor(ContextCompat.getColor(i == currentQualityIndex?itemView.getContext():itemView.getContext(), i == currentQualityIndex?R.color.midrive_play_menu_select:R.color.white));
            } else if (mMenuType == MENU_SPEED){
                text.setTextColor(ContextCompat.getColor(i == currentSpeedIndex?itemView.getContext():itemView.getContext(), i == currentSpeedIndex?R.color.midrive_play_menu_select:R.color.white));
                text.setText(getSpeedText(speeds.get(i).speed));
            }
        }

        @Override
        public void onClick(View v) {
            // The row's current position in the adapter, compared with the stored index below.
            int index = getBindingAdapterPosition();
            if (mMenuType == MENU_QUALITY){
                // Clicking the row that is already selected returns early, with no callback, and
                // the panel stays open.
                if(index == currentQualityIndex) {
                    return;
                }
                currentQualityIndex = index;
                if(mMenuListener!=null) {
                    mMenuListener.updateQuality(qualities.get(currentQualityIndex),currentQualityIndex);
                }
            } else if (mMenuType == MENU_SPEED){
                if(index == currentSpeedIndex) {
                    return;
                }
                currentSpeedIndex = index;
                float speed = speeds.get(currentSpeedIndex).speed;
                if(mMenuListener!=null) {
                    mMenuListener.updateSpeed(speed,getSpeedText(speed));
                }
            }
            // Refreshes highlighting for the new index, then slides the panel out.
            mAdapter.notifyDataSetChanged();
            close();
        }
    }
}
