package com.mibetro.calverel.model;

/**
 * State of a remotely started short recording: rec_state "0" finished, "1" recording;
 * time_progress is the recorded progress as text.
 */
public class WakeupVideoState {

    private String rec_state;
    private String time_progress;

    public String getRec_state() {
        return rec_state;
    }

    public void setRec_state(String rec_state) {
        this.rec_state = rec_state;
    }

    public String getTime_progress() {
        return time_progress;
    }

    public void setTime_progress(String time_progress) {
        this.time_progress = time_progress;
    }
}
