/*
 * Shows a device time in a TextView. bind chooses the source, preferring the device attribute's
 * devts over the menu's systime, and hands it to bindTime. bindTime parses the compact
 * yyyyMMddHHmmss form and re-renders it with the pattern from R.string.date_format_yyyyMMddHHmmss.
 */
package com.mibetro.calverel.ui.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTextBinder {
    private HisiMenu menu;
    private SimpleDateFormat format;

    public void bindTime(TextView timeTextView, String timeString) {
        Date temp = null;

        try {
            format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            // A null string or a ParseException leaves temp null, and the view is then blanked
            // below.
            if (timeString != null) {
                temp = format.parse(timeString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (temp != null) {
            format = new SimpleDateFormat(timeTextView.getContext().getString(R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH);
            timeTextView.setText(format.format(temp.getTime()));
        } else {
            timeTextView.setText("");
        }
    }

    public void bind(HisiDeviceAttr mHisiDeviceAttr, HisiMenu menu, final View clickTimeView, TextView timeTextView, View.OnClickListener timeClickListener) {
        this.menu = menu;
        if (mHisiDeviceAttr != null) {
            bindTime(timeTextView, mHisiDeviceAttr.getDevts());
        } else {
            // With no attribute and no non-empty systime, the view is cleared and no click
            // listener is attached. With an attribute, the listener is attached even when devts
            // fails to parse.
            if (this.menu != null && !TextUtils.isEmpty(menu.getSystime())) {
                bindTime(timeTextView, this.menu.getSystime());
            } else {
                timeTextView.setText("");
                return;
            }
        }

        if (clickTimeView != null && timeClickListener != null) {
            clickTimeView.setOnClickListener(timeClickListener);
        }
    }

    /**
     * Maps a format code to a pattern: "1" puts the month first, "2" the day first, and "0", null
     * or any other code gives the year-first default.
     */
    static class DateFormatFactory {
        public static SimpleDateFormat createFormat(String formatType) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            if ("0".equals(formatType)) {
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            } else if ("2".equals(formatType)) {
                format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            } else if ("1".equals(formatType)) {
                format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
            }
            return format;
        }
    }
}
