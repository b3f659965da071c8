package com.mibetro.midrive.app.gallery.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        me = cloud.addAccount("author@example.com", "secret123");
        cloud.community.addUser(me, "Trail Writer", null);
        cloud.community.addBoard(31, "Mountain passes");
        System.setProperty("midrive.qiniu.host", cloud.getBaseUrl() + Community.UPLOAD_PATH);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /** A photo saved by the app: a small JPEG in the phone's DCIM folder and its gallery row. */
    private static DBLocalMediaItem addPhoto(String name) throws Exception {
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
        LocalMediaService.getInstance(RuntimeEnvironment.getApplication()).saveLocalMediaItem(item);
        return item;
    }

    @Test
    public void aPhotoPostWithABoardIsUploadedAndShownOnMyHomePage() throws Exception {
        DBLocalMediaItem photo = addPhoto("IMG_0101.jpg");
        AppHost host = SignIn.startLoggedIn("author@example.com", "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.bindUploadService();

        // What the photo viewer's publish button does where sharing to other apps is off.
        PublishActivity.launch(host.current(), photo);
        host.waitFor(Duration.ofMillis(300));
        assertTrue(String.valueOf(host.current()), host.current() instanceof PublishActivity);
        host.waitUntil(() -> host.find("#Mountain passes") != null, Duration.ofSeconds(4));
        host.tap("#Mountain passes");

        // Blank text is refused: the publish button stays off.
        host.type("text_content", "   ");
        assertFalse(host.find("publish").isEnabled());

        host.type("text_content", "Snow on the pass");
        assertTrue(host.find("publish").isEnabled());
        AppHost.idle(Duration.ofMillis(800));
        host.tap("publish");
        host.waitUntil(() -> host.current() instanceof PersonalHomePageActivity
                && host.texts().contains("Snow on the pass"), Duration.ofSeconds(8));
        assertTrue(String.valueOf(host.current()), host.current() instanceof PersonalHomePageActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Snow on the pass"));

        Community community = StandIns.cloud().community;
        String id = community.feedIdsOf(me).get(0);
        assertEquals("[31]", community.feedOf(id).getJSONArray("boards").toJSONString());
        assertEquals(1, community.uploadedKeysOf(me).size());
        assertArrayEquals(Files.readAllBytes(new File(photo.getPath()).toPath()),
                community.uploadOf(community.uploadedKeysOf(me).get(0)));
    }
}
