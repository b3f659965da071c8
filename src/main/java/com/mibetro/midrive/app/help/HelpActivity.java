/*
 * Shows a web page through the shared BaseWebViewActivity, taking the page URL and default title
 * from routing arguments. It also appends a feedback button below the WebView that opens the
 * feedback screen. The base class hands over the WebView in onWebViewCreated and reads the URL,
 * title and user-agent suffix from this class's overrides.
 */
package com.mibetro.midrive.app.help;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

@Route(path = "/app_second/help")
public class HelpActivity extends BaseWebViewActivity {

    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    private static final String TAG = "HelpActivity";

    /**
     * Filled by RouteNavigator.inject from the route extra named url and returned by getPageUrl.
     */
    @Autowired(name = URL_KEY)
    String url;

    @Autowired(name = TITLE_KEY)
    String title;

    private void addFeedbackButton(WebView webView) {
        // Returns early when there is no WebView or its parent is not a LinearLayout. In that case
        // the page shows without a button instead of failing.
        if (webView == null) {
            return;
        }

        // 获取WebView的父布局
        ViewParent parent = webView.getParent();
        if (!(parent instanceof LinearLayout)) {
            return;
        }
        LinearLayout parentLayout = (LinearLayout) parent;
        // 创建反馈按钮
        TextView button = new TextView(this);

        // The padding is in raw pixels, while the margins below are converted from dp. The two
        // therefore scale differently across screen densities.
        button.setPadding(60, 20, 60, 20);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ContextCompat.getColor(this, R.color.textColorTertiary));
        button.setText(R.string.app_help_feed_back);
        button.setBackgroundResource(R.color.white);
        button.setOnClickListener(feedbackClickListener);

        // 将反馈按钮添加到父布局中
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dp2px(44);
        params.bottomMargin = DensityUtils.dp2px(30);
        // addView without an index appends the button as the last child of the parent, after the
        // WebView.
        parentLayout.addView(button, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so url and title are already set when the
        // base-class setup runs.
        RouteNavigator.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWebViewCreated(WebView webView) {
        addFeedbackButton(webView);
    }

    @Override
    public String getUserAgentSuffix() {
        return "";
    }

    @Override
    public String getPageUrl() {
        return url;
    }

    @Override
    public String getDefaultTitle() {
        return title;
    }

    /**
     * Opens the feedback route with this activity as the navigation context.
     */
    private final View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RouteNavigator.navigateToWithActivity("/app_third/feedback", HelpActivity.this);
        }
    };
}
