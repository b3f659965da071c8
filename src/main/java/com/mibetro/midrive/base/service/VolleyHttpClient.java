/*
 * Sends the app's HTTP requests through a Volley request queue and turns each result or failure
 * into an ApiCallback call. Two lazily created singletons exist: a normal client whose queue
 * shares a persistent cookie store, and a device-mode client with its own queue that has no cookie
 * store. Every public request method follows the same path: it binds to Wi-Fi in device mode,
 * builds a request that adds the `_os_`/`_product_`/`_ver_` headers, sets a retry policy and a
 * tag, and then either queues it or fails at once with code -1 when the URL checker blocks it.
 * Volley errors are mapped to negative codes in handleVolleyError, and the nested request classes
 * parse response bodies into JSONObject or String.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.helper.AppCookieHandler;
import com.mibetro.midrive.base.service.helper.PersistentCookieStore;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.mibetro.midrive.volley.UnknownHostError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.mibetro.midrive.volley.toolbox.Volley;

import app.constants.AppConfig;
import callback.ApiCallback;
import callback.UrlBlockChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttpClient implements HttpService {

    /**
     * Fallback tag for requests whose callback has no tag of its own, so cancel(TAG) drops all
     * such requests together.
     */
    private static final String TAG = "k";

    /**
     * Default timeout duration
     */
    public static final int TIMEOUT_MS = 10 * 1000;

    private String productName;
    private String versionName;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Bound to the main looper; getString posts its result through it so callbacks run on the UI
     * thread rather than on its worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final String CONTENT_TYPE_FORM_DATA = "multipart/form-data";

    /**
     * The same boundary string goes into the Content-Type header and into every part delimiter of
     * MultipartFormRequest, so the two must stay identical.
     */
    public static final String BOUNDARY = "######";
    public static final String CRLF = "\r\n";
    public static final String TWO_HYPHENS = "--";

    private static VolleyHttpClient instance;
    private PersistentCookieStore cookieStore;
    private AppCookieHandler cookieHandler;
    /**
     * Held separately from instance so device mode and normal mode each get their own queue and
     * settings.
     */
    private static VolleyHttpClient deviceInstance;
    private boolean deviceMode;
    /**
     * Held weakly so the client does not keep the checker alive; once it is collected,
     * isUrlBlocked treats every URL as allowed.
     */
    private WeakReference<UrlBlockChecker> blockChecker;

    /**
     * Only the application context is kept, so the singleton holds no Activity. The deviceMode
     * flag decides, once and for good, whether this client has cookies.
     */
    private VolleyHttpClient(Context context, boolean deviceMode) {
        this.context = context.getApplicationContext();
        this.productName = AppConfig.PRODUCT_NAME;
        this.versionName = "";
        // If the package lookup fails, versionName stays empty and buildRequestHeaders then leaves
        // out the `_ver_` header.
        try {
            String pkg = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            this.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // The device queue is built on an AndroidHttpClient stack and gets no cookie store or
        // handler. Because of this, addDefaultHeader, setCookie and setDebug do nothing on this
        // instance.
        if (deviceMode) {
            requestQueue = Volley.newRequestQueue(this.context, new HttpClientStack(AndroidHttpClient.newInstance("volley/0")), 2, "deviceVolley");
            this.deviceMode = true;
        } else {
            // Cookies are kept in PersistentCookieStore, and ACCEPT_ALL lets CookieManager store
            // cookies from any host.
            cookieStore = new PersistentCookieStore(context);
            CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
            // Runs after cookieStore is assigned, because setDebug checks it for null. Calling it
            // with false turns the store on (setEnabled(true)).
            setDebug(false);
            cookieHandler = new AppCookieHandler(cookieManager);
            requestQueue = Volley.newRequestQueue(context, cookieHandler);
        }
        // The queue is started here, so requests added later are dispatched without any further
        // setup call.
        requestQueue.start();
    }

    private String osName = "Android";

    /**
     * A new map is built for each request. Any value that is empty is left out, so with a blank
     * versionName only `_os_` and `_product_` are sent.
     */
    private HashMap<String, String> buildRequestHeaders() {
        HashMap<String, String> requestHeaders = new HashMap<String, String>();
        if (!TextUtils.isEmpty(osName)) {
            requestHeaders.put("_os_", osName);
        }
        if (!TextUtils.isEmpty(productName)) {
            requestHeaders.put("_product_", productName);
        }
        if (!TextUtils.isEmpty(versionName)) {
            requestHeaders.put("_ver_", versionName);
        }
        return requestHeaders;
    }

    /**
     * Creates the instance for the given mode on the first call and returns that same instance
     * afterwards. Calls with deviceMode true and false never share state.
     */
    protected static VolleyHttpClient getInstance(Context context, boolean deviceMode) {
        if (deviceMode) {
            if (deviceInstance == null) {
                deviceInstance = new VolleyHttpClient(context.getApplicationContext(), true);
            }
            return deviceInstance;
        } else {
            if (instance == null) {
                instance = new VolleyHttpClient(context.getApplicationContext(), false);
            }
            return instance;
        }
    }
    @Override
    public void addDefaultHeader(@NonNull String origin, @NonNull String destination){
        if(cookieStore != null){
            List<HttpCookie> cookies =  cookieStore.get(URI.create(origin));
            if(cookies != null){
                URI uri =  URI.create(destination);
                for(HttpCookie cookie : cookies){
                    cookieStore.add(uri, cookie);
                }
            }
        }
    }

    @Override
    public void getWithPolicy(String url, final ApiCallback callback, RetryPolicy retryPolicy) {
        if(AppConfig.isDebug())
            LogUtils.debug(TAG, "httpDelete url " + url);
        // Must run before the request is queued so that, in device mode, the process is already
        // bound to Wi-Fi when Volley opens the connection.
        checkNetworkForHost(url);
        AppJsonRequest jsonRequest = new AppJsonRequest(Request.Method.DELETE, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            handleVolleyError(error, callback);
                        }

                    }
                }, callback);
        jsonRequest.setRetryPolicy(retryPolicy);
        // A tag from the callback lets the caller later cancel just its own requests via
        // cancel(tag).
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            jsonRequest.setTag(callback.getTag());
        } else {
            jsonRequest.setTag(TAG);
        }
        // A blocked URL never reaches the queue; the callback gets code -1 with the generic
        // network error text at once, on the calling thread.
        if(!isUrlBlocked(url))
            requestQueue.add(jsonRequest);
        else if (callback != null) {
            callback.onError(-1, context.getString(R.string.net_error));
        }
    }

    @Override
    public void deleteRequest(String url, final ApiCallback callback) {
        // LimitedRetryPolicy(2) allows the first attempt plus up to two retries, each with a 10 s
        // timeout.
        getWithPolicy(url, callback, new LimitedRetryPolicy(2));
    }

    @Override
    public void getWithRetry(String url, final ApiCallback callback, boolean clearCache, boolean shouldCache, RetryPolicy retryPolicy) {
        // Same as get but with a retry policy chosen by the caller; the response is always parsed
        // as JSON.
        getWithOptions(url, callback, clearCache, shouldCache, true, retryPolicy);
    }

    @Override
    public void getString(String file, final ApiCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream stream = null;
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                JSONObject ret = null;
                String errorMessage = null;
                try {
                    // The asset is read in 4 KB chunks into memory and decoded with the platform
                    // default charset.
                    stream = context.getAssets().open(file);
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = stream.read(buf, 0, buf.length)) != -1) {
                        content.write(buf, 0, len);
                    }
                    ret = new JSONObject(new String(content.toByteArray()));
                } catch (IOException e) {
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                } catch (JSONException e) {
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                } finally {
                    try {
                        if (stream != null) stream.close();
                    } catch (Exception ignore) {
                    }
                    try {
                        content.close();
                    } catch (Exception ignore) {
                    }
                }
                final JSONObject response = ret;
                final String errorMsg = errorMessage;
                // The result is posted to the main thread. Any read or JSON failure arrives as
                // onError(-4, exception message), the same code as a ParseError from the network.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            callback.onResponse(response);
                        } else {
                            callback.onError(-4, errorMsg);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void cancel(Object task) {
        requestQueue.cancelAll(task);
    }

    @Override
    public void getWithOptions(final String route, final ApiCallback callback, boolean clearCache,
                               boolean shouldCache, boolean transformToJSON, RetryPolicy retryPolicy) {
        if(AppConfig.isDebug())
            LogUtils.debug(TAG, "httpGet url " + route);
        checkNetworkForHost(route);
        Request request;
        if (transformToJSON) {
            request = new AppJsonRequest(Request.Method.GET, route, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                handleVolleyError(error, callback);
                            }

                        }
                    }, callback);
        } else {
            request = new AppStringRequest(Request.Method.GET, route, null,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                handleVolleyError(error, callback);
                            }

                        }
                    }, callback);
        }
        request.setRetryPolicy(retryPolicy);
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            request.setTag(callback.getTag());
        } else {
            request.setTag(TAG);
        }
        // Removing the cache entry before the request is added forces a fresh network fetch whose
        // response is then cached again. With shouldCache false, the entry is left untouched.
        request.setShouldCache(shouldCache);
        if (shouldCache && clearCache) {
            requestQueue.getCache().remove(request.getCacheKey());
        }
        if(!isUrlBlocked(route))
            requestQueue.add(request);
        else if (callback != null) {
            callback.onError(-1, context.getString(R.string.net_error));
        }
    }

    @Override
    public void addRequest(Request request) {
        requestQueue.add(request);
    }

    @Override
    public void setErrorListener(UrlBlockChecker blockChecker) {
        if(blockChecker != null)
            this.blockChecker = new WeakReference<>(blockChecker);
        else
            this.blockChecker = null;
    }

    @Override
    public void setCookie(String name, String value) {
        if(cookieHandler != null){
            cookieHandler.addUrlRewrite(name, value);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        if(cookieStore != null){
            cookieStore.setEnabled(!debug);
        }
    }

    @Override
    public void getWithFlags(String url, final ApiCallback callback, boolean clearCache, boolean shouldCache, boolean transformToJSON) {
        getWithOptions(url, callback, clearCache, shouldCache, transformToJSON, new LimitedRetryPolicy(2));
    }

    @Override
    public void get(String url, final ApiCallback callback, boolean clearCache, boolean shouldCache) {
        getWithOptions(url, callback, clearCache, shouldCache, true, new LimitedRetryPolicy(2));
    }

    @Override
    public void postJson(String url, String requestBody, final ApiCallback callback) {
        if(AppConfig.isDebug()) {
            LogUtils.debug(TAG, "httpPost url " + url);
            LogUtils.debug(TAG, "httpPost requestBody " + requestBody);
        }
        checkNetworkForHost(url);
        AppJsonRequest jsonRequest = new AppJsonRequest(Request.Method.POST, url, requestBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        callback.onResponse(response);

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleVolleyError(error, callback);

                    }
                }, callback);
        jsonRequest.setRetryPolicy(new LimitedRetryPolicy(2));
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            jsonRequest.setTag(callback.getTag());
        } else {
            jsonRequest.setTag(TAG);
        }
        // POST responses are never cached, so each call reaches the server.
        jsonRequest.setShouldCache(false);
        if(!isUrlBlocked(url))
            requestQueue.add(jsonRequest);
        else if (callback != null) {
            callback.onError(-1, context.getString(R.string.net_error));
        }
    }

    @Override
    public void postParams(String url, Map<String, String> params, final ApiCallback callback) {
        if(AppConfig.isDebug()) {
            LogUtils.debug(TAG, "httpPost url " + url);
            // The params map is wrapped in a JSONObject only to log it; the request itself sends
            // the map as a form body.
            LogUtils.debug(TAG, "httpPost requestBody " + new JSONObject(params).toString());
        }
        checkNetworkForHost(url);
        // FormJsonRequest sends params through Volley's form encoding instead of as a JSON body,
        // but the response is still parsed as JSON.
        FormJsonRequest formRequest = new FormJsonRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        callback.onResponse(response);

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleVolleyError(error, callback);

                    }
                });
        formRequest.setRetryPolicy(new LimitedRetryPolicy(2));
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            formRequest.setTag(callback.getTag());
        } else {
            formRequest.setTag(TAG);
        }
        formRequest.setShouldCache(false);
        if(!isUrlBlocked(url))
            requestQueue.add(formRequest);
        else if (callback != null) {
            callback.onError(-1, context.getString(R.string.net_error));
        }
    }

    @Override
    public void uploadFile(String url, Map<String, String> params, File file, final ApiCallback callback) {
        if(AppConfig.isDebug())
            LogUtils.debug(TAG, "httpForm url " + url);
        checkNetworkForHost(url);
        MultipartFormRequest multipartRequest = new MultipartFormRequest(url, params, file,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            handleVolleyError(error, callback);
                        }

                    }
                });
        multipartRequest.setRetryPolicy(new LimitedRetryPolicy(2));
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            multipartRequest.setTag(callback.getTag());
        } else {
            multipartRequest.setTag(TAG);
        }
        if(!isUrlBlocked(url))
            requestQueue.add(multipartRequest);
        else if (callback != null) {
            callback.onError(-1, context.getString(R.string.net_error));
        }
    }

    /**
     * Returns true only if a checker is set, still reachable, and reports the URL as blocked.
     */
    private boolean isUrlBlocked(String url) {
        if(blockChecker != null){
            UrlBlockChecker checker = blockChecker.get();
            return checker != null && checker.isBlocked(url);
        }
        return false;
    }

    @Override
    public void postForm(String url, Map<String, String> fields, final ApiCallback callback) {
        postJson(url, new JSONObject(fields).toString(), callback);
    }

    /**
     * Turns a Volley error into a numeric code, but always passes the same net_error message text.
     * The code is the only way a caller can tell failures apart.
     */
    private void handleVolleyError(VolleyError error, ApiCallback callback) {
        if(AppConfig.isDebug()) {
            LogUtils.debug(TAG, "onErrorResponse, error=" + error);
        }
        // -8 is used for any VolleyError type not listed below.
        int errorType = -8;
        if (error instanceof UnknownHostError) {
            errorType = -7;
        } else if (error instanceof NoConnectionError) {
            errorType = -5;
        } else if (error instanceof NetworkError) {
            errorType = -1;
        } else if (error instanceof ServerError) {
            errorType = -2;
        } else if (error instanceof AuthFailureError) {
            errorType = -3;
        } else if (error instanceof ParseError) {
            errorType = -4;
        } else if (error instanceof TimeoutError) {
            errorType = -6;
        }
        callback.onError(errorType, context.getString(R.string.net_error));
    }

    /**
     * JSON request carrying the common headers. Before parsing, it tells the callback whether the
     * body came from the network.
     */
    public class AppJsonRequest extends JsonRequest<JSONObject> {
        ApiCallback callback;
        public AppJsonRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, ApiCallback callback) {
            super(method, url, requestBody, listener, errorListener);
            this.callback = callback;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // Volley's cached responses carry a networkTimeMs of 0, so this flags whether the body
            // was fetched or served from cache. It runs on Volley's worker thread, before
            // delivery.
            if(callback != null)
                callback.setFromNetwork(response.networkTimeMs > 0);
            try {
                // The charset comes from the response Content-Type and falls back to utf-8.
                // Invalid JSON becomes a ParseError, which maps to code -4.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        public AppJsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, ApiCallback callback){
            // A null body means GET and any body means POST.
            this(requestBody == null ? Request.Method.GET : Request.Method.POST, url, requestBody, listener, errorListener, callback);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildRequestHeaders();
        }
    }

    /**
     * Request with a form body: Volley builds it from getParams, URL-encoded. The response is
     * parsed as JSON, and only the success listener receives it, so there is no network/cache flag
     * here.
     */
    public class FormJsonRequest extends Request<JSONObject> {

        /**
         * Default charset.
         */
        protected static final String DEFAULT_ENCODING = "utf-8";
        private final Response.Listener<JSONObject> successListener;
        private Map<String, String> params;

        public FormJsonRequest(int method, String url, Map<String, String> params,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.successListener = listener;
        }

        public FormJsonRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
            this(params == null ? Method.GET : Method.POST, url, params, listener, errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            successListener.onResponse(response);
        }

        /**
         * Volley's default getBody encodes this map; a null map gives an empty body.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return this.params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildRequestHeaders();
        }
    }

    /**
     * Uses JsonRequest for its body handling but returns the decoded text unparsed, so ParseError
     * arises only from an unsupported charset.
     */
    public class AppStringRequest extends JsonRequest<String> {
        ApiCallback callback;
        public AppStringRequest(int method, String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener, ApiCallback callback) {
            super(method, url, requestBody, listener, errorListener);
            this.callback = callback;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            if(callback != null)
                callback.setFromNetwork(response.networkTimeMs > 0);
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        public AppStringRequest(String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener, ApiCallback callback){
            this(requestBody == null ? Request.Method.GET : Request.Method.POST, url, requestBody, listener, errorListener, callback);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildRequestHeaders();
        }
    }

    /**
     * POST request whose body is built by hand as multipart/form-data, with one part per text
     * param and an optional file part named "file".
     */
    public class MultipartFormRequest extends Request<JSONObject> {
        /**
         * Default charset.
         */
        protected static final String DEFAULT_ENCODING = "utf-8";
        private Map<String, String> params;
        private final Response.Listener<JSONObject> successListener;
        private File file;

        public MultipartFormRequest(String url, Map<String, String> params, File file,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, errorListener);
            this.params = params;
            this.successListener = listener;
            this.file = file;
        }

        @Override
        public String getBodyContentType() {
            // With the constants above, this yields "multipart/form-data;boundary=######".
            return CONTENT_TYPE_FORM_DATA + ";boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // populate text payload
            Map<String, String> params = this.params;
            if (params != null && params.size() > 0) {
                // The order of the parts follows the map's iteration order, and each value is
                // written as UTF-8 bytes.
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    try {
                        bos.write((TWO_HYPHENS + BOUNDARY + CRLF).getBytes(Charset.forName("UTF-8")));
                        bos.write(("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF)
                                .getBytes(Charset.forName("UTF-8")));
                        bos.write((CRLF).getBytes(Charset.forName("UTF-8")));
                        bos.write(value.getBytes(Charset.forName("UTF-8")));
                        bos.write((CRLF).getBytes(Charset.forName("UTF-8")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // populate file payload
            if (this.file != null && this.file.length() > 0) {
                try {
                    // The whole file is loaded into one array sized by (int) length, so its size
                    // is limited by memory and by the int range.
                    byte[] fileData = new byte[(int)file.length()];
                    FileInputStream fin = new FileInputStream(this.file);
                    try {
                        int offset = 0;
                        int count;
                        // read can return fewer bytes than asked for, so the loop keeps reading
                        // until the array is full or the stream ends.
                        while (offset < fileData.length
                                && (count = fin.read(fileData, offset, fileData.length - offset)) != -1) {
                            offset += count;
                        }
                    } finally {
                        fin.close();
                    }
                    bos.write((TWO_HYPHENS + BOUNDARY + CRLF).getBytes(Charset.forName("UTF-8")));
                    bos.write(
                            ("Content-Disposition: form-data; name=\"file\"; filename=\"" +
                                    this.file.getName() + "\"" + CRLF)
                                    .getBytes(Charset.forName("UTF-8")));
                    bos.write((CRLF).getBytes(Charset.forName("UTF-8")));
                    bos.write(fileData);
                    bos.write((CRLF).getBytes(Charset.forName("UTF-8")));
                } catch (IOException e) {
                    // An IOException fails the request instead of sending it without the file.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

            }

            // close
            try {
                // The final delimiter ends with two extra hyphens, which marks the end of the
                // multipart body.
                bos.write((TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF).getBytes(Charset.forName("UTF-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bos.toByteArray();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            successListener.onResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildRequestHeaders();
        }
    }

    /**
     * In device mode, binds the process to the Wi-Fi network for any host except 127.0.0.1. A URL
     * that cannot be parsed leaves server null, so it binds as well. In normal mode, nothing
     * happens.
     */
    public void checkNetworkForHost(String url) {
        if (deviceMode) {
            String server = null;
            try {
                URI uri = new URI(url);
                server = uri.getHost();
            } catch (Exception ignored) {
            }
            if (!"127.0.0.1".equals(server)) {
                WifiNetworkUtils.bindProcessToWifiNetwork(context);
            }
        }
    }

    /**
     * Retry policy with a fixed 10 s timeout and no backoff. It keeps retrying only while retries
     * remain and the device reports a network connection.
     */
    public static class LimitedRetryPolicy implements RetryPolicy {

        /**
         * The maximum number of retries.
         */
        private final int maxRetries;

        /**
         * The current retry count.
         */
        private int retryCount;

        public LimitedRetryPolicy(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        /**
         * Returns the current timeout.
         */
        @Override
        public int getCurrentTimeout() {
            // The timeout never grows between attempts.
            return TIMEOUT_MS;
        }

        /**
         * Returns the current retry count.
         */
        @Override
        public int getCurrentRetryCount() {
            return retryCount;
        }

        /**
         * Returns true if this policy has attempts remaining, false otherwise.
         */
        protected boolean isRetryAllowed() {
            // With maxRetries 2, retry() raises the count to 1 and then 2 and allows both, then
            // throws at 3: at most three attempts in total.
            return retryCount <= maxRetries;
        }

        /**
         * Counts the attempt and rethrows the error when no further retry is allowed.
         *
         * @param error The error of the last attempt.
         */
        @Override
        public void retry(VolleyError error) throws VolleyError {
            retryCount++;
            // When there is no network, the error is thrown on the first failure, whatever the
            // remaining count.
            if(ActivityNavigator.isNetworkAvailable(BaseApplication.getAppContext()) && isRetryAllowed())
                return;
            throw error;
        }
    }

}
