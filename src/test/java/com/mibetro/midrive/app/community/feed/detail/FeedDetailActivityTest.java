package com.mibetro.midrive.app.community.feed.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FeedDetailActivityTest {
    private static String lakePost;
    private static String gonePost;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("critic@example.com", "secret123");
        cloud.community.addUser(601, "Lake Driver", null);
        lakePost = cloud.community.addFeed(601, "Ice on the lake road", null, null, null);
        cloud.community.nominate(lakePost);
        com.alibaba.fastjson.JSONArray photos = new com.alibaba.fastjson.JSONArray();
        for (int i = 1; i <= 3; i++) {
            com.alibaba.fastjson.JSONObject photo = new com.alibaba.fastjson.JSONObject(true);
            photo.put("id", "p" + i);
            photo.put("fileType", 2);
            photo.put("mainUrl", cloud.getBaseUrl() + "/photos/" + i + ".jpg");
            photo.put("compressedUrl", cloud.getBaseUrl() + "/photos/" + i + "_s.jpg");
            photos.add(photo);
        }
        cloud.community.nominate(cloud.community.addFeed(601, "Three views of the dam", null, photos, null));
        gonePost = cloud.community.addFeed(601, "Soon deleted", null, null, null);
        cloud.community.delete(gonePost);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private static Dialog moreMenu(AppHost host) {
        host.tap("title_bar_more");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anotherUsersPostIsReportedAndItsLinkCopied() {
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        host.waitUntil(() -> host.texts().contains("Ice on the lake road"), Duration.ofSeconds(6));
        host.tap("Ice on the lake road");
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedDetailActivity);

        // Not the author: the menu offers no delete.
        Dialog menu = moreMenu(host);
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
        menu.findViewById(R.id.report).performClick();
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_reasons);
        reasons.getChildAt(0).performClick();
        String reason = host.current().getString(R.string.feed_report_reason_politics);
        host.waitUntil(() -> reason.equals(StandIns.cloud().community.feedOf(lakePost).getString("reported")),
                Duration.ofSeconds(4));
        assertEquals(reason, StandIns.cloud().community.feedOf(lakePost).getString("reported"));

        moreMenu(host).findViewById(R.id.link).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("?feedId=" + lakePost));
    }

    @Test
    public void aPhotoTappedInTheFeedOpensThePagerOnIt() {
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        host.waitUntil(() -> host.texts().contains("Three views of the dam"), Duration.ofSeconds(6));
        View post = host.find("Three views of the dam");
        while (!(post.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            post = (View) post.getParent();
        }
        androidx.recyclerview.widget.RecyclerView grid = post.findViewById(R.id.photo_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv).performClick();
        host.waitUntil(() -> host.current() instanceof FeedPhotoBrowserActivity, Duration.ofSeconds(3));
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedPhotoBrowserActivity);
        assertEquals("2/3", ((android.widget.TextView) host.find("indexDes")).getText().toString());
    }

    @Test
    public void aDeletedPostSaysSoAndCloses() {
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        Intent intent = new Intent(host.current(), FeedDetailActivity.class).putExtra(FeedDetailActivity.EXTRA_FEED_ID, gonePost);
        host.start(intent);
        host.waitUntil(() -> !(host.current() instanceof FeedDetailActivity), Duration.ofSeconds(4));
        assertTrue(String.valueOf(host.current()), !(host.current() instanceof FeedDetailActivity));
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(host.current().getString(R.string.feed_detail_delete), toast.getText().toString());
    }
}
