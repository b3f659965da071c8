/*
 * Supplies one TopicChildFragment per board to the hot-topic ViewPager. Pages are identified by
 * board id and titled with the board name. Only the current page is moved to RESUMED, which is
 * what HotTopicFragment.findResumedChild relies on to find the visible page.
 */
package com.mibetro.midrive.app.community.topic;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.midrive.app.community.topic.child.TopicChildFragment;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter {
    private List<FeedBoard> boards;

    /**
     * Keyed by board id, not by position; an entry is added only when getItem creates a fragment.
     */
    private SparseArray<TopicChildFragment> fragments = new SparseArray<>();

    public TopicPagerAdapter(FragmentManager fm, List<FeedBoard> boardList) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        boards = boardList;
    }

    @Override
    @NonNull
    public TopicChildFragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is already stored under this
        // page's item id.
        TopicChildFragment fragment = TopicChildFragment.newInstance(boards.get(position));
        fragments.put(boards.get(position).id, fragment);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return boards != null ? boards.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return boards.get(position).name;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager treat every page as changed on notifyDataSetChanged, so pages are
        // re-instantiated.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // The board id becomes part of the stored fragment's tag, so a page keeps its fragment
        // while its board id stays the same.
        return boards.get(position).id;
    }

    public TopicChildFragment getFragment(int position){
        // The lookup uses the map's board-id keys, so the argument must be a board id.
        return fragments.get(position);
    }
}
