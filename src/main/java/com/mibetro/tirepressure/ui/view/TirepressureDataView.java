/*
 * Draws one tire sensor reading as digit images: pressure as up to three large digits with a
 * decimal dot before the last one, and temperature as up to three small digits with a minus sign.
 * The sensor can arrive before or after inflation. setSensor and onFinishInflate each call
 * refreshDisplay only once the other has happened, because refreshDisplay needs the child views
 * looked up in onFinishInflate. Readings flagged as outside their limits switch the digits, dot,
 * unit text and icons to yellow or warning images. An invalid or missing reading shows the empty
 * placeholders instead.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.model.TirePressureSensor;

public class TirepressureDataView extends RelativeLayout {

    /**
     * Set in onFinishInflate; until then the view fields are null and refreshDisplay must not run.
     */
    private boolean inflated;
    private ImageView pressureHundreds;
    private ImageView pressureTens;
    private ImageView pressureDot;
    private ImageView pressureOnes;
    private TextView pressureUnit;
    private ImageView temperatureIcon;
    private View temperatureContent;
    private View temperatureNegative;
    private ImageView temperatureHundreds;
    private ImageView temperatureTens;
    private ImageView temperatureOnes;
    private ImageView temperatureUnitIcon;
    private View pressureEmpty1;
    private View pressureEmpty2;
    private View temperatureEmpty;

    private TirePressureSensor sensor;

    public TirepressureDataView(Context context) {
        super(context);
    }

    public TirepressureDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TirepressureDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the reading and redraws at once if the children exist; before inflation the redraw is
     * left to onFinishInflate.
     */
    public void setSensor(TirePressureSensor sensor) {
        this.sensor = sensor;
        if (inflated) {
            refreshDisplay();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflated = true;

        pressureHundreds = (ImageView) findViewById(R.id.pressure_digital_10);
        pressureTens = (ImageView) findViewById(R.id.pressure_digital_1);
        pressureDot = (ImageView) findViewById(R.id.pressure_digital_dot);
        pressureOnes = (ImageView) findViewById(R.id.pressure_digital_negative);
        pressureUnit = (TextView) findViewById(R.id.pressure_unit);
        temperatureIcon = (ImageView) findViewById(R.id.temperature_icon);
        temperatureContent = findViewById(R.id.temperature_digital_content);
        temperatureNegative = findViewById(R.id.temperature_negative);
        temperatureHundreds = (ImageView) findViewById(R.id.temperature_digital_100);
        temperatureTens = (ImageView) findViewById(R.id.temperature_digital_10);
        temperatureOnes = (ImageView) findViewById(R.id.temperature_digital_1);
        temperatureUnitIcon = (ImageView) findViewById(R.id.temperature_unit);
        pressureEmpty1 = findViewById(R.id.empty_1);
        pressureEmpty2 = findViewById(R.id.empty_2);
        temperatureEmpty = findViewById(R.id.empty_3);

        // Draws a sensor that was set before inflation finished.
        if (sensor != null) {
            refreshDisplay();
        }
    }

    /**
     * Maps a digit to its image: large picks the big set and error picks the yellow set. For
     * example, (5, false, true) gives tp_ic_digital_s_yellow_5. Any value outside 0 to 9, such as
     * a negative remainder, falls through to default and shows the 0 image.
     */
    private int digitImageRes(int digit, boolean large, boolean error) {
        switch (digit) {
            case 0:
            default:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_0 : R.mipmap.tp_ic_digital_0)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_0 : R.mipmap.tp_ic_digital_s_0);
            case 1:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_1 : R.mipmap.tp_ic_digital_1)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_1 : R.mipmap.tp_ic_digital_s_1);
            case 2:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_2 : R.mipmap.tp_ic_digital_2)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_2 : R.mipmap.tp_ic_digital_s_2);
            case 3:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_3 : R.mipmap.tp_ic_digital_3)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_3 : R.mipmap.tp_ic_digital_s_3);
            case 4:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_4 : R.mipmap.tp_ic_digital_4)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_4 : R.mipmap.tp_ic_digital_s_4);
            case 5:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_5 : R.mipmap.tp_ic_digital_5)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_5 : R.mipmap.tp_ic_digital_s_5);
            case 6:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_6 : R.mipmap.tp_ic_digital_6)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_6 : R.mipmap.tp_ic_digital_s_6);
            case 7:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_7 : R.mipmap.tp_ic_digital_7)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_7 : R.mipmap.tp_ic_digital_s_7);
            case 8:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_8 : R.mipmap.tp_ic_digital_8)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_8 : R.mipmap.tp_ic_digital_s_8);
            case 9:
                return large ? (error ? R.mipmap.tp_ic_digital_yellow_9 : R.mipmap.tp_ic_digital_9)
                        : (error ? R.mipmap.tp_ic_digital_s_yellow_9 : R.mipmap.tp_ic_digital_s_9);
        }
    }

    private void refreshDisplay() {
        // A null sensor, a null invalid flag or any non-zero flag counts as no reading. All three
        // placeholders show, every digit is hidden, and the unit text and icons go back to their
        // normal look.
        if (sensor == null || sensor.getInvaild() == null || sensor.getInvaild() != 0) {
            pressureEmpty1.setVisibility(VISIBLE);
            pressureEmpty2.setVisibility(VISIBLE);
            temperatureEmpty.setVisibility(VISIBLE);
            pressureHundreds.setVisibility(GONE);
            pressureTens.setVisibility(GONE);
            pressureDot.setVisibility(GONE);
            pressureOnes.setVisibility(GONE);
            temperatureContent.setVisibility(GONE);
            temperatureHundreds.setVisibility(GONE);
            temperatureTens.setVisibility(GONE);
            temperatureOnes.setVisibility(GONE);
            pressureUnit.setTextColor(getResources().getColor(R.color.white));
            temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature);
            temperatureUnitIcon.setImageResource(R.mipmap.tp_ic_celsius);
        } else {
            // Pressure and temperature are handled independently, so a missing pressure still lets
            // a present temperature be drawn.
            if (sensor.getPressure() == null) {
                pressureEmpty1.setVisibility(VISIBLE);
                pressureEmpty2.setVisibility(VISIBLE);
                pressureHundreds.setVisibility(GONE);
                pressureTens.setVisibility(GONE);
                pressureDot.setVisibility(GONE);
                pressureOnes.setVisibility(GONE);
                pressureUnit.setTextColor(getResources().getColor(R.color.white));
            } else {
                pressureEmpty1.setVisibility(GONE);
                pressureEmpty2.setVisibility(GONE);
                boolean pressureWarn = false;
                // A low or high pressure flag equal to 1 turns the whole pressure readout yellow;
                // a null flag counts as no warning.
                if ((sensor.getLP() != null && sensor.getLP() == 1) || (sensor.getHP() != null && sensor.getHP() == 1)) {
                    pressureWarn = true;
                }
                // The value is in tenths. For example, 245 shows 2, 4, dot, 5, which reads 24.5,
                // while 85 hides the first slot and shows 8.5. The tens digit always shows, so 5
                // reads 0.5.
                if (sensor.getPressure() / 100 > 0) {
                    pressureHundreds.setVisibility(VISIBLE);
                    pressureHundreds.setImageResource(digitImageRes(sensor.getPressure() / 100, true, pressureWarn));
                } else {
                    pressureHundreds.setVisibility(GONE);
                }
                pressureTens.setVisibility(VISIBLE);
                pressureTens.setImageResource(digitImageRes(sensor.getPressure() / 10 % 10, true, pressureWarn));
                pressureDot.setVisibility(VISIBLE);
                pressureDot.setImageResource(pressureWarn ? R.mipmap.tp_ic_digital_yellow_dot : R.mipmap.tp_ic_digital_dot);
                pressureOnes.setVisibility(VISIBLE);
                pressureOnes.setImageResource(digitImageRes(sensor.getPressure() % 10, true, pressureWarn));
                pressureUnit.setTextColor(pressureWarn ? getResources().getColor(R.color.tp_text_color_yellow) : getResources().getColor(R.color.white));
            }

            if (sensor.getTemperature() == null) {
                temperatureEmpty.setVisibility(VISIBLE);
                temperatureContent.setVisibility(GONE);
                temperatureNegative.setVisibility(GONE);
                temperatureHundreds.setVisibility(GONE);
                temperatureTens.setVisibility(GONE);
                temperatureOnes.setVisibility(GONE);
                temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature);
                temperatureUnitIcon.setImageResource(R.mipmap.tp_ic_celsius);
            } else {
                temperatureEmpty.setVisibility(GONE);
                temperatureContent.setVisibility(VISIBLE);
                boolean temperatureWarn = false;
                // Low or high temperature flags equal to 1 switch the temperature digits and icons
                // to their warning images.
                if ((sensor.getLT() != null && sensor.getLT() == 1) || (sensor.getHT() != null && sensor.getHT() == 1)) {
                    temperatureWarn = true;
                }
                // For zero and above the sign is made INVISIBLE rather than GONE, so it keeps its
                // space and the digits do not shift when the sign changes.
                temperatureNegative.setVisibility(sensor.getTemperature() >= 0 ? INVISIBLE : VISIBLE);
                // Digits come from the absolute value, with the sign shown separately. Hundreds
                // show only from 100 and tens only from 10. For example, -7 shows the minus and a
                // single 7, while 123 shows 1, 2, 3.
                if (Math.abs(sensor.getTemperature()) / 100 > 0) {
                    temperatureHundreds.setVisibility(VISIBLE);
                    temperatureHundreds.setImageResource(digitImageRes(Math.abs(sensor.getTemperature()) / 100, false, temperatureWarn));
                } else {
                    temperatureHundreds.setVisibility(GONE);
                }
                if (Math.abs(sensor.getTemperature()) / 10 > 0) {
                    temperatureTens.setVisibility(VISIBLE);
                    temperatureTens.setImageResource(digitImageRes(Math.abs(sensor.getTemperature()) / 10 % 10, false, temperatureWarn));
                } else {
                    temperatureTens.setVisibility(GONE);
                }
                temperatureOnes.setVisibility(VISIBLE);
                temperatureOnes.setImageResource(digitImageRes(Math.abs(sensor.getTemperature()) % 10, false, temperatureWarn));
                // The temperature and unit icons follow the same warning state as the digits.
                if (temperatureWarn) {
                    temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature_warn);
                    temperatureUnitIcon.setImageResource(R.mipmap.tp_ic_celsius_warn);
                } else {
                    temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature);
                    temperatureUnitIcon.setImageResource(R.mipmap.tp_ic_celsius);
                }
            }
        }
    }
}
