/*
 * Welcome guide page. It shows a title, an optional subtitle, and either an icon or an icon with a
 * gif over it, all read from arguments that the nested builder writes. Next asks the presenter to
 * load the voice language list. On the result it passes the list and the current language to
 * DeviceGuideActivity.addVoiceLanguage and advances with showGuide. The action bar button ends the
 * guide through finishSetup(true). The picker methods set a chosen language with setApkLanguage: a
 * spinner shows while the request runs, a snack shows the outcome, and then showGuide follows.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.view.glide.GlideImageLoader;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

public class WelcomeGuideFragment extends BaseGuideFragment {
    /**
     * These keys are written in WelcomeGuideFragmentBuilder.createView and read back by the
     * getters below, so both sides must change together.
     */
    private static final String ARG_TITLE = "key";
    private static final String ARG_SUBTITLE = "key_1";
    private static final String ARG_ICON_RES = "key_2";
    private static final String ARG_GIF_RES = "key_3";


    /**
     * Returns 0 when there are no arguments or no gif entry, and onViewCreated treats 0 as no gif.
     */
    @DrawableRes
    private int getGifRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_GIF_RES, 0) : 0;
    }

    @DrawableRes
    private int getIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_ICON_RES, 0) : 0;
    }

    /**
     * Bundle.getString with a default returns "" for a missing or null entry, so this getter never
     * returns null.
     */
    private String getSubtitle() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_SUBTITLE, "") : "";
    }

    private String getPageTitle() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_TITLE, "") : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseProjectActivity) _mActivity).applyBarBackgroundColor(getResources().getColor(R.color.white));
        showHomeIcon();
        // The action button skips the rest of the guide with finishSetup(true).
        setActionButton(getString(R.string.jump), v -> onJumpClick(v));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(this::onNextClick);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.text1);
        TextView textView = (TextView) view.findViewById(R.id.guide_welcome_title_tv);
        ImageView gifView = (ImageView) view.findViewById(R.id.guide_gif_iv);
        applyIconLayout(icon);

        String titleStr = getPageTitle();
        String subtitleStr = getSubtitle();
        // With a subtitle, the page title moves into the heading view made visible here and text1
        // shows the subtitle. Without one, text1 shows the title and the heading keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(subtitleStr)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(titleStr);
            title.setText(subtitleStr);
        }else {
            title.setText(titleStr);
        }
        int iconRes = getIconRes();
        int gifRes = getGifRes();
        // With a gif, the icon becomes the background and the gif view sits over it.
        // Mai4800HisiCalveRel uses a 96dp top margin and a 66x66dp gif; other devices use 72dp and
        // 73x73dp.
        if (gifRes != 0) {
            // The icon is set as a background so that the visible gif view can be placed on top of
            // it.
            icon.setBackgroundResource(iconRes);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dpToPx(getCalveRel() instanceof Mai4800HisiCalveRel ? 96 : 72);
            layoutParams.width = DensityUtils.dpToPx(getCalveRel() instanceof Mai4800HisiCalveRel ? 66 : 73);
            layoutParams.height = DensityUtils.dpToPx(getCalveRel() instanceof Mai4800HisiCalveRel ? 66 : 73) ;
            gifView.setLayoutParams(layoutParams);
            gifView.setVisibility(View.VISIBLE);
            GlideImageLoader.loadGif(getGuideActivity(), gifRes, gifView);
        } else {
            // Without a gif, the icon resource is the image content and the gif view keeps its
            // layout state.
            icon.setImageResource(iconRes);
        }
        // The presenter's onReset runs each time this view is created.
        getPresenter().onReset();
    }

    private void loadLanguages() {
        // The callback gets a Pair of language list and current language, or null.
        getPresenter().ensureLanguageListLoaded(this::onLanguagesLoaded);
    }

    private void onLanguagesLoaded(Pair busEvent) {
        // A null result still advances. A non-null result advances only when the host is a
        // DeviceGuideActivity; any other host leaves the page as it is.
        if (busEvent == null) {
            showGuide(WelcomeGuideFragmentBuilder.class);
        } else {
            if (_mActivity instanceof DeviceGuideActivity) {
                String language = (String) busEvent.second;
                // Pair is raw here: first is cast to a String list and second to String, so other
                // content types would fail on these casts.
                List<String> languageList = (List<String>) busEvent.first;
                ((DeviceGuideActivity) _mActivity).addVoiceLanguage(languageList, language);
                showGuide(WelcomeGuideFragmentBuilder.class);
            }
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_welcome, container);
    }

    private void showLanguagePicker(List<String> languageList, @Nullable String selectedLanguage) {
        SelectDialog sd = new SelectDialog(getGuideActivity());
        sd.setTitle(getString(R.string.dc_voice_language_title));
        sd.setItemList(languageList);
        sd.setMultiStyle(true);
        sd.setCompactStyle(true);
        // Single selection hands the index back together with the list and the language that was
        // current when the dialog opened.
        sd.setOnSingleSelectListener(index -> {
            onLanguageSelected(languageList, selectedLanguage, index);
        });
        sd.show();
    }

    private void onLanguageSelected(List<String> languageList, @Nullable String language, int index) {
        String newLanguage = languageList.get(index);
        // equals is called on the new value, so a null current language always counts as a change.
        // Picking the current language advances without a request.
        if (!newLanguage.equals(language)) {
            modifyLanguage(newLanguage);
        } else {
            showGuide(WelcomeGuideFragmentBuilder.class);
        }
    }

    private void modifyLanguage(String newLanguage) {
        // Both callbacks hide this spinner before showing their snack.
        showCircleProgress();
        // The subscription goes to addDisposable. Success and error are handled by the two
        // callbacks below.
        addDisposable(getPresenter().setApkLanguage(newLanguage)
                .subscribe(this::onModifySuccess, this::onModifyFailure));
    }

    private void onModifyFailure(Throwable throwable) throws Exception {
        hideCircleProgress();
        showSnack(getGuideActivity().getString(R.string.modify_fail));
        showGuide(WelcomeGuideFragmentBuilder.class);
    }

    private void onModifySuccess(Boolean success) throws Exception {
        hideCircleProgress();
        // A false result is shown as a failure but still advances, just as an error does.
        showSnack(success ? getGuideActivity().getString(R.string.modify_success) : getGuideActivity().getString(R.string.modify_fail));
        showGuide(WelcomeGuideFragmentBuilder.class);
    }

    private void onJumpClick(View view) {
        finishSetup(true);
    }

    private void onNextClick(View view) {
        loadLanguages();
    }

    /**
     * Field defaults of 0 and "" become argument values that the getters read as no icon, no gif
     * and no subtitle.
     */
    public static class WelcomeGuideFragmentBuilder extends GuideItem<WelcomeGuideFragment> {
        @DrawableRes
        int iconRes;
        @DrawableRes
        int gifRes;

        String pageTitle = "";
        String subtitle = "";

        @Override
        public WelcomeGuideFragmentBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public WelcomeGuideFragmentBuilder setIconSize(int... iconSizes) {
            super.setIconSize(iconSizes);
            return this;
        }

        public WelcomeGuideFragmentBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Setting a non-zero gif switches the page to the icon-as-background layout in
         * onViewCreated.
         */
        public WelcomeGuideFragmentBuilder setIconAndGif(@DrawableRes int iconRes,@DrawableRes int gifRes) {
            this.iconRes = iconRes;
            this.gifRes = gifRes;
            return this;
        }


        public WelcomeGuideFragmentBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public WelcomeGuideFragmentBuilder setPageTitle(String title) {
            this.pageTitle = title;
            return this;
        }

        @Override
        public WelcomeGuideFragment createView() {
            // The base arguments from buildArgs are extended with this page's four values, under
            // the ARG_ keys that the fragment's getters read.
            Bundle bundle = buildArgs();
            bundle.putString(ARG_TITLE, pageTitle);
            bundle.putString(ARG_SUBTITLE, subtitle);
            bundle.putInt(ARG_ICON_RES, iconRes);
            bundle.putInt(ARG_GIF_RES, gifRes);
            WelcomeGuideFragment fragment = new WelcomeGuideFragment();
            fragment.setArguments(bundle);
            return fragment;
        }


    }
}
