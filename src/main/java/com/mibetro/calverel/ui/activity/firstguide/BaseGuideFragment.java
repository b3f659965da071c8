/*
 * Fragments in a step-by-step device setup guide read their title, icon size and step tag from the
 * argument Bundle, which GuideItem writes through the shared buildArgs. Each GuideItem builder
 * holds those values, says whether it stands for a given (class, tag) step and whether it is ready
 * to show, and creates the fragment. Once running, the fragment reaches the host
 * DeviceGuideActivity through getGuideActivity for the title bar, the presenter, the device data
 * and moving to another step. Every resume rewrites the shared title bar from this fragment's
 * arguments.
 */
package com.mibetro.calverel.ui.activity.firstguide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.calverel.ui.activity.firstguide.presenter.MstarGuidePresenter;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.DensityUtils;

public abstract class BaseGuideFragment extends BaseFragment {
    /**
     * Public so other code can read the title key; the other keys are used only in this class.
     */
    public static final String TITLE = "title";
    private static final String ICON_W_KEY = "icon_w";
    private static final String ICON_H_KEY = "icon_h";
    private static final String ICON_MARGIN_KEY = "icon_margin";
    private static final String TAG_KEY = "tag";

    /**
     * The tag is written only when it is non-null, so getGuideTag can tell "no tag" from a tag of
     * 0 by whether the key exists.
     */
    private static Bundle buildArgs(Bundle bundle, String title, int iw, int ih, int m, Integer tag) {
        bundle.putString(TITLE, title);
        bundle.putInt(ICON_W_KEY, iw);
        bundle.putInt(ICON_H_KEY, ih);
        bundle.putInt(ICON_MARGIN_KEY, m);
        if (tag != null)
            bundle.putInt(TAG_KEY, tag);
        return bundle;
    }

    /**
     * Values are read from the arguments in dp and turned into pixels; any argument that is
     * missing reads as 0.
     */
    public void applyIconLayout(View icon) {
        int w = getIconWidth();
        int h = getIconHeight();
        int margin = getIconMargin();
        // All three values must be non-zero, so setIconSize(120, 80, 0) keeps the icon's layout
        // from XML untouched.
        if (0 != w && 0 != h && 0 != margin) {
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            // Only margin-capable params can take bottomMargin; any other params type leaves the
            // icon as it is.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
                lp.width = (int) DensityUtils.dpToPx(getResources(), w);
                lp.height = (int) DensityUtils.dpToPx(getResources(), h);
                lp.bottomMargin = (int) DensityUtils.dpToPx(getResources(), margin);
                icon.setLayoutParams(lp);
            }
        }
    }

    /**
     * Builder for one guide step that the activity keeps in its list, matches against (class, tag)
     * pairs and turns into a fragment once checkReady passes.
     */
    public static abstract class GuideItem<T extends BaseFragment> {
        String title = "";
        int iconWidth;
        int iconHeight;
        int iconMargin;
        Integer tag;

        /**
         * Needs at least three values, in the order width, height, bottom margin (all dp); fewer
         * throws ArrayIndexOutOfBoundsException, and extra values are ignored.
         */
        public GuideItem<T> setIconSize(int... sizes) {
            this.iconWidth = sizes[0];
            this.iconHeight = sizes[1];
            this.iconMargin = sizes[2];
            return this;
        }

        @NonNull
        public abstract T createView();

        /**
         * The default reports ready at once; the consumer may also be called later, and false
         * makes the activity skip this step.
         */
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            consumer.accept(true);
        }

        /**
         * Compares the builder's own runtime class, so pairKey must be the builder class and not
         * the fragment class; a null pairVal matches any tag, while a non-null one never matches
         * an untagged item.
         */
        public boolean matches(Class pairKey, Integer pairVal) {
            return getClass().equals(pairKey) && (pairVal == null || pairVal.equals(tag));
        }

        public Bundle buildArgs() {
            return BaseGuideFragment.buildArgs(new Bundle(), title, iconWidth, iconHeight, iconMargin, tag);
        }

        public GuideItem<T> setTag(Integer tag) {
            this.tag = tag;
            return this;
        }

        public GuideItem<T> setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Runs on every resume, so whichever guide fragment comes back to the top sets the title, the
     * home icon and the next button again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        setActivityTitle(args != null ? args.getString(TITLE, "") : "");
        showHomeIcon();
        refreshActivity();
    }

    public int getIconMargin() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ICON_MARGIN_KEY, 0) : 0;
    }

    public int getIconHeight() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ICON_H_KEY, 0) : 0;
    }

    public int getIconWidth() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ICON_W_KEY, 0) : 0;
    }

    /**
     * Returns null when no tag was stored, which showGuide passes on so the activity matches any
     * tag of the class.
     */
    public Integer getGuideTag() {
        Bundle args = getArguments();
        return args != null && args.containsKey(TAG_KEY) ? Integer.valueOf(args.getInt(TAG_KEY, 0)) : null;
    }

    public void refreshActivity() {
        getGuideActivity().hideTitleBarNext();
    }

    /**
     * Passes this fragment's own tag along, so steps that share a class but carry different tags
     * are told apart.
     */
    public void showGuide(Class clz) {
        getGuideActivity().showGuideWithTag(clz, getGuideTag());
    }

    /**
     * Sends a null tag, so any item of the class matches, and forwards backToLast to the
     * activity's step search.
     */
    public void showGuideOnce(Class clz, boolean backToLast) {
        getGuideActivity().showGuideWithFlag(clz, backToLast);
    }

    public void setActivityTitle(CharSequence title) {
        getGuideActivity().setTitle(title);
    }

    public void showHomeIcon() {
        getGuideActivity().setTitleBarReturnIcon(R.drawable.ic_home);
    }

    public void setActionButton(String title, View.OnClickListener onClickListener) {
        getGuideActivity().setTitleBarNextAction(title, onClickListener);
    }

    public void finishSetup(boolean needcheck) {
        getGuideActivity().finishSetup(needcheck);
    }

    public DeviceDatabase getDeviceManager() {
        return getGuideActivity().getDeviceManager();
    }

    public CalveRel getCalveRel() {
        return getGuideActivity().getCalveRel();
    }

    /**
     * The fragment must be hosted by DeviceGuideActivity; any other host makes this cast throw
     * ClassCastException.
     */
    public DeviceGuideActivity getGuideActivity() {
        return (DeviceGuideActivity) _mActivity;
    }

    public BaseDeviceGuidePresenter getPresenter() {
        return getGuideActivity().getPresenter();
    }

    /**
     * Returns 2 for an MstarGuidePresenter and 1 for any other presenter or none, the same code
     * DeviceGuideActivity tests when it picks the presenter.
     */
    public int getPresenterType() {
        return getPresenter() != null && getPresenter() instanceof MstarGuidePresenter ? 2 : 1;
    }

    public String getPlugin() {
        return getGuideActivity().getPlugin();
    }

    /**
     * Its only call hides the title bar's return control; it does not move to another step by
     * itself.
     */
    public void goNext() {
        getGuideActivity().hideTitleBarReturn();
    }
}
