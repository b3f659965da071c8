/*
 * Builds a share panel over a supplied background. createView inflates the layout into the
 * container, binds the views and loads the share bitmap with rounded corners. After layout, the
 * bottom panel slides up into place. Each icon tap reports its position to the ShareListener and
 * closes the screen. The listener is taken from the attached context only when that context is a
 * TravelActivity; otherwise taps just close the screen.
 */
package com.mibetro.midrive.app.mine.travel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;

/**
 * Share screen showing the background bitmap, the share image with 12dp rounded corners and a
 * horizontal row of six share icons. The bitmaps and file path come only through the constructor;
 * a screen the system re-creates (rotation, process restore) comes back through the no-arg one,
 * without them.
 */
public class TripShareFragment extends AppBaseActivity {
    private static final String TAG = TripShareFragment.class.getSimpleName();

    /**
     * Stays null unless onAttach saw a TravelActivity; icon clicks check it before calling.
     */
    private ShareListener listener;
    private ISnsManager snsManager;
    private ConstraintLayout shareBottomLayout;
    private ImageView shareImage;
    private final Bitmap shareBitmap;
    private final Bitmap backgroundBitmap;
    private String filePath;

    public TripShareFragment() {
        this(null, null, null);
    }

    public TripShareFragment(Bitmap backgroundBitmap, Bitmap shareBitmap, String filePath) {
        this.shareBitmap = shareBitmap;
        this.backgroundBitmap = backgroundBitmap;
        this.filePath = filePath;
    }

    public interface ShareListener {
        void onShareTarget(int target);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast runs only after the TravelActivity check, so TravelActivity has to implement
        // ShareListener or the cast fails.
        if (context instanceof TravelActivity) {
            listener = (ShareListener) context;
        }
    }

    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ShareAdapter.ShareViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public ShareAdapter.ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count is fixed at six, matching the icons set in bindView for positions 0 to 5.
            return 6;
        }

        class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView icon;

            public ShareViewHolder(@NonNull View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.iv);
                icon.setOnClickListener(this);
            }

            /**
             * The position doubles as the share target code: tapping the icon shown at position n
             * sends n to onShareTarget.
             */
            public void bindView(int position) {
                switch (position) {
                    case 0:
                        icon.setImageResource(R.mipmap.ic_share_dou_yin);
                        break;
                    case 1:
                        icon.setImageResource(R.mipmap.ic_share_wechat);
                        break;
                    case 2:
                        icon.setImageResource(R.mipmap.ic_share_wechat_moments);
                        break;
                    case 3:
                        icon.setImageResource(R.mipmap.ic_share_weibo);
                        break;
                    case 4:
                        icon.setImageResource(R.mipmap.ic_share_qq);
                        break;
                    case 5:
                        icon.setImageResource(R.mipmap.ic_share_qq_zone);

                    default:
                        break;
                }
            }

            @Override
            public void onClick(View view) {
                // The holder's current adapter position is passed to the listener as the target.
                // The screen is popped whether or not a listener exists.
                int position = getBindingAdapterPosition();
                if (listener != null) {
                    listener.onShareTarget(position);
                }
                pop();
            }
        }
    }

    private void initViews(View view) {
        shareImage = view.findViewById(R.id.iv);
        shareBottomLayout = view.findViewById(R.id.clShareBottom);
        ImageView backgroundImage = view.findViewById(R.id.ivBg);
        backgroundImage.setImageBitmap(backgroundBitmap);
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new ShareAdapter());

        view.findViewById(R.id.ivCancel).setOnClickListener(this::onCancel2);

        // Posted so it runs after the layout pass; before that, getHeight returns 0 and the panel
        // would not move.
        view.post(() -> animateFromHeight(backgroundImage));
    }

    /**
     * Animates translationY from the given height to 0 over 500 ms, so the panel starts that many
     * pixels below its place and rises into it. For example, an 800 px background puts the panel
     * 800 px low at the start.
     */
    private void slideUpFromHeight(int height) {
        ObjectAnimator moveUpAnimator = ObjectAnimator.ofFloat(shareBottomLayout, "translationY", height, 0f);

        moveUpAnimator.setDuration(500);

        moveUpAnimator.start();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot true adds the layout to the container directly and returns
        // the container, so initViews searches inside it.
        View rootView = inflater.inflate(R.layout.fragment_trip_share_video, container, true);
        initViews(rootView);
        // This runs after initViews, which binds shareImage; 12 dp is converted to pixels for the
        // corner radius.
        ImageLoader2.loadBitmapWithRadius(shareImage, shareBitmap, 0, DensityUtils.dp2px(12));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        snsManager = BaseApplication.fromContext(_mActivity).getSnsManager();
    }

    @Override
    public int getTitleBarId() {
        return R.id.rlTop;
    }

    private void onCancel2(View view) {
        pop();
    }

    private void animateFromHeight(ImageView imageView) {
        int imageHeight = imageView.getHeight();

        slideUpFromHeight(imageHeight);
    }
}
