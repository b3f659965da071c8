/*
 * Shows a full-screen dimmed overlay that highlights screen rectangles, placing a text bubble with
 * an optional icon next to each one. Callers fill TipInfo objects with a rectangle, a pierce
 * point, a message and listeners. The constructor turns each TipInfo into a TipView, and onCreate
 * builds one FrameLayout into which every TipView inflates and positions its own layer. A tap on
 * the overlay goes through a GestureDetector to the first general click listener found among the
 * TipInfos, while each pierced area may have its own listener.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.PiercedImageView;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class FeatureTipsDialog extends Dialog {

    /**
     * Copies one TipInfo's values when created, so later changes to that TipInfo do not affect
     * this dialog.
     */
    class TipView {
        private float pierceX, pierceY;
        private int rectLeft, rectTop, rectRight, rectBottom;
        private boolean tipAbove;
        private String message;
        @DrawableRes
        private Integer iconRes;
        private boolean iconRightAligned;
        private View.OnClickListener clickListener;

        private ImageView tipIcon, tipMessageLeftBg;
        private TextView tipMessage;
        private View tipMessageContainer;
        private PiercedImageView piercedImage;

        TipView(TipInfo tipInfo) {
            // Records this dialog as the TipInfo's owner. getRect() must be non-null at this
            // point.
            tipInfo.setOwner(FeatureTipsDialog.this);
            this.pierceX = tipInfo.getPierceX();
            this.pierceY = tipInfo.getPierceY();
            this.rectLeft = tipInfo.getRect().left;
            this.rectTop = tipInfo.getRect().top;
            this.rectRight = tipInfo.getRect().right;
            this.rectBottom = tipInfo.getRect().bottom;
            this.tipAbove = tipInfo.isTipAbove();
            this.message = tipInfo.getMessage();
            this.iconRes = tipInfo.getIconRes();
            this.iconRightAligned = tipInfo.isIconRightAligned();
            this.clickListener = tipInfo.getPierceClickListener();
        }

        void addToLayout(Window window, FrameLayout contentView) {
            Display display = window.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();

            // Fixed dp sizes are converted to pixels for the placement math below; the padding
            // counts twice, once per side of the bubble.
            int anchorWidth = (int) DensityUtils.dp2px(context.getResources(), 27);
            int messagePadding = (int) DensityUtils.dp2px(context.getResources(), 10);
            int backgroundAdditionalWidth = (int) DensityUtils.dp2px(context.getResources(), 33);

            // Each tip inflates its own full-size layer into the shared FrameLayout, so the layers
            // stack in TipInfo order.
            View tipView = LayoutInflater.from(window.getContext()).inflate(R.layout.feature_tips, null);
            contentView.addView(tipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View topMark = tipView.findViewById(R.id.top_mark);
            piercedImage = ((PiercedImageView) tipView.findViewById(R.id.pierced_view));
            tipMessageContainer = tipView.findViewById(R.id.tip_message_container);
            tipMessageLeftBg = (ImageView) tipView.findViewById(R.id.tip_message_left_bg);
            tipMessage = (TextView) tipView.findViewById(R.id.tip_message);
            tipIcon = (ImageView) tipView.findViewById(R.id.tip_icon);

            if (this.clickListener != null) {
                piercedImage.setOnClickListener(this.clickListener);
            }

            ViewGroup.LayoutParams markLayoutParams = topMark.getLayoutParams();
            // The spacer's height pushes the pierced view down to rectTop minus the status bar
            // height.
            markLayoutParams.height = rectTop - StatusBarUtils.getStatusBarHeight(context);
            topMark.setLayoutParams(markLayoutParams);

            RelativeLayout.LayoutParams piercedViewlayoutParams = (RelativeLayout.LayoutParams) piercedImage.getLayoutParams();
            // The pierced view covers exactly the rectangle: its left margin is rectLeft, and its
            // size comes from the rectangle's edges.
            piercedViewlayoutParams.leftMargin = rectLeft;
            piercedViewlayoutParams.width = rectRight - rectLeft;
            piercedViewlayoutParams.height = rectBottom - rectTop;
            piercedImage.setLayoutParams(piercedViewlayoutParams);
            piercedImage.setPiercePosition(pierceX, pierceY);


            Paint paint = new Paint();
            // The message is measured in a bold sans-serif font at the 14sp dimension, to decide
            // which placement branch below applies.
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.font_size_14sp));
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            float messageWidth = paint.measureText(message);

            RelativeLayout.LayoutParams messageContainerLayoutParams = (RelativeLayout.LayoutParams) tipMessageContainer.getLayoutParams();
            // Clearing ABOVE (0 removes a rule) and adding BELOW moves the bubble under the
            // pierced view, with the matching background. For tips above, the layout's own
            // placement is kept.
            if (!tipAbove) {
                messageContainerLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                messageContainerLayoutParams.addRule(RelativeLayout.BELOW, R.id.pierced_view);
                tipMessageLeftBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_feature_tip_left_below));
            }
            // This is the room to the right of rectLeft after the anchor width and the padding on
            // both sides.
            int messageRightEdge = screenWidth - rectLeft - anchorWidth - messagePadding - messagePadding;
            // Example on a 1080 px screen at 3x density (anchor 81, padding 30, extra 99) with
            // rectLeft 600: room is 1080-600-81-60 = 339. A 300 px message takes this branch and
            // starts at rectLeft. A rectangle at or left of the anchor width also starts there
            // whatever the message width.
            if(messageWidth <= messageRightEdge || rectLeft <= anchorWidth) {
                messageContainerLayoutParams.leftMargin = rectLeft;
                messageContainerLayoutParams.rightMargin = anchorWidth;
            } else if (messageWidth >= screenWidth - anchorWidth * 2) {
                messageContainerLayoutParams.leftMargin = anchorWidth;
                messageContainerLayoutParams.rightMargin = anchorWidth;
                ViewGroup.LayoutParams tipMessageBgLayoutParams = tipMessageLeftBg.getLayoutParams();
                tipMessageBgLayoutParams.width = rectLeft - anchorWidth + backgroundAdditionalWidth;
                tipMessageLeftBg.setLayoutParams(tipMessageBgLayoutParams);
            } else {
                // Otherwise the bubble shifts left by the overflow. A 500 px message gives diff
                // 161 and leftMargin 439, and the left background becomes 161 + 99 = 260 px so it
                // still reaches rectLeft.
                int diff = (int) messageWidth - messageRightEdge;
                messageContainerLayoutParams.leftMargin = rectLeft - diff;
                messageContainerLayoutParams.rightMargin = anchorWidth;
                ViewGroup.LayoutParams tipMessageBgLayoutParams = tipMessageLeftBg.getLayoutParams();
                tipMessageBgLayoutParams.width = diff + backgroundAdditionalWidth;
                tipMessageLeftBg.setLayoutParams(tipMessageBgLayoutParams);
            }
            tipMessageContainer.setLayoutParams(messageContainerLayoutParams);

            tipMessage.setText(message);
            // With an icon set it is made visible; right alignment swaps the icon's ALIGN_LEFT
            // rule for ALIGN_RIGHT against the bubble.
            if (iconRes != null) {
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(iconRes);
                if (iconRightAligned) {
                    RelativeLayout.LayoutParams iconContainerLayoutParams = (RelativeLayout.LayoutParams) tipIcon.getLayoutParams();
                    iconContainerLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tip_message_container);
                    iconContainerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    tipIcon.setLayoutParams(iconContainerLayoutParams);
                }
            }
        }
    }

    /**
     * The dialog context, used by TipView for dp conversion, resources and the status bar height.
     */
    private Context context;
    private List<TipView> tipViews = new ArrayList<>();
    /**
     * The overlay tap listener, taken from the first TipInfo that has one; any later ones are
     * ignored.
     */
    private View.OnClickListener clickListener;
    /**
     * Created only when clickListener is set; while it is null, touches go to the default Dialog
     * handling.
     */
    private GestureDetector gestureDetector;

    public FeatureTipsDialog(@NonNull Context context, TipInfo... tipInfos) {
        super(context, R.style.FeatureTipsDialog);

        this.context = context;
        // An empty tip list is rejected, so every dialog has at least one tip.
        if (tipInfos == null || tipInfos.length <= 0) {
            throw new IllegalArgumentException("Please input TipInfo");
        }
        for (TipInfo tipInfo : tipInfos) {
            tipViews.add(new TipView(tipInfo));
            if (clickListener == null) {
                clickListener = tipInfo.getClickListener();
            }
        }
    }

    private void addTips(Window window, final FrameLayout contentView) {
        if (clickListener != null) {
            // Only single taps are acted on; every other gesture callback returns false or does
            // nothing.
            gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The listener receives the overlay FrameLayout as its view, not any single
                    // tip.
                    clickListener.onClick(contentView);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
        for (TipView tipView : tipViews) {
            tipView.addToLayout(window, contentView);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, because Window features can
        // only be requested before content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frameLayout = new FrameLayout(getWindow().getContext());
        // One dimmed frame is the shared parent for every tip layer.
        frameLayout.setBackgroundColor(getWindow().getContext().getResources().getColor(R.color.black_75_transparent));
        getWindow().setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addTips(getWindow(), frameLayout);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Dialog.onTouchEvent gets touches that no view consumed. With a detector present, every
        // such touch is handed to it and its result returned.
        return (gestureDetector != null) ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Full width and height are forced onto the shown window so that the dim layer covers the
        // whole screen.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * A caller-filled description of one tip. The dialog copies its values at construction, so
     * changes made afterwards have no effect.
     */
    public static class TipInfo {
        private FeatureTipsDialog owner;
        private float pierceX, pierceY;
        /**
         * Must be set before the dialog is built, because its coordinates are copied into TipView.
         */
        private Rect rect;
        /**
         * false, the default, moves the bubble below the rectangle; true keeps the layout's own
         * placement.
         */
        private boolean tipAbove;
        private String message;
        @DrawableRes
        private Integer iconRes;
        private boolean iconRightAligned = false;
        /**
         * clickListener handles taps on the whole overlay, while pierceClickListener handles taps
         * only on the highlighted rectangle.
         */
        private View.OnClickListener clickListener;
        private View.OnClickListener pierceClickListener;

        /**
         * A non-null iconRes makes the icon visible, and the flag aligns it to the bubble's right
         * edge.
         */
        public void setIcon(Integer iconRes, boolean isIconRightAligned) {
            this.iconRes = iconRes;
            this.iconRightAligned = isIconRightAligned;
        }

        public FeatureTipsDialog getOwner() {
            return owner;
        }

        /**
         * Called by TipView's constructor with the dialog that is being built.
         */
        public void setOwner(FeatureTipsDialog owner) {
            this.owner = owner;
        }

        public Integer getIconRes() {
            return iconRes;
        }

        public void setIconRes(Integer iconRes) {
            this.iconRes = iconRes;
        }

        public boolean isIconRightAligned() {
            return iconRightAligned;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public View.OnClickListener getPierceClickListener() {
            return pierceClickListener;
        }

        public void setPierceClickListener(View.OnClickListener pierceClickListener) {
            this.pierceClickListener = pierceClickListener;
        }

        public Rect getRect() {
            return rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public float getPierceX() {
            return pierceX;
        }

        public void setPierceX(float pierceX) {
            this.pierceX = pierceX;
        }

        public float getPierceY() {
            return pierceY;
        }

        public void setPierceY(float pierceY) {
            this.pierceY = pierceY;
        }

        public boolean isTipAbove() {
            return tipAbove;
        }

        public void setTipAbove(boolean tipAbove) {
            this.tipAbove = tipAbove;
        }
    }
}
