package com.mibetro.midrive.app.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.mine.RegionActivity;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The one password given to every seeded account, so logIn can type it whichever account it is
     * given.
     */
    private static final String PASSWORD = "secret123";
    private static long badgeUser;

    /**
     * JUnit creates a new instance of the class for each test method, so each test drives a host
     * of its own.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        // These four accounts need nothing but a login, so their ids are not kept.
        for (String name : new String[]{"tabs@example.com", "agree@example.com", "deny@example.com", "region@example.com"}) {
            cloud.addAccount(name, PASSWORD);
        }
        badgeUser = cloud.addAccount("badge@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        // JUnit runs @After methods whether the test passed or failed, so a failed wait does not
        // carry its screens into the next test.
        AppHost.reset();
    }

    /** Starts the app and logs in through the form, as a user does. */
    private MainActivity logIn(String account) {
        host.launch();
        // This check requires the splash to lead to the login form, so logIn serves only a test's
        // first start; later starts in the agreement and region tests call host.launch alone.
        assertTrue(host.leaveSplash() instanceof LoginActivity);
        host.type("account", account);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        // The returned activity is checked again below with its value in the message, so a failed
        // wait names the screen that was reached.
        Activity main = host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        assertTrue("expected the main screen, got " + main, main instanceof MainActivity);
        return (MainActivity) main;
    }

    /**
     * Resolves a string resource through the application, so the assertions compare against the
     * text the resources give rather than fixed English.
     */
    private String text(int id) {
        return host.application().getString(id);
    }

    @Test
    public void eachTabShowsItsPageAndBackTwiceLeavesTheApp() {
        MainActivity main = logIn("tabs@example.com");
        // The region tip over the tabs after the login: the user answers it first.
        host.waitUntil(() -> AppHost.dialogWith(text(R.string.app_region_tip)) != null, Duration.ofSeconds(4));
        // Cancel closes the tip without opening the region list, which leaves the tabs in front
        // for the taps below.
        host.tapInDialog(AppHost.dialogWith(text(R.string.app_region_tip)), text(R.string.cancel));

        host.tap(text(R.string.main_tab_device_name));
        host.waitFor(Duration.ofSeconds(2));
        // The device page has two seconds to fill before its add-device button text is looked up.
        assertTrue(host.texts().toString(), host.texts().contains(text(R.string.btn_add_device)));

        host.tap(text(R.string.main_tab_me_name));
        long userId = StandIns.cloud().getAccount("tabs@example.com").getUserID();
        // The Me page shows the user id after the M-DRV_ prefix; the id is read from the cloud
        // because addAccount assigns it.
        assertTrue(host.texts().toString(), host.texts().contains("M-DRV_" + userId));

        host.tap(text(R.string.main_tab_community_name));
        // The community tab must no longer show the Me page's text, so this proves the tab
        // actually changed.
        assertFalse(host.texts().contains("M-DRV_" + userId));

        // One press only warns; a second one within two seconds sends the app to the background.
        host.back();
        assertEquals(text(R.string.app_exit_toast), AppHost.lastToast());
        // shadowOf(main) inspects the same MainActivity instance that logIn returned, so the first
        // press has left its task in front.
        assertFalse(shadowOf(main).isTaskMovedToBack());
        host.back();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // Moving the task to the background does not log the user out.
        assertTrue(LoginManager2.getInstance().isLoggedIn());
    }

    @Test
    public void aNewerAgreementIsPromptedAndAgreeingRecordsIt() {
        logIn("agree@example.com");
        // The user accepted an older agreement than the one the app's config now carries.
        StandIns.cloud().setAgreementVersion("agree@example.com", 0);
        // The version is lowered only after the login, so it is this relaunch, not logIn, that
        // must show the prompt.
        host.launch();
        host.waitUntil(() -> AppHost.dialogWith(text(R.string.privacy_upgrade)) != null, Duration.ofSeconds(6));

        Dialog prompt = AppHost.dialogWith(text(R.string.privacy_upgrade));
        assertNotNull("no agreement prompt", prompt);
        host.tapInDialog(prompt, text(R.string.agree));
        // The test polls for version 1 for up to three seconds before asserting it, since agreeing
        // is recorded by a request to the cloud.
        host.waitUntil(() -> StandIns.cloud().getAccount("agree@example.com").getAgreementVersion() == 1, Duration.ofSeconds(3));

        assertEquals(1, StandIns.cloud().getAccount("agree@example.com").getAgreementVersion());
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(LoginManager2.getInstance().isLoggedIn());
    }

    @Test
    public void denyingTheNewerAgreementLogsOut() {
        logIn("deny@example.com");
        StandIns.cloud().setAgreementVersion("deny@example.com", 0);
        host.launch();
        host.waitUntil(() -> AppHost.dialogWith(text(R.string.privacy_upgrade)) != null, Duration.ofSeconds(6));

        host.tapInDialog(AppHost.dialogWith(text(R.string.privacy_upgrade)), text(R.string.deny));
        Activity after = host.waitUntil(() -> host.current() instanceof LoginActivity, Duration.ofSeconds(4));

        assertTrue("expected log-in, got " + after, after instanceof LoginActivity);
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        // The cloud still holds 0, so denying recorded nothing for the newer agreement.
        assertEquals(0, StandIns.cloud().getAccount("deny@example.com").getAgreementVersion());
    }

    @Test
    public void anAcceptedAgreementIsNotPromptedAgain() {
        logIn("tabs@example.com");
        host.waitFor(Duration.ofSeconds(2));
        // This account's version was never lowered, so no prompt appears within two seconds of a
        // normal login.
        assertNull(AppHost.dialogWith(text(R.string.privacy_upgrade)));
    }

    @Test
    public void withNoRegionKnownTheTipLeadsToTheRegionChoice() {
        logIn("region@example.com");
        // The region account is seeded with no country code, so the tip appears after login.
        host.waitUntil(() -> AppHost.dialogWith(text(R.string.app_region_tip)) != null, Duration.ofSeconds(4));

        host.tapInDialog(AppHost.dialogWith(text(R.string.app_region_tip)), text(R.string.confirm));
        Activity region = host.waitUntil(() -> host.current() instanceof RegionActivity, Duration.ofSeconds(3));
        assertTrue("expected the region list, got " + region, region instanceof RegionActivity);
        // The list fills after RegionActivity opens, so the test waits for the France-FR row
        // before checking it.
        host.waitUntil(() -> host.find("France-FR") != null, Duration.ofSeconds(3));
        assertNotNull(host.texts().toString(), host.find("France-FR"));
        // A typed search shows its results alone, over the whole list.
        host.tap("search_clickable");
        // Tapping the search area brings up edit_search, whose hint must match the
        // region_search_hint resource.
        assertEquals(text(R.string.region_search_hint), String.valueOf(((android.widget.EditText) host.find("edit_search")).getHint()));
        host.type("edit_search", "fra");
        // 300 ms lets the typed text filter the result list before the layout is measured.
        host.waitFor(Duration.ofMillis(300));
        View results = host.find("list_search");
        View whole = host.find("list");
        int[] resultsAt = new int[2];
        int[] wholeAt = new int[2];
        results.getLocationInWindow(resultsAt);
        whole.getLocationInWindow(wholeAt);
        assertEquals(View.VISIBLE, results.getVisibility());
        // The result list must start at the same window y as the whole list and have the same
        // height, so it covers it exactly; the background check means the whole list does not show
        // through.
        assertEquals(wholeAt[1], resultsAt[1]);
        assertEquals(whole.getHeight(), results.getHeight());
        assertNotNull(results.getBackground());
        View row = AppHost.findHolding(results, "France-FR");
        // The France-FR text view is not clickable itself, so the loop climbs its parents to the
        // first clickable one, the row that handles the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The wait ends as soon as any country code is stored for this user, and the next
        // assertion checks that it is FR.
        host.waitUntil(() -> StandIns.cloud().getCountryCode(StandIns.cloud().getAccount("region@example.com").getUserID()) != null,
                Duration.ofSeconds(3));

        assertEquals("FR", StandIns.cloud().getCountryCode(StandIns.cloud().getAccount("region@example.com").getUserID()));
        // waitFor returns the current activity, so after one second the region list must have
        // closed back to the main screen.
        assertTrue(host.waitFor(Duration.ofSeconds(1)) instanceof MainActivity);

        // The region is now known to the cloud: the next start shows no tip.
        host.launch();
        host.waitFor(Duration.ofSeconds(3));
        assertNull(AppHost.dialogWith(text(R.string.app_region_tip)));
    }

    @Test
    public void unreadNotificationsShowOnTheMailboxBadge() {
        // Both notifications are added before the login, so they are still unread when the Me tab
        // first loads.
        StandIns.cloud().addNotification(badgeUser, 2, "{}");
        StandIns.cloud().addNotification(badgeUser, 2, "{}");
        logIn("badge@example.com");
        host.tap(text(R.string.main_tab_me_name));
        host.waitFor(Duration.ofSeconds(1));

        TextView badge = (TextView) host.find("tvMessageCount");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the count of the two notifications added above as its text.
        assertEquals("2", badge.getText().toString());

        host.tap("ivMessage");
        Activity messages = host.waitUntil(() -> host.current() instanceof MessageActivity, Duration.ofSeconds(3));
        assertTrue("expected the message centre, got " + messages, messages instanceof MessageActivity);
        // The message centre lists the same count of 2 among its texts.
        assertTrue(host.texts().toString(), host.texts().contains("2"));
    }
}
