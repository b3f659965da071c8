/*
 * Builds the ordered list of onboarding steps for a dash-cam plugin and works out which step
 * follows a given one. getGuideItems looks up the device record by plugin name, then hands off to
 * one per-model method. Each per-model method fills step builders with localized strings from the
 * context, image resources and one of the two shared size arrays, and adds the builders straight
 * into the list as GuideItem entries. findGuideItemAfter then walks such a list to pick the next
 * step by class and optional tag. With no event, it picks the first step.
 */
package com.mibetro.calverel.ui.activity.firstguide;

import android.content.Context;

import androidx.core.util.Pair;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.Mai2200HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.AdjustPositionGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.CamLightBrightGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.CamLightFlashingGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.CameraAngleCheckFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.CigaretteLighterGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.CompleteGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.InstallGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.ParkMonitorGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.ParkMonitorGuideFragment2;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.PowerButtonGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.StationaryCarGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.VoiceGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.VoiceGuideFragment2;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.VoicePagerGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.VoiceSingleGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.WelcomeGuideFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static state and static methods, so callers use it without creating an instance.
 */
public class GuideItemsProvider {

    /**
     * Three-value size handed to setIconSize on every image step of the MAICalveRel and 1s lists.
     */
    private static int[] smallIconSize = {201, 128, 40};
    /**
     * Three-value size handed to setIconSize on every image step of the HisiDashCam2 list, and on
     * the power-button step of the 1310 list.
     */
    private static int[] largeIconSize = {300, 180, 30};

    /**
     * Takes a DeviceGuideActivity rather than a plain Context because the 2200 and 4800 lists pass
     * it to AdjustPositionGuideBuilder. Eight branches each send a set of names to one list
     * method, and any other name falls through to the one-step fallback. Several names can share a
     * list, so adding a model name usually means adding it to an existing branch.
     */
    public static List<BaseGuideFragment.GuideItem> getGuideItems(DeviceGuideActivity context, String pluginName) {
        // Every per-model builder below calls calveRel.getPluginName(), so a null result here
        // throws on every path except the fallback.
        CalveRel calveRel = CalveRelManager.getInstance(context).findByPlugin(pluginName);
        // Each name is compared with exact, case-sensitive equals. A name that differs only in
        // case or spacing falls through to the fallback.
        if ("MAICalveRel".equals(pluginName)) {
            return getMaiCalveRelItems(context, calveRel);
        } else if ("MAIHisiDashCam2".equals(pluginName)) {
            return getHisiCalveRel2Items(context, calveRel);
        } else if ("MAIDashCam1s".equals(pluginName)) {
            return getCalveRel1sItems(context, calveRel);
        } else if ("Mai1300HisDashCam".equals(pluginName)) {
            return getMai1300Items(context, calveRel);
        } else if ("Mai1500HisiDashCam".equals(pluginName)
                || "Mai1500HisiDashCamIntl".equals(pluginName)
                || "Mai1200MstarDashCamIntl".equals(pluginName)
                || "Mai1200MstarDashCam".equals(pluginName)
                || "Mai1800HisiDashCam".equals(pluginName)) {
            // Five names share one list: the 1500 Hisi name and its Intl variant, both 1200 Mstar
            // names, and the 1800 Hisi name.
            return getMai1500Items(context, calveRel);
        } else if ("Mai2200HisiDashCam".equals(pluginName)
                || "Mai2200HisiDashCamIntl".equals(pluginName)) {
            // Both names lead to the same method. Inside it, the list's ending is chosen by the
            // runtime type of calveRel, not by which of these names matched.
            return getMai2200Items(context, calveRel);
        } else if ("Mai1310MstarDashCam".equals(pluginName)) {
            return getMai1310Items(context, calveRel);
        } else if ("Mai4800HisiDashCam".equals(pluginName)
                || "Mai4800HisiDashCamIntl".equals(pluginName)) {
            // The 4800 list has no completion step, so the voice pager step is the last one the
            // user reaches.
            return getMai4800Items(context, calveRel);
        }
        // Fallback for every other plugin name, including null, since the literal-first equals
        // calls never match null. The calveRel lookup is not used on this path. Arrays.asList gives
        // a fixed-size list, so unlike the per-model lists it rejects add and remove.
        return Arrays.asList(new CompleteGuideFragment.CompleteGuideFragmentBuilder()
                .setTitle(context.getString(R.string.dc_guide_title)));
    }

    /**
     * Seven steps in this order: welcome, power button, steady lights, flashing light, voice,
     * camera angle check, completion. The welcome title is formatted with the plugin name, and its
     * image comes from the plugin illustration. Every step that takes a size gets smallIconSize.
     * This method and getCalveRel1sItems use the same resources for their first five steps.
     */
    public static List<BaseGuideFragment.GuideItem> getMaiCalveRelItems(Context context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName())).setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_info)).setIconRes(calveRel.getPluginIllustration()).setIconSize(smallIconSize));
        // The six text slots hold the operate heading, then info_2, info_3, info_6, info_4 and
        // info_5. So info_6 sits fourth, ahead of info_4. The 1s and 1300 lists repeat exactly
        // this order.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_power_button_title))
                .setTexts(context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5))
                .setIconRes(R.mipmap.dc_ic_70mai_device_wifi_power)
                .setIconSize(smallIconSize));
        // The static image is the Wi-Fi container plus green frame 01. The three phase frames are
        // frame 06 of green, blue and red, passed in that order.
        steps.add(new CamLightBrightGuideFragment.CamLightBrightGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_green_anim_01)
                .setPhaseResources(R.mipmap.dc_ic_70mai_device_green_anim_06,
                        R.mipmap.dc_ic_70mai_device_blue_anim_06,
                        R.mipmap.dc_ic_70mai_device_red_anim_06)
                .setIconSize(smallIconSize));
        // Reuses the same container image with blue frame 01 as its still image. The flashing
        // itself comes from the dc_device_blue_anim drawable.
        steps.add(new CamLightFlashingGuideFragment.CamLightFlashingGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_blue_anim_01)
                .setAnimRes(R.drawable.dc_device_blue_anim)
                .setIconSize(smallIconSize));
        steps.add(new VoiceGuideFragment2.Builder().setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title))
                .withIconAndAnimate(R.mipmap.dc_ic_70mai_device_voice, true));
        // A factory object, not a builder, but it goes into the same list, so it is also a
        // GuideItem.
        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFragmentFactory()
                .setTitle(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title)));
        steps.add(new CompleteGuideFragment.CompleteGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_complete_title)));
        return steps;
    }

    /**
     * Nine steps. They match the MAICalveRel list up to voice, then park monitor and cigarette
     * lighter steps come before the angle check. Every sized step uses largeIconSize, and the
     * hisi2 image set replaces the 70mai one.
     */
    public static List<BaseGuideFragment.GuideItem> getHisiCalveRel2Items(Context context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName())).setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_info)).setIconRes(calveRel.getPluginIllustration()).setIconSize(largeIconSize));
        // The fourth text slot is null here, where the other power-button lists pass info_6. Slots
        // 2 and 3 use the dr0007 variants of info_2 and info_3.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_power_button_title))
                .setTexts(context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2_dr0007),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3_dr0007),
                        null,
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5))
                .setIconRes(R.mipmap.dc_ic_hisi2_device_power)
                .setIconSize(largeIconSize));
        // The still image uses green frame 06, the same frame as the first phase, where the 70mai
        // lists use frame 01. The title here is the cam_light string rather than light_title.
        steps.add(new CamLightBrightGuideFragment.CamLightBrightGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_cam_light_title))
                .setIconResources(R.mipmap.dc_ic_hisi2_device_wifi_container, R.mipmap.dc_ic_hisi2_device_green_anim_06)
                .setPhaseResources(R.mipmap.dc_ic_hisi2_device_green_anim_06,
                        R.mipmap.dc_ic_hisi2_device_blue_anim_06,
                        R.mipmap.dc_ic_hisi2_device_red_anim_06)
                .setIconSize(largeIconSize));
        // The still image uses blue frame 06, and the flashing comes from the hisi2 blue drawable.
        steps.add(new CamLightFlashingGuideFragment.CamLightFlashingGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_cam_light_title))
                .setIconResources(R.mipmap.dc_ic_hisi2_device_wifi_container, R.mipmap.dc_ic_hisi2_device_blue_anim_06)
                .setAnimRes(R.drawable.dc_device_hisi2_blue_anim)
                .setIconSize(largeIconSize));
        // The animate flag is false here, unlike the MAICalveRel, 1s and 1300 lists.
        steps.add(new VoiceGuideFragment2.Builder().setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title))
                .withIconAndAnimate(R.mipmap.dc_ic_hisi2_device_voice, false));
        // Park monitor and cigarette lighter steps sit between voice and camera angle check. The
        // 1s list uses the same order.
        steps.add(new ParkMonitorGuideFragment.ParkMonitorGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_prak_monitor_title)));
        steps.add(new CigaretteLighterGuideFragment.CigaretteLighterGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_car_cigarett_title)));
        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFragmentFactory().setTitle(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title)));
        steps.add(new CompleteGuideFragment.CompleteGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_complete_title)));
        return steps;
    }

    /**
     * Nine steps. The first five are identical to the MAICalveRel list, with the same 70mai
     * resources and smallIconSize. Park monitor and cigarette lighter steps then come before the
     * angle check and completion.
     */
    public static List<BaseGuideFragment.GuideItem> getCalveRel1sItems(Context context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName())).setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_info)).setIconRes(calveRel.getPluginIllustration()).setIconSize(smallIconSize));
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_power_button_title))
                .setTexts(context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5))
                .setIconRes(R.mipmap.dc_ic_70mai_device_wifi_power)
                .setIconSize(smallIconSize));
        steps.add(new CamLightBrightGuideFragment.CamLightBrightGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_green_anim_01)
                .setPhaseResources(R.mipmap.dc_ic_70mai_device_green_anim_06,
                        R.mipmap.dc_ic_70mai_device_blue_anim_06,
                        R.mipmap.dc_ic_70mai_device_red_anim_06)
                .setIconSize(smallIconSize));
        steps.add(new CamLightFlashingGuideFragment.CamLightFlashingGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_blue_anim_01)
                .setAnimRes(R.drawable.dc_device_blue_anim)
                .setIconSize(smallIconSize));
        steps.add(new VoiceGuideFragment2.Builder().setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title))
                .withIconAndAnimate(R.mipmap.dc_ic_70mai_device_voice, true));
        steps.add(new ParkMonitorGuideFragment.ParkMonitorGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_prak_monitor_title)));
        steps.add(new CigaretteLighterGuideFragment.CigaretteLighterGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_car_cigarett_title)));
        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFragmentFactory().setTitle(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title)));
        steps.add(new CompleteGuideFragment.CompleteGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_complete_title)));
        return steps;
    }


    /**
     * Eight steps using the same 70mai resources and text order as the MAICalveRel list, plus a
     * park monitor step before the angle check. No step here calls setIconSize, so each builder
     * keeps whatever size it has when none is set.
     */
    public static List<BaseGuideFragment.GuideItem> getMai1300Items(Context context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        // Same welcome content as the MAICalveRel and 1s lists, but without an explicit icon size.
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName())).setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_info)).setIconRes(calveRel.getPluginIllustration()));
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_power_button_title))
                .setTexts(context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5))
                .setIconRes(R.mipmap.dc_ic_70mai_device_wifi_power));
        steps.add(new CamLightBrightGuideFragment.CamLightBrightGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_green_anim_01)
                .setPhaseResources(R.mipmap.dc_ic_70mai_device_green_anim_06,
                        R.mipmap.dc_ic_70mai_device_blue_anim_06,
                        R.mipmap.dc_ic_70mai_device_red_anim_06));
        steps.add(new CamLightFlashingGuideFragment.CamLightFlashingGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_blue_anim_01)
                .setAnimRes(R.drawable.dc_device_blue_anim));
        steps.add(new VoiceGuideFragment2.Builder().setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title))
                .withIconAndAnimate(R.mipmap.dc_ic_70mai_device_voice, true));
        steps.add(new ParkMonitorGuideFragment.ParkMonitorGuideBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_prak_monitor_title)));
        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFragmentFactory().setTitle(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title)));
        steps.add(new CompleteGuideFragment.CompleteGuideFragmentBuilder().setTitle(context.getString(R.string.dc_70mai_device_guide_complete_title)));
        return steps;
    }

    /**
     * Six steps: welcome, power button, camera angle check, stationary car, single voice,
     * completion. The welcome step puts the formatted name in the page title and the info text in
     * the subtitle, instead of using setTitle as the earlier lists do.
     */
    public static List<BaseGuideFragment.GuideItem> getMai1310Items(Context context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder().setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName())).setSubtitle(context.getString(R.string.dc_70mai_device_guide_welcome_info)).setIconRes(calveRel.getPluginIllustration()));
        // The title is an empty string. In the fifth text slot, the memory-card formatting string
        // takes the place of info_4. The image is the no-screen device view at largeIconSize.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder().setTitle("")
                .setTexts(context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_click_4_to_format_the_memory_card),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5))
                .setIconRes(R.mipmap.dc_device_view_no_sreen)
                .setIconSize(largeIconSize));
        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFragmentFactory().setTitle(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title)));
        // Parking monitoring here uses StationaryCarGuideFragment with the praking_monitor title,
        // not the ParkMonitorGuideFragment used by the earlier lists.
        steps.add(new StationaryCarGuideFragment.StationaryCarGuideBuilder()
                            .setTitle(context.getString(R.string.dc_praking_monitor_title)));
        steps.add(new VoiceSingleGuideFragment.Builder().setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title)));
        // Completion is titled with dc_guide_title, the same string the fallback step in
        // getGuideItems uses.
        steps.add(new CompleteGuideFragment.CompleteGuideFragmentBuilder().setTitle(context.getString(R.string.dc_guide_title)));

        return steps;
    }

    /**
     * Five steps, shared by five plugin names. It is the 1310 list without the power-button step:
     * welcome, angle check, stationary car, single voice, completion.
     */
    public static List<BaseGuideFragment.GuideItem> getMai1500Items(Context context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        // Builds the same welcome step as the 1310 list: formatted name as page title, info text
        // as subtitle, plugin illustration as image.
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder().setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName())).setSubtitle(context.getString(R.string.dc_70mai_device_guide_welcome_info)).setIconRes(calveRel.getPluginIllustration()));
        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFragmentFactory().setTitle(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title)));
        steps.add(new StationaryCarGuideFragment.StationaryCarGuideBuilder().setTitle(context.getString(R.string.dc_praking_monitor_title)));
        steps.add(new VoiceSingleGuideFragment.Builder().setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title)));
        steps.add(new CompleteGuideFragment.CompleteGuideFragmentBuilder().setTitle(context.getString(R.string.dc_guide_title)));

        return steps;
    }

    /**
     * Starts with a welcome step, then four install steps tagged 1 to 4, adjust position, and the
     * second park monitor step. After that comes a branch on the device type. Its context must be
     * a DeviceGuideActivity because AdjustPositionGuideBuilder is constructed with it.
     */
    public static List<BaseGuideFragment.GuideItem> getMai2200Items(DeviceGuideActivity context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        // The title is empty. The formatted name goes in the page title with the 2200-specific
        // subtitle. setIconAndGif supplies a still device image and a gif.
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder()
                .setTitle("")
                .setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName()))
                .setSubtitle(context.getString(R.string.dc_guide_welcome_info2200))
                .setIconAndGif(R.mipmap.dc_ic_hisi_2200_guide_device, R.mipmap.dc_gif_guide_voice_hello));
        // All four install steps share one class and one title, so only their tags 1 to 4 tell
        // them apart. findGuideItemAfter relies on this when replace is false. For example, an
        // event of InstallGuideFragment with tag 2 resolves to the tag-3 step. Only this first
        // step calls markInstalled and sets a third info text.
        steps.add(new InstallGuideFragment.InstallGuideBuilder()
                .setTitle(context.getString(R.string.dc_install_device)).setTag(1)
                .setInfoText1(context.getString(R.string.dc_install_slickynote))
                .setInfoText2(context.getString(R.string.dc_install_slickynote_desc))
                .setInfoText3(context.getString(R.string.dc_install_slickynote_tip))
                .markInstalled()
                .setImageRes(R.mipmap.dc_gif_guide_install1));
        steps.add(new InstallGuideFragment.InstallGuideBuilder()
                .setTitle(context.getString(R.string.dc_install_device)).setTag(2)
                .setInfoText1(context.getString(R.string.dc_stick_calverel))
                .setInfoText2(context.getString(R.string.dc_stick_calverel_desc))
                .setImageRes(R.mipmap.dc_gif_guide_install2));
        steps.add(new InstallGuideFragment.InstallGuideBuilder()
                .setTitle(context.getString(R.string.dc_install_device)).setTag(3)
                .setInfoText1(context.getString(R.string.dc_position_correct))
                .setInfoText2(context.getString(R.string.dc_position_correct_desc))
                .setImageRes(R.mipmap.dc_gif_guide_install3));
        // Only the last install step overrides the next-button text.
        steps.add(new InstallGuideFragment.InstallGuideBuilder()
                .setTitle(context.getString(R.string.dc_install_device)).setTag(4)
                .setInfoText1(context.getString(R.string.dc_install_finish))
                .setInfoText2(context.getString(R.string.dc_install_finish_desc))
                .setNextText(context.getString(R.string.dc_install_finish_button_text))
                .setImageRes(R.mipmap.dc_gif_guide_install4));
        // This builder takes the activity in its constructor and gets no title or other setters
        // here.
        steps.add(new AdjustPositionGuideFragment.AdjustPositionGuideBuilder(context));
        steps.add(new ParkMonitorGuideFragment2.ParkMonitorGuideFragmentBuilder()
                .setTitle(context.getString(R.string.dc_guard_pattern)));
        // Only a Mai2200HisiCalveRel instance gets the voice-assistant step, and its list ends
        // there with no completion step, so findGuideItemAfter returns null after it. Any other
        // device reaching this method gets the single voice step followed by completion.
        if (calveRel instanceof Mai2200HisiCalveRel) {
            steps.add(new VoiceGuideFragment.VoiceGuideFragmentBuilder()
                    .setTitle(context.getString(R.string.dc_voice_assistant_title)));
        } else {
            steps.add(new VoiceSingleGuideFragment.Builder()
                    .setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title)));
            steps.add(new CompleteGuideFragment.CompleteGuideFragmentBuilder().setTitle(context.getString(R.string.dc_guide_title)));
        }

        return steps;
    }

    /**
     * Four steps: welcome, adjust position, second park monitor, and voice pager. There is no
     * install sequence and no completion step, so findGuideItemAfter returns null once the voice
     * pager step is reached.
     */
    public static List<BaseGuideFragment.GuideItem> getMai4800Items(DeviceGuideActivity context, CalveRel calveRel) {
        List<BaseGuideFragment.GuideItem> steps = new ArrayList<>();
        // The title and subtitle are both empty strings, so only the page title carries the
        // formatted plugin name.
        steps.add(new WelcomeGuideFragment.WelcomeGuideFragmentBuilder()
                .setTitle("")
                .setPageTitle(context.getString(R.string.dc_70mai_device_guide_welcome_title, calveRel.getPluginName()))
                .setSubtitle("")
                .setIconAndGif(R.mipmap.dc_ic_hisi_4800_guide_device, R.mipmap.dc_gif_guide_for_4800));

        steps.add(new AdjustPositionGuideFragment.AdjustPositionGuideBuilder(context));
        steps.add(new ParkMonitorGuideFragment2.ParkMonitorGuideFragmentBuilder()
                .setTitle(context.getString(R.string.dc_guard_pattern)));
        // As the last item, a lookup for this step finds nextIndex equal to the list size and
        // returns null.
        steps.add(new VoicePagerGuideFragment.Builder().setTitle(context.getString(R.string.dc_70mai_device_guide_voice_title)));

        return steps;
    }

    // Returns the item after the one matching the given class and tag; with replace set,
    // the item after the last one matching the class alone.
    public static BaseGuideFragment.GuideItem findGuideItemAfter(List<BaseGuideFragment.GuideItem> items, Pair<Class, Integer> event, boolean replace) {
        // A null event means the guide is starting, so the first step is returned, or null for an
        // empty list.
        if (event == null) {
            return items.size() > 0 ? items.get(0) : null;
        }
        // Stays null until some item matches. Because any match stores i + 1, a stored value is
        // always at least 1.
        Integer nextIndex = null;
        for (int i = 0; i < items.size(); i++) {
            BaseGuideFragment.GuideItem item = items.get(i);
            // In replace mode the loop never breaks, so a later match overwrites an earlier one.
            // For a 2200 list, a class-only match on InstallGuideFragment ends on the tag-4 step
            // at index 4, giving nextIndex 5, the adjust-position step.
            if (replace) {
                if (item.matches(event.first, null)) {
                    nextIndex = i + 1;
                }
            } else {
                // Without replace, the first item matching both class and tag wins, and the break
                // skips any later duplicates.
                if (item.matches(event.first, event.second)) {
                    nextIndex = i + 1;
                    break;
                }
            }
        }
        // Returns null when nothing matched, or when the match was the last item. For example, in
        // the four-item 4800 list, matching the voice pager at index 3 gives nextIndex 4, which is
        // not below size 4, so the result is null.
        return (nextIndex == null || nextIndex >= items.size()) ? null : items.get(nextIndex);
    }
}
