/*
 * Builds the four bottom tabs from MainTabType, creates or recovers one page fragment per tab, and
 * plays APNG icon animations on the tabs. bind must run first, because it stores the tab layout
 * that the other methods use. bind adds the tabs in enum order, so a type's id equals its tab
 * position, then fills the fragments array and hands tab selection to the host's listener. The
 * icon and animation tables are indexed by that same id, so their order has to match the enum.
 * Decoded animations are kept in fields and in apngCache, so a successful decode is reused and
 * rewound before each replay.
 */
package com.mibetro.midrive.app.maintab.offline;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.apng.ApngDrawable;
import com.linecorp.apng.decoder.ApngException;

import java.io.IOException;
import java.util.Map;

public class MainTabController {

    /**
     * Animated icons indexed by tab position, in the same order as the MainTabType ids.
     */
    public static int[] ANIMATION_RES = new int[]{
            R.raw.ic_commuity,
            R.raw.ic_trip,
            R.raw.ic_device,
            R.raw.ic_me
    };


    /**
     * Still icons, used when a tab is first built and by resetTabIcon, indexed the same way.
     */
    public static int[] NORMAL_ICONS =
            new int[]{
                    R.mipmap.main_tab_community_normal,
                    R.mipmap.main_tab_discovery_normal,
                    R.mipmap.main_tab_device_normal,
                    R.mipmap.main_tab_me_normal
            };

    /**
     * One slot per tab type. A slot stays null when MainTabType.createFragment or the lookup of a
     * restored child returns null.
     */
    private BaseFragment[] fragments = new BaseFragment[MainTabType.values().length];
    private MainTabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tablistener;
    private final int selectedIndex;
    private OfflineMainFragment fragment;

    public MainTabController(OfflineMainFragment fragment, int index, TabLayout.OnTabSelectedListener listener) {
        selectedIndex = index;
        this.fragment = fragment;
        this.tablistener = listener;
    }

    /**
     * The layout is inflated with the tab view as parent for layout params but is not attached.
     * The title view may be missing from the layout, hence the null check.
     */
    private View createTabView(Context context, TabLayout.TabView parent, MainTabType type) {
        View root = LayoutInflater.from(context).inflate(R.layout.main_tab_indicator, parent, false);
        ImageView imgv = root.findViewById(R.id.tab_item_imgv);
        TextView tv = root.findViewById(R.id.tab_item_tv);
        imgv.setImageResource(NORMAL_ICONS[type.getId()]);
        if (tv != null) {
            tv.setText(type.getTitleRes());
        }
        root.setEnabled(false);
        return root;
    }

    private void loadWhenLaidOut(ImageView imageView, String url) {
        // When the image has no width yet, a global layout listener waits for a layout pass that
        // gives it a nonzero width. It then removes itself so it does not run on every later
        // layout.
        if (imageView.getWidth() == 0) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (imageView.getWidth() == 0) {
                        return;
                    }
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private TabLayout.Tab createTab(AppBaseActivity activity, MainTabType type) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setTag(type);
        tab.setCustomView(createTabView(activity.getContext(), tab.view, type));
        return tab;
    }

    ApngDrawable toRocketApng = null;
    ApngDrawable toBearApng = null;

    /**
     * Decoded animation per tab position. A failed decode is stored as null, so containsKey keeps
     * it from being tried again.
     */
    public Map<Integer, ApngDrawable> apngCache = new ArrayMap<>();

    /**
     * isAdd picks the bear-to-rocket animation, otherwise rocket-to-bear, and each is decoded on
     * first use and kept. If decoding fails, the field stays null, the method returns without
     * touching the tab, and the next call tries again. Before showing, the drawable is set to play
     * once and rewound to its first frame, then placed in the community tab's own image view.
     */
    public void playTabAnimation(boolean isAdd) {
        if (isAdd) {
            if (toRocketApng == null) {
                try {
                    toRocketApng = ApngDrawable.Companion.decode(fragment.getResources(), R.raw.ic_bear_to_rocket, null, null);
                } catch (ApngException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (toRocketApng == null) {
                return;
            }
            toRocketApng.setLoopCount(1);
            toRocketApng.seekTo(0L);
        } else {
            if (toBearApng == null) {
                try {
                    toBearApng = ApngDrawable.Companion.decode(fragment.getResources(), R.raw.ic_rocket_to_bear, null, null);
                    toBearApng.setLoopCount(1);
                } catch (ApngException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (toBearApng == null) {
                return;
            }
            toBearApng.setLoopCount(1);
            toBearApng.seekTo(0L);
        }
        // indexOf relies on tab positions equal to type ids, as bind adds the tabs in enum order.
        int index = indexOf(MainTabType.Community);
        TabLayout.Tab communityTab = tabLayout.getTabAt(index);
        if (communityTab == null) {
            return;
        }
        View customView = communityTab.getCustomView();
        ImageView communityTabImg = customView.findViewById(R.id.tab_community_imgv);
        if (isAdd) {
            communityTabImg.setImageDrawable(toRocketApng);
            toRocketApng.start();
        } else {
            communityTabImg.setImageDrawable(toBearApng);
            toBearApng.start();
        }
    }

    /**
     * Needs bind to have run, since it reads tabLayout. The result of getTabAt is not
     * null-checked; only the custom view and the mark view are.
     */
    public void setMarkVisible(boolean visible) {
        int index = indexOf(MainTabType.Me);
        View customView = tabLayout.getTabAt(index).getCustomView();
        if (customView == null) {
            return;
        }
        View mark = customView.findViewById(R.id.tab_mark);
        if (mark == null) {
            return;
        }
        mark.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the position of the first enum entry whose page class has the same name as the
     * requested type's page class. When none matches, nothing is selected.
     */
    public void selectTab(MainTabType type) {
        int index = -1;
        MainTabType[] array = MainTabType.values();
        for (int i = 0; i < array.length; i++) {
            if (array[i].pageClass.getName().equals(type.pageClass.getName())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        tabLayout.getTabAt(index).select();
    }

    public void bind(MainTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        for (MainTabType type : MainTabType.values()) {
            // Tabs are added before the listener is registered, so the automatic selection
            // TabLayout makes on the first added tab does not reach the host.
            TabLayout.Tab tab = createTab(fragment, type);
            this.tabLayout.addTab(tab);
        }

        // If the selected tab's page is already a child of the host, the host is being restored,
        // and the other pages are looked up the same way. Otherwise all pages are created fresh
        // and handed to the host to show.
        BaseFragment preFragment = (BaseFragment) fragment.findChildFragment(MainTabType.values()[selectedIndex].getPageClass());
        if (preFragment == null) {
            for (int i = 0; i < MainTabType.values().length; i++) {
                fragments[i] = MainTabType.createFragment(MainTabType.values()[i].getId());
            }
            fragment.showTabFragment(selectedIndex, fragments);
        } else {
            // Restored state: reuse the fragments already attached to the host
            for (int i = 0; i < MainTabType.values().length; i++) {
                if (i == selectedIndex) {
                    fragments[i] = preFragment;
                } else {
                    fragments[i] = (BaseFragment) fragment.findChildFragment(MainTabType.values()[i].getPageClass());
                }
            }
        }
        tabLayout.addOnTabSelectedListener(tablistener);
        // Plays the selected tab's animation, then selects the tab. When it is the first tab,
        // addTab has already selected it, so TabLayout reports a reselection instead of a
        // selection.
        TabLayout.Tab tab = this.tabLayout.getTabAt(selectedIndex);
        updateTabAnimation(tab);
        this.tabLayout.selectTab(tab);
    }

    /**
     * Puts a tab back on its still icon, chosen by position, and shows the normal item instead of
     * the community container. This undoes what updateTabAnimation switched on.
     */
    public void resetTabIcon(TabLayout.Tab tab) {
        View tabItem = tab.getCustomView().findViewById(R.id.tab_item);
        ImageView imgv = tab.getCustomView().findViewById(R.id.tab_item_imgv);
        View communityItem = tab.getCustomView().findViewById(R.id.tab_community);
        imgv.setImageResource(NORMAL_ICONS[tab.getPosition()]);
        tabItem.setVisibility(View.VISIBLE);
        communityItem.setVisibility(View.GONE);
    }

    /**
     * Empty or null urls are ignored. The target is the icon view of the Me tab.
     */
    public void showBadge(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int index = indexOf(MainTabType.Me);
        View customView = tabLayout.getTabAt(index).getCustomView();
        if (customView == null) {
            return;
        }
        ImageView iconImg = customView.findViewById(R.id.tab_item_imgv);
        if (iconImg == null) {
            return;
        }
        loadWhenLaidOut(iconImg, url);

    }

    /**
     * Only the community tab uses the separate community container; other tabs use the normal icon
     * view. The animation for the tab's position is decoded at most once. Each call then sets it
     * to play once, rewinds it and starts it in whichever view is visible.
     */
    public void updateTabAnimation(TabLayout.Tab tab) {
        boolean isCommunity = tab.getPosition() == MainTabType.Community.getId();
        View tabItem = tab.getCustomView().findViewById(R.id.tab_item);
        ImageView imgv = tab.getCustomView().findViewById(R.id.tab_item_imgv);
        View communityItem = tab.getCustomView().findViewById(R.id.tab_community);
        ImageView communityImg = tab.getCustomView().findViewById(R.id.tab_community_imgv);
        if (isCommunity) {
            communityItem.setVisibility(View.VISIBLE);
            tabItem.setVisibility(View.GONE);
        } else {
            communityItem.setVisibility(View.GONE);
            tabItem.setVisibility(View.VISIBLE);
        }
        if (!apngCache.containsKey(tab.getPosition())) {
            ApngDrawable apngDrawable = null;
            try {
                apngDrawable = ApngDrawable.Companion.decode(fragment.getResources(), ANIMATION_RES[tab.getPosition()], null, null);
            } catch (ApngException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            apngCache.put(tab.getPosition(), apngDrawable);
        }
        ApngDrawable couponApng = apngCache.get(tab.getPosition());
        if (couponApng != null) {
            couponApng.setLoopCount(1);
            couponApng.seekTo(0L);
            if (isCommunity) {
                communityImg.setImageDrawable(couponApng);
            } else {
                imgv.setImageDrawable(couponApng);
            }
            couponApng.start();
        }
    }


    /**
     * Assumes the tab position equals the type id, which holds while bind adds the tabs in enum
     * order and the ids stay 0 to 3.
     */
    private int indexOf(MainTabType type) {
        return type.getId();
    }

    /**
     * Returns the field itself, which the host indexes by tab position.
     */
    public BaseFragment[] getFragments() {
        return fragments;
    }
}
