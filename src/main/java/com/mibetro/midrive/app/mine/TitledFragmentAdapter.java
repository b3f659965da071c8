/*
 * Feeds a pager with fragments from a given list and tab titles from a varargs array, matched by
 * position; the page count follows the fragment list, or is 0 when the list is null.
 */
package com.mibetro.midrive.app.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TitledFragmentAdapter extends FragmentPagerAdapter {
    private String[] titles;

    List<Fragment> fragments;

    public TitledFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, String... titles) {
        super(fm, 1);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titles is indexed by page position, so it needs at least as many entries as there are
        // fragments.
        return titles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
