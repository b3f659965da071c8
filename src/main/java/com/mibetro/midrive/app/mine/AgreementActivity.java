/*
 * Shows an agreement page from a URL passed in the intent and records whether the user accepts it.
 * A locale parameter is appended to the URL before loading. onCreate restores or reads the URL and
 * title, and initViews wires the WebView clients and settings before the first load. The clients
 * share the message handler, the progress bar and the isErrorPage flag, which carries a main-frame
 * error from the error callback to onPageFinished. A finished load either shows the retry view or
 * installs the deny action; agreeing sends the configured agreement version and closes the screen,
 * while denying triggers a login-state change.
 */
package com.mibetro.midrive.app.mine;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import app.constants.AppConfig;
import account.service.UserAgreementVersionUpdater;
import callback.ResultCallback;

import java.util.Locale;

@Route(group = "app_third",path = "/app_third/agreement", extras = 1)
public class AgreementActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys, also reused as the saved-state keys so a recreated activity reads the
     * same values back.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAGE_TITLE = "page_initial_title";
    private static final String TAG = AgreementActivity.class.getSimpleName();
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set by the main-frame error callback, then read and cleared in onPageFinished, so it only
     * describes the load that just ended.
     */
    private boolean isErrorPage;
    private View errorPage;
    private View buttonContainer;

    /**
     * Message codes for MessageHandler; they let WebView and JavaScript callbacks act on the main
     * thread.
     */
    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_RESERVED = 2;
    private static final int MSG_GO_BACK = 3;
    private static final int MSG_JUMP_WIFI_SETTING = 4;
    private static final int MSG_HIDE_PROGRESS = 5;


    /**
     * Created in onCreate before initViews, because the web clients and the JS bridge post to it.
     */
    private Handler handler;

    private String url;

    private String pageTitle;

    private TextView tipText;

    /**
     * Read in onCreate; supplies the agreement version sent when the user agrees.
     */
    private AppConfigs appConfigs;

    /**
     * Appends the current UI locale as a locale query parameter, choosing & or ? by whether the
     * URL already has a query. The language comes first, then the script and the country when
     * present, joined by underscores. For example, "page.html?id=3" under English (US) gives
     * "page.html?id=3&locale=en_US", and "terms" under Chinese with Hans script and CN country
     * gives "terms?locale=zh_Hans_CN".
     */
    private String buildLocalizedUrl(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if(sb.toString().contains("?")) {
            sb.append("&locale=");
        } else {
            sb.append("?locale=");
        }
        Locale locale = getResources().getConfiguration().locale;
        sb.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getScript())) {
            sb.append("_");
            sb.append(locale.getScript());
        }
        if(!TextUtils.isEmpty(locale.getCountry())) {
            sb.append("_");
            sb.append(locale.getCountry());
        }
        return sb.toString();
    }
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tipText = (TextView) findViewById(R.id.tip);
        buttonContainer = findViewById(R.id.btn_container);
        webView = (WebView) findViewById(R.id.web_view);
        String appName = getString(R.string.app_name);
        tipText.setText(getString(R.string.app_new_agreement, appName));
        findViewById(R.id.deny).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
        // The in-layout prompt and the deny/agree buttons start hidden; a deny action is added to
        // the title bar once a page loads successfully.
        tipText.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // If a hide is already pending, it is pushed back to 1000 ms so the bar stays up
                // while progress is still arriving.
                boolean removeDoneMsg = handler.hasMessages(MSG_HIDE_PROGRESS);
                if(removeDoneMsg) {
                    handler.removeMessages(MSG_HIDE_PROGRESS);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 1000);
                }
                // Below 100, the bar follows progress only while visible; onPageStarted is what
                // makes it visible.
                if (newProgress >= 0 && newProgress < 100) {
                    if(progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setProgress(newProgress);
                    }
                } else if (newProgress >= 100) {
                    // On completion, any pending hide is dropped and replaced by one 200 ms out,
                    // after the bar is drawn full. Negative values match neither branch and are
                    // ignored.
                    if (removeDoneMsg) { handler.removeMessages(MSG_HIDE_PROGRESS); }
                    progressBar.setProgress(100);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                LogUtils.e(TAG, "onPageFinished = " + url + " ------mIsErrorPage = " + isErrorPage);
                // A hide is scheduled here too, 800 ms out; whichever hide message runs first
                // resets and hides the bar.
                handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 800);

                if (isErrorPage) {
                    showErrorPage();
                } else {
                    setupButtons();
                    // Rewrites every link with target _blank to open in place, with a newtab:
                    // prefix on its href. Taps on such links then reach shouldOverrideUrlLoading,
                    // which hands them to another app.
                    view.loadUrl(
                            "javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.setAttribute('href','newtab:' + link.href);}}}");
                }
                // Cleared after each finish so the next load starts without a stale error.
                isErrorPage = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest req,  WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                // Only sub-resource failures are logged here. The base implementation forwards
                // main-frame errors to the older onReceivedError overload, which sets isErrorPage.
                if (!req.isForMainFrame() && req.getUrl() != null && rerr != null) {
                    LogUtils.e(TAG, "onReceivedResourceError = {" + req.getUrl().toString() + ",errorCode:" + rerr.getErrorCode() + ",description:" +rerr.getDescription()+"}");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError err) {
                // Maps the primary certificate error to a message; codes without a case use the
                // generic invalid-certificate text. The parameter named handler shadows the
                // activity's message handler inside this method.
                final String message;
                switch (err.getPrimaryError()) {
                    case SslError.SSL_EXPIRED:
                        message = getString(R.string.notification_error_ssl_expired);
                        break;

                    case SslError.SSL_IDMISMATCH:
                        message = getString(R.string.notification_error_ssl_idmismatch);
                        break;

                    case SslError.SSL_NOTYETVALID:
                        message = getString(R.string.notification_error_ssl_not_yet_valid);
                        break;

                    case SslError.SSL_UNTRUSTED:
                        message = getString(R.string.notification_error_ssl_untrusted);
                        break;

                    case SslError.SSL_DATE_INVALID:
                        message = getString(R.string.notification_error_ssl_date_invalid);
                        break;

                    default:
                        message = getString(R.string.notification_error_ssl_cert_invalid);
                        break;
                }
                final AlertDialog.Builder b = new AlertDialog.Builder(AgreementActivity.this);
                b.setMessage(message);
                // Both buttons call cancel on the SSL handler, so the load does not continue past
                // a certificate error; the dialog only explains the reason.
                b.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                b.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                b.create().show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Catches hrefs rewritten by the injected script, strips the prefix and offers the
                // real address to any app that can view it. Returning true stops the WebView from
                // loading the newtab: address. If no app handles it, the exception is swallowed
                // and nothing happens.
                if(url.startsWith("newtab:")) {
                    Uri uri = Uri.parse(url.replaceFirst("newtab:",""));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(uri);

                    try {
                        startActivity(intent);
                    } catch(Exception e) {

                    }
                    return true;
                }
                // All other URLs load inside this WebView.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,  String description, String url) {
                super.onReceivedError(view, errorCode, description, url);
                LogUtils.e(TAG, "onReceivedMainFrameError = {" + url + ",errorCode:" + errorCode + ",description:" +description+ "}");
                // onPageFinished reads this flag and then shows the retry view instead of the deny
                // action.
                isErrorPage = true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // With connectivity, the normal cache rules apply; without it, cached copies are used even
        // if stale, and the network is used when nothing is cached.
        if (WifiNetworkUtils.hasInternetAccess()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptEnabled(true);   //支持JS
        webSettings.setBuiltInZoomControls(true);//启用内置缩放装置
        webSettings.setSupportZoom(true);       //设置支持缩放
        webSettings.setDisplayZoomControls(false);    //关闭内置缩放显示区
        webSettings.setUseWideViewPort(true);    //使用广视角
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);

        String defaultUA = webSettings.getUserAgentString();
        // Appends the app's marker to the WebView's own user agent; if that is empty, the suffix
        // alone is used, leading space included.
        webSettings.setUserAgentString(TextUtils.isEmpty(defaultUA) ?  getUserAgentSuffix(): defaultUA + getUserAgentSuffix());

        // Exposes JsInterface to page scripts under the name MiDriveAppJs; this depends on
        // JavaScript being enabled above.
        webView.addJavascriptInterface(new JsInterface(), "MiDriveAppJs");
        webView.requestFocus();
        errorPage = findViewById(R.id.error_page);
        // Tapping the error view retries the same localized URL and shows the bar; a later
        // successful finish hides this view again in setupButtons.
        errorPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(buildLocalizedUrl(url));
            }

        });
    }

    /**
     * Called after every successful page load, so it re-installs the title-bar deny action each
     * time. Confirming the deny dialog sends agreement version 0 and, on success, triggers the
     * app's login-state change. A failure shows the server message and leaves the user on the
     * page.
     */
    public void setupButtons() {
        setTitleBarNextAction(getString(R.string.deny), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog dialog = new ActionDialog(AgreementActivity.this);
                dialog.setMessage(getString(R.string.app_agreement_and_privacy_deny));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        new UserAgreementVersionUpdater(AgreementActivity.this, new ResultCallback<Boolean>() {
                            @Override
                            public void onError(int code, String msg) {
                                hideLoading();
                                showSnack(msg);
                            }

                            @Override
                            public void onResponse(Boolean obj) {
                                hideLoading();
                                BaseApplication.fromContext(AgreementActivity.this).onLoginStateChanged();
                            }
                        }).updateUserAgreementVersion(0);
                    }
                });
                dialog.show();
            }
        });
        // A width of 90 dp fits the deny label. The retry view is also hidden here, since a load
        // has just finished without error.
        setRightButtonWidth(DensityUtils.dip2px(90));
        errorPage.setVisibility(View.GONE);

    }

    /** Widens the title bar's text button so the deny label fits. */
    private void setRightButtonWidth(int width) {
        View next = findViewById(R.id.title_bar_next);
        ViewGroup.LayoutParams params = next.getLayoutParams();
        params.width = width;
        next.setLayoutParams(params);
    }

    @Override
    public void onBackPressedSupport() {
        // Back first walks the WebView's history and only leaves the screen when there is none.
        if (webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return;
        }
        super.onBackPressedSupport();
    }

    /**
     * Handles the in-layout deny and agree buttons. Deny triggers the login-state change without a
     * server call. Agree sends the version from the app configs and closes the screen only after
     * the server responds; errors are shown as a snackbar.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.deny) {
            BaseApplication.fromContext(this).onLoginStateChanged();
        } else if(v.getId() == R.id.agree) {
            showLoading();
            new UserAgreementVersionUpdater(this, new ResultCallback<Boolean>() {
                @Override
                public void onError(int code, String msg) {
                    hideLoading();
                    showSnack(msg);
                }

                @Override
                public void onResponse(Boolean obj) {
                    hideLoading();
                    finish();
                }
            }).updateUserAgreementVersion(appConfigs.agreementVersion);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_privacy);
        handler = new MessageHandler();
        // Saved state wins over the intent, so a recreated activity reloads the same URL and
        // title.
        if(savedInstanceState!= null) {
            url = savedInstanceState.getString(EXTRA_URL);
            pageTitle = savedInstanceState.getString(EXTRA_PAGE_TITLE);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            pageTitle = getIntent().getStringExtra(EXTRA_PAGE_TITLE);
        }
        setTitle(pageTitle);
        initViews();

        // Loaded before the first page load; the agree path in onClick reads agreementVersion from
        // it.
        appConfigs = AppConfigManager.getInstance().getAppConfigs();
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(buildLocalizedUrl(url));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, url);
        outState.putString(EXTRA_PAGE_TITLE, pageTitle);
    }

    private void showErrorPage() {
        errorPage.setVisibility(View.VISIBLE);
    }

    /**
     * The leading space separates the suffix from the default user agent it is appended to.
     */
    public String getUserAgentSuffix() {
        return " " + AppConfig.USER_AGENT_NAME + "/3.6.6 (all_examplebrand_eu)";
    }

    /**
     * Bridge methods called from page JavaScript. WebView runs them off the main thread, so each
     * one only posts a message and MessageHandler does the UI work.
     */
    public class JsInterface {

        /**
         * 返回
         */
        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(MSG_GO_BACK);
        }

        /**
         * 设置标题
         */
        @JavascriptInterface
        public void setTitleJS(String str) {
            // The title string travels as the message object; both int arguments are 0 and unused.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TITLE, 0, 0, str));
        }

        /**
         * 连接WIFI
         */
        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(MSG_JUMP_WIFI_SETTING);
        }

    }

    /**
     * Created in onCreate on the main thread, so its messages run there. The Wi-Fi message opens
     * the system Wi-Fi settings and also closes this screen. The go-back message only finishes the
     * screen. Codes without a case are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PROGRESS:
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    break;
                case MSG_GO_BACK:
                    finish();
                    break;
                case MSG_SET_TITLE:
                    setTitle((String) msg.obj);
                    break;
                case MSG_JUMP_WIFI_SETTING:
                    ActivityNavigator.openWifiSettings(AgreementActivity.this);
                    finish();
                    break;
            }
        }
    }
}
