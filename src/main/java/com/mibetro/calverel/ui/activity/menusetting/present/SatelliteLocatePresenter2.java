/*
 * Queries and changes the satellite locate setting for SetSatelliteLocateAct.
 * requestSatelliteStatus fetches a SatelliteLocate, gives it to the activity, then reports true or
 * false to the consumer supplied at construction. switchChannel sends the chosen interval and
 * updates the selected channel when a reply arrives.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SatelliteLocateQuery;
import com.mibetro.calverel.interactor.hisicardvapi.SetSatelliteLocateInteractor;
import com.mibetro.calverel.model.hisi.SatelliteLocate;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetSatelliteLocateAct;

public class SatelliteLocatePresenter2 implements contract.SatelliteLocateCallback {

    /**
     * Notified after each status query: true on a response, false on failure.
     */
    private final functions.Consumer<Boolean> callback;
    private SetSatelliteLocateAct activity;

    public SatelliteLocatePresenter2(SetSatelliteLocateAct activity, functions.Consumer<Boolean> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void requestSatelliteStatus() {
        new SatelliteLocateQuery(activity, new callback.ResultCallback<SatelliteLocate>() {
            @Override
            public void onResponse(SatelliteLocate response) {
                activity.updateLocate(response);
                // The activity is updated first, then the consumer. An exception from accept is
                // printed and swallowed.
                try {
                    callback.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the page is closed before the consumer receives false.
                activity.closePage();
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).fetchSatelliteLocate();
    }

    @Override
    public void switchChannel(final int interval) {
        // The int is sent as its decimal string, so interval 5 goes out as "5". On any response,
        // whatever its Boolean, the same 5 is passed to setSelectedChannel.
        new SetSatelliteLocateInteractor(activity, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.setSelectedChannel(interval);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        }).sendFlag(String.valueOf(interval));
    }
}
