package com.mibetro.midrive.app.gallery.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.service.LocalMediaService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.cloud.CloudStandIn;
import standin.cloud.Community;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PublishActivityTest {
    private static long me;
    private static long traveller;
    private static long mapper;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        me = cloud.addAccount("author@example.com", "secret123");
        cloud.community.addUser(me, "Trail Writer", null);
        traveller = cloud.addAccount("traveller@example.com", "secret123");
        cloud.community.addUser(traveller, "Road Tripper", null);
        mapper = cloud.addAccount("mapper@example.com", "secret123");
        cloud.community.addUser(mapper, "Pin Dropper", null);
        cloud.community.addBoard(31, "Mountain passes");
        cloud.community.addBoard(32, "Coastal roads");
        System.setProperty("midrive.qiniu.host", cloud.getBaseUrl() + Community.UPLOAD_PATH);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /** A photo saved by the app: a small JPEG in the phone's DCIM folder and its gallery row. */
    public static DBLocalMediaItem addPhoto(String name) throws Exception {
        // Public and static so other tests can put a photo in the album; the row has type 1, where
        // LocalVideos writes 0 for videos.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DBLocalMediaItem item = new DBLocalMediaItem();
        item.setName(name);
        item.setPath(file.getAbsolutePath());
        item.setType((short) 1);
        item.setSize(file.length());
        item.setCreateTimeStamp(System.currentTimeMillis());
        item.setHasExtInfo(false);
        // Saved through LocalMediaService so the app's gallery and PublishActivity.launch see the
        // same row.
        LocalMediaService.getInstance(RuntimeEnvironment.getApplication()).saveLocalMediaItem(item);
        return item;
    }

    /** Signs in and opens the publish page on a fresh photo, as the photo viewer's publish button does. */
    private static AppHost openPublish(String email, String photoName) throws Exception {
        // The row is written before sign-in, so it already exists when the app starts.
        DBLocalMediaItem photo = addPhoto(photoName);
        AppHost host = SignIn.startLoggedIn(email, "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.bindUploadService();
        // The 300 ms wait gives the launched page time to become current before the check.
        PublishActivity.launch(host.current(), photo);
        host.waitFor(Duration.ofMillis(300));
        assertTrue(String.valueOf(host.current()), host.current() instanceof PublishActivity);
        host.waitUntil(() -> host.find("#Mountain passes") != null, Duration.ofSeconds(4));
        return host;
    }

    /** Publishes and waits for my home page; the stand-in's newest post of mine. */
    private static com.alibaba.fastjson.JSONObject publish(AppHost host, long author, String text) {
        host.type("text_content", text);
        // The button is enabled only with non-blank text and a chosen board, so callers must tap a
        // board first or this assert fails.
        assertTrue(host.find("publish").isEnabled());
        AppHost.idle(Duration.ofMillis(800));
        host.tap("publish");
        host.waitUntil(() -> host.current() instanceof PersonalHomePageActivity
                && host.texts().contains(text), Duration.ofSeconds(8));
        assertTrue(host.texts().toString(), host.texts().contains(text));
        Community community = StandIns.cloud().community;
        // The first id is taken as the newest post, which holds because each publishing test uses
        // its own account.
        return community.feedOf(community.feedIdsOf(author).get(0));
    }

    @Test
    public void aPhotoPostWithABoardIsUploadedAndShownOnMyHomePage() throws Exception {
        AppHost host = openPublish("author@example.com", "IMG_0101.jpg");
        host.tap("#Mountain passes");

        // Blank text is refused: the publish button stays off.
        host.type("text_content", "   ");
        // Three spaces count as blank text.
        assertFalse(host.find("publish").isEnabled());

        com.alibaba.fastjson.JSONObject post = publish(host, me, "Snow on the pass");
        // Board 31 is the seed's "Mountain passes"; 32, checked later, is "Coastal roads".
        assertEquals("[31]", post.getJSONArray("boards").toJSONString());
        Community community = StandIns.cloud().community;
        // Exactly one upload for the single photo, and its bytes are the JPEG that addPhoto wrote.
        assertEquals(1, community.uploadedKeysOf(me).size());
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0101.jpg").toPath()),
                community.uploadOf(community.uploadedKeysOf(me).get(0)));
    }

    @Test
    public void aPlaceFoundBySearchAndABoardFromTheLabelPageGoWithThePost() throws Exception {
        AppHost host = openPublish("traveller@example.com", "IMG_0102.jpg");
        host.tap("location");
        host.type("edit_search", "Berlin");
        host.waitUntil(() -> host.find("Berlin, Berlin, Germany") != null, Duration.ofSeconds(4));
        host.tap("Berlin, Berlin, Germany");
        host.waitUntil(() -> host.current() instanceof PublishActivity, Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains("Berlin, Berlin, Germany"));

        host.tap("label");
        host.tap("#Coastal roads");
        // Confirms the label page's choice and goes back to the publish page with board 32
        // selected.
        host.tap("title_bar_next");
        host.waitUntil(() -> host.current() instanceof PublishActivity, Duration.ofSeconds(3));

        com.alibaba.fastjson.JSONObject post = publish(host, traveller, "Lunch by the Spree");
        assertEquals("Berlin, Berlin, Germany", post.getString("poi"));
        assertEquals("[32]", post.getJSONArray("boards").toJSONString());
    }

    @Test
    public void aPostWithItsVideoTrimmedComesBackFromItsSavedStateWithoutTrimmingAgain() throws Exception {
        SignIn.startLoggedIn("author@example.com", "secret123");
        DBLocalMediaItem clip = addPhoto("VID_0105.jpg");
        // Re-typed to 0 so the row counts as a video; the trim result below uses this same file
        // for both the video and the thumbnail.
        clip.setType((short) 0);
        PublishObject post = new PublishObject();
        post.setType(PublishActivity.TYPE_VIDEO);
        PublishObject.VideoObject video = new PublishObject.VideoObject();
        video.setMediaItem(clip);
        // What the trim page handed back.
        video.setTrimResult(new android.content.Intent()
                .putExtra(PublishObject.VideoObject.EXTRA_VIDEO_PATH, clip.getPath())
                .putExtra(PublishObject.VideoObject.EXTRA_THUMB_PATH, clip.getPath())
                .putExtra(PublishObject.VideoObject.EXTRA_VIDEO_WIDTH, 8)
                .putExtra(PublishObject.VideoObject.EXTRA_VIDEO_HEIGHT, 8));
        post.setVideo(video);

        // The phone freed the app while the page was in the background: the page comes back from its saved state.
        Bundle saved = new Bundle();
        // The post is stored as JSON under "publishObject", and setup(saved) runs the page's
        // creation with this bundle as after a process restart.
        saved.putString("publishObject", com.alibaba.fastjson.JSON.toJSONString(post));
        PublishActivity page = Robolectric.buildActivity(PublishActivity.class).setup(saved).get();
        AppHost.idle(Duration.ofMillis(300));
        assertFalse(page.isFinishing());
        // The restored post already has a trim result, so no activity may start; a null
        // next-started activity proves the trim page was not opened.
        assertNull("the trim page opened again", shadowOf(page).getNextStartedActivity());
    }

    /** The finger drags the map until the point goes under the pin at the map's centre. */
    private static void dragToPin(AppHost host, double latitude, double longitude) {
        // Walks the window's view tree for the MapView, then takes the map object through
        // getMapAsync; the 100 ms idle lets the callback fill the one-slot array, which otherwise
        // stays null.
        com.mapbox.mapboxsdk.maps.MapView map = mapView(host.current().getWindow().getDecorView());
        com.mapbox.mapboxsdk.maps.MapboxMap[] mapboxMap = new com.mapbox.mapboxsdk.maps.MapboxMap[1];
        map.getMapAsync(m -> mapboxMap[0] = m);
        AppHost.idle(Duration.ofMillis(100));
        // from is the target's screen point; to is the camera target's screen point, where the
        // centre pin sits, so dragging from one to the other brings the point under the pin.
        android.graphics.PointF from = mapboxMap[0].getProjection().toScreenLocation(
                new com.mapbox.mapboxsdk.geometry.LatLng(latitude, longitude));
        android.graphics.PointF to = mapboxMap[0].getProjection().toScreenLocation(mapboxMap[0].getCameraPosition().target);
        long now = android.os.SystemClock.uptimeMillis();
        // All three events share the down time now, and their event times step 100 ms apart.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // No place can be sent while a finger is on the map.
        assertFalse(host.find("send_location").isEnabled());
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, to.x, to.y, 0));
    }

    private static com.mapbox.mapboxsdk.maps.MapView mapView(View view) {
        // Depth-first: returns the first MapView in child order, or null when the tree holds none.
        if (view instanceof com.mapbox.mapboxsdk.maps.MapView) {
            return (com.mapbox.mapboxsdk.maps.MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.mapbox.mapboxsdk.maps.MapView found = mapView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's position fix, as its GPS would give it. */
    private static void phoneAt(double latitude, double longitude) {
        // The location permissions are granted before the fix is sent, so the app is allowed to
        // read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    @Test
    public void aPlacePickedOnTheMapGoesWithThePost() throws Exception {
        phoneAt(22.3193, 114.1694);
        AppHost host = openPublish("mapper@example.com", "IMG_0103.jpg");
        host.tap("location");
        host.tap("map_location");
        // The map opens on the phone's position and names the place there.
        host.waitUntil(() -> host.find("Hong Kong") != null, Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains("Hong Kong, Hong Kong, China"));

        dragToPin(host, 22.5431, 114.0579);
        host.waitUntil(() -> host.find("Shenzhen") != null, Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains("Shenzhen, Guangdong, China"));
        assertTrue(host.find("send_location").isEnabled());
        host.tap("send_location");
        host.waitUntil(() -> host.current() instanceof PublishActivity, Duration.ofSeconds(3));
        // The publish page shows the place's parts run together with no separator: "Guangdong"
        // followed by "Shenzhen".
        assertTrue(host.texts().toString(), host.texts().contains("GuangdongShenzhen"));

        host.tap("#Coastal roads");
        com.alibaba.fastjson.JSONObject post = publish(host, mapper, "Dim sum over the border");
        // The place goes as its province, city, district and street run together.
        assertEquals("GuangdongShenzhen", post.getString("poi"));
    }

    @Test
    public void aPointWithNoKnownPlaceSaysSoAndSendsThePlaceNamedBefore() throws Exception {
        phoneAt(22.3193, 114.1694);
        AppHost host = openPublish("mapper@example.com", "IMG_0104.jpg");
        host.tap("location");
        host.tap("map_location");
        host.waitUntil(() -> host.find("Hong Kong") != null, Duration.ofSeconds(4));

        // Out at sea the reverse lookup finds nothing.
        dragToPin(host, 19.0, 117.0);
        String failed = host.current().getString(com.mibetro.midrive.app.R.string.publish_location_net_error);
        // "Hong Kong" disappearing shows the lookup for the new point has come back, and both
        // fields now hold the error text.
        host.waitUntil(() -> host.find("Hong Kong") == null, Duration.ofSeconds(4));
        assertEquals(failed, ((android.widget.TextView) host.find("name")).getText().toString());
        assertEquals(failed, ((android.widget.TextView) host.find("address")).getText().toString());

        host.tap("send_location");
        host.waitUntil(() -> host.current() instanceof PublishActivity, Duration.ofSeconds(3));
        // After the failed lookup, sending keeps the place named before, shown as "Hong Kong"
        // twice with no separator.
        assertTrue(host.texts().toString(), host.texts().contains("Hong KongHong Kong"));
    }
}
