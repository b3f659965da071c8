package com.mibetro.midrive.app.mine.notifymsg.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts three tabs that all use NotifyMsgFragment. They differ only in the status type argument:
 * absent for all, 1 for unread, 2 for read. All three get the same device id.
 */
public class NotifyMsgActivity extends BaseActivity {

  private static final String TAG = "NotifyMsgActivity";
  public static final String PLUG_DEVICE_ID = "plug_deviceId";
  private TabLayout tabLayout;
  private ViewPager viewPager;
  /**
   * The order of these titles must match getItem: 0 is all, 1 is unread, 2 is read.
   */
  private static int[] tabTitles = new int[]
      {R.string.notify_all_msg_fragmen_name, R.string.notify_unread_msg_fragmen_name, R.string.notify_read_msg_fragmen_name,};
  private NotifyMsgFragment allFragment;
  private NotifyMsgFragment unreadFragment;
  private NotifyMsgFragment readFragment;
  private String deviceId = "";
  private NotifyMsgPagerAdapter pagerAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation the device id comes from saved state, not the intent. getStringExtra gives
    // null when the extra is absent.
    if (savedInstanceState != null) {
      //restore
      //重新创建activity的时候执行
      deviceId = savedInstanceState.getString(PLUG_DEVICE_ID);
    } else {
      Intent intent = getIntent();
      deviceId = intent.getStringExtra(PLUG_DEVICE_ID);
    }
    setContentView(R.layout.activity_notify_msg);
    initFragments(savedInstanceState, tabTitles);
    initViews();
  }

  /**
   * The fields are always null on a fresh onCreate, so new fragments are built each time with the
   * current deviceId.
   */
  private void initFragments(Bundle savedInstanceState, int[] tabTitles) {
    if (allFragment == null) {
      allFragment = new NotifyMsgFragment();
      Bundle bundle = new Bundle();
      bundle.putString("notify_plugin_device_id", deviceId);
      allFragment.setArguments(bundle);
    }

    if (unreadFragment == null) {
      unreadFragment = new NotifyMsgFragment();
      Bundle bundle = new Bundle();
      // The all tab puts no status key, so its fragment reads 0 from getInt.
      bundle.putInt(NotifyMsgFragment.KEY_NOTIFY_STATUS_TYPE, 1);
      bundle.putString("notify_plugin_device_id", deviceId);
      unreadFragment.setArguments(bundle);
    }

    if (readFragment == null) {
      readFragment = new NotifyMsgFragment();
      Bundle bundle = new Bundle();
      bundle.putInt(NotifyMsgFragment.KEY_NOTIFY_STATUS_TYPE, 2);
      bundle.putString("notify_plugin_device_id", deviceId);
      readFragment.setArguments(bundle);
    }

  }


  private void initViews() {
    View titleView = setCustomTitle(R.layout.browser_custom_title);
    tabLayout = (TabLayout) titleView.findViewById(R.id.table);
    tabLayout.setEnabled(true);
    viewPager = (ViewPager) findViewById(R.id.pager);
    pagerAdapter = new NotifyMsgPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // A limit of 2 keeps all three pages alive, so switching tabs does not rebuild their lists.
    viewPager.setOffscreenPageLimit(tabTitles.length - 1);
  }

  private class NotifyMsgPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;

    public NotifyMsgPagerAdapter(FragmentManager fm) {
      // Only the visible page is moved to the resumed state.
      super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int i) {
      // Any index other than 0 or 1 gives the read tab.
      if (i == 0) {
        return allFragment;
      } else if (i == 1) {
        return unreadFragment;
      } else {
        return readFragment;
      }
    }

    @Override
    public int getCount() {
      return tabTitles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      // The modulo keeps the index inside the three titles.
      return getString(tabTitles[position % tabTitles.length]);
    }
  }
}
