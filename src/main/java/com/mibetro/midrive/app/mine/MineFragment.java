/*
 * Shows the signed-in user's header (avatar, name, medal count, message badge) above a menu list
 * built from a string-array resource, and sends taps to other screens. Event-bus observers
 * registered in onCreate react to login, logout, message-count, new-notification and profile-edit
 * events. When the screen is resumed they update the header at once; otherwise they set pending
 * flags that onVisible consumes. refreshUserInfo draws only from locally cached account data,
 * while loadUserInfo starts a network fetch that calls refreshUserInfo again on success and also
 * loads the medal count.
 */
package com.mibetro.midrive.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import account.service.AllUserInfoService;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 个人中心页面
 */
public class MineFragment extends AppBaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult, where a RESULT_OK reply with this code redraws the header from
     * cached account data.
     */
    public final static int REQUEST_CODE_USER_INFO = 1;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView avatarImage;
    private TextView userNameText;
    private LinearLayout homePageLayout;
    private ImageView messageIcon;
    private TextView messageCountText;
    private View homePageText;
    private View homePageArrow;

    /**
     * 体验更多功能
     */
    private View experienceMoreFeatureText;
    private TextView medalTextView;
    private View medalImageView;
    private View levelLayout;

    /**
     * Filled from R.array.user_center_list before the adapter is built; the adapter keeps this
     * same list object and may append a debug entry to it.
     */
    private List<String> items;

    /**
     * Pending flag: when true, the next onVisible redraws the header and refetches user info. Both
     * login and logout events set it if they arrive while the screen is not resumed.
     */
    private boolean isLoginOut;
    //登录登出时是否显示在前台
    private boolean isLoginIn;
    /**
     * Latest value from notify_msg_count_update, stored even when the screen is not resumed. It
     * drives the badge and is passed as msg_count to the message screen; it starts at 0, so the
     * badge stays hidden until an update arrives.
     */
    private int messageCount = 0;
    /**
     * Pending flag set when a medal notification arrives while not resumed; the next onVisible
     * reloads the medal count and clears it.
     */
    private boolean isRefresh;

    /**
     * tag
     */
    private static final String TAG = MineFragment.class.getSimpleName();

    /**
     * Views must be looked up before listeners are bound, because bindClickListeners dereferences
     * the fields that initViews assigns.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container, so the later lookups search the container.
        View rootView = inflater.inflate(R.layout.fragment_mine, container);
        initViews(rootView);
        bindClickListeners();
    }

    private void bindClickListeners() {
        homePageLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
    }

    /**
     * After the base hook runs, starts the network refresh of user info and medal count; this does
     * nothing when logged out.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        loadUserInfo();
    }


    /**
     * loadMenuItems runs first so that setItems receives a non-null list. The header is drawn from
     * cache at the end, before any network result exists.
     */
    private void initViews(View rootView) {
        loadMenuItems();
        recyclerView = rootView.findViewById(R.id.rv);
        homePageLayout = rootView.findViewById(R.id.ll_home_page);
        refreshLayout = rootView.findViewById(R.id.refresh);
        messageIcon = rootView.findViewById(R.id.ivMessage);
        messageCountText = rootView.findViewById(R.id.tvMessageCount);
        userNameText = rootView.findViewById(R.id.tvUserName);
        avatarImage = rootView.findViewById(R.id.ivAvatar);
        homePageText = rootView.findViewById(R.id.tv_home_page);
        homePageArrow = rootView.findViewById(R.id.home_page_arrow);
        experienceMoreFeatureText = rootView.findViewById(R.id.tv_experience_more_feature);
        medalTextView = rootView.findViewById(R.id.tv_personal_level);
        medalImageView = rootView.findViewById(R.id.iv_personal_level);
        levelLayout = rootView.findViewById(R.id.rl_Level);
        UserCenterAdapter adapter = new UserCenterAdapter(_mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        // Pads the app bar by the status bar height so its content starts below the status bar.
        rootView.findViewById(R.id.appbar_layout).setPadding(0,
                StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) messageIcon.getLayoutParams();
        // The icon's top margin is the status bar height plus 10dp; for example, a 72px bar at
        // density 3 gives 72 + 30 = 102px.
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(getContext()) + (int) DensityUtils.dpToPx(getResources(), 10f);
        refreshUserInfo();
    }

    /**
     * Both subscriptions are tied to this lifecycle owner; their handlers check that the payload
     * equals the key string.
     */
    private void observeLoginEvents() {
        LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, this::onUserLoginIn);
        LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, this::onUserLoginOut);
    }

    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment mineFragment = new MineFragment();
        mineFragment.setArguments(args);
        return mineFragment;
    }

    /**
     * Reads only DataRepository's cached account data and starts no request. The logged-in branch
     * shows medal and home-page views and hides the more-features prompt; the logged-out branch
     * reverses that and shows the default avatar.
     */
    private void refreshUserInfo() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            DataRepository dataRepository = DataRepository.getInstance(getContext());
            String avatarUrl = dataRepository.getAccountUserInfo() != null ? dataRepository.getAccountUserInfo().getFaceImageUrl() : null;
            String nickName = dataRepository.getAccountUser() != null ? dataRepository.getAccountUser().getNickName() : null;
            String UserName = dataRepository.getAccountUser() != null ? dataRepository.getAccountUser().getUserName() : null;
            // With an empty avatar URL the image view is left untouched, so it keeps whatever it
            // showed before.
            if (!TextUtils.isEmpty(avatarUrl)) {
                LogUtils.e("Fregmentuser", "avatarUrl = " + avatarUrl);
                ImageLoader2.loadUrlWithPlaceholder(avatarImage, avatarUrl, R.mipmap.ic_avatar_default);
            }
            // Name falls back from nickname to username to empty; for example, nickname "" and
            // username "abc" shows "abc".
            if (!TextUtils.isEmpty(nickName)) {
                userNameText.setText(nickName);
            } else if (!TextUtils.isEmpty(UserName)) {
                userNameText.setText(UserName);
            } else {
                userNameText.setText("");
            }
            medalTextView.setVisibility(View.VISIBLE);
            medalImageView.setVisibility(View.VISIBLE);
            experienceMoreFeatureText.setVisibility(View.GONE);
            homePageText.setVisibility(View.VISIBLE);
            homePageArrow.setVisibility(View.VISIBLE);
        } else {
            userNameText.setText(R.string.click_to_login);
            ImageLoader2.loadResource(avatarImage, R.mipmap.ic_avatar_default);
            medalTextView.setVisibility(View.GONE);
            medalImageView.setVisibility(View.GONE);
            experienceMoreFeatureText.setVisibility(View.VISIBLE);
            homePageText.setVisibility(View.GONE);
            homePageArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new list on each call, one entry per string-array element in resource order.
     */
    private void loadMenuItems() {
        items = new ArrayList<>();
        for (String str : _mActivity.getResources().getStringArray(R.array.user_center_list)) {
            items.add(str);
        }
    }

    /**
     * description 获取用户信息
     */
    private void loadUserInfo() {
        // When logged out, neither the user info request nor the medal count request is started.
        if (LoginManager2.getInstance().isLoggedIn()) {
            new AllUserInfoService(_mActivity, new ResultCallback<AllUserInfo>() {

                @Override
                public void onResponse(AllUserInfo response) {
                    if (response != null) {
                        // The response is not read; the header is redrawn from DataRepository, so
                        // it shows whatever that repository holds when the callback runs.
                        refreshUserInfo();
                    }
                }

                // Failures are ignored, leaving the header on its cached data.
                @Override
                public void onFailure(int errorCode, String msg) {
                }
            }).getAllUserInfo();
            // Starts in parallel with the user info request rather than after its result.
            loadMedalCount();
        }
    }

    /**
     * description 获取并显示勋章数量
     */
    private void loadMedalCount() {
        // The subscription is passed to addDisposable; a result goes to showMedalCount and an
        // error goes to showMedalCountError.
        addDisposable(MiDriveApi.getMedalCount(null).subscribe(this::showMedalCount, this::showMedalCountError)
        );
    }

    /**
     * For example, a successful result whose body object is 5 is formatted into the medal string
     * with 5; an unsuccessful result shows 0.
     */
    private void showMedalCount(MaiCommonResult result) throws Exception {
        if (result.isSuccess()) {
            medalTextView.setText(getString(R.string.personal_medal_count, result.resultBodyObject));
        } else {
            medalTextView.setText(getString(R.string.personal_medal_count, 0));
        }

    }

    /**
     * Any error shows a count of 0 instead of keeping the previous text.
     */
    private void showMedalCountError(Throwable throwable) throws Exception {
        medalTextView.setText(getString(R.string.personal_medal_count, 0));

    }

    /**
     * 刷新信箱数量
     */
    private void observeMessageCount() {
        // The count is stored before the state check, so a deferred badge update in onVisible
        // still uses the newest value.
        LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class)
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer count) {
                        LogUtils.e(TAG, " NOTIFY_MSG_COUNT_UPDATE " + count + "  " + (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED));
                        messageCount = count;
                        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                            updateMessageCount();
                        } else {
                            // isLoginIn serves here as the pending badge-update flag that
                            // onVisible consumes.
                            isLoginIn = true;
                        }
                    }
                });
    }

    /**
     * 刷新信箱数量
     */
    public void updateMessageCount() {
        // The badge shows only when logged in and the count is positive; for example, 3 shows "3",
        // while 0, a negative value or a logged-out state hides it.
        if (LoginManager2.getInstance().isLoggedIn()) {
            if (messageCount > 0) {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText(String.valueOf(messageCount));
            } else {
                messageCountText.setVisibility(View.GONE);
            }
        } else {
            messageCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the notification content as JSON into NotifyMsg; empty content or a parse failure
     * drops the event. Only a message that converts to a medal body triggers a reload of the medal
     * count.
     */
    private void observeNewNotify() {
        LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class)
                .observe(this, new Observer<CloudNotification>() {
                    @Override
                    public void onChanged(CloudNotification cloudNotification) {
                        LogUtils.e(TAG, " NOTIFY_MSG_COUNT_INCREASEDD " + cloudNotification);
                        if (cloudNotification == null || TextUtils.isEmpty(cloudNotification.getContent())) {
                            return;
                        }
                        NotifyMsg notifyMsg = null;
                        try {
                            notifyMsg = JSON.parseObject(cloudNotification.getContent(), NotifyMsg.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (notifyMsg == null) return;
                        // NotifyPluginManager's converted type decides the case; other
                        // notification kinds are ignored here.
                        if (NotifyPluginManager.getInstance(_mActivity).convertMessage(notifyMsg) instanceof NotifyMedalBody) {
                            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                                loadMedalCount();
                            } else {
                                isRefresh = true;
                            }
                        }
                    }
                });
    }

    private void observeUserInfoEdit() {
        // The Boolean payload is ignored; any event redraws the header from cache.
        LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean editUserEvent) {
                LogUtils.e(TAG, "editUserEvent");
                refreshUserInfo();
            }
        });
    }

    /**
     * All five bus subscriptions are registered here, once per creation, and bound to this
     * lifecycle owner.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeLoginEvents();
        observeMessageCount();
        observeNewNotify();
        observeUserInfoEdit();
    }

    /**
     * Consumes the pending flags set while the screen was not resumed. Each flag is cleared as its
     * action runs, so repeated visibility does not repeat the work.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        //登录时进行用户信息的刷新
        if (isLoginOut) {
            isLoginOut = false;
            refreshUserInfo();
            loadUserInfo();
        }
        if (isLoginIn) {
            updateMessageCount();
            isLoginIn = false;
        }
        if (isRefresh) {
            loadMedalCount();
            isRefresh = false;
        }
    }

    /**
     * When resumed, redraws the header (now in logged-out form), calls loadUserInfo (which does
     * nothing while logged out) and hides the badge. Otherwise, sets both pending flags so
     * onVisible does the same work.
     */
    private void onUserLoginOut(String userLoginOut) {
        if (userLoginOut.equals("user_login_out")) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                refreshUserInfo();
                loadUserInfo();
                updateMessageCount();
            } else {
                isLoginIn = true;
                isLoginOut = true;
            }
        }
    }

    /**
     * When resumed, redraws and refetches at once. Otherwise, sets only isLoginOut, which is the
     * flag onVisible uses for the full redraw and refetch.
     */
    private void onUserLoginIn(String userLoginIn) {
        if (userLoginIn.equals("user_login_in")) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                refreshUserInfo();
                loadUserInfo();
            } else {
                isLoginOut = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        //点击用户区域进入个人详情界面
        if (v.getId() == R.id.ll_home_page) {
            Bundle bundle = new Bundle();
            UserToken userToken = LoginManager2.getInstance().getUserToken();
            // user_id is added only when a token exists; without one, the personal page receives
            // an empty bundle.
            if (userToken != null) {
                bundle.putLong("user_id", userToken.getUserID());
            }
            RouteNavigator.navigateToWithBundle("/app_second/feed/personal", _mActivity, bundle);
        } else if (v.getId() == R.id.ivMessage) {//信箱
            Bundle bundle = new Bundle();
            bundle.putInt("msg_count", messageCount);
            RouteNavigator.navigateToWithBundle("/app_second/message", _mActivity, bundle);
        } else if (v.getId() == R.id.ivAvatar || v.getId() == R.id.tvUserName) {
            RouteNavigator.navigateToWithBundle("/app_second/edit/user", _mActivity, null);
        } else if (v.getId() == R.id.rl_Level) {
            // Logged out, the level area opens login instead. Logged in, the medal page receives
            // id, display name (nickname falling back to username, as in the header) and avatar
            // URL.
            if (LoginManager2.getInstance().isLoggedIn()) {
                Bundle bundle = new Bundle();
                DataRepository dataRepository = DataRepository.getInstance(getContext());
                String avatarUrl = dataRepository.getAccountUserInfo() != null ? dataRepository.getAccountUserInfo().getFaceImageUrl() : null;
                String nickName = dataRepository.getAccountUser() != null ? dataRepository.getAccountUser().getNickName() : null;
                String UserName = dataRepository.getAccountUser() != null ? dataRepository.getAccountUser().getUserName() : null;
                bundle.putLong("userId", LoginManager2.getInstance().getUserToken().userID);
                bundle.putString("userName", TextUtils.isEmpty(nickName) ? UserName : nickName);
                bundle.putString("userAvatar", avatarUrl);
                RouteNavigator.navigateToWithBundle("/app_second/medal", _mActivity, bundle);
            } else {
                RouteNavigator.navigateToWithActivity("/app/login", _mActivity);
            }
        }

    }

    /**
     * Other request codes and cancelled results are ignored here apart from the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_USER_INFO && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }
    }

}
