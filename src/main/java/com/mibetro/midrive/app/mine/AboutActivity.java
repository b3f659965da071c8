/*
 * Shows the About screen. onCreate reads the official site URL from the app configs and a cached
 * update record from preferences, then fills the views. The version row shows the installed
 * version name, plus a badge when the cached update's version compares newer; tapping it opens
 * UpgradeActivity. The site row shows only the URL's host, and tapping it opens WebViewActivity
 * with the full URL.
 */
package com.mibetro.midrive.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.net.URI;
import java.net.URISyntaxException;

@Route(group = "app_third", path = "/app_third/about")
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AboutActivity.class.getSimpleName();

    private ConstraintLayout versionLayout; // 版本更新
    private ConstraintLayout officialWebsiteLayout; // 官网
    private ConstraintLayout emailLayout; // 邮箱

    private TextView versionText; // 版本
    private TextView officialUrlText; // 官方网站
    private ImageView newBadge;

    private AppOtaInfo otaInfo;
    private String officialUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views exist, because initViews uses it for the host text.
        officialUrl = AppConfigManager.getInstance().getAppConfigs().webSit;
        setContentView(R.layout.activity_about);
        setTitle("");
        // Must run before initViews, which decides whether to show the badge from otaInfo.
        loadOtaInfo();
        initViews();

    }

    /**
     * 加载升级信息
     */
    private void loadOtaInfo() {
        // The record is stored as a JSON string; the empty default means nothing was saved, and
        // otaInfo then stays null.
        String otaInfo = (String) PreferenceUtils.getDefaultValue(this, "saved.ota.info", "");
        if (!TextUtils.isEmpty(otaInfo)) {
            this.otaInfo = JSON.parseObject(otaInfo, AppOtaInfo.class);
        }
    }


    private void initViews() {
        versionLayout = (ConstraintLayout) findViewById(R.id.clVersion);
        officialWebsiteLayout = (ConstraintLayout) findViewById(R.id.clOfficialWebsite);
        emailLayout = (ConstraintLayout) findViewById(R.id.clEmail);

        versionLayout.setOnClickListener(this);
        officialWebsiteLayout.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tvVersion);
        newBadge = (ImageView) findViewById(R.id.ivNew);

        officialUrlText = (TextView) findViewById(R.id.tvOfficialUrl);
        try {
            // Only the host part is shown. On a malformed URL the exception is printed and the
            // text keeps its layout value.
            URI uri = new URI(officialUrl);
            officialUrlText.setText(uri.getHost());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The version_current format string is filled with the installed version name.
        versionText.setText(String.format(getString(R.string.version_current), MiDrive.getVersionName(this)));
        // The badge is visible only when a cached record exists and isNewer returns true for the
        // installed name against the cached version; otherwise it is GONE.
        if (otaInfo != null && VersionUtils.isNewer(MiDrive.getVersionName(this), otaInfo.getVersion())) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clVersion:
                ActivityNavigator.open(this, UpgradeActivity.class, null);
                break;
            case R.id.clOfficialWebsite:
                Intent intent = new Intent(this, WebViewActivity.class);
                // Passes the full configured URL, not the host shown on screen.
                intent.putExtra("url", officialUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
