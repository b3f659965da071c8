/*
 * Holds a settings snapshot as a plain mutable bean of ninety-nine private fields: ninety-four
 * Strings, three String arrays, and two objects of the inner classes VideoFormat and VoicePrompt.
 * Each field is read and written only through its own getter and setter. These copy the reference
 * straight in or out with no parsing, validation or default, so every unset field reads as null.
 * Numeric-sounding values such as volume or lcdbrightness stay text, and any conversion is left to
 * callers. VideoFormat nests a further inner class, Front, and both inner classes are non-static,
 * so an instance can only be created through an existing outer instance.
 */
package com.mibetro.calverel.model.hisi;

public class HisiMenu {
    /**
     * Fields are declared in no particular order, while the accessors below run alphabetically by
     * field name, so find a field's getter or setter by its name rather than by its position.
     */
    private String autosync_enable;
    private String volume;
    private String takestyle_mode;
    /**
     * The setter stores the caller's array and the getter hands back that same array. Writing an
     * element through either reference therefore changes what this object reports, and a null
     * array stays null.
     */
    private String[] parking_duration;
    private String voltage_threshold;
    private String car_warning;
    private String backsensorrec;
    private String collision_response_strategy;
    private String wifibootenable;
    private String wifi_band;
    /**
     * volum_mute_enable, volum_mute and audioin_mute are three independent fields; setting one
     * leaves the others unchanged.
     */
    private String volum_mute_enable;
    private String remote_live_enable;
    private String front_mirror_enable;
    private String back_mirror_enable;
    private String supportStopRecord4G;
    /**
     * language_default is a separate String, and nothing checks that it appears in this array, so
     * the two can disagree when set independently.
     */
    private String[] language_support;
    /**
     * This field name starts with a capital letter, so its accessors are getP1N0enable and
     * setP1N0enable. The setter assigns without this because its lowercase parameter is a
     * different identifier.
     */
    private String P1N0enable;
    private String timezone;
    /**
     * Holds an instance of the inner class VideoFormat. Because that class is not static, it must
     * be created from some HisiMenu instance, for example menu.new VideoFormat(), and the created
     * object keeps a reference to that instance.
     */
    private VideoFormat video_format;
    /**
     * Parking_on, Parking_entertime, Parking_delaytime, Parking_light_enable and Parking_threshold
     * start with a capital P, while parking_duration and the parking_activity fields start in
     * lowercase. All of them are separate fields, and no setter keeps any of them in step with
     * another.
     */
    private String Parking_on;
    private String demist_enable;
    private String speed_unit;
    private String blemode;
    private String wdr_enable;
    private String ar_navigation;
    private String logoshowenable;
    private String collision_detection_sens;
    private String parking_activity_sens;
    private String edog_auth;
    private String satelite_position_status;
    private String collision_detection_enable;
    private String rearview;
    private String reminder_enable;
    private String adas_environment_lable;
    private String adas_lane_departure;
    private String imaging_style;
    /**
     * screenoff_type, screensaver_time and screenautosleep_time are separate fields with no
     * ordering or consistency check between them.
     */
    private String screenoff_type;
    private String bootmusic;
    private String support_take_photo_4g;
    /**
     * edog_on and the other edog fields are independent: setting edog_on does not alter
     * edog_photo_enable, edog_ratelimit_enable or edog_roadconditions_enable.
     */
    private String edog_on;
    private String lapserec_on;
    private String gpstime_enable;
    private String camera_setting_enable;
    private String enablewifi;
    private String collision_level;
    private String parking_activity_res_strategy;
    private String driving_reminder_enable;
    private String back_flip_enable;
    private String bleWifiPwd;
    private String audioin_mute;
    private String emergency_video_enable;
    private String voicecontrollanguage_default;
    /**
     * Same pattern as language_support: the array is shared by reference, and
     * voicecontrollanguage_default is not checked against it.
     */
    private String[] voicecontrollanguage_support;
    /**
     * adas_on has no link to the other adas_ fields; each keeps whatever value was last set.
     */
    private String adas_on;
    private String screensaver_time;
    private String key_volume;
    private String motor_boot_position;
    private String latitude_mark_enable;
    private String parking_activity_enable;
    private String edog_photo_enable;
    private String lapse_duration;
    private String screenautosleep_time;
    private String edog_ratelimit_enable;
    private String restrictionboard;
    private String Parking_entertime;
    private String watermark_on;
    private String Parking_delaytime;
    private String soundcontrol_level;
    private String language_default;
    private String motor_parking_position;
    private String emergency_video_sens;
    private String battery_protection_level;
    private String support_device_log;
    private String default_duration;
    private String pre_record_enable;
    private String dateformat;
    private String screen_protection_mode;
    private String resolution;
    private String adas_limber_launch;
    private String edog_roadconditions_enable;
    private String lcdbrightness;
    private String adas_people_crash;
    private String adas_nonmotor_vehicle;
    private String volume_level;
    /**
     * Holds an instance of the non-static inner class VoicePrompt, created the same way as
     * video_format. It stays null until setVoice_prompt is called.
     */
    private VoicePrompt voice_prompt;
    private String Parking_light_enable;
    private String speed_mark_enable;
    private String splittime;
    private String adas_limber_crash;
    private String soundenable;
    private String videoencode;
    private String nomove_autoshutdown_time;
    private String front_flip_enable;
    private String Parking_threshold;
    private String volum_mute;
    private String collision_video_enable;
    private String voicecontrolenable;
    private String networktime_enable;
    /**
     * Kept as text like the other fields. Nothing here parses it into a date or keeps it current,
     * so it is only as fresh as the last setSystime call.
     */
    private String systime;

    /**
     * Every getter returns its field as stored, with no computation or copy. A field that was
     * never set returns null, so getVolume() before any setVolume(...) yields null, not an empty
     * string.
     */
    public String getAdas_environment_lable() {
        return adas_environment_lable;
    }

    public String getAdas_lane_departure() {
        return adas_lane_departure;
    }

    public String getAdas_limber_crash() {
        return adas_limber_crash;
    }

    public String getAdas_limber_launch() {
        return adas_limber_launch;
    }

    public String getAdas_nonmotor_vehicle() {
        return adas_nonmotor_vehicle;
    }

    public String getAdas_on() {
        return adas_on;
    }

    public String getAdas_people_crash() {
        return adas_people_crash;
    }

    public String getAr_navigation() {
        return ar_navigation;
    }

    public String getAudioin_mute() {
        return audioin_mute;
    }

    public String getAutosync_enable() {
        return autosync_enable;
    }

    public String getBack_flip_enable() {
        return back_flip_enable;
    }

    public String getBack_mirror_enable() {
        return back_mirror_enable;
    }

    public String getBacksensorrec() {
        return backsensorrec;
    }

    public String getBattery_protection_level() {
        return battery_protection_level;
    }

    public String getBleWifiPwd() {
        return bleWifiPwd;
    }

    public String getBlemode() {
        return blemode;
    }

    public String getBootmusic() {
        return bootmusic;
    }

    public String getCamera_setting_enable() {
        return camera_setting_enable;
    }

    public String getCar_warning() {
        return car_warning;
    }

    public String getCollision_detection_enable() {
        return collision_detection_enable;
    }

    public String getCollision_detection_sens() {
        return collision_detection_sens;
    }

    public String getCollision_level() {
        return collision_level;
    }

    public String getCollision_response_strategy() {
        return collision_response_strategy;
    }

    public String getCollision_video_enable() {
        return collision_video_enable;
    }

    public String getDateformat() {
        return dateformat;
    }

    public String getDefault_duration() {
        return default_duration;
    }

    public String getDemist_enable() {
        return demist_enable;
    }

    public String getDriving_reminder_enable() {
        return driving_reminder_enable;
    }

    public String getEdog_auth() {
        return edog_auth;
    }

    public String getEdog_on() {
        return edog_on;
    }

    public String getEdog_photo_enable() {
        return edog_photo_enable;
    }

    public String getEdog_ratelimit_enable() {
        return edog_ratelimit_enable;
    }

    public String getEdog_roadconditions_enable() {
        return edog_roadconditions_enable;
    }

    public String getEmergency_video_enable() {
        return emergency_video_enable;
    }

    public String getEmergency_video_sens() {
        return emergency_video_sens;
    }

    public String getEnablewifi() {
        return enablewifi;
    }

    public String getFront_flip_enable() {
        return front_flip_enable;
    }

    public String getFront_mirror_enable() {
        return front_mirror_enable;
    }

    public String getGpstime_enable() {
        return gpstime_enable;
    }

    public String getImaging_style() {
        return imaging_style;
    }

    public String getKey_volume() {
        return key_volume;
    }

    public String getLanguage_default() {
        return language_default;
    }

    /**
     * Returns the internal array itself, or null if it was never set. Callers must null-check
     * before reading length, and element writes go straight into this object's state.
     */
    public String[] getLanguage_support() {
        return language_support;
    }

    public String getLapse_duration() {
        return lapse_duration;
    }

    public String getLapserec_on() {
        return lapserec_on;
    }

    public String getLatitude_mark_enable() {
        return latitude_mark_enable;
    }

    public String getLcdbrightness() {
        return lcdbrightness;
    }

    public String getLogoshowenable() {
        return logoshowenable;
    }

    public String getMotor_boot_position() {
        return motor_boot_position;
    }

    public String getMotor_parking_position() {
        return motor_parking_position;
    }

    public String getNetworktime_enable() {
        return networktime_enable;
    }

    public String getNomove_autoshutdown_time() {
        return nomove_autoshutdown_time;
    }

    /**
     * The accessor name keeps the field's capital P after get, giving getP1N0enable.
     */
    public String getP1N0enable() {
        return P1N0enable;
    }

    public String getParking_activity_enable() {
        return parking_activity_enable;
    }

    public String getParking_activity_res_strategy() {
        return parking_activity_res_strategy;
    }

    public String getParking_activity_sens() {
        return parking_activity_sens;
    }

    /**
     * Reads the capitalised field Parking_delaytime; the getter name in lowercase is the only
     * spelling callers see.
     */
    public String getParking_delaytime() {
        return Parking_delaytime;
    }

    /**
     * Same shared-array behaviour as getLanguage_support.
     */
    public String[] getParking_duration() {
        return parking_duration;
    }

    public String getParking_entertime() {
        return Parking_entertime;
    }

    public String getParking_light_enable() {
        return Parking_light_enable;
    }

    public String getParking_on() {
        return Parking_on;
    }

    public String getParking_threshold() {
        return Parking_threshold;
    }

    public String getPre_record_enable() {
        return pre_record_enable;
    }

    public String getRearview() {
        return rearview;
    }

    public String getReminder_enable() {
        return reminder_enable;
    }

    public String getRemote_live_enable() {
        return remote_live_enable;
    }

    public String getResolution() {
        return resolution;
    }

    public String getRestrictionboard() {
        return restrictionboard;
    }

    public String getSatelite_position_status() {
        return satelite_position_status;
    }

    public String getScreen_protection_mode() {
        return screen_protection_mode;
    }

    public String getScreenautosleep_time() {
        return screenautosleep_time;
    }

    public String getScreenoff_type() {
        return screenoff_type;
    }

    public String getScreensaver_time() {
        return screensaver_time;
    }

    public String getSoundcontrol_level() {
        return soundcontrol_level;
    }

    public String getSoundenable() {
        return soundenable;
    }

    public String getSpeed_mark_enable() {
        return speed_mark_enable;
    }

    public String getSpeed_unit() {
        return speed_unit;
    }

    public String getSplittime() {
        return splittime;
    }

    /**
     * The field supportStopRecord4G is camel-cased, so its accessor follows it directly. The
     * snake_case fields keep their underscores in accessor names, as in getSupport_take_photo_4g.
     */
    public String getSupportStopRecord4G() {
        return supportStopRecord4G;
    }

    public String getSupport_device_log() {
        return support_device_log;
    }

    public String getSupport_take_photo_4g() {
        return support_take_photo_4g;
    }

    public String getSystime() {
        return systime;
    }

    public String getTakestyle_mode() {
        return takestyle_mode;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * May return null, and so may getFront() or getBack() on the result. A chain such as
     * getVideo_format().getFront().getHevc() therefore needs a null check at each step.
     */
    public VideoFormat getVideo_format() {
        return video_format;
    }

    public String getVideoencode() {
        return videoencode;
    }

    /**
     * Returns null until setVoice_prompt stores an instance; the four voice prompt values are
     * reachable only through this object.
     */
    public VoicePrompt getVoice_prompt() {
        return voice_prompt;
    }

    public String getVoicecontrolenable() {
        return voicecontrolenable;
    }

    public String getVoicecontrollanguage_default() {
        return voicecontrollanguage_default;
    }

    /**
     * Returns the stored array reference unchanged, or null if it was never set.
     */
    public String[] getVoicecontrollanguage_support() {
        return voicecontrollanguage_support;
    }

    /**
     * Returns text; no numeric range is enforced, so any string, including an empty one, may come
     * back.
     */
    public String getVoltage_threshold() {
        return voltage_threshold;
    }

    public String getVolum_mute() {
        return volum_mute;
    }

    public String getVolum_mute_enable() {
        return volum_mute_enable;
    }

    public String getVolume() {
        return volume;
    }

    public String getVolume_level() {
        return volume_level;
    }

    public String getWatermark_on() {
        return watermark_on;
    }

    public String getWdr_enable() {
        return wdr_enable;
    }

    public String getWifi_band() {
        return wifi_band;
    }

    public String getWifibootenable() {
        return wifibootenable;
    }

    /**
     * Every setter overwrites exactly one field with the given value, null included, and touches
     * nothing else. No setter validates its input, and setting the same value twice is harmless.
     */
    public void setAdas_environment_lable(String adas_environment_lable) {
        this.adas_environment_lable = adas_environment_lable;
    }

    public void setAdas_lane_departure(String adas_lane_departure) {
        this.adas_lane_departure = adas_lane_departure;
    }

    public void setAdas_limber_crash(String adas_limber_crash) {
        this.adas_limber_crash = adas_limber_crash;
    }

    public void setAdas_limber_launch(String adas_limber_launch) {
        this.adas_limber_launch = adas_limber_launch;
    }

    public void setAdas_nonmotor_vehicle(String adas_nonmotor_vehicle) {
        this.adas_nonmotor_vehicle = adas_nonmotor_vehicle;
    }

    public void setAdas_on(String adas_on) {
        this.adas_on = adas_on;
    }

    public void setAdas_people_crash(String adas_people_crash) {
        this.adas_people_crash = adas_people_crash;
    }

    public void setAr_navigation(String ar_navigation) {
        this.ar_navigation = ar_navigation;
    }

    public void setAudioin_mute(String audioin_mute) {
        this.audioin_mute = audioin_mute;
    }

    public void setAutosync_enable(String autosync_enable) {
        this.autosync_enable = autosync_enable;
    }

    public void setBack_flip_enable(String back_flip_enable) {
        this.back_flip_enable = back_flip_enable;
    }

    public void setBack_mirror_enable(String back_mirror_enable) {
        this.back_mirror_enable = back_mirror_enable;
    }

    public void setBacksensorrec(String backsensorrec) {
        this.backsensorrec = backsensorrec;
    }

    public void setBattery_protection_level(String battery_protection_level) {
        this.battery_protection_level = battery_protection_level;
    }

    public void setBleWifiPwd(String bleWifiPwd) {
        this.bleWifiPwd = bleWifiPwd;
    }

    public void setBlemode(String blemode) {
        this.blemode = blemode;
    }

    public void setBootmusic(String bootmusic) {
        this.bootmusic = bootmusic;
    }

    public void setCamera_setting_enable(String camera_setting_enable) {
        this.camera_setting_enable = camera_setting_enable;
    }

    public void setCar_warning(String car_warning) {
        this.car_warning = car_warning;
    }

    public void setCollision_detection_enable(String collision_detection_enable) {
        this.collision_detection_enable = collision_detection_enable;
    }

    public void setCollision_detection_sens(String collision_detection_sens) {
        this.collision_detection_sens = collision_detection_sens;
    }

    public void setCollision_level(String collision_level) {
        this.collision_level = collision_level;
    }

    public void setCollision_response_strategy(String collision_response_strategy) {
        this.collision_response_strategy = collision_response_strategy;
    }

    public void setCollision_video_enable(String collision_video_enable) {
        this.collision_video_enable = collision_video_enable;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }

    public void setDefault_duration(String default_duration) {
        this.default_duration = default_duration;
    }

    public void setDemist_enable(String demist_enable) {
        this.demist_enable = demist_enable;
    }

    public void setDriving_reminder_enable(String driving_reminder_enable) {
        this.driving_reminder_enable = driving_reminder_enable;
    }

    public void setEdog_auth(String edog_auth) {
        this.edog_auth = edog_auth;
    }

    public void setEdog_on(String edog_on) {
        this.edog_on = edog_on;
    }

    public void setEdog_photo_enable(String edog_photo_enable) {
        this.edog_photo_enable = edog_photo_enable;
    }

    public void setEdog_ratelimit_enable(String edog_ratelimit_enable) {
        this.edog_ratelimit_enable = edog_ratelimit_enable;
    }

    public void setEdog_roadconditions_enable(String edog_roadconditions_enable) {
        this.edog_roadconditions_enable = edog_roadconditions_enable;
    }

    public void setEmergency_video_enable(String emergency_video_enable) {
        this.emergency_video_enable = emergency_video_enable;
    }

    public void setEmergency_video_sens(String emergency_video_sens) {
        this.emergency_video_sens = emergency_video_sens;
    }

    public void setEnablewifi(String enablewifi) {
        this.enablewifi = enablewifi;
    }

    public void setFront_flip_enable(String front_flip_enable) {
        this.front_flip_enable = front_flip_enable;
    }

    public void setFront_mirror_enable(String front_mirror_enable) {
        this.front_mirror_enable = front_mirror_enable;
    }

    public void setGpstime_enable(String gpstime_enable) {
        this.gpstime_enable = gpstime_enable;
    }

    public void setImaging_style(String imaging_style) {
        this.imaging_style = imaging_style;
    }

    public void setKey_volume(String key_volume) {
        this.key_volume = key_volume;
    }

    public void setLanguage_default(String language_default) {
        this.language_default = language_default;
    }

    /**
     * Stores the caller's array by reference, not a copy, so later changes the caller makes to its
     * elements show through getLanguage_support.
     */
    public void setLanguage_support(String[] language_support) {
        this.language_support = language_support;
    }

    public void setLapse_duration(String lapse_duration) {
        this.lapse_duration = lapse_duration;
    }

    public void setLapserec_on(String lapserec_on) {
        this.lapserec_on = lapserec_on;
    }

    public void setLatitude_mark_enable(String latitude_mark_enable) {
        this.latitude_mark_enable = latitude_mark_enable;
    }

    public void setLcdbrightness(String lcdbrightness) {
        this.lcdbrightness = lcdbrightness;
    }

    public void setLogoshowenable(String logoshowenable) {
        this.logoshowenable = logoshowenable;
    }

    public void setMotor_boot_position(String motor_boot_position) {
        this.motor_boot_position = motor_boot_position;
    }

    public void setMotor_parking_position(String motor_parking_position) {
        this.motor_parking_position = motor_parking_position;
    }

    public void setNetworktime_enable(String networktime_enable) {
        this.networktime_enable = networktime_enable;
    }

    public void setNomove_autoshutdown_time(String nomove_autoshutdown_time) {
        this.nomove_autoshutdown_time = nomove_autoshutdown_time;
    }

    /**
     * The bare assignment works only because Java is case-sensitive: the parameter p1N0enable
     * differs from the field P1N0enable, so it does not shadow it. Renaming the parameter to
     * exactly P1N0enable would turn this line into a self-assignment that leaves the field
     * unchanged.
     */
    public void setP1N0enable(String p1N0enable) {
        P1N0enable = p1N0enable;
    }

    public void setParking_activity_enable(String parking_activity_enable) {
        this.parking_activity_enable = parking_activity_enable;
    }

    public void setParking_activity_res_strategy(String parking_activity_res_strategy) {
        this.parking_activity_res_strategy = parking_activity_res_strategy;
    }

    public void setParking_activity_sens(String parking_activity_sens) {
        this.parking_activity_sens = parking_activity_sens;
    }

    /**
     * Same case rule as setP1N0enable: the parameter parking_delaytime is distinct from the field
     * Parking_delaytime, so the unqualified name on the left refers to the field.
     */
    public void setParking_delaytime(String parking_delaytime) {
        Parking_delaytime = parking_delaytime;
    }

    /**
     * Stores the array reference as given; passing null clears the value.
     */
    public void setParking_duration(String[] parking_duration) {
        this.parking_duration = parking_duration;
    }

    /**
     * Assigns the capitalised field Parking_entertime through the same case distinction as
     * setParking_delaytime.
     */
    public void setParking_entertime(String parking_entertime) {
        Parking_entertime = parking_entertime;
    }

    /**
     * Writes the field Parking_light_enable. The parameter's lowercase first letter is what keeps
     * the bare assignment pointing at the field.
     */
    public void setParking_light_enable(String parking_light_enable) {
        Parking_light_enable = parking_light_enable;
    }

    /**
     * Writes the field Parking_on through the same case distinction.
     */
    public void setParking_on(String parking_on) {
        Parking_on = parking_on;
    }

    /**
     * Writes the field Parking_threshold the same way. If the field were renamed to lowercase,
     * this line would need this. added so the parameter is not assigned to itself.
     */
    public void setParking_threshold(String parking_threshold) {
        Parking_threshold = parking_threshold;
    }

    public void setPre_record_enable(String pre_record_enable) {
        this.pre_record_enable = pre_record_enable;
    }

    public void setRearview(String rearview) {
        this.rearview = rearview;
    }

    public void setReminder_enable(String reminder_enable) {
        this.reminder_enable = reminder_enable;
    }

    public void setRemote_live_enable(String remote_live_enable) {
        this.remote_live_enable = remote_live_enable;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRestrictionboard(String restrictionboard) {
        this.restrictionboard = restrictionboard;
    }

    public void setSatelite_position_status(String satelite_position_status) {
        this.satelite_position_status = satelite_position_status;
    }

    public void setScreen_protection_mode(String screen_protection_mode) {
        this.screen_protection_mode = screen_protection_mode;
    }

    public void setScreenautosleep_time(String screenautosleep_time) {
        this.screenautosleep_time = screenautosleep_time;
    }

    public void setScreenoff_type(String screenoff_type) {
        this.screenoff_type = screenoff_type;
    }

    public void setScreensaver_time(String screensaver_time) {
        this.screensaver_time = screensaver_time;
    }

    public void setSoundcontrol_level(String soundcontrol_level) {
        this.soundcontrol_level = soundcontrol_level;
    }

    public void setSoundenable(String soundenable) {
        this.soundenable = soundenable;
    }

    public void setSpeed_mark_enable(String speed_mark_enable) {
        this.speed_mark_enable = speed_mark_enable;
    }

    public void setSpeed_unit(String speed_unit) {
        this.speed_unit = speed_unit;
    }

    public void setSplittime(String splittime) {
        this.splittime = splittime;
    }

    public void setSupportStopRecord4G(String supportStopRecord4G) {
        this.supportStopRecord4G = supportStopRecord4G;
    }

    public void setSupport_device_log(String support_device_log) {
        this.support_device_log = support_device_log;
    }

    public void setSupport_take_photo_4g(String support_take_photo_4g) {
        this.support_take_photo_4g = support_take_photo_4g;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    public void setTakestyle_mode(String takestyle_mode) {
        this.takestyle_mode = takestyle_mode;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Accepts any VideoFormat, including one created through a different HisiMenu instance. The
     * stored object keeps its own hidden link to whichever instance created it.
     */
    public void setVideo_format(VideoFormat video_format) {
        this.video_format = video_format;
    }

    public void setVideoencode(String videoencode) {
        this.videoencode = videoencode;
    }

    /**
     * Same as setVideo_format: the VoicePrompt may come from any enclosing HisiMenu instance and
     * is stored by reference.
     */
    public void setVoice_prompt(VoicePrompt voice_prompt) {
        this.voice_prompt = voice_prompt;
    }

    public void setVoicecontrolenable(String voicecontrolenable) {
        this.voicecontrolenable = voicecontrolenable;
    }

    public void setVoicecontrollanguage_default(String voicecontrollanguage_default) {
        this.voicecontrollanguage_default = voicecontrollanguage_default;
    }

    /**
     * Stores the array by reference, like the other two array setters.
     */
    public void setVoicecontrollanguage_support(String[] voicecontrollanguage_support) {
        this.voicecontrollanguage_support = voicecontrollanguage_support;
    }

    public void setVoltage_threshold(String voltage_threshold) {
        this.voltage_threshold = voltage_threshold;
    }

    public void setVolum_mute(String volum_mute) {
        this.volum_mute = volum_mute;
    }

    public void setVolum_mute_enable(String volum_mute_enable) {
        this.volum_mute_enable = volum_mute_enable;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setVolume_level(String volume_level) {
        this.volume_level = volume_level;
    }

    public void setWatermark_on(String watermark_on) {
        this.watermark_on = watermark_on;
    }

    public void setWdr_enable(String wdr_enable) {
        this.wdr_enable = wdr_enable;
    }

    public void setWifi_band(String wifi_band) {
        this.wifi_band = wifi_band;
    }

    /**
     * Writes only wifibootenable; enablewifi is a separate field that this setter leaves
     * unchanged.
     */
    public void setWifibootenable(String wifibootenable) {
        this.wifibootenable = wifibootenable;
    }

    /**
     * Non-static inner class that pairs two Front objects under the names back and front. Each
     * instance holds a hidden reference to the HisiMenu it was created through, so outside
     * HisiMenu's instance methods it cannot be built with a plain new VideoFormat().
     */
    public class VideoFormat {
        /**
         * back reuses the type Front, so both slots have the same shape: two String arrays.
         */
        private VideoFormat.Front back;
        private VideoFormat.Front front;

        /**
         * Returns null until setBack is called. front and back are independent, and both may point
         * to the same Front object if they are set that way.
         */
        public VideoFormat.Front getBack() {
            return back;
        }

        /**
         * Returns the stored Front, or null before setFront is called.
         */
        public VideoFormat.Front getFront() {
            return front;
        }

        public void setBack(VideoFormat.Front back) {
            this.back = back;
        }

        /**
         * Stores the Front by reference. If the same object is also passed to setBack, later edits
         * to it show under both getters.
         */
        public void setFront(VideoFormat.Front front) {
            this.front = front;
        }

        /**
         * Inner class of VideoFormat, so creating one needs an existing VideoFormat, for example
         * videoFormat.new Front(). It holds two String arrays named h264 and hevc, with no rule
         * linking them.
         */
        public class Front {
            private String[] h264;
            private String[] hevc;

            /**
             * Returns the stored array itself, or null if it was never set.
             */
            public String[] getH264() {
                return h264;
            }

            public String[] getHevc() {
                return hevc;
            }

            /**
             * Stores the array by reference; the hevc array is left unchanged.
             */
            public void setH264(String[] h264) {
                this.h264 = h264;
            }

            /**
             * Stores the array by reference; h264 is untouched.
             */
            public void setHevc(String[] hevc) {
                this.hevc = hevc;
            }
        }
    }

    /**
     * Non-static inner class of HisiMenu holding four Strings. Each enable value and its text are
     * separate fields, so a text can be set while its enable value is null, or the reverse.
     */
    public class VoicePrompt {
        private String boot_audio_enable;
        private String boot_audio_text;
        private String poweroff_audio_enable;
        private String poweroff_audio_text;

        /**
         * Each getter returns its String as stored, or null when unset.
         */
        public String getBoot_audio_enable() {
            return boot_audio_enable;
        }

        public String getBoot_audio_text() {
            return boot_audio_text;
        }

        public String getPoweroff_audio_enable() {
            return poweroff_audio_enable;
        }

        public String getPoweroff_audio_text() {
            return poweroff_audio_text;
        }

        /**
         * Each setter writes only its own field and accepts null.
         */
        public void setBoot_audio_enable(String boot_audio_enable) {
            this.boot_audio_enable = boot_audio_enable;
        }

        public void setBoot_audio_text(String boot_audio_text) {
            this.boot_audio_text = boot_audio_text;
        }

        public void setPoweroff_audio_enable(String poweroff_audio_enable) {
            this.poweroff_audio_enable = poweroff_audio_enable;
        }

        /**
         * Writes only the poweroff text; poweroff_audio_enable keeps its value.
         */
        public void setPoweroff_audio_text(String poweroff_audio_text) {
            this.poweroff_audio_text = poweroff_audio_text;
        }
    }
}
