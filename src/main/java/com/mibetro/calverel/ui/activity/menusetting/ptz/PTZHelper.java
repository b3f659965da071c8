/*
 * Static helpers for pan-tilt screens that send angle and switch requests to the device and
 * reshape the results into a simpler callback. Each request method builds a fresh query or setter
 * object with the application context and wires a ResultCallback before sending, so calls share no
 * state. Results arrive later through the caller's Callback, as onSuccess with the value or
 * onError with a message. The remaining helpers push one flag or enable value onto a pair of
 * PTZControlView instances together, and a range check tests values against an exclusive bound.
 */
package com.mibetro.calverel.ui.activity.menusetting.ptz;

import com.mibetro.calverel.interactor.hisicardvapi.DefaultPtzAngleQuery;
import com.mibetro.calverel.interactor.hisicardvapi.PtzAngleQuery;
import com.mibetro.calverel.interactor.hisicardvapi.PtzAngleSetter;
import com.mibetro.calverel.interactor.hisicardvapi.TwoArgSetter;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.ui.view.PTZControlView;
import com.mibetro.midrive.base.BaseApplication;

import callback.ResultCallback;

public class PTZHelper {
    /**
     * String values for switch state and level; SWITCH_OFF and SWITCH_ON share their text with
     * LEVEL_ZERO and LEVEL_ONE.
     */
    public static final String SWITCH_OFF = "0";
    public static final String SWITCH_ON = "1";
    public static final String LEVEL_ZERO = "0";
    public static final String LEVEL_ONE = "1";
    public static final String LEVEL_TWO = "2";

    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    /**
     * Selects which of the two command slots setPtzSwitch fills.
     */
    public static final int SWITCH_TYPE_FIRST = 0;
    public static final int SWITCH_TYPE_SECOND = 1;

    /**
     * Sends both commands through PtzAngleSetter and reports the angle; a null angle becomes
     * onError with an empty message, so onSuccess never receives null.
     */
    public static void getPtzAngle(String command1, String command2, Callback<PTZAngle> callback) {

        PtzAngleSetter ptzAngleSetter = new PtzAngleSetter(BaseApplication.getAppContext(), new ResultCallback<PTZAngle>() {
            @Override
            public void onResponse(PTZAngle ptzAngle) {
                if (ptzAngle != null) {
                    callback.onSuccess(ptzAngle);
                } else {
                    callback.onError("");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onError(s);
            }

        });
        // The response callback is attached in the constructor above, so it must exist before send
        // is called.
        ptzAngleSetter.send(command1, command2);
    }

    /**
     * Same null-to-error mapping as getPtzAngle, but the request goes through PtzAngleQuery with a
     * type and a single command.
     */
    public static void getPtzAngleByType(int type, String cmd, Callback<PTZAngle> callback) {
        PtzAngleQuery ptzAngleQuery = new PtzAngleQuery(BaseApplication.getAppContext(), new ResultCallback<PTZAngle>() {
            @Override
            public void onResponse(PTZAngle ptzAngle) {
                if (ptzAngle != null) {
                    callback.onSuccess(ptzAngle);
                } else {
                    callback.onError("");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onError(s);
            }

        });
        ptzAngleQuery.queryPtzAngle(type, cmd);
    }

    /**
     * Asks for the default angle, with no arguments, through DefaultPtzAngleQuery; same success
     * and error mapping.
     */
    public static void getDefaultPtzAngle(Callback<PTZAngle> callback) {
        DefaultPtzAngleQuery query = new DefaultPtzAngleQuery(BaseApplication.getAppContext(), new ResultCallback<PTZAngle>() {
            @Override
            public void onResponse(PTZAngle ptzAngle) {
                if (ptzAngle != null) {
                    callback.onSuccess(ptzAngle);
                } else {
                    callback.onError("");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onError(s);
            }

        });
        query.query();
    }

    /**
     * The type picks the slot for switchCmd and leaves the other null, e.g. SWITCH_TYPE_SECOND
     * with "1" sends (null, "1"). For any other type the method returns before sending, and the
     * callback is never invoked.
     */
    public static void setPtzSwitch(int ptzSwitchType, String switchCmd,  Callback<Boolean> callback) {
        String command1;
        String command2;
        switch (ptzSwitchType){
            case SWITCH_TYPE_FIRST:
                command1 = switchCmd;
                command2 = null;
                break;
            case SWITCH_TYPE_SECOND:
                command1 = null;
                command2 = switchCmd;
                break;
            default:
                return;
        }
        TwoArgSetter twoArgSetter = new TwoArgSetter(BaseApplication.getAppContext(), new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                // The Boolean is passed through as given, with no null check, unlike the angle
                // requests.
                callback.onSuccess(aBoolean);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onError(s);
            }

        });
        twoArgSetter.send(command1, command2);
    }

    public static void setAllFlags(PTZControlView left, PTZControlView right, boolean value) {
        left.setAllFlag(value);
        right.setAllFlag(value);
    }
    /**
     * Writes the same value to one side's flag on both views: the left flag when isLeft is true,
     * otherwise the right flag.
     */
    public static void setLeftOrRightFlags(PTZControlView left, PTZControlView right, boolean value, boolean isLeft) {
        if (isLeft) {
            left.setLeftFlag(value);
            right.setLeftFlag(value);
        } else {
            left.setRightFlag(value);
            right.setRightFlag(value);
        }
    }

    /**
     * Argument order differs from setLeftOrRightFlags: isLeft comes before value here.
     */
    public static void setLeftOrRightEnable(PTZControlView left, PTZControlView right, boolean isLeft, boolean value) {
        if (isLeft) {
            left.setLeftEnable(value);
            right.setLeftEnable(value);
        } else {
            left.setRightEnable(value);
            right.setRightEnable(value);
        }
    }

    /**
     * Both bounds are exclusive, e.g. with range 10, inputs 0 and 10 give false and 5.5 gives
     * true.
     */
    public static boolean isInRange(float val, float range) {
        return val > 0 && val < range;
    }
    /**
     * Two-outcome result contract the request helpers report through.
     */
    public interface Callback<T>{
        public void onSuccess(T t);
        public void onError(String err);
    }
}
