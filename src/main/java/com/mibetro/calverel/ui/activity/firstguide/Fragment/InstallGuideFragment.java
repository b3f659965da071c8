/*
 * Shows one installation guide page whose texts, image and optional "already installed" link are
 * chosen by a builder. InstallGuideBuilder collects values through chained setters, and createView
 * writes them into the fragment's arguments on top of the bundle from buildArgs. The fragment
 * reads them back through private getters in onViewCreated, each falling back to a default. Both
 * clickable views hand control back to the guide flow keyed by InstallGuideBuilder: Next through
 * showGuide, and the installed link through showGuideOnce.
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
import com.mibetro.calverel.ui.view.glide.GlideImageLoader;

public class InstallGuideFragment extends BaseGuideFragment {

    /**
     * A constant's number and its string value differ by one. Always go by the constant, which
     * createView and the getters share.
     */
    private static final String ARG_KEY_1 = "key";
    private static final String ARG_KEY_2 = "key_1";
    private static final String ARG_KEY_3 = "key_2";
    private static final String ARG_KEY_4 = "key_3";
    private static final String ARG_KEY_5 = "key_4";
    private static final String ARG_KEY_6 = "key_5";

    /**
     * These views are looked up in onViewCreated. infoText3View is assigned only when a third text
     * exists, so it stays null otherwise.
     */
    private TextView infoText1View;
    private TextView infoText2View;
    private TextView infoText3View;
    private TextView nextView;
    private ImageView imageView;

    /**
     * Any builder field left unset reaches the bundle as its Java default: null strings, false and
     * 0. The fragment getters then turn the null strings into "".
     */
    public static class InstallGuideBuilder extends GuideItem<InstallGuideFragment> {

        String infoText1;
        String infoText2;
        String infoText3;
        boolean installed;
        String nextText;

        @DrawableRes int imageRes;

        @NonNull
        @Override
        public InstallGuideFragment createView() {
            // The keys written here must match the ones the getters read. If only one side is
            // renamed, that value silently falls back to its getter default.
            Bundle args = buildArgs();
            args.putString(ARG_KEY_1, infoText1);
            args.putString(ARG_KEY_2, infoText2);
            args.putString(ARG_KEY_3, infoText3);
            args.putBoolean(ARG_KEY_4, installed);
            args.putString(ARG_KEY_5, nextText);
            args.putInt(ARG_KEY_6, imageRes);
            InstallGuideFragment fragment = new InstallGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public InstallGuideBuilder setNextText(String nextText) {
            this.nextText = nextText;
            return this;
        }

        public InstallGuideBuilder setImageRes(@DrawableRes int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public InstallGuideBuilder setInfoText2(String infoText2) {
            this.infoText2 = infoText2;
            return this;
        }

        public InstallGuideBuilder setInfoText1(String infoText1) {
            this.infoText1 = infoText1;
            return this;
        }

        /**
         * Overridden only to narrow the return type, so a chain such as
         * setTag(...).setInfoText1(...) keeps access to this builder's setters.
         */
        @Override
        public InstallGuideBuilder setTag(Integer tag) {
            super.setTag(tag);
            return this;
        }

        public InstallGuideBuilder setInfoText3(String infoText3) {
            this.infoText3 = infoText3;
            return this;
        }

        @Override
        public InstallGuideBuilder setTitle(String s) {
            super.setTitle(s);
            return this;
        }

        /**
         * The builder has no way to clear this flag again once it is set.
         */
        public InstallGuideBuilder markInstalled() {
            this.installed = true;
            return this;
        }
    }

    // ##################################### fragment LifeCycle ###################################

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is not null, so
        // the inflated view is not returned or used here.
        inflater.inflate(R.layout.dc_fragment_guide_install, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.guide_install_iv);
        infoText1View = view.findViewById(R.id.player_info_tv1);
        infoText2View = view.findViewById(R.id.player_info_tv2);
        // The first two texts are always written, becoming "" when no value was supplied.
        infoText1View.setText(getInfoText1());
        infoText2View.setText(getInfoText2());
        // The third text view is found and made visible only when a third text is present.
        // Otherwise it stays as the layout defines it.
        if (!TextUtils.isEmpty(getInfoText3())) {
            infoText3View = view.findViewById(R.id.player_info_tv3);
            infoText3View.setVisibility(View.VISIBLE);
            infoText3View.setText(getInfoText3());
        }
        // The "already installed" link is shown and made clickable only after markInstalled was
        // called on the builder.
        if (shouldShowInstalled()) {
            TextView alreadyInstalledTH = view.findViewById(R.id.had_installed_tv);
            alreadyInstalledTH.setVisibility(View.VISIBLE);
            alreadyInstalledTH.setOnClickListener(this::onInstalledClick);
        }
        nextView = view.findViewById(R.id.next);
        // An empty or missing next text keeps the button label that comes from the layout.
        if (!TextUtils.isEmpty(getNextText())) {
            nextView.setText(getNextText());
        }
        nextView.setOnClickListener(this::onNextClick);

        // getImageRes gives 0 when the builder set no image, and that 0 is passed to the loader as
        // is.
        GlideImageLoader.loadImage(this, getImageRes(), imageView);
    }

    // ########################### onClick ################################

    private void onNextClick(View v) {
        showGuide(InstallGuideBuilder.class);
    }

    private void onInstalledClick(View v) {
        // Differs from Next only in calling showGuideOnce with true instead of showGuide.
        showGuideOnce(InstallGuideBuilder.class, true);
    }

    // ########################### Getters ################################

    private String getInfoText1() {
        // Bundle.getString with a default also returns the default when null was stored under the
        // key. For example, setInfoText1(null) still yields "" here.
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_KEY_1, "") : "";
    }

    private String getInfoText2() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_KEY_2, "") : "";
    }

    private String getInfoText3() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_KEY_3, "") : "";
    }

    private boolean shouldShowInstalled() {
        Bundle args = getArguments();
        return (args != null) && args.getBoolean(ARG_KEY_4, false);
    }

    private String getNextText() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_KEY_5, "") : "";
    }

    @DrawableRes
    private int getImageRes() {
        Bundle args = getArguments();
        return (args != null) ? args.getInt(ARG_KEY_6, 0) : 0;
    }

}
