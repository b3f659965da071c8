/*
 * Shows and edits the sign-in methods linked to the user's account: a phone number, an email
 * address and four third-party channels. The account data lives in oauthInfo, which comes as JSON
 * from the launch intent or from the server when the intent has none. Each later change re-renders
 * the rows and sets the activity result to the updated list as JSON, so the caller can pick it up.
 * Tapping a channel row either offers to unbind an existing entry or asks that channel's login
 * fragment to start a login. Binding itself begins when onPair is called with a channel type and
 * token, and it patches the local list instead of reloading it. Phone and email changes open
 * another screen, and a successful return from it reloads everything.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.start.ThirdPartyLoginHelper;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.app.start.login.ui.ChangeAccountActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.listener.PairCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 账号管理
 *
 */
@Route(group = "app_second", path = "/app_second/accountManage")
public class AccountManageActivity extends BaseActivity implements View.OnClickListener, PairCallback {

    /**
     * Request code for the change-account screen; onActivityResult matches it before reloading.
     */
    private static final int REQUEST_CHANGE_ACCOUNT = 1;

    /**
     * Extra key used both ways: the launch intent may carry the list as JSON, and every result
     * intent set here carries the current list under the same key.
     */
    public static final String EXTRA_USER_OAUTH_LIST = "user_oauth_list";

    private TextView mobileDetailText;
    private TextView emailDetailText;
    private ConstraintLayout mobileContainer;
    private ConstraintLayout emailContainer;
    private View miLoginContainer;
    private FrameLayout miIcon;
    private TextView miDetailText;
    private ThirdLoginFragment miFragment;
    private View wechatLoginContainer;
    private FrameLayout wechatIcon;
    private TextView wechatDetailText;
    private ThirdLoginFragment wechatFragment;
    private View facebookLoginContainer;
    private FrameLayout facebookIcon;
    private TextView facebookDetailText;
    private ThirdLoginFragment facebookFragment;
    private View googleLoginContainer;
    private FrameLayout googleIcon;
    private TextView googleDetailText;
    private ThirdLoginFragment googleFragment;
    /**
     * Current account state, shared by the render, lookup, remove and update steps and changed in
     * place by them; it stays null until the intent is parsed or a load succeeds.
     */
    private UserOauthList oauthInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);

        ImmersionBar.with(this)
                .statusBarColor(R.color.bg_color_f7f7f7)
                .navigationBarColor(R.color.bg_color_f7f7f7)
                .init();
        applyBarTheme(true, ContextCompat.getColor(this, R.color.bg_color_f7f7f7));
        setTitle(getString(R.string.account_manage));
        initViews();

        // If the extra is absent or parses to null, the branch below falls back to a network load,
        // so the screen never renders from an empty launch.
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_USER_OAUTH_LIST) != null) {
            oauthInfo = JSON.parseObject(getIntent().getStringExtra(EXTRA_USER_OAUTH_LIST), UserOauthList.class);
        }
        if (oauthInfo == null) {
            loadAccountInfo();
        } else {
            refreshViews();
        }
    }

    private void initViews() {
        mobileDetailText = (TextView) findViewById(R.id.tvMoblieDetails);
        emailDetailText = (TextView) findViewById(R.id.tvEmailDetails);
        if (ActivityNavigator.isRtlLayout()) {
            // Truncating at the start keeps the end of a long address visible in right-to-left
            // layouts.
            emailDetailText.setEllipsize(TextUtils.TruncateAt.START);
        }
        mobileContainer = (ConstraintLayout) findViewById(R.id.clMoblie);
        emailContainer = (ConstraintLayout) findViewById(R.id.clEmail);
        ConstraintLayout.LayoutParams emailDetailLayoutParams = (ConstraintLayout.LayoutParams) ((TextView) findViewById(R.id.tvEmail)).getLayoutParams();
        // A bias of 0.35 places the email label at 35% of the space between its horizontal
        // constraints instead of centring it.
        emailDetailLayoutParams.horizontalBias = 0.35f;
        mobileContainer.setOnClickListener(this);
        emailContainer.setOnClickListener(this);
        // The phone row is hidden whenever AppUtils.isStandardModel() returns true; its listener
        // stays set but cannot be reached.
        mobileContainer.setVisibility(AppUtils.isStandardModel() ? View.GONE : View.VISIBLE);

        miLoginContainer = findViewById(R.id.mi_login_container);
        // Each channel container is optional in the layout. When one is absent, its icon, text and
        // fragment fields stay null, and refreshViews checks the container before touching them.
        if (miLoginContainer != null) {
            miIcon = miLoginContainer.findViewById(R.id.mi_icon);
            miDetailText = miLoginContainer.findViewById(R.id.mi_tvDetail);
            miLoginContainer.setOnClickListener(this);
            miFragment = ThirdPartyLoginHelper.createLoginFragment("xiaomi", R.mipmap.ic_account_manager_mi_bind);
            // The fragment is placed into the icon frame, using that frame's id as its container.
            getSupportFragmentManager().beginTransaction()
                    .replace(miIcon.getId(), miFragment)
                    .commit();
        }
        wechatLoginContainer = findViewById(R.id.wechat_login_container);
        if (wechatLoginContainer != null) {
            wechatLoginContainer.setOnClickListener(this);
            wechatIcon = wechatLoginContainer.findViewById(R.id.wechat_icon);
            wechatDetailText = wechatLoginContainer.findViewById(R.id.wechat_tvDetail);
            wechatFragment = ThirdPartyLoginHelper.createLoginFragment("wechat", R.mipmap.ic_account_manager_wx_bind);
            getSupportFragmentManager().beginTransaction()
                    .replace(wechatIcon.getId(), wechatFragment)
                    .commit();
        }
        facebookLoginContainer = findViewById(R.id.facebook_login_container);
        if (facebookLoginContainer != null) {
            facebookLoginContainer.setOnClickListener(this);
            facebookIcon = facebookLoginContainer.findViewById(R.id.facebook_icon);
            facebookDetailText = facebookLoginContainer.findViewById(R.id.facebook_tvDetail);
            facebookFragment = ThirdPartyLoginHelper.createLoginFragment("facebook", R.drawable.ic_account_manager_facebook_bind);
            getSupportFragmentManager().beginTransaction()
                    .replace(facebookIcon.getId(), facebookFragment)
                    .commit();
        }
        googleLoginContainer = findViewById(R.id.google_login_container);
        if (googleLoginContainer != null) {
            googleLoginContainer.setOnClickListener(this);
            googleIcon = googleLoginContainer.findViewById(R.id.google_icon);
            googleDetailText = googleLoginContainer.findViewById(R.id.google_tvDetail);
            googleFragment = ThirdPartyLoginHelper.createLoginFragment("google", R.drawable.ic_account_manager_google_bind);
            getSupportFragmentManager().beginTransaction()
                    .replace(googleIcon.getId(), googleFragment)
                    .commit();
        }
    }

    private void loadAccountInfo() {
        showLoading();
        // Callbacks are observed on the main thread because both of them update views and show
        // toasts.
        addDisposable(MiDriveApi.getUserOauthList().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAccountInfoLoaded, this::onAccountInfoError));
    }

    private void onAccountInfoLoaded(MaiCommonResult result) throws Exception {
        hideLoading();
        // On failure oauthInfo keeps its previous value; a successful result with a null body
        // changes nothing beyond hiding the loading state.
        if (!result.isSuccess()) {
            showToast(result.getDisplayErrorStringRes());
            return;
        }
        Object resultBodyObject = result.resultBodyObject;
        if (resultBodyObject != null) {
            oauthInfo = (UserOauthList) resultBodyObject;
            refreshViews();
            // The result is set whenever fresh data arrives, so the caller gets the server's list
            // even if the user changes nothing.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_USER_OAUTH_LIST, JSON.toJSONString(oauthInfo));
            setResult(Activity.RESULT_OK, intent);
        }
    }

    private void onAccountInfoError(Throwable error) throws Exception {
        hideLoading();
        showToast(R.string.net_error);
        LogUtils.i("AccountManageActivity", error.getMessage());
    }

    /**
     * Every row shows its bound value, or the go-bind text when there is no data, so the method is
     * also correct while oauthInfo is still null.
     */
    private void refreshViews() {

        // 手机绑定
        if (oauthInfo != null && !TextUtils.isEmpty(oauthInfo.getMobile())) {
            mobileDetailText.setText(oauthInfo.getMobile());
        } else {
            mobileDetailText.setText(R.string.go_bind);
        }

        // 邮箱绑定
        if (oauthInfo != null && !TextUtils.isEmpty(oauthInfo.getEmail())) {
            emailDetailText.setText(oauthInfo.getEmail());
        } else {
            emailDetailText.setText(R.string.go_bind);
        }

        // 小米绑定
        if (miLoginContainer != null) {
            showChannelNickName(miDetailText, "xiaomi");
        }

        // 微信绑定
        if (wechatLoginContainer != null) {
            showChannelNickName(wechatDetailText, "wechat");
        }

        if (facebookLoginContainer != null) {
            showChannelNickName(facebookDetailText, "facebook");
        }
        if (googleLoginContainer != null) {
            showChannelNickName(googleDetailText, "google");
        }
    }

    private void showChannelNickName(TextView view, String channelType) {
        UserOauthList.OauthListBean bindBean =  findOauthBean(channelType);
        // An entry with an empty nickname is shown the same as an unbound channel, although a tap
        // still treats it as bound and offers to unbind.
        if (bindBean == null || TextUtils.isEmpty(bindBean.getNickName())) {
            view.setText(R.string.go_bind);
        } else {
            view.setText(bindBean.getNickName());
        }
    }

    /**
     * Linear search that returns the first entry whose channel type equals the argument. It
     * returns null when oauthInfo or its list is null or nothing matches; for a list holding types
     * a and b, a lookup of c returns null.
     */
    private UserOauthList.OauthListBean findOauthBean(String channelType) {
        if (oauthInfo != null && oauthInfo.getOauthList() != null) {
            for (UserOauthList.OauthListBean listBean : oauthInfo.getOauthList()) {
                if (channelType.equals(listBean.getChannelType())) {
                    return listBean;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return triggers a reload; a cancelled change leaves the displayed data
        // untouched.
        if (requestCode == REQUEST_CHANGE_ACCOUNT && resultCode == Activity.RESULT_OK) {
            loadAccountInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Connectivity is checked before any row action, including those that only open a dialog.
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(getString(R.string.net_error));
            return;
        }

        if (v.getId() == R.id.clMoblie) {
            ChangeAccountActivity.start(this, false, REQUEST_CHANGE_ACCOUNT);
        } else if (v.getId() == R.id.clEmail) {
            ActionDialog actionDialog = new ActionDialog(this);
            actionDialog.setMessage(getString(R.string.whether_to_change_email_address), 1);
            actionDialog.setLeftButton(getString(R.string.cancel), null);
            // The email change waits for confirmation in a dialog, while the phone row opens the
            // change screen directly; both use the same request code, so either success reloads.
            actionDialog.setRightButton(getString(R.string.confirm), v1 -> ChangeAccountActivity.start(this, true, REQUEST_CHANGE_ACCOUNT));
            actionDialog.show();
        } else if (v.getId() == R.id.mi_login_container) {
            onChannelItemClick("xiaomi", miFragment);
        } else if (v.getId() == R.id.wechat_login_container) {
            onChannelItemClick("wechat", wechatFragment);
        } else if (v.getId() == R.id.facebook_login_container) {
            onChannelItemClick("facebook", facebookFragment);
        } else if (v.getId() == R.id.google_login_container) {
            onChannelItemClick("google", googleFragment);
        }
    }

    /**
     * A bound channel goes to the unbind dialog; an unbound one starts the fragment's login, and
     * binding continues only if onPair is later called.
     */
    private void onChannelItemClick(String type, ThirdLoginFragment fragment) {
        UserOauthList.OauthListBean findBean = findOauthBean(type);
        if (findBean != null) {
            showUnbindDialog(findBean);
        } else {
            fragment.loadThirdLogin();
        }
    }

    private void unbindChannel(UserOauthList.OauthListBean bean) {
        showLoading();
        addDisposable(ThirdPartyLoginHelper.unbindThirdParty(bean)
                .subscribe(result -> onUnbindSuccess(bean, result), this::onUnbindError));
    }

    /**
     * The entry is dropped only from the local list, with no reload from the server. A failed
     * result leaves the list as it is and shows the unbind-failed toast.
     */
    private void onUnbindSuccess(UserOauthList.OauthListBean bean, MaiCommonResult result) throws Exception {
        hideLoading();
        if (!result.isSuccess()) {
            showToast(R.string.unbind_fail);
            return;
        }
        removeOauthBean(bean.getChannelType());
        refreshViews();
        // The result intent is rebuilt from the locally edited list, so the caller sees the
        // removal without a server round trip.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_USER_OAUTH_LIST, JSON.toJSONString(oauthInfo));
        setResult(Activity.RESULT_OK, intent);
        showToast(R.string.unbind_success);
    }

    /**
     * Removes every entry of the given type, not just the first, so duplicates from the server are
     * cleared too.
     */
    private void removeOauthBean(String channelType) {
        if (oauthInfo != null && oauthInfo.getOauthList() != null) {
            Iterator<UserOauthList.OauthListBean> iterator = oauthInfo.getOauthList().iterator();
            while (iterator.hasNext()) {
                UserOauthList.OauthListBean listBean = iterator.next();
                if (channelType.equals(listBean.getChannelType())) {
                    iterator.remove();
                }
            }
        }
    }

    private void onUnbindError(Throwable error) throws Exception {
        hideLoading();
        showToast(R.string.unbind_fail);
    }

    /**
     * 没有邮箱和手机号不允许解绑
     */
    private void showUnbindDialog(UserOauthList.OauthListBean bean) {
        ActionDialog actionDialog = new ActionDialog(this);
        // oauthInfo needs no null check here, because this dialog is reached only after
        // findOauthBean found an entry, which requires a non-null oauthInfo. When neither email
        // nor phone is set, only an informational dialog appears and nothing is unbound.
        if (TextUtils.isEmpty(oauthInfo.getEmail()) && TextUtils.isEmpty(oauthInfo.getMobile())) {
            actionDialog.setMessage(getString(R.string.thirdparty_unbind_empty_alert));
            actionDialog.setSingleButton(getString(R.string.know), null);
            actionDialog.show();
        } else {
            actionDialog.setMessage(getString(R.string.thirdparty_unbind_alert));
            actionDialog.setLeftButton(getString(R.string.cancel), null);
            actionDialog.setRightButton(getString(R.string.thirdparty_unbind), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindChannel(bean);
                }
            });
            actionDialog.show();
        }
    }

    /**
     * Starts the bind request for the channel type and token passed to onPair; the outcome is
     * handled by onBindSuccess or onBindError.
     */
    private void bindChannel(String type, String authToken) {
        showLoading();
        addDisposable(ThirdPartyLoginHelper.bindThirdParty(type, authToken)
                .subscribe(result -> onBindSuccess(type, result), this::onBindError));
    }

    private void onBindSuccess(String type, MaiCommonResult result) throws Exception {
        hideLoading();
        if (result.isSuccess()) {
            // On success the response body is cast to Common3rdAccountBind and merged into the
            // local list before re-rendering and setting the result.
            updateOauthBind((Common3rdAccountBind) result.resultBodyObject);
            refreshViews();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_USER_OAUTH_LIST, JSON.toJSONString(oauthInfo));
            setResult(Activity.RESULT_OK, intent);
            showToast(R.string.bind_success);
        } else {
            // This one error code opens a dialog naming the channel; every other failure gets the
            // generic bind-failed toast.
            if (result.errorCode == 5002018) {
                showBindConflictDialog(type);
            } else {
                showToast(R.string.bind_fail);
            }
        }

    }

    private void onBindError(Throwable error) throws Exception {
        hideLoading();
        showToast(R.string.bind_fail);
    }

    private void showBindConflictDialog(String channelType) {
        // An unrecognised channel type leaves the name empty, so the message is still formatted
        // with an empty argument.
        String third = "";
        if ("xiaomi".equals(channelType)) {
            third = getString(R.string.quick_login_xiaomi);
        } else if ("wechat".equals(channelType)) {
            third = getString(R.string.quick_login_weixin);
        } else if ("facebook".equals(channelType)) {
            third = getString(R.string.quick_login_facebook);
        } else if ("google".equals(channelType)) {
            third = getString(R.string.quick_login_google);
        }
        ActionDialog actionDialog = new ActionDialog(this);
        actionDialog.setMessage(getString(R.string.thirdparty_bind_conflict_error, third));
        actionDialog.setSingleButton(getString(R.string.know), null);
        actionDialog.show();
    }

    @Override
    public void onPair(String type, String authToken) {
        bindChannel(type, authToken);
    }

    /**
     * 更新授权列表
     */
    private void updateOauthBind(Common3rdAccountBind bindResult) {
        // With no local state to patch, the whole list is reloaded instead. The caller's
        // refreshViews then shows go-bind rows until that load completes and renders again.
        if (oauthInfo == null) {
            loadAccountInfo();
            return;
        }
        // Only type, channel user id and nickname are copied from the bind response into the new
        // entry.
        UserOauthList.OauthListBean bean = new UserOauthList.OauthListBean();
        bean.setChannelType(bindResult.getChannelType());
        bean.setChannelUserId(bindResult.getChannelUserId());
        bean.setNickName(bindResult.getNickName());
        List<UserOauthList.OauthListBean> oauthListBeanList = oauthInfo.getOauthList();
        // A missing list is replaced by a new one attached to oauthInfo, so later lookups and
        // removals see the new entry.
        if (oauthListBeanList == null) {
            oauthListBeanList = new ArrayList<>();
            oauthInfo.setOauthList(oauthListBeanList);
        }
        // Entries of the same type are removed before the new one is appended, keeping one entry
        // per channel. For example, binding type x on [x-old, y] gives [y, x-new], so the
        // re-rendered row shows the new nickname.
        Iterator<UserOauthList.OauthListBean> iterator = oauthListBeanList.iterator();
        while (iterator.hasNext()) {
            UserOauthList.OauthListBean listBean = iterator.next();
            if (listBean.getChannelType().equals(bean.getChannelType())) {
                iterator.remove();
            }
        }
        oauthListBeanList.add(bean);
    }
}
