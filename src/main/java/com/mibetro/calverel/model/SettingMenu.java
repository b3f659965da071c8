/*
 * Describes every row of a settings list as an enum constant. Each constant holds an integer type
 * code, an optional title string resource, and up to three array resources: display names, Hisi
 * values and Mstar values. Constants built with the five-argument constructor are selectable
 * settings, mostly type 0. Name-only constants are type 1 or 3, and the name-less ones are type 2.
 * The getters turn resource ids into strings through the application context. isSwitch and isSens
 * classify a constant by comparing its array ids. getValue and menuMap read and write the matching
 * field of a HisiMenu for a small set of constants.
 */
package com.mibetro.calverel.model;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.midrive.base.BaseApplication;

/**
 * Each constant picks one of three constructors, and that choice decides which resource fields
 * stay null. Callers must therefore null-check every getter except getType and isOnlyChoice.
 */
public enum SettingMenu {
    /**
     * 屏幕关闭时间
     */
    SCREEN_POWER_DOWN_TIME(0, R.string.dc_screen_power_down_title,
            R.array.lcd_power_names, R.array.hisi_lcd_power_values, R.array.lcd_power_values),
    /**
     * WiFi开关
     */
    WIFI_SETTING(0, R.string.dc_wifi_setting, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * SD卡格式化提醒开关
     */
    SD_FORMAT_ALERT(0, R.string.dc_sdcard_format_alert, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * gsensor
     */
    GSENSOR(0, R.string.dc_gsensor_title, R.array.gsensor_names,
            R.array.hisi_old_gsensor_values, R.array.gsensor_values),
    /**
     * The Mstar array is null here, so getMstarValuesRes and getMstarValues return null for this
     * constant, and isSwitch and isSens treat the missing array as acceptable.
     */
    GSENSOR_N(0, R.string.dc_gsensor_title, R.array.gsensor_names,
            R.array.hisi_new_gsensor_values, null),
    /**
     * The display array is the four-with-off names list, which is not common_switch_names, so
     * isSwitch is false even though the title matches GSENSOR.
     */
    GSENSOR_4(0, R.string.dc_gsensor_title, R.array.common_redesign_four_with_off_names,
            R.array.four_item_gsensor_values, R.array.mstar_four_item_gsensor_values),
    /**
     * Uses the common switch triple, so isSwitch returns true. getValue does not handle this
     * constant and returns "" for it.
     */
    GSENSOR_TOTAL_SWITCH(0, R.string.reocrd_emergency_video, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * The display array is the three-sensitivity names and the Hisi array is the rdn sensitivity
     * values, so isSens returns true. getValue and menuMap ignore this constant.
     */
    GSENSOR_COMMON_SENSITIVITY(0, R.string.dc_sensitivity,
            R.array.common_three_sensitivity_names, R.array.hisi_common_rdn_sensitivity_values, R.array.mstar_common_sens_values),
    /**
     * 画质
     */
    VIDEO_QUALITY(0, R.string.dc_video_quality_title, R.array.video_quality_names, null,
            R.array.apk_video_quality_values),
    /**
     * 音频
     */
    AUDIO(0, R.string.dc_audio_title_fromdr1500, R.array.mic_names_fromdr1500, R.array.hisi_mic_values,
            R.array.apk_mic_values),
    /**
     * Holds the same five resources as AUDIO. The two differ only as enum identities, so code that
     * tells them apart must compare the constants, not their resources.
     */
    AUDIO_N(0, R.string.dc_audio_title_fromdr1500, R.array.mic_names_fromdr1500, R.array.hisi_mic_values,
            R.array.apk_mic_values),
    /**
     * 音量
     */
    VOLUME(0, R.string.dc_volume_title, R.array.vol_names, R.array.hisi_vol_values,
            R.array.apk_vol_values),
    /**
     * Pairs the four-with-off names with separate Hisi and Mstar volume arrays. The position of a
     * display name is assumed to line up with the same position in whichever value array is
     * chosen.
     */
    VOLUME_4(0, R.string.dc_volume_title, R.array.common_redesign_four_with_off_names,
            R.array.hisi_vol_values_0011, R.array.new_apk_vol_values),
    /**
     * Common switch triple, so isSwitch is true.
     */
    VOLUME_SWITCH(0, R.string.dc_setting_volume_silence_title,
            R.array.common_switch_names, R.array.hisi_common_switch_values,
            R.array.mstar_common_switch_values),
    /**
     * three_volume_names is not in the isSenName list. isSens therefore returns true for this
     * constant only through its explicit identity check.
     */
    VOLUME_SENS(0, R.string.dc_setting_volume_title,
            R.array.three_volume_names, R.array.three_volume_values,
            R.array.apk_vol_values),
    /**
     * 语音控制
     */
    VOICE_CONTROL(0, R.string.dc_speech_senser_title, R.array.speech_senser_names, null,
            R.array.apk_speech_senser_values),
    /**
     * 语音控制2
     */
    VOICE_CONTROL_2(0, R.string.dc_speech_senser_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values,
            R.array.mstar_common_switch_values),
    /**
     * 多语言
     */
    LANGUAGE_SELECT(0, R.string.dc_language_select, null, null, null),
    /**
     * 开机提示音乐开关
     */
    BOOT_MUSIC(0, R.string.dc_boot_music_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 视频编码
     */
    VIDEO_CODE(0, R.string.dc_70mai_device1500_guide_videocode_title,
            R.array.video_code_dr0016_names, R.array.hisi_video_code_values, R.array.video_code_values),
    /**
     * 停车监控
     */
    PARK_MONITORING(0, R.string.dc_praking_monitor_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values,R.array.mstar_common_switch_values),
    /**
     * 停车监控3
     */
    PARK_MONITORING_3(0, R.string.dc_praking_monitor_title, R.array.park_monitoring_names, null,
            R.array.park_monitoring_values),
    /**
     * 停车监控状态时间
     */
    PARK_MONITOR_ENTERTIME(0, R.string.dc_park_enter_time_title, R.array.parking_entertime_names,
            R.array.hisi_parking_entertime_values,  R.array.parking_entertime_values),
    /**
     * Shares the title with PARK_MONITOR_ENTERTIME but uses different names and value arrays, so
     * the list length and values depend on which constant the caller picks.
     */
    PARK_MONITOR_ENTERTIME_4(0, R.string.dc_park_enter_time_title, R.array.parking_entertime_names_2500,
            R.array.hisi_parking_entertime_values_0009,  R.array.mstar_parking_entertime_values),
    /**
     * No Mstar array, so only the Hisi value list exists for this variant.
     */
    PARK_MONITOR_ENTERTIME_NO_OFF(0, R.string.dc_praking_monitor_Entertime_title, R.array.parking_monitor_entertime_names,
            R.array.hisi_praking_monitor_entertime_values,  null),
    /**
     * 停车监控开启灵敏度
     */
    PARK_MONITOR_THRESHOLD_2(0, R.string.dc_praking_monitor_Threshold_title, R.array.parking_monitor_threshold_names,
            R.array.hisi_praking_monitor_threshold_values,  null),
    /**
     * Title matches the other parking monitor rows, while the names and Hisi values are threshold
     * lists. There is no Mstar array.
     */
    PARK_MONITOR_THRESHOLD(0, R.string.dc_praking_monitor_title, R.array.parking_threshold_names,
            R.array.hisi_parking_threshold_values,  null),
    /**
     * 停车监控开启灵敏度新增
     */
    PARK_MONITOR_THRESHOLD_4(0, R.string.dc_praking_monitor_title, R.array.common_redesign_four_with_off_names,
            R.array.three_hisi_parking_threshold_values,  R.array.park_monitor_threshold_values),
    /**
     * 停车 开始结束开关
     */
    PARK_MONITOR_TOTAL_SWITCH(0, R.string.dc_detect_crash_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 停监控预录开关
     */
    PARK_MONITOR_PRERECORD_SWITCH(0, R.string.dc_setting_park_monitor_prerecord, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 停车开启 灵敏度
     */
    PARK_MONITOR_COMMON_SENSITIVITY(0, R.string.dc_sensitivity,
            R.array.common_three_sensitivity_names, R.array.hisi_common_rdn_sensitivity_values, R.array.mstar_common_sens_values),
    /**
     * Five-level sensitivity names with matching five-level Hisi values, so isSens is true.
     * getValue and menuMap handle it the same way as PARK_MONITOR_COMMON_SENSITIVITY.
     */
    PARK_MONITOR_COMMON_SENSITIVITY_MAX(0, R.string.dc_sensitivity,
            R.array.common_redesign_five_sensitivity_names, R.array.hisi_common_rdn_five_sensitivity_values, null),
    /**
     * 事件监测
     */
    EVNET_DETECT_TOTAL_SWITCH(0, R.string.dc_event_detection, R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),
    /**
     * Three-level event detection sensitivity. It is handled with the four- and five-level
     * variants in getValue and menuMap, so all three read and write the same HisiMenu field.
     */
    EVNET_DETECT_COMMON_SENSITIVITY(0, R.string.dc_sensitivity,
            R.array.common_three_sensitivity_names, R.array.hisi_common_rdn_sensitivity_values, null),
    /**
     * Four-level names with four-level Hisi values, both in the isSens lists, so isSens is true.
     */
    EVNET_DETECT_COMMON_FOUR_SENSITIVITY(0, R.string.dc_sensitivity,
            R.array.common_redesign_four_sensitivity_names, R.array.hisi_common_rdn_four_sensitivity_values, null),
    /**
     * Five-level names and values. It matches isSens and shares its HisiMenu field with the two
     * constants above.
     */
    EVNET_DETECT_COMMON_FIVE_SENSITIVITY(0, R.string.dc_sensitivity,
            R.array.common_redesign_five_sensitivity_names, R.array.hisi_common_rdn_five_sensitivity_values, null),
    /**
     * 延时录影开关
     */
    TIME_LAPSE(0, R.string.dc_time_lapse_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 延时录影
     */
    TIME_LAPSE_TOTAL_SWITCH(0, R.string.dc_record_timelapse, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 停车监控类型时间
     */
    PARK_MONITOR_RECORD_TIME(0, R.string.dc_park_monitor_record_time,
            R.array.time_lapse_record_time, R.array.hisi_time_lapse_record_time_values, R.array.mstar_parking_time_switch_values),

    /**
     * ADAS
     */
    ADAS(0, R.string.dc_adas_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * adas 显示
     */
    ADAS_DISPLAY(0, R.string.dc_adas_display_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * adas 起步
     */
    ADAS_LIMBER_LAUNCH(0, R.string.dc_adas_limber_launch_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * adas 车道
     */
    ADAS_LANE_DEPARTURE(0, R.string.dc_adas_lane_departure_title_common, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * adas 前车
     */
    ADAS_LIMBER_CRASH(0, R.string.dc_adas_limber_crash_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * adas 行人
     */
    ADAS_PEDESTRIAN_COLLISION(0, R.string.dc_setting_pedestrian_collision_alert, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * Switch arrays with a null Mstar array, so isSwitch is still true.
     */
    ADAS_RIDER_COLLISION(0, R.string.dc_rider_crash_alert, R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),

    /**
     * 电子狗
     */
    ELECTRONIC_DOG(0, R.string.dc_electronic_dog_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 电子狗拍照
     */
    ELECTRONIC_DOG_PHOTO(0, R.string.dc_electronic_dog_photo_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 电子狗限速
     */
    ELECTRONIC_DOG_RATELIMIT(0, R.string.dc_electronic_dog_ratelimit_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 云镜
     */
    CLOUD_ELECTRONIC_DOG(0, R.string.dc_cloud_electronic_dog_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 云镜电子眼
     */
    CLOUD_ELECTRONIC_DOG_EYE(0, R.string.dc_eclouddog_electronic_eye, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 云镜道路设施
     */
    CLOUD_ELECTRONIC_DOG_ROAD_FACILITY(0, R.string.dc_eclouddog_road_facility, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 云镜道路状况
     */
    CLOUD_ELECTRONIC_DOG_ROAD_CONDITION(0, R.string.dc_eclouddog_road_condition, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 频闪
     */
    P1N(0, R.string.dc_p1n_title, R.array.p1n_hz_names,
            R.array.hisi_p1n_values, R.array.p1n_hz_values),
    /**
     * Uses a frame-rate title and frame-rate value arrays rather than the hz names of P1N, so the
     * two constants offer different option lists.
     */
    P1N_N(0, R.string.video_frame_rate_dr0016, R.array.p1n_hz_new_common_names,
            R.array.video_frame_rate, R.array.mstar_video_frame_rate),

    /**
     * 后视
     */
    REARVIEW(0, R.string.dc_rearview_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 倒车传感器录影
     */
    BACKSENSORREC(0, R.string.dc_backsensor_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 录像时间
     */
    RECORD_TIME(0, R.string.dc_record_time_dr1500_title,R.array.record_time_names,
            R.array.hisi_record_time_values, R.array.record_time_values),
    /**
     * 宽动态范围
     */
    WDR(0, R.string.dc_wdr_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     *  疲劳驾驶
     */
    FATIGUE_DRIVING(0, R.string.dc_datigue_driving_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     *  ACC 停车疲劳驾驶
     */
    PARKING_FATIGUE_DRIVING_REMINDER_SWITCH(0, R.string.dc_datigue_driving_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * ACC 停车监控
     */
    PARK_MONITORING_ACC(0, R.string.dc_praking_monitor_title, R.array.park_monitoring_names,
            null, R.array.park_monitoring_values),
    /**
     * 屏幕亮度
     */
    SCREEN_BRIGHTLNESS(0, R.string.dc_screen_brightlness_title,R.array.screen_brightness_names,
            R.array.hisi_screen_brightness_values, null),

    /**
     * 屏保
     */
    SCREEN_SAVER(0, R.string.dc_screen_saver_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * LOGO水印
     */
    LOGO_WATER_MARK(0, R.string.dc_logo_water_mark_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 时区
     */
    TIME_ZONE(0, R.string.time_zone_settings, R.array.time_zone_names, R.array.time_zone_values, null),
    /**
     *  时速水印
     */
    SPEED_WATERMARK(0, R.string.speed_water_mark_settings, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     *  时速单位
     */
    SPEEDUNIT(0, R.string.dc_speed_unit, R.array.speed_unit_names,
            R.array.speed_unit_values, R.array.mstar_speed_unit_values),

    /**
     *  时间日期格式
     */
    DATEFORMAT(0, R.string.dc_date_format_unit, R.array.date_format_names,
            R.array.date_format_values, R.array.mstar_date_format_values),

    /**
     *   智能视界 限速标牌提醒
     */
    SPEED_LIMIT_LABELS_REMIND(0, R.string.dc_setting_smart_sight_speed_limit_labels_remind
            , R.array.common_switch_names, R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     *   碰撞响应阈值
     */
    CRASH_RESPONSE_STRATEGY(0, R.string.dc_setting_park_monitor_crash_title
            , R.array.parking_crash_response_names, R.array.parking_crash_response_values, R.array.mstar_crash_response_values),
    /**
     * Uses exactly the same resources as CRASH_RESPONSE_STRATEGY. Only the constant identity tells
     * them apart.
     */
    PARKING_ACTIVITY_RESPONSE_STRATEGY(0, R.string.dc_setting_park_monitor_crash_title
            , R.array.parking_crash_response_names, R.array.parking_crash_response_values, R.array.mstar_crash_response_values),

    /**
     * 锁屏
     */
    SCREEN_STANDBY_MODE(0, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode_names,
    R.array.screen_standby_mode_values, null),

    /**
     * 其他设置界面，设置状态栏的静音开关开关
     */
    SOUNDENABLE(0, R.string.dc_sound_switch, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 同步系统时间 （GPS）
     */
    SYSTEMTIME_BY_GPS(0, R.string.dc_setting_get_gps_system_time, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 同步系统时间（网络）
     */
    SYSTEMTIME_BY_INTERNET(0, R.string.dc_setting_keep_internet_time, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),
    /**
     * 自动同步轨迹
     */
    AUTO_SYNC_WHEELPATH(0, R.string.dc_setting_auto_sync_wheelpath_name, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 事件监测
     */
    EVENT_DETECTION(0, R.string.dc_event_detection, R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),

    /**
     * 监控流程提示灯
     */
    MONITOR_LIGHT(0, R.string.dc_monitor_light, R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),

    /**
     * 语音语言
     */
    VOICE_LANGUAGE(0, R.string.dc_voice_language_title, null, null, null),

    /**
     * 分辨率
     */
    VIDEO_RESOLUTION(0, R.string.dc_video_resolution_title, null, null, null),

    /**
     * 分辨率和帧率
     */
    VIDEO_RESOLUTION_AND_FPS(0, R.string.dc_video_resolution_dr1500_title, null, null, null),

    /**
     * 电压保护
     */
    VOLTAGE_PROTECT(0, R.string.dc_set_battery_pro_title, R.array.voltage_names, R.array.voltage_values, null),
    /**
     * Uses the same Hisi values as VOLTAGE_PROTECT but a different display names array. Both name
     * lists must stay the same length as voltage_values for indexes to match.
     */
    VOLTAGE_PROTECT_CLONED(0, R.string.dc_set_battery_pro_title, R.array.voltage_name_list, R.array.voltage_values, null),
    /**
     * Nine-option variant with its own title, names and values, and no Mstar array.
     */
    VOLTAGE_PROTECT_NINE(0, R.string.dc_set_battery_pro_name, R.array.voltage_name_nine, R.array.voltage_nine_values, null),
    /**
     * 图像制式
     */
    IMAGE_FORMATION_STYLE(0, R.string.dc_image_formation_title, R.array.image_formation_names, R.array.image_formation_values, null),

    /**
     * 重启/关机提示音
     */
    TURN_ON_OFF_ALERT(0, R.string.dc_turn_on_off_alert_title, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 按键音效
     */
    BUTTON_VOICE(0, R.string.dc_btn_volume, R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),

    /**
     * The Hisi array is null and the Mstar array is the common switch list, so isSwitch is true,
     * and getHisiValues returns null for it.
     */
    TOUCH_SCREEN_VOICE(0, R.string.dc_touch_screen_voice, R.array.common_switch_names,
            null, R.array.mstar_common_switch_values),

    /**
     * 拍照风格
     */
    PHOTO_STYLE_CHOICE(0,R.string.dc_photo_title, R.array.photo_style_names,
            R.array.hisi_photo_style_values, null),

    /**
     * 锁屏
     */
    SCREEN_STANDBY_MODE2_CHOICE(0, R.string.dc_screen_standby_mode_title,
            R.array.screen_standby_mode2_names, R.array.screen_standby_mode2_values, R.array.mstar_screen_standby_mode_values),

    /**
     * 熄屏模式
     */
    SCREEN_PROTECTION_MODE_CHOICE(1, R.string.dc_screen_standby_mode_title, R.array.screen_standby_mode2_names, R.array.screen_standby_mode2_values, R.array.mstar_screen_standby_mode_values),

    /**
     * 前镜头镜像开关
     */
    FRONT_CAM_MIRROR_CHOICE(0,R.string.dc_mirror_play_stream, R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 前镜头旋转开关
     */
    FRONT_CAM_ROTATE_CHOICE(0,R.string.dc_rotate_play_stream,R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 后镜头镜像开关
     */
    BACK_CAM_MIRROR_CHOICE(0,R.string.dc_mirror_play_stream,R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * 后镜头旋转开关
     */
    BACK_CAM_ROTATE_CHOICE(0,R.string.dc_rotate_play_stream,R.array.common_switch_names,
            R.array.hisi_common_switch_values, R.array.mstar_common_switch_values),

    /**
     * demist 除雾
     */
    DEMIST_CHOICE(0,R.string.dc_demist,R.array.common_switch_names,
            R.array.hisi_common_switch_values,null),

    /**
     * 时速水印
     */
    SPEED_MARK_CHOICE(0,R.string.dc_speed_mark,R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),

    /**
     * 纬度水印
     */
    LATITUDE_MARK_CHOICE(0,R.string.dc_latiude_mark,R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),

    /**
     * 开机允许连接p2p
     */
    BOOT_UP_ALLOW_P2P_CHOICE(0, R.string.dc_latiude_mark, R.array.common_switch_names,
            R.array.hisi_common_switch_values, null),

    /**
     * wifi波段
     */
    WIFI_BAND(0,R.string.dc_wifi_band,R.array.wifi_band,R.array.hisi_wifi_band_values, null),

    /**
     * 设置WiFi密码
     */
    SET_WIFI_PASSPORT(1, R.string.dc_wifi_passport_title),
    /**
     * Type 1 name-only constant, so every array getter returns null and isSwitch and isSens are
     * false.
     */
    SET_WIFI_PASSPORT_REDESIGN(1, R.string.dc_setting_update_wifi_pwd),

    /**
     * 时间校准
     */
    SYSTEMTIME(1, R.string.synchronised_time),
    /**
     * 摄像头校准
     */
    CAMERA_CALIBRATE(1, R.string.dc_camera_calibrate_title),
    /**
     * SD卡状态
     */
    SD_STATUS(1, R.string.dc_sd_status),
    /**
     * 恢复出厂设置
     */
    RESET(1, R.string.dc_reset_title),
    /**
     * 关于
     */
    ABOUT(1, R.string.dc_about_title),

    /**
     * ADAS 警报试听
     */
    ADAS_ALERT(1, R.string.dc_adas_alert),
    /**
     * Same type and title as ADAS_ALERT. Only the constant identity differs.
     */
    ADAS_ALERT_REDESIGN(1, R.string.dc_adas_alert),
    /**
     * SD卡格式化
     */
    SD_FORMAT(1, R.string.dc_sd_format_title),
    /**
     * Name-only type 1 entry. It has no value arrays, so it carries no selectable options of its
     * own.
     */
    WHEELPATH_ENTRANCE(1, R.string.dc_setting_sync_wheelpath_title),
    /**
     * Name-only type 1 entry, the same as the row above, with all array fields null.
     */
    SYNC_WHEELPATH_IMMEDIATELY(1, R.string.dc_setting_sync_wheelpath_immediately_name),

    /**
     * ADAS 标定
     */
    ADAS_CAMERA_LENS_CALIBRATION(1, R.string.dc_setting_adas_camera_lens_calibration),

    /**
     * 启动位置
     */
    PTZ(1, R.string.dc_ptz_adjust_boot_position),

    /**
     * 停守位置
     */
    PTZ_WATCH(1, R.string.dc_ptz_adjust_stop_position),

    /**
     * 重启/关机提示音
     */
    TURN_ON_OFF_ALERT_ROUTE(1, R.string.dc_turn_on_off_alert_title),
    /**
     * 获取设备日志
     */
    GET_LOG(1, R.string.dc_get_device_log),
    /**
     * AR导航
     */
    AR_NAVIGATION(1, R.string.dc_AMAP),
    /**
     *电子狗预警
     */
    ELECTRONIC_DOG_ALERT(1, R.string.dc_electronic_dog_alert_title),

    /**
     *地图省份缓存
     */
    ELECTRONIC_DOG_CACHE_PROVINCE(1, R.string.electronic_dog_cache_province),
    /**
     * 高级设置
     */
    ADVANCED_SETTING(1, R.string.dc_advanced_setting_title),

    /**
     * 录影设置
     */
    VIDEO_SETTING(1, R.string.dc_video_setting),

    /**
     * wifi设置跳转
     */
    WIFI_SETTING_ROUTE(1, R.string.dc_new_wifi_setting),

    /**
     * g-sensor跳转
     */
    GSENSOR_ROUTE(1, R.string.dc_gsensor_title),

    /**
     * 录音关跳转
     */
    AUDIO_ROUTE(1, R.string.dc_audio_title_fromdr1500),

    /**
     * 语音控制跳转
     */
    VOICE_CONTROL_ROUTE(1, R.string.dc_speech_senser_title),

    /**
     * 同步系统时间跳转
     */
    SYSTEMTIME_ROUTE(1, R.string.dc_setting_system_time),

    /**
     * 视频编码
     */
    VIDEO_CODE_ROUTE(1, R.string.dc_70mai_device1500_guide_videocode_title),
    /**
     * 停车监控类型跳转
     */
    PARK_MONITOR_ENTERTIME_ROUTE(1, R.string.dc_park_enter_time_title),
    /**
     * 停车监控类型时间跳转
     */
    PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN(1, R.string.dc_park_enter_time_title),
    /**
     * 停车监控开启灵敏度
     */
    PARK_MONITOR_THRESHOLD_ROUTE(1, R.string.dc_praking_monitor_title),
    /**
     * 延时录影跳转
     */
    TIME_LAPSE_ROUTE(1, R.string.dc_time_lapse_title),
    /**
     * p1n频闪跳转
     */
    P1N_ROUTE(1, R.string.video_frame_rate_dr0016),
    /**
     * wdr宽动态范围跳转
     */
    WDR_ROUTE(1, R.string.dc_wdr_title),
    /**
     * hdr高动态范围跳转
     */
    HDR_ROUTE(1, R.string.dc_hdr_title),
    /**
     * 速度水印时速单位
     */
    SPEED_WATERMARK_ROUTE(1, R.string.speed_water_mark_settings_dr1500),

    /**
     * Same type and title as SPEED_WATERMARK_ROUTE. Code that needs the difference must compare
     * constants.
     */
    SPEED_WATERMARK_ROUTE_REDESIGN(1, R.string.speed_water_mark_settings_dr1500),

    /**
     * 音量跳转
     */
    VOLUME_ROUTE(1, R.string.dc_volume_title),
    /**
     * 电子狗跳转
     */
    ELECTRONIC_DOG_ROUTE(1, R.string.dc_electronic_dog_title),

    /**
     * Type 1 entry sharing its title resource with CLOUD_ELECTRONIC_DOG, which is a type 0 switch.
     */
    CLOUD_ELECTRONIC_DOG_ROUTE(1, R.string.dc_cloud_electronic_dog_title),
    /**
     * adas跳转
     */
    ADAS_ROUTE(1, R.string.dc_adas_title),
    /**
     * Duplicate of ADAS_ROUTE in type and title. The two are separate only as enum identities.
     */
    ADAS_ROUTE_REDESIGN(1, R.string.dc_adas_title),
    /**
     * 停车监控
     */
    PARK_MONITORING_ROUTE(1, R.string.dc_praking_monitor_title),
    /**
     * 锁屏
     */
    SCREEN_STANDBY_MODE_ROUTE(1, R.string.dc_screen_standby_mode_title),

    /**
     * 屏幕关闭时间
     */
    SCREEN_POWER_DOWN_TIME_ROUTE(1, R.string.dc_screen_power_down_title),
    /**
     * 事件监测
     */
    EVENT_DETECTION_ROUTE(1, R.string.dc_event_detection),

    /**
     * 监控流程提示灯
     */
    MONITOR_LIGHT_ROUTE(1, R.string.dc_monitor_light),

    /**
     * 停监控
     */
    DETECT_CRASH_ROUTE(1, R.string.dc_detect_crash_title),

    /**
     * 电压保护
     */
    VOLTAGE_PROTECT_ROUTE(1, R.string.dc_set_battery_pro_title),
    /**
     * Shares the title of VOLTAGE_PROTECT_ROUTE, so both rows show the same text.
     */
    VOLTAGE_PROTECT_NINE_ROUTE(1, R.string.dc_set_battery_pro_title),

    /**
     * 图像制式
     */
    IMAGE_FORMATION_STYLE_ROUTE(1, R.string.dc_image_formation_title),

    /**
     * 卫星定位状态
     */
    SATELLITE_POS_STATUS_ROUTE(1, R.string.dc_satellite_status_title),

    /**
     * 图像旋转
     */
    ROTATE_PLAY_STREAM_ROUTE(1, R.string.dc_rotate_play_stream_all),
    /**
     * 开机允许连接p2p
     */
    BOOT_UP_ALLOW_P2P_ROUTE(1, R.string.dc_boot_up_allow_p2p),
    /**
     * 影像
     */
    GROUP_VIDEO(3, R.string.dc_setting_lable_image),

    /**
     * 系统
     */
    GROUP_SYSTEM(3, R.string.dc_setting_lable_system),

    /**
     *其他
     */
    GROUP_OTHER(3, R.string.dc_other_setting),
    /**
     *系统定制
     */
    GROUP_CUSTOMIZATION(3, R.string.dc_group_customization_setting),

    /**
     *互联
     */
    GROUP_INTERCONNECTION(3, R.string.dc_setting_lable_interconnection),

    /**
     *CPT-SE
     */
    GROUP_CPT(3, R.string.dc_setting_cpt_set),

    /**
     * 驻车守护
     */
    GROUP_PARK_GUARD(3, R.string.dc_park_guard),

    /**
     * 智能驾驶
     */
    GROUP_SMART_DRIVE(3, R.string.dc_smart_drive),

    /**
     * 声音
     */
    GROUP_SOUND(3, R.string.dc_sound),

    /**
     * 数据
     */
    GROUP_DATA(3, R.string.dc_data),

    /**
     * 恢复出厂
     */
    GROUP_RESET_DEVICE(3, R.string.dc_reset_device),
    /**
     * 云镜语音播报、电子眼播报
     */
    GROUP_EDOG_BROADCAST(3, R.string.dc_setting_cloud_electronic_dog_broadcast_title),
    /**
     * 时间轴分割线
     */
    BG_LINE(2),
    /**
     * 组分割线
     */
    GROUP_DIVIDER(2),
    /**
     * P2P开关功耗警告
     */
    P2P_DESC(2);


    /**
     * Set once by every constructor and never changed. The shown values are 0, 1, 2 and 3.
     */
    private final int mType;
    /**
     * Boxed so it can stay null for the three type-2 constants built with the one-argument
     * constructor. getNameString relies on that null.
     */
    private @StringRes
    Integer mNameRes;
    /**
     * Null when the constant was built without arrays, or when null was passed, as for
     * LANGUAGE_SELECT. isSwitch and isSens check it before comparing.
     */
    private @ArrayRes
    Integer mValuesDisplayRes;
    /**
     * Null for name-only constants and for rows such as VIDEO_QUALITY that pass null. isSwitch and
     * isSenValue accept null here.
     */
    private @ArrayRes
    Integer mHisiValuesRes;
    /**
     * Null in many rows. isSwitch treats null as matching, and isSens never looks at it.
     */
    private @ArrayRes
    Integer mMstarValuesRes;
    /**
     * A mutable field on an enum constant, so one instance is shared by the whole process. A value
     * set through setOnlyChoice stays visible to every caller until it is set again.
     */
    private boolean isOnlyChoice = false;

    /**
     * Used only by BG_LINE, GROUP_DIVIDER and P2P_DESC. All resource fields stay null, so
     * getNameString and every array getter return null.
     */
    SettingMenu(int type) {
        this.mType = type;
    }

    /**
     * Leaves all three array fields null, so isSwitch and isSens are false for these constants.
     */
    SettingMenu(int type, @StringRes int nameRes) {
        this.mType = type;
        this.mNameRes = nameRes;
    }

    /**
     * The name id is an int and is boxed into mNameRes, so it is never null here. The array
     * arguments are Integer and may be null, and they are stored as given.
     */
    SettingMenu(int type, @StringRes int nameRes, @ArrayRes Integer valuesRes, @ArrayRes Integer hisiValues, @ArrayRes Integer mstarValues) {
        this.mType = type;
        this.mNameRes = nameRes;
        this.mValuesDisplayRes = valuesRes;
        this.mHisiValuesRes = hisiValues;
        this.mMstarValuesRes = mstarValues;
    }

    /**
     * Returns the code passed to the constructor, for example 3 for the GROUP_ constants.
     */
    public int getType() {
        return mType;
    }

    /**
     * Returns the raw id without loading it. Null when no Hisi array was given.
     */
    public @ArrayRes
    @Nullable
    Integer getHisiValuesRes() {
        return mHisiValuesRes;
    }

    /**
     * Returns the raw id without loading it. Null when no Mstar array was given.
     */
    public @ArrayRes
    @Nullable
    Integer getMstarValuesRes() {
        return mMstarValuesRes;
    }

    /**
     * Null only for constants built with the one-argument constructor.
     */
    public @StringRes
    @Nullable
    Integer getNameRes() {
        return mNameRes;
    }

    public @Nullable
    String getNameString() {
        // Looks the string up on every call through BaseApplication's context, so it needs that
        // context to be available. It reflects the current locale and returns null when there is
        // no name.
        return mNameRes != null ? BaseApplication.getAppContext().getString(mNameRes) : null;
    }

    /**
     * Raw display array id. Null for name-only constants and rows that passed null.
     */
    public @ArrayRes
    @Nullable
    Integer getValuesDisplayRes() {
        return mValuesDisplayRes;
    }

    public @Nullable
    String[] getValuesDisplay() {
        // Loads the string array from Resources on each call and returns null when no display
        // array was set. Entries line up by index with the Hisi or Mstar values.
        return mValuesDisplayRes != null ? BaseApplication.getAppContext().getResources().getStringArray(mValuesDisplayRes) : null;
    }

    public @Nullable
    String[] getHisiValues() {
        // Loads the Hisi array from Resources on every call. Returns null when the id is null, as
        // for VIDEO_QUALITY or TOUCH_SCREEN_VOICE.
        return mHisiValuesRes != null ? BaseApplication.getAppContext().getResources().getStringArray(mHisiValuesRes) : null;
    }

    public @Nullable
    String[] getMstarValues() {
        // Loads the Mstar array from Resources on every call. Returns null for the many constants
        // whose last argument was null.
        return mMstarValuesRes != null ? BaseApplication.getAppContext().getResources().getStringArray(mMstarValuesRes) : null;
    }

    /**
     * Reads the process-wide flag. It is false until setOnlyChoice(true) is called on this
     * constant.
     */
    public boolean isOnlyChoice() {
        return isOnlyChoice;
    }

    /**
     * Returns this so a call can be chained, for example
     * SettingMenu.WDR.setOnlyChoice(true).getType(). Because the constant is a singleton, the
     * change is seen everywhere.
     */
    public SettingMenu setOnlyChoice(boolean onlyChoice) {
        isOnlyChoice = onlyChoice;
        return this;
    }

    /**
     * True only when the display array is common_switch_names and each value array is either null
     * or the common switch array of its kind. The null check comes first because comparing a null
     * Integer to an int would throw. Examples: DEMIST_CHOICE (Hisi common, Mstar null) is true,
     * TOUCH_SCREEN_VOICE (Hisi null, Mstar common) is true, and GSENSOR_4 is false.
     */
    public boolean isSwitch() {
        return mValuesDisplayRes != null && mValuesDisplayRes == R.array.common_switch_names &&
                (mHisiValuesRes == null || mHisiValuesRes == R.array.hisi_common_switch_values) &&
                (mMstarValuesRes == null || mMstarValuesRes == R.array.mstar_common_switch_values);
    }

    /**
     * && binds tighter than ||, so this is (display array non-null and isSenName and isSenValue)
     * or the constant is VOLUME_SENS. The non-null check must stay ahead of isSenName, which
     * unboxes the field. Example: EVNET_DETECT_COMMON_FOUR_SENSITIVITY is true, while VOLUME_4 is
     * false.
     */
    public boolean isSens() {
        return mValuesDisplayRes != null && isSenName() && isSenValue() || this == VOLUME_SENS;
    }

    /**
     * Each comparison unboxes mValuesDisplayRes, so this must only run once it is known to be
     * non-null. Compares against four name arrays, one of which no shown constant uses.
     */
    private boolean isSenName() {
        return mValuesDisplayRes == R.array.common_redesign_sensitivity_names
                || mValuesDisplayRes == R.array.common_redesign_four_sensitivity_names
                || mValuesDisplayRes == R.array.common_redesign_five_sensitivity_names
                || mValuesDisplayRes == R.array.common_three_sensitivity_names;
    }

    /**
     * A null Hisi array counts as a match, and the Mstar array is not checked at all. For example,
     * GSENSOR_COMMON_SENSITIVITY passes even though its Mstar array is a separate list.
     */
    private boolean isSenValue() {
        return mHisiValuesRes == null
                || mHisiValuesRes == R.array.hisi_common_rdn_sensitivity_values
                || mHisiValuesRes == R.array.hisi_common_rdn_four_sensitivity_values
                || mHisiValuesRes == R.array.hisi_common_rdn_five_sensitivity_values;
    }

    /**
     * Reads the HisiMenu field that backs this constant. Only the six cases in the switch are
     * handled, and every other constant returns "" without touching hisiMenu.
     */
    public String getValue(HisiMenu hisiMenu) {
        // The empty string is the result for any constant the switch does not list.
        String value = "";
        // Switches on this, which is never null. A null hisiMenu only throws for the listed cases.
        switch (this) {
            // Both parking sensitivity variants read the collision detection sensitivity, so the
            // three- and five-level lists share one stored value.
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                value = hisiMenu.getCollision_detection_sens();
                break;
            // All three event detection sensitivity variants read the parking activity sensitivity
            // field.
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                value = hisiMenu.getParking_activity_sens();
                break;
            // The PARK_MONITOR_TOTAL_SWITCH constant reads the collision detection enable flag,
            // which is a different field from the event detection switch below.
            case PARK_MONITOR_TOTAL_SWITCH:
                value = hisiMenu.getCollision_detection_enable();
                break;
            case EVNET_DETECT_TOTAL_SWITCH:
                value = hisiMenu.getParking_activity_enable();
                break;
            case TIME_LAPSE:
                value = hisiMenu.getLapserec_on();
                break;
            // The record time row reads the default duration string.
            case PARK_MONITOR_RECORD_TIME:
                value = hisiMenu.getDefault_duration();
                break;
        }
        return value;
    }

    /**
     * Writes value into the same HisiMenu field that getValue reads for each constant, so the two
     * switches must list the same cases and pairings. Unlisted constants leave hisiMenu unchanged,
     * and value is stored without any checks.
     */
    public void menuMap(HisiMenu hisiMenu, String value) {
        switch (this) {
            // The three- and five-level parking sensitivity rows both write the collision
            // detection sensitivity. A value chosen on one list therefore becomes the stored value
            // for the other.
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                hisiMenu.setCollision_detection_sens(value);
                break;
            // All event detection sensitivity variants write to parking activity sensitivity, the
            // same field getValue reads for them.
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                hisiMenu.setParking_activity_sens(value);
                break;
            // Writes the collision detection enable flag, the same field getValue reads for this
            // constant.
            case PARK_MONITOR_TOTAL_SWITCH:
                hisiMenu.setCollision_detection_enable(value);
                break;
            case EVNET_DETECT_TOTAL_SWITCH:
                hisiMenu.setParking_activity_enable(value);
                break;
            // TIME_LAPSE writes the lapse recording flag. TIME_LAPSE_TOTAL_SWITCH is not listed,
            // so it changes nothing.
            case TIME_LAPSE:
                hisiMenu.setLapserec_on(value);
                break;
            // The record time row writes the default duration, the field that getValue reads for
            // it.
            case PARK_MONITOR_RECORD_TIME:
                hisiMenu.setDefault_duration(value);
                break;
        }
    }
}
