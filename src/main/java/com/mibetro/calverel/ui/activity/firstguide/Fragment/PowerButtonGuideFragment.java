/*
 * Shows a guide page of text lines and an icon, all supplied through the builder. On next, it
 * starts a presenter call before moving to the following page. The builder writes six strings and
 * one drawable id into the arguments, the getters read them back, and onViewCreated fills the
 * matching views. An empty info6 hides the text6 row rather than leaving it blank. The next click
 * subscribes to prepareSettings and calls showGuide straight after, without waiting for that call
 * to end.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.midrive.base.utils.RxSchedulers;

public class PowerButtonGuideFragment extends BaseGuideFragment {

    private static final String ARG_KEY = "key";
    private static final String ARG_KEY_1 = "key_1";
    private static final String ARG_KEY_2 = "key_2";
    private static final String ARG_KEY_3 = "key_3";
    private static final String ARG_KEY_4 = "key_4";
    private static final String ARG_KEY_5 = "key_5";
    private static final String ARG_KEY_6 = "key_6";

    /**
     * Bundle.getString returns "" both for a missing key and for a stored null, so setText never
     * receives null. The key mapping here must stay in step with createView: key is info2, key_1
     * info3, key_2 info6, key_3 the icon, key_4 the title, key_5 info4 and key_6 info5.
     */
    private String getTitleText() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_KEY_4, "") : "";
    }

    private String getInfo2Text() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_KEY, "") : "";
    }

    private String getInfo3Text() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_KEY_1, "") : "";
    }

    private String getInfo6Text() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_KEY_2, "") : "";
    }

    private String getInfo4Text() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_KEY_5, "") : "";
    }

    private String getInfo5Text() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_KEY_6, "") : "";
    }

    @DrawableRes
    private int getIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY_3, 0) : 0;
    }

    /**
     * requestPowerButton only subscribes. The switch to the next page happens in the same click,
     * before prepareSettings completes or fails.
     */
    private void onNextClick(View view) {
        requestPowerButton();
        showGuide(PowerButtonGuideBuilder.class);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        contentView.findViewById(R.id.next)
                .setOnClickListener(v -> PowerButtonGuideFragment.this.onNextClick(v));

        TextView info2View = (TextView) contentView.findViewById(R.id.info_2);
        TextView info3View = (TextView) contentView.findViewById(R.id.info_3);
        TextView info6View = (TextView) contentView.findViewById(R.id.info_6);
        TextView info4View = (TextView) contentView.findViewById(R.id.info_4);
        TextView info5View = (TextView) contentView.findViewById(R.id.info_5);
        TextView titleTextView = contentView.findViewById(R.id.guide_welcome_button_operate_title);
        View text6View = contentView.findViewById(R.id.text6);
        ImageView iconView = contentView.findViewById(R.id.icon);
        applyIconLayout(iconView);
        // info6 is kept in a local because it also decides whether text6 is visible.
        String info2Text = getInfo2Text();
        String info3Text = getInfo3Text();
        String info6Text = getInfo6Text();
        info2View.setText(info2Text);
        info3View.setText(info3Text);
        titleTextView.setText(getTitleText());
        info4View.setText(getInfo4Text());
        info5View.setText(getInfo5Text());
        // TextUtils.isEmpty is true for null and for "". Because the getter maps a missing key to
        // "", an info6Text that was never set hides text6.
        if (TextUtils.isEmpty(info6Text)) {
            text6View.setVisibility(View.GONE);
        } else {
            text6View.setVisibility(View.VISIBLE);
            info6View.setText(info6Text);
        }
        iconView.setImageResource(getIconRes());
    }

    /**
     * Completion is not acted on, and errors go to RxSchedulers.ignoreErrorConsumer. The
     * subscription is registered through addDisposable.
     */
    private void requestPowerButton() {
        addDisposable(getPresenter().prepareSettings()
                .subscribe(() -> {
                }, RxSchedulers.ignoreErrorConsumer));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_power_button, parent);
    }

    /**
     * The string fields default to "", so texts never passed to setTexts reach the views as empty
     * strings. iconRes defaults to 0.
     */
    public static class PowerButtonGuideBuilder extends GuideItem<PowerButtonGuideFragment> {

        @DrawableRes
        int iconRes;
        String info2Text = "";
        String info3Text = "";
        String info6Text = "";
        String info4Text = "";
        String info5Text = "";
        String titleText = "";

        @Override
        public PowerButtonGuideBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        /**
         * Each value goes under the key its getter reads. Changing a key on only one side makes
         * that view show "" or icon 0.
         */
        @Override
        public PowerButtonGuideFragment createView() {
            Bundle args = buildArgs();
            args.putString(ARG_KEY, info2Text);
            args.putString(ARG_KEY_1, info3Text);
            args.putString(ARG_KEY_2, info6Text);
            args.putInt(ARG_KEY_3, iconRes);
            args.putString(ARG_KEY_4, titleText);
            args.putString(ARG_KEY_5, info4Text);
            args.putString(ARG_KEY_6, info5Text);
            PowerButtonGuideFragment fragment = new PowerButtonGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Arguments come in the order title, info2, info3, info6, info4, info5, not in numeric
         * order, so info6 precedes info4 and info5.
         */
        public PowerButtonGuideBuilder setTexts(String titleText, String info2Text,
                                                String info3Text, String info6Text, String info4Text, String info5Text) {
            this.titleText = titleText;
            this.info2Text = info2Text;
            this.info3Text = info3Text;
            this.info6Text = info6Text;
            this.info4Text = info4Text;
            this.info5Text = info5Text;
            return this;
        }

        public PowerButtonGuideBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Overridden only to return this builder type for chaining.
         */
        @Override
        public PowerButtonGuideBuilder setIconSize(int... iconSizeInfo) {
            super.setIconSize(iconSizeInfo);
            return this;
        }
    }

}
