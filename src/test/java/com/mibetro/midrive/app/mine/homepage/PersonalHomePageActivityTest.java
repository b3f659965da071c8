/*
 * Robolectric tests that follow the signed-in user's personal home page from empty, through
 * publishing a post with two album photos, to deleting a post. Along the way they check the
 * listing, the board and uploads stored on the cloud, and the full-size picture on the post's
 * page. Cloud data is seeded once: an account with a community name, board 21 "Scenery", and
 * another user's feed 777, which must never appear on this page. Later, posts are added straight
 * on the cloud, and one of them is deleted through the post page's menu and confirm dialog.
 */
package com.mibetro.midrive.app.mine.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.LocalGalleryFragment;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.gallery.publish.PublishActivityTest;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudStandIn;
import standin.cloud.Community;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PersonalHomePageActivityTest {
    private static long me;
    /**
     * Feed id returned by addFeed for the post this test later deletes. The final check waits for
     * the cloud to forget it.
     */
    private static String oldPost;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        me = cloud.addAccount("poster@example.com", "secret123");
        cloud.community.addUser(me, "Coast Driver", null);
        cloud.community.addBoard(21, "Scenery");
        cloud.community.addFeed(777, "Someone else's post", null, null, 21);
        // Points the app's upload host at the cloud's upload path, so uploadedKeysOf can count the
        // photos the publish step sends.
        System.setProperty("midrive.qiniu.host", cloud.getBaseUrl() + Community.UPLOAD_PATH);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void myHomePageSaysItHasNoPostsThenListsMyPostsAndDeletesOneOnTheCloud() throws Exception {
        AppHost host = SignIn.startLoggedIn("poster@example.com", "secret123");
        host.tap("Me");
        host.tap("Home page");
        assertTrue(String.valueOf(host.current()), host.current() instanceof PersonalHomePageActivity);
        // With no posts yet, the page says so and offers to post.
        String empty = host.current().getString(host.current().getResources().getIdentifier("personal_feed_empty", "string", host.current().getPackageName()));
        host.waitUntil(() -> host.texts().contains(empty), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(empty));

        // Its "Post" picks two photos in the album, which open the publish page; posted with a board.
        pickTwoPhotosFromTheEmptyPage(host);
        assertTrue(String.valueOf(host.current()),
                host.waitUntil(() -> host.current() instanceof PublishActivity, Duration.ofSeconds(5)) instanceof PublishActivity);
        // Board chips load asynchronously; "#Scenery" is board 21 seeded above.
        host.waitUntil(() -> host.find("#Scenery") != null, Duration.ofSeconds(4));
        host.tap("#Scenery");
        host.type("text_content", "Two views of the bay");
        AppHost.idle(Duration.ofMillis(800));
        host.tap("publish");
        host.waitUntil(() -> host.current() instanceof PersonalHomePageActivity && host.texts().contains("Two views of the bay"), Duration.ofSeconds(8));
        // The home page that Publish opens lists the post without being opened again.
        assertTrue(host.texts().toString(), host.current() instanceof PersonalHomePageActivity && host.texts().contains("Two views of the bay"));
        Community community = StandIns.cloud().community;
        com.alibaba.fastjson.JSONObject post = community.feedOf(community.feedIdsOf(me).get(0));
        // Exactly the tapped board: "[21]".
        assertEquals("[21]", post.getJSONArray("boards").toJSONString());
        // Two keys, one for each photo picked on the album page.
        assertEquals(2, community.uploadedKeysOf(me).size());
        // The row shows both pictures in cells with a height, and the post's page its picture full size.
        java.util.function.Supplier<RecyclerView> photos = () -> (RecyclerView) host.find("photo_list");
        host.waitUntil(() -> photos.get().getChildCount() == 2 && photos.get().getChildAt(1).getHeight() > 1, Duration.ofSeconds(4));
        assertEquals(2, photos.get().getChildCount());
        assertTrue(photos.get().getChildAt(1).getHeight() > 1);
        host.tap("Two views of the bay");
        host.waitUntil(() -> host.current() instanceof com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity
                && host.find("iv") != null && host.find("iv").getHeight() > 500, Duration.ofSeconds(5));
        assertTrue(String.valueOf(host.current()), host.find("iv") != null && host.find("iv").getHeight() > 500);
        // Backs out at most four times, stopping at MainActivity, so the "Home page" entry can be
        // tapped again.
        for (int i = 0; i < 4 && !(host.current() instanceof MainActivity); i++) {
            host.back();
        }

        // These feeds are added directly on the cloud after the first visit, so reopening the page
        // must fetch them. Feed 777's post must still be missing.
        oldPost = StandIns.cloud().community.addFeed(me, "My first drive of the year", null, null, 21);
        StandIns.cloud().community.addFeed(me, "Fog over the bridge", null, null, 21);
        host.tap("Home page");
        host.waitUntil(() -> host.texts().contains("My first drive of the year"), Duration.ofSeconds(5));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("My first drive of the year"));
        assertTrue(texts.contains("Fog over the bridge"));
        assertTrue(texts.contains("Coast Driver"));
        assertTrue(!texts.contains("Someone else's post"));

        host.tap("My first drive of the year");
        host.tap("title_bar_more");
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The menu and confirm button ids are resolved by name. btn_right is the confirming side.
        menu.findViewById(host.current().getResources().getIdentifier("delete", "id", host.current().getPackageName())).performClick();
        // Gives the confirm dialog time to appear, so getLatestDialog returns it and not the menu.
        AppHost.idle(Duration.ofMillis(300));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(host.current().getResources().getIdentifier("btn_right", "id", host.current().getPackageName())).performClick();
        host.waitUntil(() -> StandIns.cloud().community.feedOf(oldPost) == null, Duration.ofSeconds(4));
        assertNull(StandIns.cloud().community.feedOf(oldPost));
    }

    /** Two photos in the phone's album, picked (their boxes ticked) on the album's photo page, then Next. */
    private static void pickTwoPhotosFromTheEmptyPage(AppHost host) throws Exception {
        // PublishActivityTest.addPhoto puts each photo in the phone's album for the gallery to
        // list.
        PublishActivityTest.addPhoto("IMG_0201.jpg");
        PublishActivityTest.addPhoto("IMG_0202.jpg");
        // Storage permission and the upload service binding are set up before the page's
        // empty-state action is tapped.
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.bindUploadService();
        host.tap(host.current().getString(R.string.personal_feed_empty_action));
        host.waitUntil(() -> host.current() instanceof LocalGalleryActivity, Duration.ofSeconds(5));
        host.tap(host.current().getString(R.string.my_picture));
        host.waitUntil(() -> photoRows(host).size() == 2, Duration.ofSeconds(5));
        for (View row : photoRows(host)) {
            // Ticks each photo row, idling between ticks so each selection is handled before the
            // next.
            row.findViewById(R.id.file_option_area).performClick();
            AppHost.idle(Duration.ofMillis(200));
        }
        // photoPage is looked up again here; it is null if the photo fragment has no view.
        photoPage(host).findViewById(R.id.next).performClick();
    }

    /** The album's photo page (media type 1). */
    private static View photoPage(AppHost host) {
        // Picks the LocalGalleryFragment whose "type" argument is 1 and whose view exists, so a
        // fragment not yet created is skipped.
        for (Fragment f : ((LocalGalleryActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalGalleryFragment && f.getArguments().getShort("type") == 1 && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** The rows of the album's photo page, laid out. */
    private static List<View> photoRows(AppHost host) {
        List<View> rows = new ArrayList<>();
        if (photoPage(host) == null) {
            return rows;
        }
        RecyclerView list = photoPage(host).findViewById(R.id.list);
        // Measures and lays out the list at a fixed 720x2000. Without this,
        // findViewHolderForAdapterPosition returns null for positions that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Only rows of VIEW_TYPE_ITEM count, so other view types in the adapter are left out.
            if (list.getAdapter().getItemViewType(i) == LocalGalleryFragment.VIEW_TYPE_ITEM && holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }
}
