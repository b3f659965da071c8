/*
 * Shows one medal for a given user. The owner's avatar and name come straight from the intent,
 * while the medal's title, earned state and image come from MiDriveApi.getMedals. onCreate reads
 * the ids, fills the static parts, starts the request and ties its subscription to the activity
 * with addDisposable. Either onMedalsLoaded or onMedalsError then ends the loading state.
 */
package com.mibetro.midrive.app.mine.medal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.ImageLoader2;

import java.util.List;

/**
 * One medal of a user's wall, opened from MyMedalActivity with the medal "id" and the owner's
 * id, name and avatar. Shows the medal's image, title and whether the owner has earned it.
 */
@Route(group = "app_second", path = "/app_second/medal/detail")
public class MedalDetailActivity extends BaseActivity implements View.OnClickListener {

    private long medalId;
    private long userId;
    private String userName;
    private String userAvatarUrl;

    private ImageView iconView;
    private TextView titleView;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_medal_detail);

        // Missing extras fall back to -1 for both ids; if the reply holds no medal with the
        // requested id, onMedalsLoaded shows the first medal returned.
        medalId = getIntent().getLongExtra("id", -1);
        userId = getIntent().getLongExtra(MyMedalActivity.KEY_USER_ID, -1);
        userName = getIntent().getStringExtra(MyMedalActivity.KEY_USER_NAME);
        userAvatarUrl = getIntent().getStringExtra(MyMedalActivity.KEY_USER_AVATAR);

        iconView = findViewById(R.id.iv);
        titleView = findViewById(R.id.title);
        stateView = findViewById(R.id.medal_state);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        ImageLoader2.loadUrlWithPlaceholder(findViewById(R.id.personal_avatar), userAvatarUrl,
                R.mipmap.ic_avatar_default);
        ((TextView) findViewById(R.id.name)).setText(userName);

        showLoading();
        addDisposable(MiDriveApi.getMedals(userId, medalId).subscribe(this::onMedalsLoaded,
                this::onMedalsError));
    }

    /** The cloud answers with the medals of the series; the one asked for is shown. */
    private void onMedalsLoaded(MaiCommonResult<List<Medal>> result) {
        hideLoading();
        // A failed result, a null list and an empty list all end in the same toast, and the views
        // keep their layout defaults.
        if (!result.isSuccess() || result.resultBodyObject == null || result.resultBodyObject.isEmpty()) {
            showToast(result.getDisplayErrorStringRes());
            return;
        }
        // The first medal is the fallback when no id matches; for ids 5, 8, 9 and medalId 8 the
        // loop picks 8, while for medalId 4 it keeps 5.
        Medal shown = result.resultBodyObject.get(0);
        for (Medal medal : result.resultBodyObject) {
            if (medal.getId() == medalId) {
                shown = medal;
                break;
            }
        }
        titleView.setText(shown.getTitle());
        stateView.setText(shown.isReceiveFlag() ? R.string.medal_detail_received
                : R.string.medal_detail_not_received);
        // An empty icon URL skips the load, leaving whatever the layout's image view already
        // shows.
        if (!TextUtils.isEmpty(shown.getIconUrl())) {
            ImageLoader2.loadUrlWithPlaceholder(iconView, shown.getIconUrl(), R.mipmap.ic_medal_default);
        }
    }

    private void onMedalsError(Throwable throwable) {
        hideLoading();
        showToast(R.string.net_error);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        }
    }
}
