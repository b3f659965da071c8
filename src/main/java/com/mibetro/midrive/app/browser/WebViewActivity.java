/*
 * Hosts an in-app web page and acts as the native side of its JavaScript bridge. On a fresh start,
 * handleUrl first resolves the start address through a SIM lookup, an ad lookup or a token-cookie
 * exchange, and pendingUrlResolve holds back loadPageWithLocale until that is done. Bridge calls
 * arrive on the WebView's bridge thread, so most of them queue a message for handler, and
 * onHandleMessage does the work on the main thread: titles, share buttons, payments, image picking
 * and a proxied HTTP request. Answers go back to the page as javascript: URLs, and pay outcomes
 * also come in as local broadcasts.
 */
package com.mibetro.midrive.app.browser;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.PayResult;
import com.mibetro.midrive.app.model.PaymentToMidrive;
import com.mibetro.midrive.app.model.SimCardInfo;
import com.mibetro.midrive.app.model.WebAccessToken;
import com.mibetro.midrive.app.model.WebViewCookie;
import com.mibetro.midrive.app.model.WebViewShareData;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.ShareChannelDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.ProxyRequest;
import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.service.helper.ProxyRequestHelper;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.BitmapCompressor;
import com.mibetro.midrive.base.utils.ExifUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageEncoder;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.UriUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import account.service.AccessTokenService;
import account.service.AdvertisementPageLoader;
import callback.ResultCallback;
import callback.ShareCallback;
import functions.Consumer;
import functions.ThrowingRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the base web activity with the page address, default title, user-agent suffix and URL
 * override rule, and receives its WebView through onWebViewCreated.
 */
public class WebViewActivity extends BaseWebViewActivity {
    private final static String logTag = WebViewActivity.class.getSimpleName();

    /**
     * Message codes for handler; the bridge methods and the pay flow send them, and
     * onHandleMessage matches each one.
     */
    private static final int MSG_SET_TITLE = 1;//设置页面的title
    private static final int MSG_FINISH = 2;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they are a separate
     * set from the message codes even where the numbers coincide.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 2;
    /**
     * Fixed name of the scratch copy in the external cache that each picked or captured image is
     * copied to before encoding; any old copy is deleted first, and the copy is deleted again
     * after encoding.
     */
    public static final String AUTH_TMP_FILE_NAME = "auth_verify_tmp.jpg";
    /**
     * Chooses which share icon variant is shown; the page sets it through setTitleBarLightMode,
     * and it starts as true.
     */
    private boolean titleBarLightMode = true;

    private static final int MSG_SELECT_IMAGE_TARGET = 3;
    private static final int MSG_JUMP_WIFI_SETTING = 4;//跳转wifi列表
    private static final int MSG_SELECT_IMAGE_FILE = 5;//选择图片
    private static final int MSG_HTTP_PROXY = 6;//http请求(代理)
    private static final int MSG_SET_TITLE_BAR_LIGHT_MODE = 7;
    private static final int MSG_SHOW_SHARE_BUTTON = 8;

    private static final int MSG_HIDE_SHARE_BUTTON = 9;

    private static final int MSG_SHARE = 10;//分享
    private static final int MSG_LOGIN_EXPIRED = 11;
    private static final int MSG_JUMP_APP_VERSION = 12;
    private static final int MSG_PAY_TO_MIDRIVE = 13;
    // 支付宝支付
    private static final int MSG_ALIPAY_RESULT = 14;
    //实名认证
    private static final int MSG_JUMP_REALNAME_AUTH = 15;
    // 网络诊断
    private static final int MSG_NET_DIAGNOSIS = 16;
    /**
     * Intent extra keys, also reused as keys in the saved instance state so onCreate reads either
     * source the same way.
     */
    public static final String EXTRA_URL = "url";
    private String currentUrl;
    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";
    private String initialTitle;
    public static final String EXTRA_TRAFFIC_SIM_DEVICE_ID = "traffic_query_sim_deviceid";
    public static final String EXTRA_TRAFFIC_IMSI = "traffic_query_imsi";
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_COOKIE_LIST = "cookie_list";
    public static final String EXTRA_ACCESS_TOKEN_FOR_WEB_COOKIE = "access_token_for_web_cookie";
    /**
     * Saved-state key for captureFile's path, so the camera result can still be found if the
     * activity is recreated while the camera app is open.
     */
    private static final String STATE_CAPTURE_FILE = "capture_file";

    /**
     * When non-empty, handleUrl ignores what kind of address it was given and loads the configured
     * mobile-data page instead, fetching the SIM's imsi first if none was passed.
     */
    private String trafficQuerySimDeviceId;
    /**
     * True while handleUrl is still resolving the final address; loadPageWithLocale does nothing
     * while it is set, so the unresolved address is never loaded.
     */
    private boolean pendingUrlResolve;
    /**
     * File the camera app is asked to write into; onActivityResult reads it back.
     */
    private File captureFile;
    /**
     * At most one of these two is non-null at a time: the element target from
     * android_callback.selectImageFile, or the name from MiDriveAppJs.selectImageFile. Whichever
     * is set decides which JS function receives the encoded image.
     */
    private String pendingAuditImageTarget, pendingAuditImageTargetByName;
    private File authTmpFile;
    /**
     * IMSI for the traffic page: passed in, or taken from the first SIM card in the lookup result;
     * the page reads it through getImsi.
     */
    private String imsi;
    private WebView webView;
    /**
     * Assigned only in showShareDialog, so shareImage, shareWeb and shareByChannel rely on that
     * dialog having been shown first.
     */
    private ISnsManager snsManager;
    private ImageDisplayer imageLoader;
    private PlatformDevice device;
    /**
     * Same kind of manager as snsManager but fetched in onCreate; the payment and mini-program
     * branches return early when it is null.
     */
    private ISnsManager payManager;
    private ProxyRequestHelper httpProxyHelper;


    /**
     * Registered in onCreate and unregistered in onDestroy. Success calls the page's
     * BridgeApi.paySuccess, while cancel and fail only show a snack; other actions are ignored.
     */
    private final BroadcastReceiver wxPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.success")) {
                webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.cancel")) {
                showSnack(getString(R.string.wx_pay_cancel));
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.fail")) {
                showSnack(getString(R.string.wx_pay_fail));
            }
        }
    };

    /**
     * Error path of the SIM lookup: it shows a generic network error and closes the activity.
     */
    private void showNetErrorAndExit(final Throwable throwable) throws Exception {
        showSnack(getString(R.string.net_error));
        finish();
    }

    /**
     * Decides from the address's content how to reach the address to load: traffic query, banner
     * id, ad page redirect, token exchange or plain address. Each branch either sets currentUrl to
     * the final address and clears pendingUrlResolve before loading, or calls finish on failure.
     * An empty address only clears the flag.
     */
    private void handleUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            pendingUrlResolve = false;
            return;
        }
        currentUrl = url;
        pendingUrlResolve = true;
        // The traffic check comes first, so a device id wins over every other kind of address.
        if (!TextUtils.isEmpty(trafficQuerySimDeviceId)) {
            //跳转流量查询
            if (TextUtils.isEmpty(imsi)) {
                // No imsi yet: fetch the device's SIM cards; onSimCardResult takes the first
                // card's imsi and loads the page.
                addDisposable(MiDriveApi.getSimCards(trafficQuerySimDeviceId).subscribe(result -> onSimCardResult(result), error -> showNetErrorAndExit(error)));
            } else {
                pendingUrlResolve = false;
                // The mobile-data page from the app config replaces the address that was passed
                // in.
                this.currentUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData;
                // Loading is posted 100 ms later rather than run here; from onCreate, this point
                // is still before super.onCreate has run.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadPageWithLocale();
                            }
                        }, 100);
            }
        } else if (url.contains("app.banner.id.web")) {
            //广告banner
            addDisposable(MiDriveApi.getAdvertisement(url.replace("app.banner.id.web", "").trim()).subscribe(new Consumer<MaiCommonResult<String>>() {
                @Override
                public void accept(MaiCommonResult<String> result) throws Exception {
                    // The marker text is removed and the trimmed rest is sent as the banner id, so
                    // "app.banner.id.web42" sends "42". On success the result body is the address
                    // to load; otherwise the activity closes.
                    if (result.isSuccess()) {
                        pendingUrlResolve = false;
                        WebViewActivity.this.currentUrl = result.resultBodyObject;
                        loadPageWithLocale();
                    } else {
                        showSnackById(result.getDisplayErrorStringRes());
                        finish();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    showSnack(getString(R.string.net_error));
                    finish();
                }
            }));
        } else if (url.contains("/advertisementApi/goAdvertisementPage")) {
            //广告banner
            new AdvertisementPageLoader(this, new ResultCallback<String>() {
                @Override
                public void onFailure(int errorCode, String message) {
                    // The two listed error codes get the expired-ad message; any other failure
                    // shows a message only when there is no internet access. The activity closes
                    // in every case.
                    pendingUrlResolve = false;
                    // 广告失效
                    if (502601 == errorCode || 502602 == errorCode) {
                        showSnack(getString(R.string.adv_web_url_expired));
                    } else if (!WifiNetworkUtils.hasInternetAccess()) {
                        showSnack(getString(R.string.common_hint_network_unavailable));
                    }
                    finish();
                }

                @Override
                public void onResponse(String s) {
                    // The loader's answer goes back through handleUrl, so the returned address is
                    // classified again and may itself need resolving.
                    handleUrl(s);
                }

            }).requestAdvertisementPage(url);
        } else if (url.contains("ExchangeWebToken=")) {
            // The token is the text after "ExchangeWebToken=" in the URL-decoded address, up to
            // the next "&" if there is one. For example, ...ExchangeWebToken={"domain":"d"}&x=1
            // yields {"domain":"d"}. It is parsed as JSON only to get the cookie's domain and
            // path, and a parse failure leaves both unset.
            String exchangeWebTokenUrl = null;
            try {
                exchangeWebTokenUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String[] exchangeWebTokenTmp = exchangeWebTokenUrl.split("ExchangeWebToken=");
            String exchangeWebToken = "";
            if (exchangeWebTokenTmp.length >= 2) {
                if (exchangeWebTokenTmp[1].indexOf("&") >= 0) {
                    exchangeWebToken = exchangeWebTokenTmp[1].substring(0, exchangeWebTokenTmp[1].indexOf("&"));
                } else {
                    exchangeWebToken = exchangeWebTokenTmp[1];
                }
            }
            // The cookie is scoped to the original, undecoded address and named access_token; its
            // value is filled in once the token service answers.
            final WebViewCookie cookie = new WebViewCookie();
            cookie.setUrl(url);
            cookie.setName("access_token");
            try {
                JSONObject jsonObject = new JSONObject(exchangeWebToken);
                cookie.setDomain(jsonObject.optString("domain"));
                cookie.setPath(jsonObject.optString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AccessTokenService(this, new ResultCallback<WebAccessToken>() {
                @Override
                public void onFailure(int errorCode, String message) {
                    showSnack(message);
                    finish();
                }

                @Override
                public void onResponse(WebAccessToken s) {
                    // The token object is stored as its JSON text, and the cookie is written
                    // before loading, so it is already in the cookie store when the page is
                    // requested.
                    cookie.setValue(JSON.toJSONString(s));
                    setWebCookie(cookie);
                    pendingUrlResolve = false;
                    loadPageWithLocale();
                }

            }).getAccessToken();
        } else {
            // A plain address is used as given, again loaded after a 100 ms post.
            pendingUrlResolve = false;
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadPageWithLocale();
                        }
                    }, 100);
        }
    }


    /**
     * Lists one package name per matching activity, so a package with several matching activities
     * appears more than once. MATCH_ALL asks for every match without the usual filtering.
     */
    private List<String> queryActivityPackages(Context context, Intent intent) {
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_ALL);

        List<String> packageNames = new ArrayList<String>();
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            packageNames.add(packageName);
        }
        return packageNames;
    }

    /**
     * The picked image comes back to onActivityResult under REQUEST_PICK_IMAGE; with no app to
     * handle the intent, a snack is shown instead.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Gates the base loader: each resolving branch of handleUrl clears pendingUrlResolve before
     * calling this, and calls made earlier are ignored.
     */
    @Override
    public void loadPageWithLocale() {
        if (!pendingUrlResolve) {
            super.loadPageWithLocale();
        }
    }

    /**
     * Shares a bitmap with thumbnail bytes on the chosen channel, and every share outcome closes
     * the progress dialog. A channel number not listed in the switch shares nothing.
     */
    private void shareImage(final int channel, final String title, final String content, Bitmap bitmap, byte[] thumb) {
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                dismissProgressDialog();
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }

            @Override
            public void onError() {
                dismissProgressDialog();
            }

        };
        switch (channel) {
            case ShareChannelDialog.CHANNEL_WX_TIMELINE:
                snsManager.shareImgByWeiXin(this, 1, bitmap, title, content, thumb, callback);
                break;
            case ShareChannelDialog.CHANNEL_WX_SESSION:
                snsManager.shareImgByWeiXin(this, 0, bitmap, title, content, thumb, callback);
                break;
            case ShareChannelDialog.CHANNEL_WEIBO:
                snsManager.shareImgByWB(this, bitmap, title, content, thumb, callback);
                break;
        }

    }

    /**
     * Fallback when there are no compressed thumbnail bytes. It decodes the application icon and
     * encodes it to bytes on a background thread, then on the main thread closes the progress
     * dialog and shares the bitmap with the icon bytes as the thumbnail.
     */
    public void shareImageWithAppIcon(final int channel, final String title, final String content, final Bitmap bitmap) {
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Void... voids) {
                return AppUtils.bitmapToBytes(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon));
            }


            @Override
            protected void onPostExecute(byte[] result) {
                dismissProgressDialog();
                shareImage(channel, title, content, bitmap, result);
            }
        }.execute();
    }


    /**
     * Shares a page address with title, text and thumbnail bytes; ShareImageEncodeTask and
     * shareWebWithAppIcon call it once the bytes are ready.
     */
    final void shareWeb(final int channel, final String wbUrl, final String title, final String content, byte[] thumb) {
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                dismissProgressDialog();
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }

            @Override
            public void onError() {
                dismissProgressDialog();
            }

        };
        switch (channel) {
            case ShareChannelDialog.CHANNEL_WX_TIMELINE:
                snsManager.shareWebByWeiXin(this, 1, wbUrl, title, content, thumb, callback);
                break;
            case ShareChannelDialog.CHANNEL_WX_SESSION:
                snsManager.shareWebByWeiXin(this, 0, wbUrl, title, content, thumb, callback);
                break;
            case ShareChannelDialog.CHANNEL_WEIBO:
                snsManager.shareWebByWB(this, wbUrl, title, content, thumb, callback);
                break;
        }
    }

    /**
     * Same icon fallback as shareImageWithAppIcon but for a page share. It is used when the share
     * data has no thumbnail address, and when ShareImageLoadListener's load fails or is cancelled.
     */
    final void shareWebWithAppIcon(final int channel, final String wbUrl, final String title, final String content) {
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Void... voids) {
                return AppUtils.bitmapToBytes(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon));
            }

            @Override
            protected void onPostExecute(byte[] result) {
                dismissProgressDialog();
                shareWeb(channel, wbUrl, title, content, result);
            }
        }.execute();
    }


    /**
     * From Android N on, the camera receives a content URI. Read and write access is granted to
     * every package that can handle the intent, and the intent carries the read flag. Below N the
     * URI is a plain file URI and no grant is made.
     */
    private void grantUriPermissionsForIntent(Uri uri, Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String packageName : queryActivityPackages(this, intent)) {
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Returns without writing when the cookie, its address, its name or its value is missing. The
     * value is URL-encoded, so {"a":1} is stored as %7B%22a%22%3A1%7D, while domain and path are
     * inserted as given.
     */
    private void setWebCookie(WebViewCookie websiteCookies) {
        if (websiteCookies == null || TextUtils.isEmpty(websiteCookies.getUrl()) || TextUtils.isEmpty(websiteCookies.getName()) || TextUtils.isEmpty(websiteCookies.getValue())) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = websiteCookies.getName() + "=" + URLEncoder.encode(websiteCookies.getValue())
                + "; Domain=" + websiteCookies.getDomain() + "; Path=" + websiteCookies.getPath();
        cookieManager.setCookie(websiteCookies.getUrl(), cookie);
        // Persists the cookie store at once instead of waiting for its periodic sync.
        cookieManager.flush();
    }


    /**
     * On N and later the URI goes through FileProvider with this authority, which has to match the
     * provider the app declares; earlier versions use a plain file URI.
     */
    private Uri getFileUri(File captureFile) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(WebViewActivity.this, "com.mibetro.midrive.app.eu.fileprovider", captureFile);
        } else {
            return Uri.fromFile(captureFile);
        }
    }

    private void addJavascriptInterfaces() {
        webView.addJavascriptInterface(new MiDriveAppJsBridge(), "MiDriveAppJs");
        webView.addJavascriptInterface(new AndroidCallbackJsBridge(), "android_callback");
    }


    /**
     * Whether the page shown is one of the app's own: on its cloud's host or on the host of its H5
     * pages (the mobile-data page's). Only those get the user's token and the HTTP proxy.
     */
    private boolean isOwnPage() {
        // A page calls the bridge on its own thread, which reads the page's address through the
        // main thread.
        String host = Uri.parse(String.valueOf(Looper.myLooper() == Looper.getMainLooper() ? webView.getUrl() : getCurrentUrl())).getHost();
        AppConfigManager configManager = AppConfigManager.getInstance();
        return host != null && (host.equals(Uri.parse(String.valueOf(configManager.getHost())).getHost())
                || host.equals(Uri.parse(String.valueOf(configManager.getAppConfigs().appParamList.h5MobileData)).getHost()));
    }

    /**
     * Object reached by page scripts as MiDriveAppJs. Its methods run on the bridge thread, so
     * those that touch the activity queue a message to handler and return at once. Where an int is
     * returned, 1 means the request was queued and 0 that it was refused.
     */
    public class MiDriveAppJsBridge {
        @JavascriptInterface
        public String getUserToken() {
            // Only an own page receives the user's token; any other page gets null.
            return isOwnPage() ? BaseApplication.fromContext(WebViewActivity.this).getUserToken().getToken() : null;
        }

        @JavascriptInterface
        public String getAppType() {
            // Builds {"type":..., "module":..., "channel":...} from the application's channel
            // data; if a put fails, that key is left out and the rest is still returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", BaseApplication.fromContext(WebViewActivity.this).getChannelCategory());
                jsonObject.put("module", BaseApplication.fromContext(WebViewActivity.this).getChannelSubcode());
                jsonObject.put("channel", BaseApplication.fromContext(WebViewActivity.this).getChannelCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }


        @JavascriptInterface
        public String getImsi() {
            return imsi;
        }

        @JavascriptInterface
        public void isEnableChoiceSim(int result) {
            LogUtils.debug(" isEnableChoiceSim = " + result);
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            // The title travels as the message object, and setTitle runs on the main thread.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
        }

        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(MSG_FINISH);
        }

        @JavascriptInterface
        public void share(String params) {
            handler.sendMessage(handler.obtainMessage(MSG_SHARE, params));
        }

        @JavascriptInterface
        public int setTitleBarLightMode(int isLightMode, String color) {
            // Parsing the color on the bridge thread lets a bad value such as "blue-ish" return 0
            // to the page. Color.parseColor takes forms like "#RRGGBB". The light flag travels in
            // arg1 and the parsed color in arg2.
            if (!TextUtils.isEmpty(color)) {
                try {
                    Message msg = handler.obtainMessage(MSG_SET_TITLE_BAR_LIGHT_MODE, isLightMode, Color.parseColor(color));
                    handler.sendMessage(msg);
                    return 1;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return 0;
        }

        @JavascriptInterface
        public int setLayerType(int type) {
            // Views may only be touched on the main thread, so the layer change is posted, and 1
            // is returned before it runs.
            WebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setLayerType(type, null);
                    }
                }
            });
            return 1;
        }

        @JavascriptInterface
        public void showShareButton(String params) {
            // Both showShareButton versions send the same message. The JSON is kept as text and is
            // parsed only when the share button is tapped.
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_SHARE_BUTTON, params));
        }

        @JavascriptInterface
        public void showShareButtonV2(String params) {
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_SHARE_BUTTON, params));
        }

        @JavascriptInterface
        public void shareStroke(String drawCanvas) {
            // Runs onShareStroke directly on the bridge thread, not through handler.
            onShareStroke(drawCanvas);
        }

        @JavascriptInterface
        public void hideShareButton() {
            handler.sendEmptyMessage(MSG_HIDE_SHARE_BUTTON);
        }

        @JavascriptInterface
        public int performHttpRequest(String jsonString) {
            // Pages that are not own pages get 0 and nothing is sent. Otherwise the JSON request
            // is queued, and its answer arrives later through window.BridgeApi.HttpProxyCallback.
            if (!isOwnPage()) {
                return 0;
            }
            Message m = handler.obtainMessage();
            m.what = MSG_HTTP_PROXY;
            m.obj = jsonString;
            handler.sendMessage(m);
            return 1;
        }

        @JavascriptInterface
        public void loginExpired() {
            handler.sendEmptyMessage(MSG_LOGIN_EXPIRED);
        }

        @JavascriptInterface
        public int selectImageFile(String requestCode) {
            // The page passes a name that is given back with the image, through
            // window.BridgeApi.setAuditImgBase64Val(name, dataUri).
            LogUtils.debug(" selectImageFile requestCode = " + requestCode);
            Message m = handler.obtainMessage();
            m.what = MSG_SELECT_IMAGE_FILE;
            m.obj = requestCode;
            handler.sendMessage(m);
            return 1;
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(MSG_JUMP_WIFI_SETTING);
        }

        @JavascriptInterface
        public void jumpAppVersion() {// 跳转至当前版本页面
            handler.sendEmptyMessage(MSG_JUMP_APP_VERSION);
        }

        @JavascriptInterface
        public void paymentToMidrive(String jsonString) {// 支付
            LogUtils.debug(" paymentToMidrive = " + jsonString);
            // The order JSON is parsed here on the bridge thread, and the parsed object, not the
            // string, is queued; onHandleMessage reads its payment type and order id.
            PaymentToMidrive mPaymentToMidrive = JSON.parseObject(jsonString, PaymentToMidrive.class);
            Message m = handler.obtainMessage();
            m.what = MSG_PAY_TO_MIDRIVE;
            m.obj = mPaymentToMidrive;
            handler.sendMessage(m);
        }

        @JavascriptInterface
        public void jumpToRealnameAuth(String jsonString) {// 跳转微信实名认证
            // The JSON is passed on unparsed as the last argument of payManager.goWXMiniProgram.
            Message m = handler.obtainMessage();
            m.what = MSG_JUMP_REALNAME_AUTH;
            m.obj = jsonString;
            handler.sendMessage(m);
        }

        @JavascriptInterface
        public void netDiagnosis() {
            Message m = handler.obtainMessage();
            m.what = MSG_NET_DIAGNOSIS;
            handler.sendMessage(m);
        }
    }

    /**
     * Second bridge object, android_callback. Its selectImageFile names a target, and the image
     * comes back through setAuditImgBase64Val(dataUri, target), the reverse argument order of the
     * MiDriveAppJs path.
     */
    private class AndroidCallbackJsBridge {
        @JavascriptInterface
        public void selectImageFile(String target) {
            LogUtils.debug(" selectImageFile target = " + target);
            Message m = handler.obtainMessage();
            m.what = MSG_SELECT_IMAGE_TARGET;
            m.obj = target;
            handler.sendMessage(m);
        }

        @JavascriptInterface
        public void closeWindow() {
            handler.sendEmptyMessage(MSG_FINISH);
        }

    }

    /**
     * Closes the progress dialog in every case. On success with a body, the server's pay fields
     * and the constant "Sign=WXPay" go to payManager.payToWeiXin. Success without a body does
     * nothing more, and failure shows the server's error text.
     */
    private void onWxPayResult(MaiCommonResult result) throws Exception {
        dismissProgressDialog();
        if (result.isSuccess()) {
            if (result.resultBodyObject != null) {
                LogUtils.error("ApigetOrderWeChatPay", ((WechatPayRequestInfo) result.resultBodyObject).toString());
                payManager.payToWeiXin(WebViewActivity.this, ((WechatPayRequestInfo) result.resultBodyObject).getPartnerid(), ((WechatPayRequestInfo) result.resultBodyObject).getPrepayid(), ((WechatPayRequestInfo) result.resultBodyObject).getNoncestr(), ((WechatPayRequestInfo) result.resultBodyObject).getTimestamp(), "Sign=WXPay", ((WechatPayRequestInfo) result.resultBodyObject).getSign());
            }
        } else {
            showSnackById(result.getDisplayErrorStringRes());
        }
    }

    private void onWxPayError(Throwable throwable) throws Exception {
        dismissProgressDialog();
        showSnack(getString(R.string.net_error));
    }


    /**
     * The body is the order string for payToAlipay. handler and MSG_ALIPAY_RESULT are passed so
     * the outcome can come back as that message, which onHandleMessage reads as a Map.
     */
    private void onAlipayResult(MaiCommonResult result) throws Exception {
        dismissProgressDialog();
        if (result.isSuccess()) {
            if (result.resultBodyObject != null) {
                payManager.payToAlipay(this, handler, MSG_ALIPAY_RESULT, (String) result.resultBodyObject);
            }
        } else {
            showSnackById(result.getDisplayErrorStringRes());
        }
    }

    private void onAlipayError(Throwable throwable) throws Exception {
        dismissProgressDialog();
        showSnack(getString(R.string.net_error));
    }


    /**
     * Right button of the no-SIM dialog: opens real-name authentication and closes this page.
     */
    private void onRealnameAuthClick(View view) {
        MiDrive.getCurrent().openRealNameAuth();
        finish();
    }


    /**
     * Handles the SIM lookup started in handleUrl, using only the first card's imsi. An empty list
     * shows a dialog that is not cancelable, offering to close or to go to real-name
     * authentication; pendingUrlResolve stays set meanwhile, so nothing loads. A failed result
     * closes the activity.
     */
    private void onSimCardResult(MaiCommonResult<List<SimCardInfo>> result) throws Exception {
        if (result.isSuccess()) {
            if (result.resultBodyObject != null
                    && result.resultBodyObject.size() > 0) {
                imsi = result.resultBodyObject.get(0).getImsi();
                // The gate is cleared just before loading, so this call to loadPageWithLocale goes
                // through.
                pendingUrlResolve = false;
                this.currentUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData;
                loadPageWithLocale();
            } else {
                final ActionDialog actionDialog = new ActionDialog(this);
                actionDialog.setTitle(getString(R.string.no_official_sim_alert_title));
                actionDialog.setMessage(getString(R.string.no_official_sim_alert_msg));
                actionDialog.setLeftButton(getString(R.string.cancel), this::onSimCardCancelClick);
                actionDialog.setRightButton(getString(R.string.goto_realname), this::onRealnameAuthClick);
                actionDialog.setCancelable(false);
                actionDialog.show();
            }
        } else {
            showSnackById(result.getDisplayErrorStringRes());
            finish();
        }
    }

    private void onSimCardCancelClick(View view) {
        finish();
    }

    /**
     * The base class handles each message first; every branch here then runs on the main thread,
     * and unknown codes are ignored.
     */
    @Override
    public void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        int what = message.what;
        if (what == MSG_SET_TITLE) {
            setTitle((String) message.obj);
        } else if (what == MSG_FINISH) {
            finish();
        } else if (what == MSG_JUMP_WIFI_SETTING) {
            // Opening the wifi settings also closes this page.
            ActivityNavigator.openWifiSettings(WebViewActivity.this);
            finish();
        } else if (what == MSG_SELECT_IMAGE_TARGET) {
            // Choosing by target clears the by-name target, and the by-name branch clears this
            // one, so only the latest request decides where the image goes.
            pendingAuditImageTarget = (String) message.obj;
            pendingAuditImageTargetByName = null;
            LogUtils.debug("WebViewActivity.SELECT_IMAGE_FILE --- " + pendingAuditImageTarget);
            showImageSourceDialog();
        } else if (what == MSG_SELECT_IMAGE_FILE) {
            pendingAuditImageTargetByName = (String) message.obj;
            pendingAuditImageTarget = null;
            LogUtils.debug("WebViewActivity.SELECT_IMAGE_FILE --- " + pendingAuditImageTargetByName);
            showImageSourceDialog();
        } else if (what == MSG_HTTP_PROXY) {//Http请求
            LogUtils.debug("WebviewHttpProxy");

            // The request JSON carries url, requestBody, headers and requestCode. requestCode is
            // echoed as the first callback argument, followed by the response head as JSON and the
            // body. A parse or posting failure is only printed, and the page gets no callback.
            try {
                LogUtils.error("WebviewHttpProxy", "request::" + message.obj);
                final ProxyRequest request = JSON.parseObject((String) message.obj, ProxyRequest.class);
                httpProxyHelper.postRequest(request.url, request.requestBody, request.headers,
                        new ProxyRequestHelper.ProxyCallback() {
                            @Override
                            public void onResponse(ProxyResponse response) {
                                LogUtils.error("WebviewHttpProxy", "requestCode:" + request.requestCode + " response::" + JSON.toJSONString(response));
                                callJs("window.BridgeApi.HttpProxyCallback", request.requestCode, JSON.toJSONString(response.getHead()), response.getResponseBody());
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == MSG_SET_TITLE_BAR_LIGHT_MODE) {
            // An arg1 of 1 means light; any other number means dark.
            titleBarLightMode = message.arg1 == 1;
            applyBarTheme(titleBarLightMode, message.arg2);
        } else if (what == MSG_LOGIN_EXPIRED) {
            LoginManager2.getInstance().onLoginExpired();
        } else if (what == MSG_SHOW_SHARE_BUTTON) {
            final String json = (String) message.obj;
            // The icon follows titleBarLightMode as it stands when the button is shown, and each
            // tap opens the share dialog with the JSON captured here.
            setTitleBarMoreAction(titleBarLightMode ? R.drawable.ic_home_share : R.drawable.ic_home_share_light, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps, as judged by ClickThrottle, are ignored.
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    showShareDialog(json);
                }
            });
        } else if (what == MSG_HIDE_SHARE_BUTTON) {
            hideTitleBarMore();
        } else if (what == MSG_SHARE) {
            showShareDialog((String) message.obj);
        } else if (what == MSG_JUMP_APP_VERSION) {
            try {
                // A failure to start the upgrade screen is caught and nothing is shown.
                startActivity(new Intent("android.intent.action.app.upgrade"));
            } catch (Exception e) {
            }
        } else if (what == MSG_PAY_TO_MIDRIVE) {
            final PaymentToMidrive pay = (PaymentToMidrive) message.obj;
            LogUtils.debug("WebViewActivity.MESSAGE_PAY_TO_MIDRIVE --- " + pay.toString());
            if (payManager == null) {
                return;
            }
            // Type 2 checks that the WX app is installed, then fetches pay info for the order;
            // type 1 fetches an order string for payToAlipay. Other types do nothing, and the
            // progress dialog opens only on the two fetch routes.
            if (pay.getPaymentType() == 2) {// 微信
                boolean isWXAppInstalled = payManager.isWXInstalled(WebViewActivity.this);
                if (!isWXAppInstalled) {
                    ActionDialog actionDialog = new ActionDialog(WebViewActivity.this);
                    actionDialog.setMessage(getString(R.string.wx_not_install));
                    actionDialog.setSingleButton(getString(R.string.know), null);
                    actionDialog.show();
                } else {
                    final String orderId = pay.getOrderId();
                    showDefaultProgressDialog();
                    addDisposable(MiDriveApi.getWechatPayInfo(orderId).subscribe(result -> onWxPayResult(result), error -> onWxPayError(error)));
                }
            } else if (pay.getPaymentType() == 1) {// 支付宝支付
                final String orderId = pay.getOrderId();
                showDefaultProgressDialog();
                addDisposable(MiDriveApi.getAlipayOrderInfo(orderId).subscribe(result -> onAlipayResult(result), error -> onAlipayError(error)));
            }
        } else if (what == MSG_ALIPAY_RESULT) {
            // Reads the outcome map. The page's paySuccess is called half a second later, only
            // when the status equals "9000"; any other status is ignored.
            PayResult payResult = new PayResult((Map<String, String>) message.obj);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals("9000", resultStatus)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
                    }
                }, 500);
            }
        } else if (what == MSG_JUMP_REALNAME_AUTH) {
            // When the WX app is missing, a notice is shown instead of opening the mini program.
            if (payManager == null) {
                return;
            }
            boolean isWXAppInstalled = payManager.isWXInstalled(WebViewActivity.this);
            if (!isWXAppInstalled) {
                ActionDialog actionDialog = new ActionDialog(WebViewActivity.this);
                actionDialog.setMessage(getString(R.string.wx_not_install));
                actionDialog.setSingleButton(getString(R.string.know), null);
                actionDialog.show();
            } else {
                payManager.goWXMiniProgram(WebViewActivity.this, 0, (String) message.obj);
            }
        } else if (what == MSG_NET_DIAGNOSIS) {
            // Looks for the platform plugin whose plugin key equals the device's; when several
            // match, the last one wins. With no device or no match, the call is only logged.
            IPlatformPlugin plugin = null;
            if (device != null) {
                for (IPlatformPlugin p : BaseApplication.fromContext(this).getPlatformPlugins().values()) {
                    if (p.getPlugin().equals(device.getPlugin())) {
                        plugin = p;
                    }
                }
            }
            if (plugin != null) {
                plugin.netDiagnosis(device.getDeviceId());
            } else {
                LogUtils.error(logTag, "net diagnosis not find device!");
            }
        }
    }

    /**
     * Position 0 takes a photo, and any other position picks from the gallery; both go through a
     * permission request first.
     */
    public void showImageSourceDialog() {
        List<String> itemList = new ArrayList<>();
        itemList.add(getString(R.string.take_photo));
        itemList.add(getString(R.string.fetch_from_gallery));
        final SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.setTitle(getString(R.string.select_photo));
        selectDialog.setItemList(itemList);
        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    takePhotoWithPermission();
                } else {
                    pickImageWithPermission();
                }
            }
        });
        selectDialog.show();
    }

    /**
     * An address with an external scheme, as UriUtils decides, is handed to another app through
     * ACTION_VIEW and never loaded here; true is returned even when no app opens it. Every other
     * address goes to the base class.
     */
    @Override
    public boolean handleUrlOverride(WebView view, String url) {
        if (UriUtils.isExternalScheme(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.handleUrlOverride(view, url);
        }
    }

    public void onShareStroke(String drawCanvas) {
    }

    /**
     * Parses the share JSON and returns silently when there is no title, or when a page share
     * (type 0) has no address; so {"type":0,"title":"T"} shows nothing. The share and image
     * managers are fetched here because the share methods called after a channel is chosen use
     * them.
     */
    public void showShareDialog(String json) {
        final WebViewShareData shareData = JSON.parseObject(json, WebViewShareData.class);
        if (shareData == null
                || TextUtils.isEmpty(shareData.getTitle())
                || (shareData.getType() == 0 && TextUtils.isEmpty(shareData.getUrl()))) {
            return;
        }
        snsManager = BaseApplication.fromContext(this).getSnsManager();
        imageLoader = ServiceProvider.getImageDisplayer(this);
        ShareChannelDialog shareDialog = new ShareChannelDialog(WebViewActivity.this);
        shareDialog.setChannelListener(new ShareChannelDialog.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(int channel) {
                // The progress dialog opened here is closed by the share callbacks, the icon
                // fallbacks, or shareByChannel's early exits.
                showDefaultProgressDialog();
                shareByChannel(channel, shareData);
            }
        });
        shareDialog.show();
    }

    /**
     * First checks that the chosen app can take the share, then picks the content. Type 0 shares
     * the page address, with a thumbnail loaded from thumbUrl or taken from the application icon.
     * Any other type shares a drawing of the whole page, plus compressed bytes of it as the
     * thumbnail.
     */
    public void shareByChannel(int channel, WebViewShareData shareData) {
        switch (channel) {
            case ShareChannelDialog.CHANNEL_WX_TIMELINE:
            case ShareChannelDialog.CHANNEL_WX_SESSION:
                // Without support for page shares the progress dialog just closes. Without the app
                // installed, a notice is shown, and the progress dialog closes when its button is
                // tapped.
                if (!snsManager.supportShareWebByWeiXin(WebViewActivity.this)) {
                    dismissProgressDialog();
                    return;
                }
                if (!snsManager.isWXInstalled(WebViewActivity.this)) {
                    final ActionDialog actionDialog = new ActionDialog(WebViewActivity.this);
                    actionDialog.setMessage(getString(R.string.wx_share_not_install));
                    actionDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissProgressDialog();
                        }
                    });
                    actionDialog.show();
                    return;
                }
                break;
            case ShareChannelDialog.CHANNEL_WEIBO:
                if (!snsManager.isWBInstalled(WebViewActivity.this)) {
                    if (!snsManager.supportShareWebByWB(WebViewActivity.this)) {
                        dismissProgressDialog();
                        return;
                    }
                    if (!snsManager.isWBInstalled(WebViewActivity.this)) {
                        final ActionDialog actionDialog = new ActionDialog(WebViewActivity.this);
                        actionDialog.setMessage(getString(R.string.wb_share_not_install));
                        actionDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissProgressDialog();
                            }
                        });
                        actionDialog.show();
                        return;
                    }
                }
                break;
        }
        final int type = shareData.getType();
        String wbUrl = shareData.getUrl();
        String thumbUrl = shareData.getThumbUrl();
        String title = shareData.getTitle();
        String content = shareData.getDescruption();
        if (type == 0) {
            if (TextUtils.isEmpty(thumbUrl)) {
                shareWebWithAppIcon(channel, wbUrl, title, content);
            } else {
                // The thumbnail loads asynchronously, and ShareImageLoadListener carries the share
                // on whether the load completes, fails or is cancelled.
                imageLoader.loadBitmap(thumbUrl,
                        new ShareImageLoadListener(this,
                                channel, wbUrl, title, content));
            }
        } else {
            // The full page bitmap is compressed with the given limits to make the thumbnail. An
            // empty result falls back to the application icon, and the full bitmap is what gets
            // shared in both cases.
            Bitmap bitmap = captureWebViewBitmap();
            if (bitmap != null) {
                BitmapCompressor.compressAsync(bitmap, 360.0F, 360.0F, 30.0F, new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] result) throws Exception {
                        if (result == null || result.length <= 0) {
                            shareImageWithAppIcon(channel, title, content, bitmap);
                        } else {
                            dismissProgressDialog();
                            shareImage(channel, title, content, bitmap, result);
                        }
                    }
                });
            }
        }
    }

    public void takePhoto() {
        // Uses the public Pictures directory, or the external cache when that is missing. The file
        // is named with the current time in milliseconds, such as 123456789_acme_web.png.
        File savedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (savedir == null || !savedir.exists()) {
            savedir = new File(FileUtil.getExternalCacheDirPath());
        }

        captureFile = new File(savedir.getAbsolutePath(), System.currentTimeMillis() + "_acme_web.png");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = getFileUri(captureFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // On N and later the camera app needs access to the content URI to write the photo there.
        grantUriPermissionsForIntent(uri, intent);

        try {
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Draws the whole page content, not only the visible part, into a new bitmap as wide as the
     * view. The height is the content height times the zoom scale, truncated to an int: 1001 at
     * scale 1.5 gives 1501 pixels.
     */
    public Bitmap captureWebViewBitmap() {
        int webHeight = webView.getContentHeight();
        float scale = webView.getScale();
        webHeight *= scale;
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    /**
     * Both branches copy the chosen image to the fixed scratch file, deleting any earlier copy
     * first, and encode that copy in ImageCompressTask, which deletes it afterwards. The captured
     * or picked file itself is left in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE_IMAGE) {
            // A missing or empty capture file is ignored without a message; captureFile comes from
            // saved state if the activity was recreated.
            if (captureFile.exists() && captureFile.length() > 0) {
                //原图压缩上传,修复原图旋转问题
                ExifUtils.correctOrientation(captureFile.getAbsolutePath());
                LogUtils.debug("onActivityResult --拍照->" + captureFile.getAbsolutePath());
                authTmpFile = new File(FileUtil.getExternalCacheDirPath(), AUTH_TMP_FILE_NAME);
                if (authTmpFile.exists()) {
                    authTmpFile.delete();
                }
                FileUtil.copyFileByPath(captureFile.getAbsolutePath(), authTmpFile.getAbsolutePath());
                new ImageCompressTask(authTmpFile.getAbsolutePath()).execute();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            // A null intent or data URI is ignored; otherwise the URI is turned into a file path
            // before copying.
            Uri uri = data == null ? null : data.getData();
            if (uri != null) {
                String picturePath = UriUtils.getFilePathFromUri(this, uri);
                LogUtils.debug("onActivityResult --相册->" + picturePath);
                authTmpFile = new File(FileUtil.getExternalCacheDirPath(), AUTH_TMP_FILE_NAME);
                if (authTmpFile.exists()) {
                    authTmpFile.delete();
                }
                FileUtil.copyFileByPath(picturePath, authTmpFile.getAbsolutePath());
                new ImageCompressTask(authTmpFile.getAbsolutePath()).execute();
            }
        }
    }

    /**
     * Decodes the scratch file at reduced size and JPEG-compresses it in the background. On the
     * main thread it hands the result to the page as a base64 data URI, for whichever image target
     * is pending, and then deletes the scratch file.
     */
    private class ImageCompressTask extends AsyncTask<String, Void, ByteArrayOutputStream> {
        private String mimeType = "image/*";
        private final String filePath;

        public ImageCompressTask(String filePath) {
            this.filePath = filePath;
            if (!TextUtils.isEmpty(filePath)) {
                mimeType = ActivityNavigator.getMimeType(new File(filePath), "image/*");
            }
        }

        /**
         * Reads only the dimensions first, then decodes with a whole-number sample size. Landscape
         * images wider than 1080 use width/1080, and portrait ones taller than 720 use height/720,
         * truncated: 4000 by 3000 gives 3. Square images and small ones keep 1.
         */
        private Bitmap decodeSampledBitmap(String filePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int w = options.outWidth;
            int h = options.outHeight;
            LogUtils.debug("getImage" + " w= " + w + "   h= " + h);
            int be = 1;
            // 按长边缩放至1080或720以内
            if (w > h && w > 1080) {
                be = (int) (options.outWidth / 1080f);
            } else if (w < h && h > 720) {
                be = (int) (options.outHeight / 720f);
            }
            if (be <= 0) be = 1;
            options.inSampleSize = be;
            LogUtils.debug(" be = " + be);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        }

        @Override
        protected ByteArrayOutputStream doInBackground(String... params) {
            Bitmap temps = decodeSampledBitmap(filePath);
            if (temps != null) {
                return compressBitmap(temps);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ByteArrayOutputStream baos) {
            super.onPostExecute(baos);
            // An empty or failed result shows a read error; the scratch file is deleted either
            // way.
            if (baos != null && baos.size() > 0) {
                byte[] buffs = baos.toByteArray();
                String b64 = ImageEncoder.toBase64DataUri(buffs, mimeType);
                if (!TextUtils.isEmpty(pendingAuditImageTarget)) {
                    LogUtils.debug("onPostExecute--->" + pendingAuditImageTarget + "---" + b64.length());
                    callJs("setAuditImgBase64Val", b64, pendingAuditImageTarget);
                } else if (!TextUtils.isEmpty(pendingAuditImageTargetByName)) {
                    LogUtils.debug("onPostExecute--->" + pendingAuditImageTargetByName + "---" + b64.length());
                    callJs("window.BridgeApi.setAuditImgBase64Val", pendingAuditImageTargetByName, b64);
                }
            } else {
                showSnack(getString(R.string.read_photo_err));
            }
            if (authTmpFile != null && authTmpFile.exists()) {
                authTmpFile.delete();
            }
        }
    }

    /**
     * Restored state takes precedence over the intent. Only a fresh start runs handleUrl, and it
     * runs before super.onCreate, so pendingUrlResolve is set before any base-class code runs.
     * After a restore the flag is false and the saved address loads directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            initialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
            currentUrl = savedInstanceState.getString(EXTRA_URL);
            trafficQuerySimDeviceId = savedInstanceState.getString(EXTRA_TRAFFIC_SIM_DEVICE_ID);
            imsi = savedInstanceState.getString(EXTRA_TRAFFIC_IMSI);
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            String capturePath = savedInstanceState.getString(STATE_CAPTURE_FILE);
            if (capturePath != null) {
                captureFile = new File(capturePath);
            }
        } else {
            initialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
            currentUrl = getIntent().getStringExtra(EXTRA_URL);
            trafficQuerySimDeviceId = getIntent().getStringExtra(EXTRA_TRAFFIC_SIM_DEVICE_ID);
            imsi = getIntent().getStringExtra(EXTRA_TRAFFIC_IMSI);
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            handleUrl(currentUrl);
        }
        super.onCreate(savedInstanceState);
        payManager = BaseApplication.fromContext(this).getSnsManager();
        httpProxyHelper = new ProxyRequestHelper(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.midrive.share.wx.pay.success");
        filter.addAction("com.mibetro.midrive.share.wx.pay.fail");
        filter.addAction("com.mibetro.midrive.share.wx.pay.cancel");
        // The receiver listens through LocalBroadcastManager, so only broadcasts sent inside this
        // app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayResultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayResultReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the address the WebView shows, not the start address, so a restored activity
        // reloads that page without running handleUrl again. The device is saved only when
        // present.
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, initialTitle);
        outState.putString(EXTRA_TRAFFIC_SIM_DEVICE_ID, trafficQuerySimDeviceId);
        outState.putString(EXTRA_TRAFFIC_IMSI, imsi);
        if (captureFile != null) {
            outState.putString(STATE_CAPTURE_FILE, captureFile.getAbsolutePath());
        }
        if (device != null) {
            outState.putParcelable(EXTRA_DEVICE, device);
        }
    }

    /**
     * Encodes as JPEG at quality 100, then lowers quality by 5 and re-encodes while the output
     * exceeds 500 KB in whole KB, that is 513024 bytes or more, and quality is above 0. The lowest
     * quality tried is 0. The bitmap is recycled in every case, so callers must not use it
     * afterwards. Closing a ByteArrayOutputStream has no effect, so the returned stream still
     * holds its bytes.
     */
    public ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        BitmapFactory.Options checkOptions = new BitmapFactory.Options();
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            while (baos.toByteArray().length / 1024 > 500 && options > 0) {
                baos.reset();
                options -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                LogUtils.debug(" options = " + options);
                LogUtils.debug(" fileSize = " + baos.toByteArray().length / 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bitmap.recycle();
            } catch (Exception e) {

            }
        }
        return baos;
    }

    /**
     * Builds a javascript: URL that calls jsName with each argument as a single-quoted string, so
     * callJs("f", "it's") loads javascript:f('it\'s'). Backslashes are escaped first, so the
     * escapes added after are not doubled. A null argument becomes the text 'null'.
     */
    public void callJs(String jsName, String... params) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(jsName);
        sb.append("(");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                // 转义参数,避免破坏JS字符串字面量
                String param = params[i] == null ? null : params[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                sb.append("'").append(param).append("'");
            }
        }
        sb.append(")");
        this.webView.loadUrl(sb.toString());
    }

    public void pickImageWithPermission() {
        requestPermissions(
                new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        pickImageFromGallery();
                    }
                }, null,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    /**
     * The camera path requests camera and storage permission, the gallery path storage only; each
     * action runs in the callback passed to requestPermissions.
     */
    public void takePhotoWithPermission() {
        requestPermissions(
                new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        takePhoto();
                    }
                }, null,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    @Override
    public String getUserAgentSuffix() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Appends a space, then package name, slash, version name and " ()" to the user agent;
            // if the lookup fails, nothing is appended.
            return " " + packageInfo.packageName + "/" + packageInfo.versionName + " ()";
        } catch (Exception e) {
            LogUtils.error(logTag, "UA --Exception");
            return "";
        }
    }

    /**
     * The base class hands over its WebView here. The bridges are added at once, and every use of
     * the webView field depends on this having run first.
     */
    @Override
    public void onWebViewCreated(WebView webView) {
        this.webView = webView;
        addJavascriptInterfaces();
    }

    @Override
    public String getPageUrl() {
        // The address the base class loads; after handleUrl has resolved, this is the final
        // address rather than the one in the intent.
        return currentUrl;
    }

    @Override
    public String getDefaultTitle() {
        return initialTitle;
    }
}
