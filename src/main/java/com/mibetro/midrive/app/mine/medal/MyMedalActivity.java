/*
 * Lists a user's medals by category in a three-column grid, with a share entry on the user's own
 * page. onCreate takes the user id, name and avatar from saved state or the intent, sets up the
 * views and requests the medal groups. A successful response reaches onMedalsLoaded, which stores
 * the groups and calls buildItems. buildItems flattens the groups into header, medal and share
 * items for MedalAdapter and decides whether the app bar header may collapse. Tapping a medal
 * opens its detail page, the toggle flips the filter and rebuilds the list, and the share button
 * sends only received medals to the share page.
 */
package com.mibetro.midrive.app.mine.medal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

@Route(group = "app_second", path = "/app_second/medal")
public class MyMedalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys used by the intent extras, the saved instance state and the bundles sent to the detail
     * and share pages.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_AVATAR = "userAvatar";

    /**
     * View types stored in each ListItem. The grid's span lookup and onCreateViewHolder both
     * switch on them.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MEDAL = 1;
    private static final int TYPE_SHARE = 2;

    private AppBarLayout appBarLayout;
    private View toolbar;
    private View titleBar;
    private View headContainer;

    private View returnButton;
    private TextView medalWallToggle;
    private ImageView avatarView;
    private TextView medalCountView;

    private RecyclerView recyclerView;
    private MedalAdapter adapter;

    /**
     * Groups from the last successful response. They are kept so buildItems and the share action
     * can filter again without a new request.
     */
    private List<MedalGroup> medalGroups;

    private long userId;
    private String userName;
    private String userAvatarUrl;
    /**
     * Flat list the adapter reads directly. buildItems clears and refills it, then notifies the
     * adapter.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * When false, buildItems skips medals not yet received; when true, every medal is listed. It
     * is forced to false on another user's page.
     */
    private boolean showReceivedOnly = true;

    private void initViews() {
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        titleBar = findViewById(R.id.title_bar);
        headContainer = findViewById(R.id.head_container);
        returnButton = findViewById(R.id.title_bar_return);
        medalWallToggle = findViewById(R.id.personal_medal_wall);
        avatarView = findViewById(R.id.personal_avatar);
        medalCountView = findViewById(R.id.personal_medal_count);
        recyclerView = findViewById(R.id.recyclerview);

        returnButton.setOnClickListener(this);
        medalWallToggle.setOnClickListener(this);

        // Another user's page never shows the toggle, so the filter state set in onCreate stays
        // fixed there.
        if (isOtherUserPage()) {
            medalWallToggle.setVisibility(View.GONE);
        } else {
            medalWallToggle.setVisibility(View.VISIBLE);
            updateToggleText();
        }

        ImageLoader2.loadUrlWithPlaceholder(avatarView, userAvatarUrl, R.mipmap.ic_avatar_default);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Headers and the share row span all three columns; each medal takes one. A group of four
        // medals lays out as a header row, a row of three and a row of one. The lookup reads
        // adapter, which is assigned just below; the grid asks for span sizes only during layout,
        // after the adapter is set.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == TYPE_GROUP || adapter.getItemViewType(position) == TYPE_SHARE) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        adapter = new MedalAdapter();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fades the header as the app bar collapses. With a scroll range of 300 px, an offset of −150
     * gives alpha 0.5, and −300 or beyond gives 0. The range check avoids dividing by zero when
     * nothing can scroll.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (this.appBarLayout.getTotalScrollRange() > 0) {
            float alpha;
            if (Math.abs(verticalOffset) >= this.appBarLayout.getTotalScrollRange()) {
                alpha = 0f;
            } else {
                alpha = 1F - Math.abs(verticalOffset) * 1F / this.appBarLayout.getTotalScrollRange();
            }
            headContainer.setAlpha(alpha);
        }
    }

    /**
     * A result that is not a success leaves the current list unchanged and only hides the loading
     * indicator. The body is cast unchecked to a list of groups.
     */
    private void onMedalsLoaded(MaiCommonResult result) throws Exception {
        hideLoading();
        if (result.isSuccess()) {
            medalGroups = (List<MedalGroup>) result.resultBodyObject;
            buildItems();
        }
    }

    /**
     * A failure only shows a toast and leaves any earlier list in place.
     */
    private void onMedalsError(Throwable throwable) throws Exception {
        hideLoading();
        showToast(R.string.net_error);
    }

    /**
     * Clearing every scroll flag pins the app bar child so it can no longer collapse.
     */
    private static void resetToolbarScroll(final AppBarLayout.LayoutParams layoutParams,
            final View childView) {
        layoutParams.setScrollFlags(0); // clear scroll flags
        childView.setLayoutParams(layoutParams);
    }

    /**
     * Each group adds a header followed by its kept medals; a group that keeps none adds nothing.
     * medalCount counts received medals whether or not the filter drops them, so the shown total
     * does not change with the toggle.
     */
    private void buildItems() {
        items.clear();
        int medalCount = 0;
        if (medalGroups != null && medalGroups.size() > 0) {
            for (MedalGroup group : medalGroups) {
                if (group.getMedals() == null || group.getMedals().size() <= 0) {
                    continue;
                }

                List<MedalItem> medalItems = new ArrayList<>();
                for (Medal medal : group.getMedals()) {
                    if (medal.isReceiveFlag()) {
                        medalCount++;
                    }
                    if (!showReceivedOnly && !medal.isReceiveFlag()) {
                        continue;
                    }
                    medalItems.add(new MedalItem(medal.getTitle(), medal.getIconUrl(),
                            medal.getId()));
                }
                if (medalItems.size() > 0) {
                    items.add(new GroupItem(group.getTypeName()));
                    items.addAll(medalItems);
                }
            }
        }

        View view = appBarLayout.getChildAt(0);
        final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) view.getLayoutParams();
        if (items.size() > 0) {
            layoutParams.setScrollFlags(19); // scroll | exitUntilCollapsed | snap
            view.setLayoutParams(layoutParams);
        } else {
            // With nothing to list, the header is expanded at once without animation, and the
            // scroll flags are cleared 100 ms later through handler.
            appBarLayout.setExpanded(true, false);
            handler.postDelayed(() ->
                            resetToolbarScroll(layoutParams, view)
                    , 100);
        }

        // The share row goes last, and only on the user's own page when at least one medal has
        // been received.
        if (!isOtherUserPage() && medalCount > 0) {
            items.add(new ListItem(TYPE_SHARE, null));
        }

        medalCountView.setText(String.valueOf(medalCount));

        // A full refresh, because the list is rebuilt from scratch each time.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.personal_medal_wall) {
            // Flipping the filter rebuilds from the stored groups instead of requesting them
            // again.
            showReceivedOnly = !showReceivedOnly;
            updateToggleText();
            buildItems();
        } else if (v.getId() == R.id.share) {
            // Builds new groups that hold only received medals and keep the original type and
            // name, so medalGroups is not altered. Groups without a received medal are left out,
            // and nothing opens when no group remains.
            ArrayList<MedalGroup> groups = new ArrayList<>();
            if (medalGroups != null && medalGroups.size() > 0) {
                for (MedalGroup group : medalGroups) {
                    if (group.getMedals() != null) {
                        List<Medal> receivedMedals = new ArrayList<>();
                        for (Medal medal : group.getMedals()) {
                            if (medal.isReceiveFlag()) {
                                receivedMedals.add(medal);
                            }
                        }
                        if (receivedMedals.size() > 0) {
                            MedalGroup medalGroup = new MedalGroup();
                            medalGroup.setType(group.getType());
                            medalGroup.setTypeName(group.getTypeName());
                            medalGroup.setMedals(receivedMedals);
                            groups.add(medalGroup);
                        }
                    }
                }
            }

            if (groups.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString(KEY_USER_NAME, userName);
                bundle.putString(KEY_USER_AVATAR, userAvatarUrl);
                // This call requires MedalGroup to be Parcelable. The share page receives the
                // filtered copies, not medalGroups.
                bundle.putParcelableArrayList("medalList", groups);
                RouteNavigator.navigateToWithBundle("/app_second/medal/share", this, bundle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setTranslucentStatus(this, false);
        setContentLayout(R.layout.activity_medal);

        // Saved state takes priority over the intent, so a recreated activity keeps the same user.
        // A missing id extra becomes −1.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong(KEY_USER_ID);
            userName = savedInstanceState.getString(KEY_USER_NAME);
            userAvatarUrl = savedInstanceState.getString(KEY_USER_AVATAR);
        } else {
            userId = getIntent().getLongExtra(KEY_USER_ID, -1);
            userName = getIntent().getStringExtra(KEY_USER_NAME);
            userAvatarUrl = getIntent().getStringExtra(KEY_USER_AVATAR);
        }

        if (isOtherUserPage()) {
            showReceivedOnly = false;
        }

        // initViews must run before the two margin changes below, which use titleBar and toolbar
        // found there. Those margins push both bars down by the status bar height, since the
        // status bar was set translucent above.
        initViews();

        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);
        ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);

        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        showLoading();

        // The result arrives in onMedalsLoaded or onMedalsError, and both hide the loading
        // indicator shown just before. The subscription is handed to addDisposable.
        addDisposable(MiDriveApi.getMedalGroups(userId).subscribe(this::onMedalsLoaded,
                this::onMedalsError));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the user's identity is saved, not the medal list, so a recreated activity requests
        // the list again in onCreate.
        outState.putLong(KEY_USER_ID, userId);
        outState.putString(KEY_USER_NAME, userName);
        outState.putString(KEY_USER_AVATAR, userAvatarUrl);
    }

    /**
     * Header row that holds only the category name.
     */
    class GroupItem extends ListItem {
        GroupItem(String title) {
            super(TYPE_GROUP, title);
        }
    }

    /**
     * Medal cell; medalId is sent to the detail page when the cell is tapped.
     */
    class MedalItem extends ListItem {
        String iconUrl;
        long medalId;

        MedalItem(String title, String iconUrl, long medalId) {
            super(TYPE_MEDAL, title);
            this.iconUrl = iconUrl;
            this.medalId = medalId;
        }
    }

    /**
     * Base row. type selects the layout and the span, and title is shown by any layout that has a
     * title view.
     */
    class ListItem {
        int type;
        String title;

        ListItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    private class MedalAdapter extends RecyclerView.Adapter<MedalViewHolder> {

        @Override
        @NonNull
        public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any type other than group or share, which in practice is TYPE_MEDAL, gets the medal
            // cell layout.
            if (viewType == TYPE_GROUP) {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_personal_medal_cate, parent, false), viewType);
            } else if (viewType == TYPE_SHARE) {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_personal_medal_share, parent, false), viewType);
            } else {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_personal_medal, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
            ListItem item = items.get(position);
            // The null check lets layouts that have no title view be bound too.
            if (holder.titleView != null) {
                holder.titleView.setText(item.title);
            }

            if (item instanceof MedalItem) {
                MedalItem medalItem = (MedalItem) item;

                // An empty icon URL skips loading and leaves whatever image the view already
                // holds.
                if (!TextUtils.isEmpty(medalItem.iconUrl)) {
                    ImageLoader2.loadUrlWithPlaceholder(holder.iconView,
                            medalItem.iconUrl, R.mipmap.ic_medal_default);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    private class MedalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        public MedalViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.iv);

            // Medal cells handle their own taps. The share row's button is routed to the
            // activity's onClick, which builds the share data.
            if (type == TYPE_MEDAL) {
                itemView.setOnClickListener(this);
            } else if (type == TYPE_SHARE) {
                itemView.findViewById(R.id.share).setOnClickListener(MyMedalActivity.this);
            }
        }

        @Override
        public void onClick(View v) {
            // The current adapter position is looked up in items, so the tapped medal is found
            // even after the list has been rebuilt.
            ListItem item = items.get(getAdapterPosition());
            if (item instanceof MedalItem) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", ((MedalItem) item).medalId);
                bundle.putLong(KEY_USER_ID, userId);
                bundle.putString(KEY_USER_NAME, userName);
                bundle.putString(KEY_USER_AVATAR, userAvatarUrl);
                RouteNavigator.navigateToWithBundle("/app_second/medal/detail", MyMedalActivity.this, bundle);
            }
        }
    }

    /**
     * True when nobody is logged in, or when the logged-in user's id differs from userId. This
     * hides the toggle and the share row and keeps showReceivedOnly false.
     */
    private boolean isOtherUserPage() {
        return !LoginManager2.getInstance().isLoggedIn() ||
                !LoginManager2.getInstance().getUserToken().userID.equals(userId);
    }

    /**
     * True shows medal_show_received and false shows medal_show_all. It is called after every flip
     * so the label follows the filter.
     */
    private void updateToggleText() {
        medalWallToggle.setText(showReceivedOnly
                ? R.string.medal_show_received
                : R.string.medal_show_all);
    }
}
