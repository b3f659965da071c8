/*
 * Builds a settime command from the phone's current clock and time zone and sends it through the
 * execute path inherited from HisiCardvRequest. parseResult answers true for whatever reply text
 * reaches it, so the listener learns only that a reply came back.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Sets the camera clock to the phone's local time and time zone. */
public class SyncTimeRequest extends HisiCardvRequest<Boolean> {

    public SyncTimeRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send() {
        // Fourteen digits with no separators and a 24-hour hour; Locale.ENGLISH keeps the digits
        // ASCII whatever language the phone uses.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        // A zone ID in region form, as TimeZone.getID gives it, rather than a numeric offset.
        String zone = TimeZone.getDefault().getID();
        execute(HisiCommands.command(context, "settime", "time", time, "timezone", zone));
    }
}
