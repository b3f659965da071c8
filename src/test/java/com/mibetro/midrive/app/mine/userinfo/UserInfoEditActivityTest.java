/*
 * Exercises the profile edit screen reached from the Me tab. One test edits the nickname through
 * its dialog and follows the new name back to the Me tab. The other feeds a picked and then
 * cropped picture through the activity's result callbacks and follows the upload to the cloud.
 * Both tests reach the screen through openProfile, which signs in the one account seeded for the
 * class, and AppHost is reset after each test.
 */
package com.mibetro.midrive.app.mine.userinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.utils.FileUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class UserInfoEditActivityTest {

    @BeforeClass
    public static void seed() throws Exception {
        StandIns.start().addAccount("profile@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private static AppHost openProfile() {
        AppHost host = SignIn.startLoggedIn("profile@example.com", "secret123");
        host.tap("Me");
        host.tap("tvUserName");
        // The assertion message names the activity actually reached if the user name does not open
        // the profile editor.
        assertTrue(String.valueOf(host.current()), host.current() instanceof UserInfoEditActivity);
        return host;
    }

    @Test
    public void aBlankNicknameCannotBeConfirmedAndANewOneShowsOnTheMeTab() {
        AppHost host = openProfile();
        // The nickname row is found by its label from the app's strings, not by a view id.
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.nick_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the nickname dialog is a box over a dimmed page", AppHost.boxed(dialog));
        // The dialog's views are not in the activity layout, so they are looked up in the dialog
        // itself, by id name.
        EditText edit = dialog.findViewById(id(host, "edit"));
        View confirm = dialog.findViewById(id(host, "btn_right"));
        // Whitespace alone counts as blank: three spaces leave confirm disabled, while a real name
        // enables it.
        edit.setText("   ");
        assertFalse("blank nickname", confirm.isEnabled());
        edit.setText("Road Runner");
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        // The new name is polled for, first on the profile screen and then, after back, on the Me
        // tab, because it shows only once the update is done.
        host.waitUntil(() -> host.texts().contains("Road Runner"), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains("Road Runner"));
        host.back();
        host.waitUntil(() -> host.texts().contains("Road Runner"), Duration.ofSeconds(4));
        assertTrue("the Me tab shows the new name: " + host.texts(), host.texts().contains("Road Runner"));
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploadedToThePresignedUrl() throws Exception {
        AppHost host = openProfile();
        Activity edit = host.current();
        // The Avatar row opens a chooser; choosing the gallery entry makes the activity expect a
        // REQUEST_PICK_PHOTO result.
        host.tap("Avatar");
        host.tapInDialog(host.application().getString(com.mibetro.midrive.app.R.string.fetch_from_gallery));

        // The gallery hands back a picture; the app copies it and asks a crop app for the square.
        File picked = new File(edit.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The URI comes from the app's file provider authority, so the activity can open the
        // picked file through it.
        Uri uri = FileProvider.getUriForFile(edit, "com.mibetro.midrive.app.eu.fileprovider", picked);
        shadowOf(edit).callOnActivityResult(UserInfoEditActivity.REQUEST_PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(uri));
        // A picked photo is not uploaded directly; it must first start the crop action.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // Different from the picked bytes, so the final comparison shows that the cropped file,
        // not the picked one, was uploaded.
        byte[] cropped = {(byte) 0x89, 'P', 'N', 'G', 9, 8, 7, 6};
        // The crop result carries no data, so avatar.png in FileUtil's avatar directory is written
        // before the callback runs.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getAvatarDirPath(), "avatar.png"))) {
            out.write(cropped);
        }
        shadowOf(edit).callOnActivityResult(UserInfoEditActivity.REQUEST_CROP, Activity.RESULT_OK, null);

        DataRepository repository = DataRepository.getInstance(edit);
        // The upload ends with the profile's face image URL set; it must point at the cloud's base
        // URL, and fetching it must return exactly the cropped bytes.
        host.waitUntil(() -> repository.getAccountUserInfo().getFaceImageUrl() != null, Duration.ofSeconds(5));
        String url = repository.getAccountUserInfo().getFaceImageUrl();
        assertNotNull(url);
        assertTrue(url, url.startsWith(StandIns.cloud().getBaseUrl()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
        // The finished upload is also reported to the cloud on this path.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/accountApi/V3/faceImageUploaded"));
    }

    /**
     * Resolves an id by name at run time; getIdentifier returns 0 for an unknown name, and the
     * dialog lookup then gives null.
     */
    private static int id(AppHost host, String name) {
        return host.current().getResources().getIdentifier(name, "id", host.current().getPackageName());
    }
}
