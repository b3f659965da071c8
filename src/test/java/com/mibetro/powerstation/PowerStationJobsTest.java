/*
 * Runs the power station screens end to end under Robolectric. Each test signs in through the
 * login form, opens the Devices tab and taps a unit's card. The card connects to a
 * PowerStationStandIn object built with the account's address and key, and opens the Compose
 * control screen. Compose controls are clicked through the OnClick semantics actions of nodes
 * found by their texts. Results are read from the unit object's fields and from the texts in the
 * semantics tree. The cloud holds accounts, bound units, statistics and firmware offers. resetHost
 * disconnects units and restarts RxJava's schedulers between tests.
 */
package com.mibetro.powerstation;

import static com.mibetro.midrive.app.FirmwareImages.firmwareImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.state.ToggleableState;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.ui.activity.DeviceUpgradeActivity;
import com.mibetro.powerstation.ui.activity.FaultActivity;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;
import com.mibetro.powerstation.ui.activity.StatisticsActivity;
import com.mibetro.powerstation.ui.activity.WebViewActivity;
import com.mibetro.powerstation.ui.view.PowerStationSnapshotView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import standin.ble.BlePeripheral;
import standin.ble.PowerStationStandIn;

/** The power station's jobs, from the app's start, against a stand-in unit bound to the account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerStationJobsTest {
    private static final String ACCOUNT = "power@example.com";
    private static final String PASSWORD = "secret123";
    /**
     * Bluetooth address and key of the account's unit. bindUnitTo hands them to the cloud and
     * unitNearby to the unit object, so the cloud's record and the unit object describe the same
     * unit.
     */
    private static final String MAC = "A4:C1:38:5E:7F:21";
    private static final String KEY = "00112233445566778899aabbccddeeff";
    /**
     * A second unit's address and key, used only by the test with two cards.
     */
    private static final String VAN_MAC = "A4:C1:38:5E:3C:90";
    private static final String VAN_KEY = "ffeeddccbbaa99887766554433221100";

    /**
     * JUnit makes a new instance for each test, so each test gets its own host; AppHost.reset in
     * resetHost clears the host's static side.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the class, so the shared account and its bound unit exist before any test
        // signs in. Tests that unbind, or need two units, make accounts of their own.
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
        bindUnitTo(ACCOUNT);
    }

    /** The cloud lists the unit among the account's devices, as after binding it. */
    private static void bindUnitTo(String account) {
        // fastjson's ordered JSONObject keeps the keys in insertion order.
        JSONObject unit = new JSONObject(true);
        unit.put("deviceId", "PS46001A7F21");
        unit.put("type", 46);
        unit.put("module", 46001);
        // Every account used here is bound under this nickname, which logInToDevices waits for and
        // openCard looks up.
        unit.put("nickName", "Camping power");
        unit.put("btMac", MAC);
        unit.put("btAesKey", KEY);
        unit.put("bindTime", 1700000000000L);
        StandIns.cloud().addOfflineDevice(account, unit);
    }

    @After
    public void resetHost() {
        // the process goes, and with it the units' connections and the control page's status poll
        for (String id : new String[]{"PS46001A7F21", "PS46001B3C90"}) {
            // A unit this test never touched may have no model; the check skips it.
            com.mibetro.powerstation.ble.BleDeviceModel model = BleDeviceManager.getInstance().getModel(id);
            if (model != null) {
                model.disconnect3();
            }
        }
        // A short idle lets the disconnects take effect before the schedulers stop.
        AppHost.idle(Duration.ofMillis(300));
        // Shutting RxJava's standard schedulers down and starting them again replaces their pools,
        // so work scheduled on the old ones does not carry into the next test.
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        AppHost.reset();
    }

    @Test
    public void aStoredUnitConnectsFromItsCardAndShowsItsBattery() throws Exception {
        // openControlScreen has already waited for the remaining-power label, so the battery text
        // is read straight away.
        PowerStationStandIn unit = openControlScreen();
        assertTrue(composeTexts().toString(), composeTexts().contains("76"));
        assertTrue(unit.isAuthenticated());
        assertEquals(4, BleDeviceManager.getInstance().getModel("PS46001A7F21").getState());

        // The Compose screen is really drawn: the shot holds more than the page's few flat colours.
        File shot = host.screenshot(new File(System.getProperty("basedir", "."), "target/screens/power-station-main.png"));
        Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
        Set<Integer> colours = new HashSet<>();
        // Samples every fourth pixel in each direction, a sixteenth of the image, which is enough
        // to count distinct colours.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        // A blank or flat-filled screen gives few colours; more than eight passes.
        assertTrue("colours: " + colours.size(), colours.size() > 8);
    }

    @Test
    public void theOutputSwitchesTurnTheUnitsAcAndDcOutputsOnAndOff() {
        PowerStationStandIn unit = openControlScreen();
        // Both outputs must start off; the || stops at the first switch that reads on.
        assertFalse(switchOn(R.string.ps_charge_ac) || switchOn(R.string.ps_charge_dc));

        // each output's time plan "now" (sequence 22 AC, 20 DC) reaches the unit, whose report
        // the page shows
        clickRow(R.string.ps_charge_ac);
        host.waitUntil(() -> switchOn(R.string.ps_charge_ac), Duration.ofSeconds(4));
        // The unit object's flag shows the command arrived; the 120 text is the AC output the unit
        // then reports.
        assertTrue(unit.acOutputOn);
        assertTrue(composeTexts().toString(), composeTexts().contains("120"));
        clickRow(R.string.ps_charge_dc);
        host.waitUntil(() -> switchOn(R.string.ps_charge_dc), Duration.ofSeconds(4));
        assertTrue(unit.dcOutputOn);
        // the total output: 120 W AC and 30 W DC
        assertTrue(composeTexts().toString(), composeTexts().containsAll(List.of("150", "120", "30")));
        // Turning AC off again must leave DC untouched.
        clickRow(R.string.ps_charge_ac);
        host.waitUntil(() -> !switchOn(R.string.ps_charge_ac), Duration.ofSeconds(4));
        assertFalse(unit.acOutputOn);
        assertTrue(unit.dcOutputOn);
    }

    @Test
    public void theLampSwitchesOnAndOffAndToSos() {
        PowerStationStandIn unit = openControlScreen();
        assertFalse(switchOn(R.string.ps_led_light));

        // the lamp's work mode (sequence 18) reaches the unit, whose report the switch shows
        clickRow(R.string.ps_led_light);
        host.waitUntil(() -> switchOn(R.string.ps_led_light), Duration.ofSeconds(4));
        assertEquals(1, unit.lightMode);
        // A second click on the same row turns the lamp back off, to mode 0.
        clickRow(R.string.ps_led_light);
        host.waitUntil(() -> !switchOn(R.string.ps_led_light), Duration.ofSeconds(4));
        assertEquals(0, unit.lightMode);

        // the SOS button: the lamp's mode 2
        clickRow(R.string.ps_light_sos);
        // The SOS row reads on once the unit reports mode 2.
        host.waitUntil(() -> switchOn(R.string.ps_light_sos), Duration.ofSeconds(4));
        assertEquals(2, unit.lightMode);
    }

    @Test
    public void theQuickChargeSwitchTurnsTheUnitsQuickChargeOn() {
        PowerStationStandIn unit = openControlScreen();
        // the input tab holds the quick charge switch
        click(host.application().getString(R.string.ps_power_input));
        host.waitUntil(() -> composeTexts().contains(host.application().getString(R.string.ps_charge_quick_ac)), Duration.ofSeconds(3));
        assertFalse(switchOn(R.string.ps_charge_quick_ac));

        clickRow(R.string.ps_charge_quick_ac);
        host.waitUntil(() -> switchOn(R.string.ps_charge_quick_ac), Duration.ofSeconds(4));
        assertTrue(unit.quickCharge);
    }

    @Test
    public void theEcoPageSwitchesTheUnitsEcoModeAndTheMainPageShowsIt() {
        PowerStationStandIn unit = openControlScreen();
        // Clicking the ECO row opens its page; the tips text shows that the page has appeared.
        click(host.application().getString(R.string.ps_power_eco_mode));
        host.waitUntil(() -> composeTexts().contains(host.application().getString(R.string.ps_eco_mode_tips)), Duration.ofSeconds(3));
        assertFalse(switchOn(R.string.ps_power_eco_mode));

        clickRow(R.string.ps_power_eco_mode);
        // The wait on the unit comes before the wait on the switch, because the switch follows the
        // unit's report, which can trail the unit's change.
        host.waitUntil(() -> unit.ecoMode, Duration.ofSeconds(4));
        host.waitUntil(() -> switchOn(R.string.ps_power_eco_mode), Duration.ofSeconds(4));
        assertTrue(switchOn(R.string.ps_power_eco_mode));

        // the page's back arrow: the main page, whose ECO row shows the mode on
        invokeClick(iconButtons().get(0));
        String enabled = host.application().getString(R.string.ps_eco_enable);
        host.waitUntil(() -> composeTexts().contains(enabled), Duration.ofSeconds(4));
        assertTrue(composeTexts().toString(), composeTexts().contains(enabled));

        // the phone's back from the ECO page: the main page again, not the device list
        click(host.application().getString(R.string.ps_power_eco_mode));
        host.waitUntil(() -> composeTexts().contains(host.application().getString(R.string.ps_eco_mode_tips)), Duration.ofSeconds(3));
        // host.back is the phone's back key. The activity must still be the control screen, so the
        // ECO page lives inside that activity.
        host.back();
        assertTrue(String.valueOf(host.current()), host.current() instanceof PowerStationMainActivity);
        host.waitUntil(() -> composeTexts().contains(enabled), Duration.ofSeconds(4));
        assertTrue(composeTexts().toString(), composeTexts().contains(enabled));
    }

    @Test
    public void aUnitThatIsOffShowsNoReadingsAndItsOutputSwitchesAreDisabled() {
        // Set off after unitNearby switched it on, and before sign-in, so the card meets a unit
        // that is off.
        PowerStationStandIn unit = unitNearby(ACCOUNT, "PS-7F21", MAC, KEY);
        unit.powerOn = false;
        logInToDevices(ACCOUNT);
        openCard("Camping power");
        // no battery level while the unit is off, and its outputs' switches take no tap
        host.waitUntil(() -> composeTexts().contains(host.application().getString(R.string.ps_power_default)), Duration.ofSeconds(4));
        assertFalse(composeTexts().toString(), composeTexts().contains("76"));
        // Each of the three rows, AC, DC and lamp, must carry the Disabled semantics property,
        // which is how a switch that takes no tap reads in the tree.
        for (int output : new int[]{R.string.ps_charge_ac, R.string.ps_charge_dc, R.string.ps_led_light}) {
            SemanticsNode row = toggleable(rootNode(), host.application().getString(output));
            assertTrue(host.application().getString(output), row.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()));
        }
        // Nothing reached the unit either.
        assertFalse(unit.acOutputOn || unit.dcOutputOn);
    }

    @Test
    public void theCardsStatisticsShowTheUnitsSolarTotals() {
        // The totals are placed on the cloud before sign-in, and no unit object is made, so the
        // page can only show the cloud's figures.
        JSONObject totals = new JSONObject();
        totals.put("sunChargingTotalCount", 2500);
        totals.put("updateTime", 1700000900000L);
        StandIns.cloud().offlineStatus.putStatistics("PS46001A7F21", totals);
        logInToDevices(ACCOUNT);

        // The usage-count text on the card opens the statistics page.
        host.touch(host.find("ps_tv_using_count"));
        host.waitUntil(() -> host.current() instanceof StatisticsActivity, Duration.ofSeconds(3));
        // Waiting for 2, the whole part of 2.5 kWh, shows the cloud's totals have loaded.
        host.waitUntil(() -> composeTexts().contains("2"), Duration.ofSeconds(4));
        // 2.5 kWh charged from the sun, 2 x 0.96 kg of carbon saved
        String kwh = host.application().getString(R.string.ps_energy) + "("
                + host.application().getString(R.string.ps_energy_kilowatt_hour) + ")";
        assertTrue(composeTexts().toString(), composeTexts().containsAll(List.of("2", kwh)));
        // endsWith lets a label come before the weight.
        assertTrue(composeTexts().toString(), composeTexts().stream().anyMatch(t -> t.endsWith("1.92kg")));
    }

    @Test
    public void theUnitsRecordStatisticsReachTheStatisticsPage() {
        PowerStationStandIn unit = unitNearby(ACCOUNT, "PS-7F21", MAC, KEY);
        // This time the unit holds the solar total, and nothing is placed on the cloud.
        unit.solarEnergy = 3500;
        logInToDevices(ACCOUNT);
        openCard("Camping power");
        // the unit's record statistics (sequence 32), which the control screen reports to the cloud
        host.waitUntil(() -> StandIns.cloud().offlineStatus.statistics("PS46001A7F21") != null
                && StandIns.cloud().offlineStatus.statistics("PS46001A7F21").getLongValue("sunChargingTotalCount") == 3500,
                Duration.ofSeconds(4));

        // Back on the Devices tab, the card reads the totals the control screen uploaded.
        host.back();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
        host.touch(host.find("ps_tv_using_count"));
        host.waitUntil(() -> host.current() instanceof StatisticsActivity, Duration.ofSeconds(3));
        // 3.5 kWh charged from the sun: 3 x 0.96 kg of carbon saved
        host.waitUntil(() -> composeTexts().stream().anyMatch(t -> t.endsWith("2.88kg")), Duration.ofSeconds(4));
        // The whole text, label included, must match once the weight has shown.
        assertTrue(composeTexts().toString(), composeTexts().contains("Carbon saved: 2.88kg"));
    }

    @Test
    public void theAcCountdownSheetSetsTheUnitsTimerAndTheRowShowsIt() {
        PowerStationStandIn unit = openControlScreen();
        // The arrow beside the AC switch opens the countdown sheet. The picker inside is a
        // NumberPicker in the view tree, so it is found by walking views, not semantics.
        invokeClick(arrowOf(R.string.ps_charge_ac));
        host.waitUntil(() -> numberPicker(host.current().getWindow().getDecorView()) != null, Duration.ofSeconds(3));
        NumberPicker picker = numberPicker(host.current().getWindow().getDecorView());
        assertTrue("no countdown picker in " + composeTexts(), picker != null);
        // The wheel's selected row reads as the rows around it (it was blank for "Turn on now").
        assertEquals(host.application().getString(R.string.ps_immediate_open), ((android.widget.TextView) picker.getChildAt(0)).getText().toString());

        // two steps down the wheel: 1 hour (half hours), then the sheet's confirm
        for (int step = 0; step < 2; step++) {
            // Each step sends one D-pad down key on the UI thread, then waits for the value to
            // rise by one.
            int before = picker.getValue();
            host.current().runOnUiThread(() -> picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
            host.waitUntil(() -> {
                // Invalidating and drawing a frame advances the wheel's scroll, which the host
                // never draws by itself. The private mFlingScroller, read by reflection, tells
                // when that scroll has ended.
                picker.invalidate();
                drawFrame(picker.getRootView());
                // the wheel takes the next key only once its scroll has ended
                return picker.getValue() == before + 1
                        && ((android.widget.Scroller) org.robolectric.util.ReflectionHelpers.getField(picker, "mFlingScroller")).isFinished();
            }, Duration.ofSeconds(3));
        }
        // The wheel started at 0, "Turn on now". Two steps reach 2, which at half an hour a step
        // is 60 minutes: the unit's acTimerMinutes, and 01:00 on the row.
        assertEquals(2, picker.getValue());
        click(host.application().getString(R.string.confirm));
        host.waitUntil(() -> unit.acTimerMinutes == 60, Duration.ofSeconds(4));
        // the AC output is off: it goes on after the countdown (time plan mode 4)
        assertEquals(4, unit.acTimerMode);
        assertEquals(60, unit.acTimerMinutes);
        // The row's text is the countdown string formatted with 01:00, the 60 minutes written as
        // hours and minutes.
        String countdown = host.application().getString(R.string.ps_count_down_open, "01:00");
        host.waitUntil(() -> composeTexts().contains(countdown), Duration.ofSeconds(4));
        assertTrue(composeTexts().toString(), composeTexts().contains(countdown));
    }

    /** The arrow at the end of the switch row labelled so, which opens its sheet. */
    private SemanticsNode arrowOf(int label) {
        // Finds the labelled row, then returns the sibling right after it under the same parent.
        // The loop stops one short of the end, so a row that is last, or not found among its
        // siblings, gives null.
        SemanticsNode row = toggleable(rootNode(), host.application().getString(label));
        List<SemanticsNode> siblings = row.getParent().getChildren();
        for (int i = 0; i < siblings.size() - 1; i++) {
            if (siblings.get(i).getId() == row.getId()) {
                return siblings.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Searches the view tree depth-first in child order and returns the first NumberPicker met, or
     * null when there is none.
     */
    private static NumberPicker numberPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = numberPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSettingsIconOpensTheUnitsSettingsAndTheChoicesReachTheUnit() {
        PowerStationStandIn unit = openControlScreen();
        openSettings();
        // the unit's own values, read when the page opens
        host.waitUntil(() -> composeTexts().containsAll(List.of("60Hz", "120V", "60s")), Duration.ofSeconds(4));
        assertTrue(composeTexts().toString(), composeTexts().containsAll(List.of("60Hz", "120V", "60s")));

        // Each choice waits until the unit holds the new code before the next choice is made: 50Hz
        // arrives as frequency 1, 110V as voltage 2, and 30s as screen rest time 1.
        choose(R.string.ps_work_rate, "50Hz");
        host.waitUntil(() -> unit.frequency == 1, Duration.ofSeconds(4));
        choose(R.string.ps_work_voltage, "110V");
        host.waitUntil(() -> unit.voltage == 2, Duration.ofSeconds(4));
        choose(R.string.ps_screen_rest_time, "30s");
        host.waitUntil(() -> unit.screenRestTime == 1, Duration.ofSeconds(4));
        // The frequency still reads 1 after the later choices, so they did not resend it.
        assertEquals(1, unit.frequency);
        // a choice sends only its own value; the other stays as the unit has it
        assertEquals(2, unit.voltage);
        // Changing the screen rest time must leave the brightness at the factory value.
        assertEquals(PowerStationStandIn.FACTORY_BRIGHTNESS, unit.screenBrightness);
        // The page shows the chosen labels once the unit holds them.
        assertTrue(composeTexts().toString(), composeTexts().containsAll(List.of("50Hz", "110V", "30s")));
    }

    @Test
    public void recoveryRestoresTheUnitsFactorySettingsOnlyWhenConfirmed() {
        PowerStationStandIn unit = unitNearby(ACCOUNT, "PS-7F21", MAC, KEY);
        // Values away from the factory defaults are set before sign-in, so the restore has
        // something to change; voltage 1 shows as 100V.
        unit.voltage = 1;
        unit.screenBrightness = 3;
        logInToDevices(ACCOUNT);
        openCard("Camping power");
        openSettings();
        host.waitUntil(() -> composeTexts().contains("100V"), Duration.ofSeconds(4));

        // cancelled: nothing changes
        String recovery = host.application().getString(R.string.ps_recovery_title);
        click(recovery);
        // Cancelling the dialog must leave the unit's voltage as it was set.
        click(host.application().getString(com.mibetro.midrive.app.R.string.cancel));
        assertEquals(1, unit.voltage);

        click(recovery);
        click(host.application().getString(com.mibetro.midrive.app.R.string.confirm));
        // After confirming, the page shows 120V, the factory voltage.
        host.waitUntil(() -> composeTexts().contains("120V"), Duration.ofSeconds(4));
        assertEquals(PowerStationStandIn.FACTORY_VOLTAGE, unit.voltage);
        assertEquals(PowerStationStandIn.FACTORY_BRIGHTNESS, unit.screenBrightness);
        assertTrue(composeTexts().toString(), composeTexts().contains("120V"));
    }

    @Test
    public void aFaultTheUnitReportsOpensTheFaultPageWithItsCodes() {
        PowerStationStandIn unit = unitNearby(ACCOUNT, "PS-7F21", MAC, KEY);
        // bits 0 and 2 (A codes), bit 16 (E codes)
        unit.faultCode = 5 | 1 << 16;
        logInToDevices(ACCOUNT);
        openCard("Camping power");

        // The fault tips text on the control screen opens the fault page.
        click(host.application().getString(R.string.ps_issue_tips));
        Activity faults = host.waitUntil(() -> host.current() instanceof FaultActivity, Duration.ofSeconds(3));
        assertTrue("expected the fault page, got " + faults, faults instanceof FaultActivity);
        // the type-46 unit names its low bits A codes, its high bits E codes; the list rows show them
        host.waitUntil(() -> host.find("A1") != null, Duration.ofSeconds(3));
        // Each set bit n below 16 gives A(n+1), and bit 16 gives E1, so bits 0, 2 and 16 give A1,
        // A3 and E1.
        for (String code : List.of("A1", "A3", "E1")) {
            assertTrue(code, host.find(code) != null);
        }
        // A2 would belong to bit 1, which is clear. E17 would mean bit 16 numbered on from the low
        // bits' count instead of restarting, so neither may appear.
        assertNull(host.find("A2"));
        assertNull(host.find("E17"));

        // the fault guide: the help page the config names for the unit's model
        host.tap("tv_check_fault_book");
        // The guide button opens a web page whose address arrives as the EXTRA_URL extra.
        Activity guide = host.waitUntil(() -> host.current() instanceof WebViewActivity, Duration.ofSeconds(3));
        assertTrue("expected the fault guide, got " + guide, guide instanceof WebViewActivity);
        assertEquals("https://eu-h5.midrive.example/power-station-faults.html", guide.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    /** Taps the settings icon at the right of the control screen's bar: the settings page. */
    private void openSettings() {
        // the bar's two icons come first: back, then the settings icon
        invokeClick(iconButtons().get(1));
        // The settings page counts as open once its title text appears.
        String title = host.application().getString(R.string.ps_setting_title);
        host.waitUntil(() -> composeTexts().contains(title), Duration.ofSeconds(3));
    }

    /** The clickable nodes without a text (icons), outer ones first. */
    private List<SemanticsNode> iconButtons() {
        // AppHost.clickables returns clickable nodes outer first. Those whose subtree collects no
        // text are kept, in that order.
        List<SemanticsNode> icons = new ArrayList<>();
        for (SemanticsNode node : AppHost.clickables(rootNode(), new ArrayList<>())) {
            List<String> texts = new ArrayList<>();
            AppHost.collectSemantics(node, texts);
            if (texts.isEmpty()) {
                icons.add(node);
            }
        }
        return icons;
    }

    /** Opens a setting's sheet from its row and picks an option. */
    private void choose(int setting, String option) {
        click(host.application().getString(setting));
        click(option);
    }

    /** Clicks the innermost clickable node showing that text. */
    private void click(String text) {
        // The loop keeps the last match, not the first. With outer nodes listed first, the last
        // clickable holding the text is the innermost one, so an enclosing clickable that also
        // holds the text is not the one clicked.
        SemanticsNode target = null;
        for (SemanticsNode node : AppHost.clickables(rootNode(), new ArrayList<>())) {
            List<String> texts = new ArrayList<>();
            AppHost.collectSemantics(node, texts);
            if (texts.contains(text)) {
                target = node;
            }
        }
        assertTrue("no clickable " + text + " in " + composeTexts(), target != null);
        invokeClick(target);
    }

    private void invokeClick(SemanticsNode node) {
        // Runs the node's OnClick semantics action, the Kotlin Function0 that Compose stores, on
        // the UI thread, then gives the screen 800 ms to react.
        AccessibilityAction<?> click = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        host.current().runOnUiThread(() -> ((Function0<?>) click.getAction()).invoke());
        host.waitFor(Duration.ofMillis(800));
    }

    /** Whether the switch row labelled so shows on. */
    private boolean switchOn(int label) {
        // Fails, listing the screen's texts, when no toggleable row holds the label. Otherwise the
        // row reads on only when its ToggleableState is On.
        SemanticsNode row = toggleable(rootNode(), host.application().getString(label));
        assertTrue("no switch " + host.application().getString(label) + " in " + composeTexts(), row != null);
        return row.getConfig().get(SemanticsProperties.INSTANCE.getToggleableState()) == ToggleableState.On;
    }

    /** The click of the switch row labelled so, as a tap or the accessibility service gives it. */
    private void clickRow(int label) {
        // Works like invokeClick, but on the toggleable row itself and with a 500 ms pause.
        SemanticsNode row = toggleable(rootNode(), host.application().getString(label));
        AccessibilityAction<?> click = row.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        host.current().runOnUiThread(() -> ((Function0<?>) click.getAction()).invoke());
        host.waitFor(Duration.ofMillis(500));
    }

    @Test
    public void theCardsDetailsShowTheUnitAndUnbindItFromTheAccount() {
        // an account of its own: the unbinding leaves the cloud without the unit
        String account = "ps-unbind@example.com";
        // A fresh account with the same unit bound, so unbinding leaves ACCOUNT's unit in place
        // for the other tests.
        StandIns.cloud().addAccount(account, PASSWORD);
        bindUnitTo(account);
        logInToDevices(account);

        // The info icon on the card opens the device details page.
        host.touch(host.find("ps_image_device_info"));
        Activity details = host.waitUntil(() -> host.current() instanceof DeviceDetailActivity, Duration.ofSeconds(3));
        assertTrue("expected the details, got " + details, details instanceof DeviceDetailActivity);
        host.waitUntil(() -> host.texts().contains(MAC), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of(MAC, "Camping power")));

        // renamed: the plug-in posts the V2 path, the cloud keeps the name
        host.tap("Camping power");
        // The new name goes into the edit field, and the dialog's right button, topmost on screen,
        // confirms it.
        host.type("edit", "Lake power");
        host.tapOnTop("btn_right");
        host.waitUntil(() -> host.texts().contains("Lake power"), Duration.ofSeconds(3));
        // The cloud's record of this account's unit carries the new name.
        assertEquals("Lake power", StandIns.cloud().getOfflineDevices(account).get("PS46001A7F21").getString("nickName"));
        assertTrue(host.texts().toString(), host.texts().contains("Lake power"));

        // the page's only action is a button (48 dp high), not a line of text on its edge
        assertTrue(host.find("tvUnBind").getHeight() >= 48 * host.current().getResources().getDisplayMetrics().density);
        // Unbinding goes through a confirm dialog.
        host.tap("tvUnBind");
        host.tapInDialog(host.application().getString(com.mibetro.midrive.app.R.string.confirm));
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(4));
        host.waitUntil(() -> !host.texts().contains("Lake power"), Duration.ofSeconds(4));
        // After unbinding, the cloud lists no device for the account, and the phone's own database
        // no longer holds the unit.
        assertTrue(StandIns.cloud().getOfflineDevices(account).isEmpty());
        assertNull(DeviceDatabaseManager.getInstance(host.application()).getDevice("PS46001A7F21"));
        assertFalse(host.texts().toString(), host.texts().contains("Lake power"));
    }

    @Test
    public void newerFirmwareFromTheCloudIsDownloadedAndPushedToTheUnit() throws Exception {
        PowerStationStandIn unit = unitNearby(ACCOUNT, "PS-7F21", MAC, KEY);
        // above the 10 % a type-46 unit needs for a push
        unit.batteryLevel = 15;
        // A 5000-byte image for 1.0.4; offerFirmware takes the version from the image's leading
        // bytes.
        byte[] image = firmwareImage("1.0.4", 5000);
        offerFirmware(image);
        // The finally block withdraws the offer even when an assert fails, so other tests see no
        // firmware for type 46, module 46001.
        try {
            logInToDevices(ACCOUNT);
            // connected once, the phone keeps the unit's firmware (1.0.3), which the offer is newer than
            openCard("Camping power");
            host.waitUntil(() -> DeviceDatabaseManager.getInstance(host.application()).getDeviceInfo("PS46001A7F21") != null
                    && DeviceDatabaseManager.getInstance(host.application()).getDeviceInfo("PS46001A7F21").getFWversion() != null,
                    Duration.ofSeconds(3));
            assertEquals("1.0.3", DeviceDatabaseManager.getInstance(host.application()).getDeviceInfo("PS46001A7F21").getFWversion());
            host.back();
            host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
            openUpgrade();
            // The upgrade screen names the offered version once it has fetched the offer.
            String offered = host.application().getString(com.mibetro.midrive.app.R.string.version_new, "1.0.4");
            host.waitUntil(() -> host.texts().contains(offered), Duration.ofSeconds(4));
            assertTrue(host.texts().toString(), host.texts().contains(offered));

            // Download, then push. download_success shows once the image is on the phone, and the
            // push ends with the push-success toast.
            host.tap("download");
            host.waitUntil(() -> host.find("download_success").getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
            assertEquals(View.VISIBLE, host.find("download_success").getVisibility());
            host.tap("push");
            String done = host.application().getString(R.string.push_success);
            host.waitUntil(() -> done.equals(AppHost.lastToast()), Duration.ofSeconds(20));
            assertEquals(done, AppHost.lastToast());
            // the unit runs the image it was sent; the app keeps the version it pushed
            assertArrayEquals(image, unit.image);
            assertEquals("1.0.4", unit.firmware);
            // The phone's stored firmware version follows the push.
            assertEquals("1.0.4", DeviceDatabaseManager.getInstance(host.application()).getDeviceInfo("PS46001A7F21").getFWversion());
        } finally {
            StandIns.cloud().dashCam.removeFirmware(46, 46001);
        }
    }

    @Test
    public void aUnitLowOnBatteryRefusesTheFirmwareAndTheScreenSaysWhy() throws Exception {
        PowerStationStandIn unit = unitNearby(ACCOUNT, "PS-7F21", MAC, KEY);
        // 8 is below the 10 % a push needs, so the download still runs but the push is refused.
        unit.batteryLevel = 8;
        offerFirmware(firmwareImage("1.0.4", 3000));
        try {
            logInToDevices(ACCOUNT);
            openUpgrade();
            host.waitUntil(() -> host.find("download").getVisibility() == View.VISIBLE, Duration.ofSeconds(4));
            host.tap("download");
            host.waitUntil(() -> host.find("download_success").getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
            assertEquals(View.VISIBLE, host.find("download_success").getVisibility());
            host.tap("push");
            // The dialog's text is the low-battery tip formatted with the 10% threshold.
            String tips = host.application().getString(R.string.ps_low_battery_tips, "10%");
            host.waitUntil(() -> AppHost.dialogWith(tips) != null, Duration.ofSeconds(10));
            assertTrue(AppHost.dialogWith(tips) != null);
            // Nothing reached the unit: it holds no image, and its firmware stays 1.0.3.
            assertNull(unit.image);
            assertEquals("1.0.3", unit.firmware);
        } finally {
            StandIns.cloud().dashCam.removeFirmware(46, 46001);
        }
    }

    /** Puts the image on the cloud, offered as the unit model's firmware of the version it names. */
    private static void offerFirmware(byte[] image) throws Exception {
        // The version is the ASCII text before the image's first zero byte. The image must hold a
        // zero, or the scan runs past its end and throws.
        int end = 0;
        while (image[end] != 0) {
            end++;
        }
        // The file name carries the image length, so 5000 bytes go up as ps2001-5000.bin. The URL
        // joins the cloud's base with the path putImage returns.
        String url = StandIns.cloud().getBaseUrl() + StandIns.cloud().dashCam.putImage("ps2001-" + image.length + ".bin", image);
        // The MD5 digest as lowercase hex, two digits a byte, 32 characters in all.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
            md5.append(String.format("%02x", b));
        }
        // Offered for type 46, module 46001, the unit's values in bindUnitTo, with the size in
        // bytes and a release note.
        StandIns.cloud().dashCam.addFirmware(46, 46001, new String(image, 0, end, StandardCharsets.US_ASCII),
                url, md5.toString(), image.length, "Steadier AC output");
    }

    /** From the Devices tab: the card's details, then its firmware row, the upgrade screen. */
    private void openUpgrade() {
        // Storage access is granted here for the download, before the upgrade screen opens.
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignIn.onValidatedNetwork();
        host.touch(host.find("ps_image_device_info"));
        host.waitUntil(() -> host.current() instanceof DeviceDetailActivity, Duration.ofSeconds(3));
        // The firmware label is a view text on the details page, so it is found and tapped through
        // the host rather than through Compose.
        String firmware = host.application().getString(R.string.ps_device_detail_fw_version);
        host.waitUntil(() -> host.find(firmware) != null, Duration.ofSeconds(3));
        host.tap(firmware);
        Activity upgrade = host.waitUntil(() -> host.current() instanceof DeviceUpgradeActivity, Duration.ofSeconds(3));
        assertTrue("expected the upgrade screen, got " + upgrade, upgrade instanceof DeviceUpgradeActivity);
    }

    @Test
    public void eachUnitsCardOpensTheControlScreenOfThatUnit() {
        String account = "ps-two@example.com";
        StandIns.cloud().addAccount(account, PASSWORD);
        bindUnitTo(account);
        // A second unit, with its own address, key and name, bound to the same account.
        JSONObject second = new JSONObject(true);
        second.put("deviceId", "PS46001B3C90");
        second.put("type", 46);
        second.put("module", 46001);
        second.put("nickName", "Van power");
        second.put("btMac", VAN_MAC);
        second.put("btAesKey", VAN_KEY);
        second.put("bindTime", 1700000500000L);
        StandIns.cloud().addOfflineDevice(account, second);
        PowerStationStandIn camping = unitNearby(account, "PS-7F21", MAC, KEY);
        PowerStationStandIn van = unitNearby(account, "PS-3C90", VAN_MAC, VAN_KEY);
        // A battery level other than the first unit's 76, so the screen shows which unit it is
        // reading.
        van.batteryLevel = 41;
        logInToDevices(account);

        openCard("Van power");
        assertTrue(composeTexts().toString(), composeTexts().contains("41"));
        assertTrue(van.isAuthenticated());
        // Only the opened card's unit connects; the other stays untouched until its own card is
        // opened.
        assertFalse(camping.isAuthenticated());

        host.back();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
        openCard("Camping power");
        assertTrue(composeTexts().toString(), composeTexts().contains("76"));
        assertTrue(camping.isAuthenticated());
    }

    /** Logs in, opens the Devices tab and taps the stored unit's card: the control screen, ready. */
    private PowerStationStandIn openControlScreen() {
        PowerStationStandIn unit = unitNearby(ACCOUNT, "PS-7F21", MAC, KEY);
        logInToDevices(ACCOUNT);
        openCard("Camping power");
        return unit;
    }

    /** A unit bound to the account, powered on near the phone, whose Bluetooth is on. */
    private PowerStationStandIn unitNearby(String account, String name, String mac, String key) {
        shadowOf(host.application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BlePeripheral.bluetoothOn();
        // The unit object takes the account's user ID, binding it to that user, and is powered on
        // before the app looks for it.
        PowerStationStandIn unit = new PowerStationStandIn(name, mac, key, StandIns.cloud().getAccount(account).getUserID());
        unit.powerOn();
        return unit;
    }

    /** Taps the card of the unit of that name: its control screen, once the unit's report shows. */
    private void openCard(String name) {
        // The name text sits inside the card. Climbing parents reaches the
        // PowerStationSnapshotView, which holds the connect text.
        View view = host.find(name);
        while (!(view instanceof PowerStationSnapshotView)) {
            view = (View) view.getParent();
        }
        // scrolled into the window, as a finger would
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // A short pause lets the scroll settle before the touch.
        host.waitFor(Duration.ofMillis(300));
        // The connect text is looked up inside this card, so another unit's card is not hit.
        host.touch(view.findViewById(R.id.ps_tv_connect_device));
        Activity main = host.waitUntil(() -> host.current() instanceof PowerStationMainActivity, Duration.ofSeconds(3));
        assertTrue("expected the control screen, got " + main, main instanceof PowerStationMainActivity);
        // The remaining-power label shows once the unit's report has arrived; the six-second wait
        // covers the connection.
        String left = host.application().getString(R.string.ps_power_left);
        host.waitUntil(() -> composeTexts().contains(left), Duration.ofSeconds(6));
    }

    /** Logs in through the form and opens the Devices tab, which lists the unit's card. */
    private void logInToDevices(String account) {
        // Starts the app, passes the splash, fills in the login form and ticks the agreement box
        // before logging in.
        host.launch();
        host.leaveSplash();
        host.type("account", account);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.main_tab_device_name));
        // Every account here has the Camping power unit, so its name shows once the list has
        // loaded.
        host.waitUntil(() -> host.texts().contains("Camping power"), Duration.ofSeconds(4));
    }

    /** The texts Compose shows on the current screen (its semantics tree). */
    private List<String> composeTexts() {
        // Empty when the screen has no Compose root. Otherwise a frame is drawn first, so lazy
        // rows are laid out before the texts are collected.
        List<String> texts = new ArrayList<>();
        View root = AppHost.composeRoot(host.current().getWindow().getDecorView());
        if (root != null) {
            drawFrame(root);
            AppHost.collectSemantics(((RootForTest) root).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        }
        return texts;
    }

    /**
     * A frame drawn, as the phone draws each one: Compose lays out what changed (a lazy list's
     * rows) while drawing, which the host's windows never do by themselves.
     */
    private static void drawFrame(View root) {
        // A 1×1 bitmap is enough: only the layout done while drawing matters, and the pixels are
        // thrown away.
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    private SemanticsNode rootNode() {
        // The unmerged tree keeps each node's own texts and toggle state, which toggleable and
        // arrowOf walk node by node.
        drawFrame(AppHost.composeRoot(host.current().getWindow().getDecorView()));
        return ((RootForTest) AppHost.composeRoot(host.current().getWindow().getDecorView()))
                .getSemanticsOwner().getUnmergedRootSemanticsNode();
    }

    /** The toggleable node whose texts hold that label. */
    private static SemanticsNode toggleable(SemanticsNode node, String label) {
        // Prunes any subtree whose texts lack the label, so the search only descends where the
        // label is.
        List<String> texts = new ArrayList<>();
        AppHost.collectSemantics(node, texts);
        if (!texts.contains(label)) {
            return null;
        }
        // Children are searched before the node itself, so the deepest toggleable that holds the
        // label wins over an enclosing one.
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = toggleable(child, label);
            if (found != null) {
                return found;
            }
        }
        // The key is matched by its name, ToggleableState. The result is null when neither the
        // node nor any child below it is toggleable.
        for (Map.Entry<? extends SemanticsPropertyKey<?>, ?> entry : node.getConfig()) {
            if (entry.getKey().getName().equals("ToggleableState")) {
                return node;
            }
        }
        return null;
    }

}
