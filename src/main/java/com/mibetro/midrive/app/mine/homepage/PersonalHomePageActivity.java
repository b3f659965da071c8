/*
 * Shows a user's profile page: a header with avatar and name, a row of earned medals, and two
 * pager tabs of that user's feeds; it can also share a just-published feed when the page opens.
 * onCreate injects the routing extras and builds the views. loadUserData then resolves the user
 * id, falling back to the logged-in user, and requests profile and medal data whose results fill
 * the header, tabs and medal row. Scrolling the collapsing app bar switches the top bar between a
 * transparent and a white style, and pulling the refresh header scales the background image. Login
 * changes come through a listener registered in onCreate and removed in onDestroy. Events on a
 * shared bus open publishing or reload the shown name.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.mine.TitledFragmentAdapter;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import app.listener.ScanCallback2;
import io.reactivex.Observable;
import listener.RefreshMultiListener;
import refresh.RefreshFooter;
import refresh.RefreshHeader;
import refresh.RefreshLayout;
import constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app_second/feed/personal", group = "app_second", extras = 1)
public class PersonalHomePageActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SHARE_FEED_ID = "share_feed_id";
    public static final String EXTRA_SHARE_IMG_PATH = "share_img_path";
    public static final String EXTRA_SHARE_MEDIA_TYPE = "share_media_type";
    public static final String EXTRA_SHARE_TYPE = "share_type";
    public static final String EXTRA_SHARE_TEXT = "share_text";

    private static final String TAG = PersonalHomePageActivity.class.getSimpleName();

    /**
     * Static and shared by every instance; loadUserData fills both titles before bindUserInfo and
     * createTabView read them by index.
     */
    private static String[] tabTitles = new String[2];

    /**
     * The injected fields are package-private so the generated injector in this package can assign
     * them; userId 0 means no id was passed.
     */
    @Autowired(name = EXTRA_USER_ID)
    long userId = 0L;
    @Autowired(name = EXTRA_SHARE_FEED_ID)
    String shareFeedId;

    @Autowired(name = EXTRA_SHARE_IMG_PATH)
    String shareImgPath;

    @Autowired(name = EXTRA_SHARE_MEDIA_TYPE)
    boolean shareMediaVideo;

    @Autowired(name = EXTRA_SHARE_TYPE)
    int shareType;

    @Autowired(name = EXTRA_SHARE_TEXT)
    String shareText;
    private SmartRefreshLayout refreshLayout;
    private View bgView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView headImage;
    private TextView userNameView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View topBarView;
    private ImageView backButton;
    private CircleImageView smallLogo;
    private TextView smallUserNameView;

    private List<Fragment> fragments = new ArrayList<>();

    private TitledFragmentAdapter pagerAdapter;

    private RecyclerView medalRecycler;
    private MedalAdapter medalAdapter;
    private View medalLayout;
    private List<Medal> medals = new ArrayList<>();
    private LinearLayoutManager medalLayoutManager;

    private TextView editMessageView;
    private Feed.FeedUserInfo userInfo;
    /**
     * Records which top-bar style is applied, so the scroll listener restyles only when the
     * threshold is crossed, not on every offset.
     */
    boolean topBarDark = false;
    private ISnsManager snsManager;
    private DataRepository userManager;

    /**
     * Login events from LoginManager2 (onStart a logout, onStop a login, onScanFinished a changed
     * account). The activity cannot take onStart/onStop itself, so this listener forwards them; it
     * is a field because LoginManager2 keeps listeners only weakly.
     */
    private final ScanCallback2 loginListener = new ScanCallback2() {
        @Override
        public void onStart() {
            onPageRefresh();
        }

        @Override
        public void onStop() {
            onUserChanged();
        }

        @Override
        public void onScanFinished() {
            PersonalHomePageActivity.this.onScanFinished();
        }
    };

    /**
     * Keeps only String entries that name a known local media item, and opens the publish screen
     * only if at least one remains; for example, three names with one unknown launch it with two
     * items.
     */
    private void handlePublishFiles(List fileList) {
        LogUtils.e(TAG, " APP_PUBLISH_LIST " + fileList);
        LocalMediaService lms = LocalMediaService.getInstance(this);
        if (fileList != null && fileList.size() > 0) {
            List<DBLocalMediaItem> files = new ArrayList<>();
            for (Object file : fileList) {
                if(file instanceof String){
                    DBLocalMediaItem item = lms.getLocalMediaItem((String) file);
                    if(item != null){
                        files.add(item);
                    }
                }
            }
            if (files.size() > 0) {
                PublishActivity.launch(this, files.toArray(new DBLocalMediaItem[files.size()]));
            }
        }
    }


    public void onScanFinished() {

    }

    public void onPageRefresh() {

    }

    private void shareFeed(Bitmap bitmap) throws Exception {
        if (bitmap != null) {
            // The share link appends the feed id to the configured feed page, and the shown name
            // falls back to the numeric user id when the account has no nickname.
            String shareUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + shareFeedId;
            String content = getString(shareMediaVideo ? R.string.publish_video_share_default_des
                    : R.string.publish_photo_share_default_des, getString(R.string.app_name));
            DBAccountUser accountUser = userManager.getAccountUser();
            String userName = TextUtils.isEmpty(accountUser.getNickName()) ? String.valueOf(userId) : accountUser.getNickName();
            FeedUtils.shareFeed(snsManager, this, shareUrl, content, userName, shareText, bitmap, shareType);
        }
    }

    private static void onShareError(Throwable throwable) throws Exception {

    }

    private void setTextStyle(TextView tvWorks, TextView tvLikes, int textSize, Typeface textStyle) {
        tvLikes.setTextSize(textSize);
        tvWorks.setTextSize(textSize);
        tvLikes.setTypeface(textStyle);
        tvWorks.setTypeface(textStyle);
    }

    private void loadShareBitmap() {
        // Share types 1/2, 4/5 and 3 need WeChat, QQ and Weibo installed respectively
        if ((shareType == 1 || shareType == 2)
                && !snsManager.isWXInstalled(this)) {
            return;
        }
        if ((shareType == 5 || shareType == 4)
                && !snsManager.isQQInstalled(this)) {
            return;
        }
        if (shareType == 3
                && !snsManager.isWBInstalled(this)) {
            return;
        }
        // Decoding is wrapped in an Observable, so RxSchedulers.ioToMainTransformer decides the
        // threads for decoding and for shareFeed. If decodeFile returns null, the emitter turns it
        // into an error that reaches onShareError.
        Observable<Bitmap> bitmapObs = Observable.create(e -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4. Photos are also downsampled by 4 per
            // side, so a 4000x3000 image decodes at 1000x750; when shareMediaVideo is set, full
            // size is kept.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (!shareMediaVideo) {
                options.inSampleSize = 4;
            }
            Bitmap bmp = BitmapFactory.decodeFile(shareImgPath, options);
            e.onNext(bmp);
            e.onComplete();
        });
        bitmapObs.compose(RxSchedulers.ioToMainTransformer()).subscribe(this::shareFeed, PersonalHomePageActivity::onShareError);
    }

    /**
     * Runs once the profile arrives: it builds two feed tabs (types 1 and 2, for the same user)
     * and then fills the header. Custom tab views are set after setupWithViewPager because that
     * call recreates the tabs from the pager adapter.
     */
    private void bindUserInfo(Feed.FeedUserInfo info) {
        this.userInfo = info;

        fragments.add(PersonalFeedFragment.newInstance(1, userId));
        fragments.add(PersonalFeedFragment.newInstance(2, userId));

        // Relies on tabTitles having been filled by loadUserData; its two entries pair with the
        // two fragments by index.
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(tabLayout.getTabAt(i), i));
        }

        smallUserNameView.setText(nickNameOrEmpty(info));
        userNameView.setText(info.getNickName());
        loadAvatar(info.getFaceImageUrl(), headImage);
        loadAvatar(info.getFaceImageUrl(), smallLogo);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(3);
        collapsingToolbar.setLayoutParams(params);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tvTab = tab.getCustomView().findViewById(R.id.tvTitle);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tvTab = tab.getCustomView().findViewById(R.id.tvTitle);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns the empty string for a null or empty nickname.
     */
    public String nickNameOrEmpty(Feed.FeedUserInfo info) {
        if (TextUtils.isEmpty(info.getNickName())) {
            return "";
        } else {
            return info.getNickName();
        }
    }

    /**
     * Acts only when this page belongs to the logged-in user, and reads the name from the locally
     * stored account instead of requesting it again.
     */
    private void refreshUserInfo() {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        // getUserID() is boxed, so it is checked for null before the != comparison unboxes it.
        if (userToken == null || userToken.getUserID() == null || userToken.getUserID() != userId) {
            return;
        }
        DataRepository dataRepository = DataRepository.getInstance(this);
        DBAccountUser userInfo = dataRepository.getAccountUser();
        userNameView.setText(userInfo.getNickName());
        smallUserNameView.setText(userInfo.getNickName());
    }

    /**
     * The edit button shows only on the logged-in user's own page; with no token, or on another
     * user's page, it is hidden.
     */
    private void updateEditVisibility() {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        if (userToken != null && userToken.getUserID() != null
                && userToken.getUserID() == userId) {
            editMessageView.setVisibility(View.VISIBLE);
        } else {
            editMessageView.setVisibility(View.GONE);
        }
    }

    public void onUserChanged() {
        updateEditVisibility();
    }

    private void loadAvatar(String faceURL, ImageView imageView) {
        if (!TextUtils.isEmpty(faceURL)) {
            ImageLoader2.loadUrlWithPlaceholder(imageView, faceURL, R.mipmap.ic_avatar_default);
        } else {
            ImageLoader2.loadResource(imageView, R.mipmap.ic_avatar_default);
        }
    }

    public void refreshFeeds() {
    }

    /**
     * Index 0 is the works tab. getTabAt returns null before bindUserInfo has created the tabs,
     * and the null check covers that case.
     */
    public void selectWorksTab() {
        TabLayout.Tab worksTab = tabLayout.getTabAt(0);
        if (worksTab != null) {
            worksTab.select();
        }
    }

    private View createTabView(TabLayout.Tab tabItem, int position) {
        // The tab's own view is passed as the parent without attaching, so the layout params fit
        // it; the title comes from tabTitles at the same index.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_personal_home_page, tabItem.view, false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(tabTitles[position]);
        return view;
    }


    /**
     * Binds the activity's medals list, which onMedalsLoaded rebuilds before notifying this
     * adapter.
     */
    private class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.MedalViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
            ImageLoader2.loadUrlWithPlaceholder(holder.iconView, medals.get(position).getIconUrl(), R.mipmap.ic_medal_default);
        }

        @NonNull
        @Override
        public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal, parent, false));
        }

        @Override
        public int getItemCount() {
            return medals != null ? medals.size() : 0;
        }

        public class MedalViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;

            public MedalViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv);
                // Tapping any medal opens the full medal list, the same as tapping the medal row.
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View view) {
                openMedalList();
            }

        }
    }


    /**
     * Handles the edit, back and medal-row clicks; initViews and setListeners register this
     * activity on those views.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvEditMessage) {
            RouteNavigator.navigateToWithBundle("/app_second/edit/user", this, null);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.llMedal) {
            openMedalList();
        }
    }

    /**
     * Needs the loaded profile, so taps do nothing until onUserInfoLoaded has bound it.
     */
    private void openMedalList() {
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("userId", userInfo.getUserId());
            bundle.putString("userName", userInfo.getNickName());
            bundle.putString("userAvatar", userInfo.getFaceImageUrl());
            RouteNavigator.navigateToWithBundle("/app_second/medal", this, bundle);
        }
    }

    /**
     * Sharing starts only when a feed id came in with the intent.
     */
    private void startShareIfNeeded() {
        if (TextUtils.isEmpty(shareFeedId)) {
            return;
        }
        loadShareBitmap();
    }

    private void loadUserData() {

        // The titles are set here, before the asynchronous profile request, so they are ready when
        // bindUserInfo builds the tabs.
        tabTitles[0] = getString(R.string.tabs_works);
        tabTitles[1] = getString(R.string.tabs_like);
        // No user id passed: show the logged-in user's own page
        if (userId == 0L) {
            UserToken token = LoginManager2.getInstance().getUserToken();
            // With no id passed and no login, nothing is requested and the page stays unfilled.
            if (token == null) return;
            userId = token.userID;
        }
        // Called again because userId may have just become the logged-in id, which makes this the
        // user's own page.
        updateEditVisibility();


        // Both requests are registered with addDisposable, and their results arrive independently
        // of each other.
        addDisposable(MiDriveApi.getFeedUserInfo(userId)
                .subscribe(this::onUserInfoLoaded, PersonalHomePageActivity::onUserInfoError));
        addDisposable(MiDriveApi.getMedalGroups(userId)
                .subscribe(this::onMedalsLoaded, PersonalHomePageActivity::onMedalsError));
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The background follows the app bar offset, which is negative when scrolled up,
                // so it stays aligned with the header.
                bgView.setTranslationY(verticalOffset);

                // The threshold is the status bar height plus 40 dp; for example, a 72 px status
                // bar at 3x density gives 72 + 120 = 192 px of scroll before the white style
                // applies.
                if (Math.abs(verticalOffset) >= StatusBarUtils.getStatusBarHeight(appBarLayout.getContext())
                        + (int) DensityUtils.dpToPx(getResources(), 40)) {
                    if (!topBarDark) {
                        LogUtils.e(TAG, " go black");
                        topBarView.setBackgroundColor(ContextCompat.getColor(bgView.getContext(), R.color.white));
                        backButton.setImageResource(R.mipmap.common_topbar_back_black);
                        smallLogo.setVisibility(View.VISIBLE);
                        smallUserNameView.setVisibility(View.VISIBLE);
                        topBarDark = true;
                    }
                } else {
                    if (topBarDark) {
                        LogUtils.e(TAG, " go white");
                        topBarView.setBackgroundColor(ContextCompat.getColor(bgView.getContext(), R.color.transparent));
                        backButton.setImageResource(R.mipmap.common_topbar_back_white);
                        smallLogo.setVisibility(View.INVISIBLE);
                        smallUserNameView.setVisibility(View.INVISIBLE);
                        topBarDark = false;
                    }
                }
            }
        });
        refreshLayout.setMultiListener(new RefreshMultiListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int offset, int footerHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int offset, int footerHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int offset, int headerHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader refreshHeader, boolean success) {
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int offset, int headerHeight) {

            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Scales the background by half the pull fraction, so a full pull of 1.0 enlarges
                // it to 1.5x.
                bgView.setScaleX(1 + percent / 2);
                bgView.setScaleY(1 + percent / 2);
            }

            @Override
            @SuppressLint("RestrictedApi")
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
            }
        });
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refresh);
        bgView = findViewById(R.id.ivBg);
        appBarLayout = findViewById(R.id.appbarLayout);
        collapsingToolbar = findViewById(R.id.clsToolbar);
        headImage = findViewById(R.id.ivHead);
        userNameView = findViewById(R.id.tvUserName);
        topBarView = findViewById(R.id.rlTopBar);
        tabLayout = findViewById(R.id.tab);
        backButton = findViewById(R.id.iv_back);
        smallLogo = findViewById(R.id.ivSmallLogo);
        smallUserNameView = findViewById(R.id.tvSmallUserName);
        viewPager = findViewById(R.id.viewPager);
        medalRecycler = findViewById(R.id.rvMedal);
        editMessageView = findViewById(R.id.tvEditMessage);
        editMessageView.setOnClickListener(this);

        // reverseLayout is true, so items are laid out from the far end; onMedalsLoaded also adds
        // them in reverse.
        medalLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        medalRecycler.setLayoutManager(medalLayoutManager);
        medalAdapter = new MedalAdapter();
        medalRecycler.setAdapter(medalAdapter);
        medalLayout = findViewById(R.id.llMedal);
        medalLayout.setOnClickListener(this);

        // Both views are padded by the status bar height because onCreate sets a translucent
        // status bar before the layout is built.
        refreshLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        topBarView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        // Runs before loadUserData resolves userId; with a 0 id the button stays hidden until
        // loadUserData calls it again.
        updateEditVisibility();
    }

    /**
     * Order matters: injection must come before loadUserData and startShareIfNeeded, which read
     * the injected fields, and initViews must come before loadUserData and setListeners, which use
     * the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(this, true);
        RouteNavigator.inject(this);
        setContentLayout(R.layout.activity_personal_home_page);
        LoginManager2.getInstance().addListener(loginListener);
        snsManager = MiDrive.getFromContext(this).getSnsManager();
        userManager = DataRepository.getInstance(this);
        initViews();
        loadUserData();
        setListeners();
        startShareIfNeeded();
        // A posted file list opens the publish screen; an edit-user event reloads the shown name
        // from local storage.
        LiveDataBus.getInstance().with("app_publish_file_list", List.class).observe(this, this::handlePublishFiles);
        LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        LogUtils.e(TAG, "editUserEvent");
                        refreshUserInfo();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here to match the addListener call in onCreate.
        LoginManager2.getInstance().removeListener(loginListener);
    }

    /** The local gallery's pick (the empty page's "Post") hands back the chosen photos' names. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LocalGalleryActivity.REQUEST_PICTURES && resultCode == RESULT_OK && data != null) {
            handlePublishFiles(data.getStringArrayListExtra("fileNameList"));
        }
    }

    /**
     * A failed result, or a successful one with no body, leaves the header and tabs unbuilt.
     */
    private void onUserInfoLoaded(MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        if (result.resultBodyObject != null) {
            bindUserInfo((Feed.FeedUserInfo) result.resultBodyObject);
        }
    }

    private static void onUserInfoError(Throwable throwable) throws Exception {
        LogUtils.logThrowable(TAG, "loadFeedUserInfoData", throwable);
    }

    /**
     * Collects only received medals, walking groups and each group's medals from last to first.
     * For example, groups A:[a1,a2] and B:[b1], all received, give [b1, a2, a1]. A failed result
     * returns before clearing and keeps the old list, while an empty success clears it.
     */
    private void onMedalsLoaded(MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        medals.clear();
        if (result.resultBodyObject != null && ((List) result.resultBodyObject).size() > 0) {
            for (int i = ((List) result.resultBodyObject).size() - 1; i >= 0; i--) {
                MedalGroup group = ((List<MedalGroup>) result.resultBodyObject).get(i);
                if (group.getMedals() != null) {
                    for (int j = group.getMedals().size() - 1; j >= 0; j--) {
                        Medal medal = group.getMedals().get(j);
                        if (medal.isReceiveFlag()) {
                            medals.add(medal);
                        }
                    }
                }
            }
        }

        medalAdapter.notifyDataSetChanged();
    }

    private static void onMedalsError(Throwable throwable) throws Exception {
        LogUtils.logThrowable(TAG, "getUserMedalList", throwable);
    }
}
