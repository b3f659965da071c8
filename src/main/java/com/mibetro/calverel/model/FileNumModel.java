package com.mibetro.calverel.model;

import java.util.Map;

/**
 * File counts on the camera's card per folder and camera, as text (parsed by the gallery).
 * numCount2 is the "+"-joined form some cameras send instead ("4+1+6"); the gallery treats a
 * non-empty numCount2 as that form.
 */
public class FileNumModel {

    public String normalFront;
    public String normalRear;
    public String eventFront;
    public String eventRear;
    public String parkFront;
    public String parkRear;
    public String timeLaspeFront;
    public String timeLaspeRear;
    public String allFront;
    public String allRear;
    public String numCount2;

    private String frontCamPhoto;
    private String backCamPhotoCount;

    public String getFrontCamPhoto() {
        return frontCamPhoto;
    }

    public void setFrontCamPhoto(String frontCamPhoto) {
        this.frontCamPhoto = frontCamPhoto;
    }

    public String getBackCamPhotoCount() {
        return backCamPhotoCount;
    }

    public void setBackCamPhotoCount(String backCamPhotoCount) {
        this.backCamPhotoCount = backCamPhotoCount;
    }

    /** Fills the counts from key=value pairs named like the fields. */
    public static FileNumModel fromValues(Map<String, String> values) {
        FileNumModel model = new FileNumModel();
        model.normalFront = values.get("normalFront");
        model.normalRear = values.get("normalRear");
        model.eventFront = values.get("eventFront");
        model.eventRear = values.get("eventRear");
        model.parkFront = values.get("parkFront");
        model.parkRear = values.get("parkRear");
        model.timeLaspeFront = values.get("timeLaspeFront");
        model.timeLaspeRear = values.get("timeLaspeRear");
        model.allFront = values.get("allFront");
        model.allRear = values.get("allRear");
        model.numCount2 = values.get("numCount2");
        model.frontCamPhoto = values.get("frontCamPhoto");
        model.backCamPhotoCount = values.get("backCamPhotoCount");
        return model;
    }
}
