/*
 * Drives the signed-in app from the Me tab into its H5 pages, and checks what each web view loads
 * and what its JavaScript bridge, registered as MiDriveAppJs, returns or does. SavedConfigApp
 * rewrites the bundled app config before the app's own onCreate runs, so the pages point at the
 * cloud from StandIns. seed adds the one account for the whole class, and resetHost clears AppHost
 * after each test. Most tests sign in, tap through to a page, find its WebView with webView and
 * call bridge methods by reflection through bridge. fetch reads a served page over HTTP so its
 * markup can be checked, and the QR code and camera tests drive CustomerServiceActivity and
 * WebViewActivity directly.
 */
package com.mibetro.midrive.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.mine.AgreementActivity;
import com.mibetro.midrive.app.mine.CustomerServiceActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import standin.cloud.Me;

/** The H5 pages the Me screens open, with the config an earlier start saved pointing them at the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", application = H5PagesTest.SavedConfigApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5PagesTest {

    /** The app as it starts after an earlier start saved the cloud's config (H5 pages on the stand-in). */
    public static class SavedConfigApp extends MiDrive {
        @Override
        public void onCreate() {
            // Copies the bundled config asset to files/config/app_config.json. The default H5 base
            // address is replaced by the cloud's base URL plus Me.PAGES_PATH, so every page the
            // config names loads from StandIns.cloud().
            try (InputStream in = getAssets().open("config/app_config.json")) {
                String config = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replace("https://eu-h5.midrive.example/", StandIns.cloud().getBaseUrl() + Me.PAGES_PATH);
                File dir = new File(getFilesDir(), "config");
                // The result of mkdirs is ignored, since it is false when the folder already
                // exists; if the folder really cannot be made, Files.write below fails with an
                // IOException.
                dir.mkdirs();
                // With the default open options, Files.write creates or truncates the file, so the
                // rewritten config replaces whatever was there.
                Files.write(new File(dir, "app_config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                // A missing asset or a failed write stops the app start rather than letting the
                // tests run on the unmodified config.
                throw new IllegalStateException(e);
            }
            // What the earlier start noted, so this start keeps the saved config.
            PreferenceUtils.putDefaultValue(this, "saved.isUserDebug", isSilentMode() ? 1 : 0);
            PreferenceUtils.putDefaultValue(this, "saved.last.app.version", MiDrive.getVersionName(this));
            // Called last, so the app's own start already finds the rewritten file and the noted
            // preferences in place.
            super.onCreate();
        }
    }

    /**
     * Id returned by addAccount for the seeded user; the payment test uses it as the owner of the
     * order it adds.
     */
    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        // Seeded once for the class; every test signs in with exactly these credentials.
        me = StandIns.start().addAccount("h5@example.com", "secret123");
    }

    @After
    public void resetHost() {
        // Runs after each test, so host state from one test does not reach the next.
        AppHost.reset();
    }

    @Test
    public void thePrivacyPolicyFromTheSettingsLoadsTheServedPageAndTakesItsTitle() throws Exception {
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("Settings");
        host.tap("Privacy Policy");
        // The message names the activity that actually opened if the tap led somewhere else.
        assertTrue(String.valueOf(host.current()), host.current() instanceof AgreementActivity);
        WebView web = webView(host.current().getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected URL is the cloud base plus /h5/policy.html, followed by the en_US locale as
        // a query parameter, which matches the rewritten config.
        assertEquals(StandIns.cloud().getBaseUrl() + "/h5/policy.html?locale=en_US", url);
        // Fetches the same page over HTTP to confirm that its script calls setTitleJS on the
        // bridge. The failure message is the body itself.
        assertTrue(fetch(url), fetch(url).contains("MiDriveAppJs.setTitleJS('policy')"));

        // What the page's script does on load.
        bridge(web, "setTitleJS", String.class).invoke(shadowOf(web).getJavascriptInterface("MiDriveAppJs"), "policy");
        // waitUntil gives the title change up to two seconds to reach the screen; the assert after
        // it lists the visible texts if it never does.
        host.waitUntil(() -> host.texts().contains("policy"), Duration.ofSeconds(2));
        assertTrue(host.texts().toString(), host.texts().contains("policy"));
    }

    @Test
    public void theHelpCentreOpensTheBrowserWhoseBridgeGivesThePageTheUsersTokenAndAppType() throws Exception {
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("rl_help_center");
        // Unlike the privacy policy, the help centre opens the general WebViewActivity.
        assertTrue(String.valueOf(host.current()), host.current() instanceof WebViewActivity);
        WebView web = webView(host.current().getWindow().getDecorView());
        // The URL is read only after the web view reports a first load, because the activity can
        // be current before it loads anything.
        host.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, Duration.ofSeconds(2));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(StandIns.cloud().getBaseUrl() + "/h5/device-help.html?locale=en_US", url);
        assertTrue(fetch(url), fetch(url).contains("<h1>device-help</h1>"));
        // The page's loading dialog shows its picture, a GIF that Glide decodes.
        ImageView loading = ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.ivLoading);
        // The GIF arrives after the dialog appears, so the drawable is polled for up to two
        // seconds before the type is asserted.
        host.waitUntil(() -> loading.getDrawable() instanceof GifDrawable, Duration.ofSeconds(2));
        assertTrue(String.valueOf(loading.getDrawable()), loading.getDrawable() instanceof GifDrawable);

        Object bridge = shadowOf(web).getJavascriptInterface("MiDriveAppJs");
        String token = (String) bridge(web, "getUserToken").invoke(bridge);
        // The token handed to the page must be one that the cloud recognises as issued to this
        // account.
        assertTrue(token, StandIns.cloud().me.isTokenOf(StandIns.cloud().getAccount("h5@example.com"), token));
        // getAppType returns a JSON string. Its channel, type and module fields must equal the
        // app's channel code, category and subcode.
        JSONObject type = JSON.parseObject((String) bridge(web, "getAppType").invoke(bridge));
        MiDrive app = MiDrive.getFromContext(host.current());
        assertEquals(app.getChannelCode(), type.getLongValue("channel"));
        assertEquals(app.getChannelCategory(), type.getIntValue("type"));
        assertEquals(app.getChannelSubcode(), type.getIntValue("module"));
    }

    @Test
    public void aPageOfAnotherSiteTheHelpCentreLinksToGetsNeitherTheTokenNorTheProxy() throws Exception {
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("rl_help_center");
        WebView web = webView(host.current().getWindow().getDecorView());
        host.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, Duration.ofSeconds(2));
        // The user follows a link on the help page to another site, whose script calls the bridge.
        web.loadUrl("https://www.example.org/");

        Object bridge = shadowOf(web).getJavascriptInterface("MiDriveAppJs");
        // Once the web view is on a foreign site, getUserToken returns null instead of the token.
        assertNull(bridge(web, "getUserToken").invoke(bridge));
        // invoke boxes the int result, so it is compared with Integer 0. The test reads 0 as the
        // request made from the foreign page not being carried out.
        assertEquals(0, bridge(web, "performHttpRequest", String.class).invoke(bridge, "{\"url\":\"https://www.example.org/news.json\",\"requestCode\":\"1\"}"));
    }

    @Test
    public void anOrderThePagePaysThroughAlipayStaysUnpaid() throws Exception {
        // Adds order A100 for 9.90, owned by the seeded account, before the app starts.
        StandIns.cloud().me.addOrder("A100", me, "9.90");
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("rl_help_center");
        WebView web = webView(host.current().getWindow().getDecorView());
        host.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, Duration.ofSeconds(2));
        // Kept so the test can later prove that no new page was loaded into the web view.
        String page = shadowOf(web).getLastLoadedUrl();

        // With paymentType 1, the app must send a request to /aplipayApi/v2/orderAlipay on the
        // cloud, which the next line waits for.
        bridge(web, "paymentToMidrive", String.class).invoke(shadowOf(web).getJavascriptInterface("MiDriveAppJs"),
                "{\"paymentType\":1,\"orderId\":\"A100\"}");
        host.waitUntil(() -> StandIns.cloud().getRequestedPaths().contains("/aplipayApi/v2/orderAlipay"), Duration.ofSeconds(4));
        // After the request is seen, another 800 ms of idle lets any follow-up work run before the
        // page is checked.
        AppHost.idle(Duration.ofMillis(800));
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/aplipayApi/v2/orderAlipay"));
        // The last loaded URL is still the help page, so nothing was loaded to tell the page that
        // the order was paid.
        assertEquals("the page is not told the order was paid", page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void customerServiceDrawsTheContactAddressAsAQrCode() throws Exception {
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("Customer service");
        assertTrue(String.valueOf(host.current()), host.current() instanceof CustomerServiceActivity);
        ImageView qr = (ImageView) host.find("ivQrCode");
        host.waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(4));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Width times height ints, one ARGB value per pixel in row order, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing binarises the luminance and decodes the QR code; TRY_HARDER makes the reader spend
        // more effort on finding it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        assertEquals(StandIns.cloud().getBaseUrl() + "/h5/contact.html", text);
        // The decoded text must equal both the contact page on the cloud and contactCustomerUrl
        // from the loaded config, which ties the drawn code to the rewritten config.
        assertEquals(AppConfigManager.getInstance().getAppConfigs().appParamList.contactCustomerUrl, text);
    }

    @Test
    public void aQrCodeThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("Customer service");
        ImageView qr = (ImageView) host.find("ivQrCode");
        host.waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(4));
        // A folder already holds the picture's name, so the picture cannot be written there.
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        // mkdirs creates a folder under the exact file name the picture would get, and assertTrue
        // confirms it exists, so writing the picture there must fail.
        assertTrue(new File(dcim, "examplebrand_official_accounts.jpg").mkdirs());
        // Long-pressing the QR code starts the save.
        host.longPress("ivQrCode");
        AppHost.idle(Duration.ofSeconds(2));
        // After two idle seconds the last toast must not be the save-success text; any other
        // toast, or none at all, passes.
        assertNotEquals(host.current().getString(com.mibetro.midrive.app.R.string.common_save_success), AppHost.lastToast());
    }

    @Test
    public void aBrowserFreedUnderTheCameraTakesThePhotoWithoutCrashing() throws Exception {
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("rl_help_center");
        WebViewActivity browser = (WebViewActivity) host.current();
        WebView web = webView(browser.getWindow().getDecorView());
        host.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, Duration.ofSeconds(2));
        // The page asks for a picture and the user takes one with the phone's camera.
        bridge(web, "selectImageFile", String.class).invoke(shadowOf(web).getJavascriptInterface("MiDriveAppJs"), "1");
        // Gives the picker dialog time to appear before its take-photo item is tapped.
        host.waitFor(Duration.ofMillis(300));
        host.tapInDialog(browser.getString(com.mibetro.midrive.app.R.string.take_photo));
        // Granting the requested permissions lets the app send the camera intent, which
        // host.toOtherApps records.
        host.answerPermissions(true);
        // The most recent intent sent to another app must be the image-capture action.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.toOtherApps.get(host.toOtherApps.size() - 1).getAction());

        // Meanwhile the phone frees the app: the browser comes back from its saved state and gets the photo.
        Bundle saved = new Bundle();
        // Called by reflection because onSaveInstanceState is protected. The bundle receives what
        // the browser would keep if the system ended the process.
        ReflectionHelpers.callInstanceMethod(browser, "onSaveInstanceState", ClassParameter.from(Bundle.class, saved));
        // captureFile is the file the camera was pointed at. The test writes an 8 by 8 JPEG there,
        // as a camera app would.
        File photo = ReflectionHelpers.getField(browser, "captureFile");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A new WebViewActivity is built from the same intent and restored from the saved bundle,
        // so it holds only what the bundle kept.
        WebViewActivity restored = Robolectric.buildActivity(WebViewActivity.class, browser.getIntent()).setup(saved).get();
        // Delivers request code 2 with RESULT_OK and a null data intent, so the photo exists only
        // at the saved file path.
        ReflectionHelpers.callInstanceMethod(restored, "onActivityResult", ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        AppHost.idle(Duration.ofMillis(500));
        // The restored browser must still be running after it handles the result.
        assertFalse(restored.isFinishing());
    }

    @Test
    public void aPhotoRequestTheSystemCancelsOpensNoCamera() throws Exception {
        AppHost host = SignIn.startLoggedIn("h5@example.com", "secret123");
        host.tap("Me");
        host.tap("rl_help_center");
        WebViewActivity browser = (WebViewActivity) host.current();
        WebView web = webView(browser.getWindow().getDecorView());
        host.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, Duration.ofSeconds(2));
        bridge(web, "selectImageFile", String.class).invoke(shadowOf(web).getJavascriptInterface("MiDriveAppJs"), "1");
        host.waitFor(Duration.ofMillis(300));
        host.tapInDialog(browser.getString(com.mibetro.midrive.app.R.string.take_photo));
        // Waits for the permission request to be made, so getLastRequestedPermission below finds
        // it.
        host.waitFor(Duration.ofMillis(500));
        // The system ends the camera request unanswered: empty permission and result arrays.
        browser.onRequestPermissionsResult(shadowOf(browser).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        host.waitFor(Duration.ofMillis(500));
        // No intent sent to other apps may carry the image-capture action; on failure the message
        // lists them all.
        assertTrue(host.toOtherApps.toString(),
                host.toOtherApps.stream().noneMatch(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())));
    }

    /**
     * getMethod finds only public methods with these exact parameter types and throws if there is
     * none. The annotation check confirms that the page's JavaScript could reach the method, since
     * WebView exposes only methods annotated with JavascriptInterface.
     */
    private static Method bridge(WebView web, String name, Class<?>... params) throws Exception {
        Method method = shadowOf(web).getJavascriptInterface("MiDriveAppJs").getClass().getMethod(name, params);
        assertNotNull(method.getAnnotation(android.webkit.JavascriptInterface.class));
        return method;
    }

    /**
     * Depth-first search that returns the first WebView in child order under the given view, or
     * null if there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String fetch(String url) throws Exception {
        // Plain GET. getInputStream throws an IOException for an error status, so a page that is
        // not served fails the test instead of returning an empty body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
