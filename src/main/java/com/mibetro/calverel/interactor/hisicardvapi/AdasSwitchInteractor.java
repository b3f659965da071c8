/*
 * Sends ADAS-related settings to the device. Each public method passes its string value to its own
 * HisiCommands builder and hands the finished command to execute. No state is kept between calls,
 * so one instance can send any mix of these commands. Every reply parses to the same result.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class AdasSwitchInteractor extends HisiCardvRequest<Boolean> {

    public AdasSwitchInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The response content is not checked, so a reply of any kind, including an empty one,
        // becomes true.
        return true;
    }

    /**
     * The value passes through unchanged, and the HisiCommands builder alone decides how it is
     * encoded.
     */
    public void request(String value) {
        execute(HisiCommands.setAdasSwitchCommand(context, value));
    }

    public void requestLaneDeparture(String value) {
        execute(HisiCommands.setLaneDepartureCommand(context, value));
    }

    public void requestForwardCollision(String value) {
        execute(HisiCommands.setForwardCollisionCommand(context, value));
    }

    public void requestPedestrian(String value) {
        execute(HisiCommands.setPedestrianCommand(context, value));
    }

    public void requestSpeedLimit(String value) {
        execute(HisiCommands.setSpeedLimitCommand(context, value));
    }

    public void requestDistance(String value) {
        execute(HisiCommands.setDistanceCommand(context, value));
    }

    public void requestTrafficLight(String value) {
        execute(HisiCommands.setTrafficLightCommand(context, value));
    }

    public void setEnvironmentLabel(String value) {
        execute(HisiCommands.setAdasEnvironmentLabelCommand(context, value));
    }

    public void setAdasLimberLaunch(String value) {
        execute(HisiCommands.setAdasLimberLaunchCommand(context, value));
    }
}
