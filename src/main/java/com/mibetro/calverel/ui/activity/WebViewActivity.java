/*
 * Shows a web page in the base WebView screen, with its URL and initial title passed as extras
 * under the route /calverel/webview. On recreation the URL and title come from saved state,
 * otherwise from the intent. The page's current URL is saved, so a recreated screen reopens the
 * page it was showing.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

@Route(path = "/calverel/webview")
public class WebViewActivity extends BaseWebViewActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();
    public static final String URL_KEY = "url";
    public static final String PAGE_INITIAL_TITLE_KEY = "page_initial_title";

    @Autowired(name = URL_KEY)
    public String pageUrl;
    @Autowired(name = PAGE_INITIAL_TITLE_KEY)
    public String pageTitle;

    private WebView webView;

    /**
     * Puts both values into a bundle and opens the page through the router rather than with a
     * direct intent.
     */
    public static void launch(Context context, String url, String pageInitialTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        bundle.putString(PAGE_INITIAL_TITLE_KEY, pageInitialTitle);
        RouteNavigator.navigateToWithContext("/calverel/webview", context, bundle);
    }

    @Override
    public void onWebViewCreated(WebView view) {
        super.onWebViewCreated(view);
        this.webView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, and saved state takes priority over the
        // intent.
        if (savedInstanceState != null) {
            pageUrl = savedInstanceState.getString(URL_KEY);
            pageTitle = savedInstanceState.getString(PAGE_INITIAL_TITLE_KEY);
        } else {
            pageUrl = getIntent().getStringExtra(URL_KEY);
            pageTitle = getIntent().getStringExtra(PAGE_INITIAL_TITLE_KEY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page currently shown, not the starting URL. onWebViewCreated must have run
        // first so that webView is set.
        outState.putString(URL_KEY, webView.getUrl());
        outState.putString(PAGE_INITIAL_TITLE_KEY, pageTitle);
    }

    @Override
    public String getUserAgentSuffix() {
        // Builds " packageName/versionName ()"; for example, package "a.b" at version "1.0" gives
        // " a.b/1.0 ()". If the package info can't be read, it returns an empty string.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return " " + info.packageName + "/" + info.versionName + " ()";
        } catch (Exception ex) {
            LogUtils.error(TAG, "UA --Exception");
        }
        return "";
    }

    @Override
    public String getPageUrl() {
        // Falls back to the intent extra when the field is empty.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = getIntent().getStringExtra(URL_KEY);
        }
        return pageUrl;
    }

    @Override
    public String getDefaultTitle() {
        return pageTitle;
    }
}
