/*
 * Shows electronic-dog data in two tabs, a download manager and a province list, held in a
 * NoScrollViewPager. The fragments are built once in initFragments and handed out by position
 * through PageAdapter. The pager is then linked to a TabLayout inside a custom title bar view. Tab
 * labels, fragment order and the page-change tracking all rely on the same position index.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.fragment.EdogDataDownloadManagerFragment;
import com.mibetro.calverel.ui.fragment.ElectronicDogProvinceListFragment;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogDataActivity extends BaseActivity {
    private NoScrollViewPager viewPager;
    private EdogDataDownloadManagerFragment downloadFragment;
    private TabLayout tabLayout;
    /**
     * Updated by the page-change listener; it starts at 0 to match setCurrentItem(0).
     */
    private int currentPage = 0;
    /**
     * Backing list for PageAdapter. Index 0 must stay the download manager and index 1 the
     * province list to match getPageTitle.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private void initFragments() {
        downloadFragment = EdogDataDownloadManagerFragment.newInstance(0);
        fragments.add(downloadFragment);
        fragments.add(ElectronicDogProvinceListFragment.newInstance(0));
    }

    public static final String EXTRA_BSSID = "bssid";
    /**
     * The device id is stored under the bssid extra key.
     */
    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, ElectronicDogDataActivity.class);
        intent.putExtra(ElectronicDogDataActivity.EXTRA_BSSID, deviceId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_edog_data);

        // The fragments must exist before the adapter is set, since getCount reads the list size.
        initFragments();
        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(0);

        View customView = setTitleBarCustomView(R.layout.dc_browser_custom_title);
        tabLayout = (TabLayout) customView.findViewById(R.id.topTabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.electronic_dog_download_manage)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.electronic_dog_provinces)));
        // setupWithViewPager links the tabs to the pager; once an adapter is linked, the tab
        // labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt fragments by position from the shared fragments list.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the provinces label, which fits the two-page list.
            if (position == 0)
                return getString(R.string.electronic_dog_download_manage);
            else
                return getString(R.string.electronic_dog_provinces);
        }

    }
}
