package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog that explains a step with a title, a text and one picture or animation per guide
 * item; the button closes it. release() stops the animations once the dialog is gone.
 */
public class GuideDialog extends BaseDialog {

    private String title;
    private String content;
    private final List<GuideItem> guides = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();

    public GuideDialog(Context context) {
        super(context);
    }

    /** One picture of the guide; a GIF resource plays as an animation. */
    public static class GuideItem {
        private int imageRes;

        public int getImageRes() {
            return imageRes;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGuides(List<GuideItem> items) {
        guides.clear();
        if (items != null) {
            guides.addAll(items);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_guide;
    }

    @Override
    public void setupWindow(Window window) {
        TextView titleView = window.findViewById(R.id.tv_guide_title);
        TextView contentView = window.findViewById(R.id.tv_guide_content);
        LinearLayout guideContainer = window.findViewById(R.id.ll_guide_images);
        View confirmButton = window.findViewById(R.id.btn_guide_confirm);

        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        contentView.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);

        guideContainer.removeAllViews();
        imageViews.clear();
        for (GuideItem item : guides) {
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            guideContainer.addView(imageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(getContext()).load(item.getImageRes()).into(imageView);
            imageViews.add(imageView);
        }
        confirmButton.setOnClickListener(v -> dismiss());
    }

    /** Stops the pictures' loads and animations; call it when the dialog is dismissed. */
    public void release() {
        for (ImageView imageView : imageViews) {
            Glide.with(getContext().getApplicationContext()).clear(imageView);
        }
        imageViews.clear();
    }
}
