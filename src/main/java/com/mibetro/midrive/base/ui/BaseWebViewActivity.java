/*
 * Hosts a WebView that loads a URL supplied by the subclass with the device locale appended, and
 * shows an error page with retry when there is no internet or a main-frame load fails. A
 * WebChromeClient turns page alerts into snackbars and titles into title-bar text. It also turns
 * geolocation prompts into runtime permission requests, fullscreen video into a landscape
 * container, and file inputs into image, video or generic pickers. The file callback waits in
 * filePathCallback until onActivityResult or a permission denial answers it. A WebViewClient
 * records main-frame errors in hasLoadError, which onPageFinished reads and then resets. Delayed
 * title, reload and hide-loading work goes through MessageHandler, whose pending messages
 * onDestroy removes.
 */
package com.mibetro.midrive.base.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.KeyboardResizeHelper;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import io.reactivex.functions.Action;

public abstract class BaseWebViewActivity extends BaseProjectActivity {
    private final static String TAG = BaseWebViewActivity.class.getSimpleName();
    /**
     * Shared by every picker and chooser intent, so onActivityResult can tell their results apart
     * from other requests.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10000;

    private TextView titleView;
    private ImageView moreButton;
    private WebView webView;
    private View errorPage;
    private TextView errorMsg;
    private ImageView errorIcon;
    /**
     * Pending WebView file callback, raw-typed so it can hold either the Uri[] form or the
     * single-Uri form; only one is kept, and an earlier one is answered with null before it is
     * replaced.
     */
    private ValueCallback filePathCallback;
    /**
     * Created in onCreate on the activity's thread, so posted work and messages run there;
     * initViews and loadPageWithLocale rely on it already existing.
     */
    private Handler messageHandler;
    /**
     * Set by a main-frame load error, then read and reset in onPageFinished.
     */
    private boolean hasLoadError;

    private View.OnScrollChangeListener scrollListener;
    private ConstraintLayout topBar;

    private FrameLayout videoContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * False while a fullscreen custom view is shown; back handling and showErrorPage use it to
     * tear that view down first.
     */
    private boolean isPortrait = true;

    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_RELOAD = 2;
    private static final int MSG_HIDE_LOADING = 3;

    /**
     * Binds the views, installs the scroll fade and the chrome and view clients, configures
     * WebSettings, then calls onWebViewCreated; it must run after messageHandler is created
     * because the clients post to it.
     */
    private void initViews() {
        webView = findViewById(R.id.web_view);
        errorPage = findViewById(R.id.error_page);
        errorMsg = findViewById(R.id.error_msg);
        errorIcon = findViewById(R.id.error_icon);
        videoContainer = findViewById(R.id.videoContainer);
        findViewById(R.id.ivBack).setOnClickListener((v) -> onBackClick(v));
        titleView = findViewById(R.id.tvTitle);
        moreButton = findViewById(R.id.ivMore);
        topBar = findViewById(R.id.topBar);

        // With the immersive bar, topBar is laid under the status bar and starts transparent until
        // the page scrolls.
        if (useImmersiveBar()) {
            topBar.setVisibility(View.VISIBLE);
            ImmersionBar.setTitleBar(this, topBar);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (topBar.getVisibility() == View.VISIBLE) {
                        // Alpha grows from 0 at the top to 1 after one bar height (status bar plus
                        // 44dp). With a 204px bar, scrollY 102 gives 0.5, and scrollY 400 gives
                        // about 1.96, which withAlpha clamps to opaque.
                        float alpha = scrollY * 1.0f / (StatusBarUtils.getStatusBarHeight(v.getContext()) + DensityUtils.dp2px(44));
                        topBar.setBackgroundColor(withAlpha(alpha, 0xFFFFFFFF));
                        titleView.setTextColor(withAlpha(alpha, 0xFF000000));
                    }
                }
            });
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                LogUtils.e(TAG, "onCloseWindow");
                finish();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String record = "consoleMessage :::" + consoleMessage.message() + " " + consoleMessage.lineNumber() + " " + consoleMessage.sourceId();
                LogUtils.e(TAG, record);
                // Returning true marks the message as handled once it has been logged.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                LogUtils.e(TAG, " onGeolocationPermissionsShowPrompt origin " + origin);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Below Android M only the super call runs. From M on, the prompt is answered when
                // the location permissions are granted or denied, with retain false so the WebView
                // does not remember the choice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    androidx.core.content.ContextCompat.checkSelfPermission(BaseWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    String[] perms = {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };
                    requestPermissions(new Action() {
                        @Override
                        public void run() throws Exception {
                            callback.invoke(origin, true, false);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            callback.invoke(origin, false, false);
                        }
                    }, perms);
                }
            }

            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView: restores portrait mode and the system UI, tells the
                // page the custom view is gone, and swaps the WebView back in for the emptied
                // video container.
                exitFullScreen();
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                webView.setVisibility(View.VISIBLE);
                videoContainer.removeAllViews();
                videoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // A non-empty alert message is shown as a snackbar instead of a dialog. The result
                // is then cancelled so the script continues, and returning true keeps the WebView
                // from showing its own dialog.
                if (!TextUtils.isEmpty(message)) {
                    showSnack(message);
                }

                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogUtils.i(TAG, "onJsConfirm " + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LogUtils.i(TAG, "onJsPrompt " + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtils.e(TAG, "onReceivedTitle =" + title);
                // Posted rather than applied directly; every title received is sent here, unlike
                // onPageFinished, which filters titles.
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Switches to landscape fullscreen, hides the WebView and hosts the page's video
                // view in videoContainer. The callback is kept so that onHideCustomView, a back
                // press or showErrorPage can release it.
                enterFullScreen();
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                customViewCallback = callback;
                super.onShowCustomView(view, callback);
            }

            // For Android 5.0++
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // A callback still waiting from an earlier chooser is answered with null first, so
                // it is not left without an answer when the field is overwritten.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = callback;

                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (null != acceptTypes && 1 == acceptTypes.length && !TextUtils.isEmpty(acceptTypes[0])) {
                    String acceptType = acceptTypes[0].trim().toLowerCase();
                    if (acceptType.startsWith("image/")) {
                        //start image picker
                        requestPermissions(new Action() {
                            @Override
                            public void run() throws Exception {
                                pickImage();
                            }
                        }, BaseWebViewActivity.this::cancelFileChooser, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Returning true claims the callback, so it must later receive a value
                        // from onActivityResult, or null when the permission is denied.
                        return true;
                    } else if (acceptType.startsWith("video/")) {
                        //start video picker
                        requestPermissions(new Action() {
                            @Override
                            public void run() throws Exception {
                                pickVideo();
                            }
                        }, BaseWebViewActivity.this::cancelFileChooser, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return true;
                    }
                }

                // Mixed, empty or other types let the user choose between image, video or generic
                // file in SelectDialog; FileChooserListener then routes the choice.
                showFileChooserDialog(fileChooserParams);

                return true;
            }

            // Single-callback variants with no @Override. They share filePathCallback and the same
            // replace-then-store rule, then open a generic GET_CONTENT chooser for the given type.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = uploadMsg;

                startFileChooser(acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = uploadMsg;

                startFileChooser(acceptType);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Both outcomes hide the loading dialog after 500 ms. A failed load shows the
                // error page, whose click schedules a reload 500 ms later; otherwise the WebView
                // is shown and the page title is pushed to the bar.
                LogUtils.e(TAG, "onPageFinished = " + url + " ------mIsErrorPage = " + hasLoadError);
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 500);
                if (hasLoadError) {
                    showErrorPage((View v) -> {
                        messageHandler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
                        hideErrorPage();
                    });
                } else {
                    showWebView();
                    // Titles beginning with "http" are skipped, so the bar keeps its previous
                    // text.
                    if (!TextUtils.isEmpty(webView.getTitle())
                            && !webView.getTitle().startsWith("http")) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_TITLE, 0, 0, webView.getTitle()));
                    }
                }
                // Reset after each finished page so that the next load is judged only on its own
                // errors.
                hasLoadError = false;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The base implementation passes main-frame errors on to the older onReceivedError
                // overload below, which sets hasLoadError; subresource errors are only logged
                // here.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    if (request.getUrl() == null || error == null) return;
                    LogUtils.e(TAG, "onReceivedResourceError = {" + request.getUrl().toString()
                            + ",errorCode:" + error.getErrorCode() + ",description:" + error.getDescription() + "}");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String message;
                // Maps the primary error to a user message; any other code falls to the generic
                // invalid-certificate text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_IDMISMATCH:
                        message = getString(R.string.notification_error_ssl_idmismatch);
                        break;
                    case SslError.SSL_DATE_INVALID:
                        message = getString(R.string.notification_error_ssl_date_invalid);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(R.string.notification_error_ssl_expired);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(R.string.notification_error_ssl_not_yet_valid);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = getString(R.string.notification_error_ssl_untrusted);
                        break;
                    default:
                        message = getString(R.string.notification_error_ssl_cert_invalid);
                        break;
                }
                // The load is always cancelled before the dialog is built, so the dialog only
                // informs the user and its button just dismisses it.
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e(TAG, "onReceivedMainFrameError = {" + failingUrl
                        + ",errorCode:" + errorCode + ",description:" + description + "}");
                // onPageFinished picks this up and shows the error page instead of the WebView.
                hasLoadError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                // Delegates to the subclass hook; the default false lets the WebView load the URL
                // itself.
                return handleUrlOverride(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });

        WebSettings webSettings = webView.getSettings();
        // Offline, cached copies are used even when stale, with the network as fallback; online,
        // the normal cache rules apply.
        if (WifiNetworkUtils.hasInternetAccess()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        String userAgentString = webSettings.getUserAgentString();
        // The suffix is appended with no separator, so it must carry its own leading space if one
        // is wanted; an empty default agent is replaced by the suffix alone.
        webSettings.setUserAgentString(TextUtils.isEmpty(userAgentString) ? getUserAgentSuffix() : userAgentString + getUserAgentSuffix());
        // The subclass hook runs after all settings are in place and before the first load in
        // onCreate.
        onWebViewCreated(webView);
        webView.requestFocus();
        // Remote debugging of page contents follows the application's debug flag.
        WebView.setWebContentsDebuggingEnabled(BaseApplication.debugEnabled);
        // Drops any JavaScript interfaces registered under these names, so page scripts cannot
        // reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private void onRetryClick(View v) {
        // The reload runs 500 ms later through MSG_RELOAD, which shows the loading dialog and
        // calls loadPageWithLocale again.
        messageHandler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
        hideErrorPage();
    }

    /**
     * Positions 0, 1 and 2 are the picture, video and file choices that
     * FileChooserListener.onItemSelected maps by index, so the order here must match.
     */
    private void showFileChooserDialog(WebChromeClient.FileChooserParams fileChooserParams) {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.select_picture));
        items.add(getString(R.string.select_video));
        items.add(getString(R.string.select_file));
        SelectDialog dialog = new SelectDialog(BaseWebViewActivity.this);
        dialog.setItemList(items);
        dialog.setOnSingleSelectListener(new FileChooserListener(this, fileChooserParams));
        dialog.show();
    }

    /**
     * Used by the single-callback openFileChooser variants; if no activity can handle the intent,
     * a snackbar is shown.
     */
    private void startFileChooser(String acceptType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);

        try {
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Builds the intent from the WebView's own chooser parameters; it is reached from the dialog's
     * third choice once storage permission is granted.
     */
    final void launchFileChooserIntent(WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Opens a chooser over the external image collection; the result arrives in onActivityResult
     * under the shared request code.
     */
    final void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent destIntent = Intent.createChooser(intent, null);
        try {
            startActivityForResult(destIntent, FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }

    }

    /**
     * Same as pickImage but over the external video collection.
     */
    final void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        Intent destIntent = Intent.createChooser(intent, null);
        try {
            startActivityForResult(destIntent, FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Permission-denied path: answers the pending callback with null so the page's file input is
     * released, then clears the field.
     */
    final void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Appended to the WebView's default user agent in initViews.
     */
    public abstract String getUserAgentSuffix();

    /**
     * An empty value means loadPageWithLocale loads nothing.
     */
    public abstract String getPageUrl();

    /**
     * Appends a locale query parameter built from language, script and country joined by
     * underscores. For example, /help?x=1 with zh-Hans-CN becomes /help?x=1&locale=zh_Hans_CN, and
     * /help with en-US becomes /help?locale=en_US. Without internet the error page is shown with a
     * retry instead, and no loading dialog opens.
     */
    public void loadPageWithLocale() {
        if (TextUtils.isEmpty(getPageUrl())) {
            return;
        }

        if (!WifiNetworkUtils.hasInternetAccess()) {
            showErrorPage((View v) -> onRetryClick(v));
            return;
        }

        showLoadingDialog();
        StringBuilder sb = new StringBuilder();
        sb.append(getPageUrl());
        if (sb.toString().contains("?")) {
            sb.append("&locale=");
        } else {
            sb.append("?locale=");
        }
        // Empty script or country parts are left out, so a language-only locale yields just
        // locale=fr, for example.
        Locale locale = getResources().getConfiguration().locale;
        sb.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getScript())) {
            sb.append("_");
            sb.append(locale.getScript());
        }
        if (!TextUtils.isEmpty(locale.getCountry())) {
            sb.append("_");
            sb.append(locale.getCountry());
        }
        String url = sb.toString();
        webView.loadUrl(url);
    }

    /**
     * Used as the title in the non-immersive layout set up in onCreate.
     */
    public abstract String getDefaultTitle();

    public void setTitleText(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMoreButton(@androidx.annotation.DrawableRes int resId, View.OnClickListener listener) {
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(resId);
        moreButton.setOnClickListener(listener);
    }

    /**
     * A fullscreen video, if shown, is torn down first in the same way as on a back press, so the
     * error page appears in portrait. The listener becomes the click action for the whole error
     * page.
     */
    public void showErrorPage(View.OnClickListener listener) {
        if (!isPortrait) {
            exitFullScreen();
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        }
        webView.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
        errorIcon.setVisibility(View.VISIBLE);
        errorMsg.setVisibility(View.VISIBLE);
        errorPage.setOnClickListener(listener);
    }

    /**
     * Only the icon and message become invisible; errorPage itself stays visible and clickable
     * until showWebView hides it after a successful load.
     */
    public void hideErrorPage() {
        errorIcon.setVisibility(View.INVISIBLE);
        errorMsg.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears only the two flags that hideSystemUi sets, keeping any other flags on the decor view.
     */
    public void showSystemUi() {
        int uiFlag = getWindow().getDecorView().getSystemUiVisibility();
        uiFlag &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(uiFlag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            if (null != filePathCallback) {
                try {
                    filePathCallback.onReceiveValue(results);
                } catch (Exception e) {
                    showSnack(getString(R.string.cant_open));
                }
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        if (!isPortrait) {
            exitFullScreen();
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView.enableSlowWholeDocumentDraw();
        if (useImmersiveBar()) {
            setContentViewWithoutBase(R.layout.activity_base_webview);
        } else {
            setContentView(R.layout.activity_base_webview);
            // The base title bar's back arrow steps back in page history before it finishes the
            // activity.
            setTitleBarReturnAction(R.drawable.ic_nav_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != webView && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
            setTitle(getDefaultTitle());
        }
        KeyboardResizeHelper.assist(this);
        messageHandler = new MessageHandler();
        initViews();
        loadPageWithLocale();
    }

    @Override
    protected void onDestroy() {
        messageHandler.removeMessages(MSG_SET_TITLE);
        messageHandler.removeMessages(MSG_RELOAD);
        messageHandler.removeMessages(MSG_HIDE_LOADING);
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Marks fullscreen, forces landscape, sets the fullscreen and no-limits window flags and hides
     * navigation; exitFullScreen reverses each of these steps.
     */
    public void enterFullScreen() {
        isPortrait = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        hideSystemUi();
        // 隐藏原标题栏
        hideTitleContainer();
    }

    public void exitFullScreen() {
        isPortrait = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        showSystemUi();
        // 显示原标题栏
        showTitleContainer();
    }

    /**
     * Posts the read to the handler's thread and blocks on the latch until it runs, so it must be
     * called from another thread. The volatile holder carries the value back, and an interrupt
     * returns whatever was set, possibly null.
     */
    public String getCurrentUrl() {
        final UrlHolder sharedVar = new UrlHolder();
        final CountDownLatch latch = new CountDownLatch(1);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {
                    sharedVar.url = webView.getUrl();
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return sharedVar.url;
    }

    /**
     * Shows the page and hides the whole error page, including its retry click area.
     */
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
    }

    public void onWebViewCreated(WebView webView) {

    }

    /**
     * Returning true tells the WebView that the subclass has handled the URL itself.
     */
    public boolean handleUrlOverride(WebView webView, String url) {
        return false;
    }

    public void hideSystemUi() {
        int uiFlag = getWindow().getDecorView().getSystemUiVisibility();
        uiFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiFlag);
    }

    /**
     * Runs queued UI work on the thread that created it: title updates, reloads with a loading
     * dialog, and dismissal of the loading dialog.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_TITLE:
                    setTitle((String) msg.obj);
                    break;
                case MSG_RELOAD:
                    showLoadingDialog();
                    loadPageWithLocale();
                    break;
                case MSG_HIDE_LOADING:
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * When true, onCreate uses the layout without the base title bar, and initViews shows topBar
     * with its scroll fade.
     */
    public boolean useImmersiveBar() {
        return false;
    }

    /**
     * Replaces the alpha byte of color with alpha scaled to 0..255 and clamped; alpha 0.5 on
     * 0xFFFFFFFF gives 127, so the result is 0x7FFFFFFF. Adding works because the alpha bits and
     * the RGB bits do not overlap.
     */
    public static int withAlpha(float alpha, int color) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & color;
        return a + rgb;
    }

    /**
     * Carries the URL from the handler's thread back to the caller waiting in getCurrentUrl.
     */
    private static class UrlHolder {
        volatile String url;
    }
}
