/*
 * Shows one tyre sensor's pressure and temperature as digit images inflated from
 * view_tire_pressure_data. initViews finds the child views once, then bindSensorData decides per
 * reading whether to show placeholders or digits. getDigitResId picks each digit's image from a
 * large pressure set or a small temperature set, in yellow when that reading's low or high flag is
 * "1". Each reading's branches reset the visibility of every view they toggle, so one instance can
 * be bound again with new data.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.PressureTempBattery;

public class TirePressureDataView extends RelativeLayout {
    private ImageView pressureDigit10;
    private ImageView pressureDigit1;
    private ImageView pressureDot;
    private ImageView pressureNegative;
    private TextView pressureUnit;
    private ImageView temperatureIcon;
    private View temperatureContent;
    private View temperatureNegative;
    private ImageView temperatureDigit100;
    private ImageView temperatureDigit10;
    private ImageView temperatureDigit1;
    private ImageView temperatureUnit;
    /**
     * Placeholders shown instead of digits when a reading is missing: empty_1 and empty_2 for
     * pressure, empty_3 for temperature.
     */
    private View pressureEmpty1;
    private View pressureEmpty2;
    private View temperatureEmpty;

    public TirePressureDataView(Context context) {
        this(context, null);
    }

    public TirePressureDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TirePressureDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Attaches the inflated children to this view, so the lookups below find them among its
        // own children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tire_pressure_data, this);
        pressureDigit10 = findViewById(R.id.pressure_digital_10);
        pressureDigit1 = findViewById(R.id.pressure_digital_1);
        pressureDot = findViewById(R.id.pressure_digital_dot);
        pressureNegative = findViewById(R.id.pressure_digital_negative);
        pressureUnit = findViewById(R.id.pressure_unit);
        temperatureIcon = findViewById(R.id.temperature_icon);
        temperatureContent = findViewById(R.id.temperature_digital_content);
        temperatureNegative = findViewById(R.id.temperature_negative);
        temperatureDigit100 = findViewById(R.id.temperature_digital_100);
        temperatureDigit10 = findViewById(R.id.temperature_digital_10);
        temperatureDigit1 = findViewById(R.id.temperature_digital_1);
        temperatureUnit = findViewById(R.id.temperature_unit);
        pressureEmpty1 = findViewById(R.id.empty_1);
        pressureEmpty2 = findViewById(R.id.empty_2);
        temperatureEmpty = findViewById(R.id.empty_3);
    }

    /**
     * Pressure must be a non-null decimal integer string, and temperature empty, null or a decimal
     * integer; other text makes Integer.parseInt throw. A pressure of "0" means no reading.
     */
    public void bindSensorData(PressureTempBattery.SensorData sensorData) {
        if ("0".equals(sensorData.pressure)) {
            pressureEmpty1.setVisibility(VISIBLE);
            pressureEmpty2.setVisibility(VISIBLE);
            pressureDigit10.setVisibility(GONE);
            pressureDigit1.setVisibility(GONE);
            pressureDot.setVisibility(GONE);
            pressureNegative.setVisibility(GONE);
            // The unit text returns to white so a warning colour from an earlier binding does not
            // remain.
            pressureUnit.setTextColor(getResources().getColor(R.color.white));
        } else {
            pressureEmpty1.setVisibility(GONE);
            pressureEmpty2.setVisibility(GONE);
            boolean isWarn = "1".equals(sensorData.lowPressure) || "1".equals(sensorData.highPressure);
            // The raw value is divided by 10 and split into three digits with the dot shown: raw
            // 2350 gives 235, drawn as 2 in pressureDigit10, 3 in pressureDigit1 and 5 in
            // pressureNegative. The last raw digit is dropped, so 2358 gives the same.
            int pressure = Integer.parseInt(sensorData.pressure) / 10;
            int pressureDigit10Value = pressure / 100;
            // For values under 100 the leading digit is hidden rather than drawn as 0; raw 950
            // gives 95, showing only 9 and 5.
            if (pressureDigit10Value > 0) {
                pressureDigit10.setVisibility(VISIBLE);
                pressureDigit10.setImageResource(getDigitResId(pressureDigit10Value, true, isWarn));
            } else {
                pressureDigit10.setVisibility(GONE);
            }
            pressureDigit1.setVisibility(VISIBLE);
            pressureDigit1.setImageResource(getDigitResId(pressure / 10 % 10, true, isWarn));
            pressureDot.setVisibility(VISIBLE);
            pressureDot.setImageResource(isWarn ? R.mipmap.ic_digital_yellow_dot : R.mipmap.ic_digital_dot);
            pressureNegative.setVisibility(VISIBLE);
            pressureNegative.setImageResource(getDigitResId(pressure % 10, true, isWarn));
            // Warning readings use the literal colour for the unit text instead of the white
            // resource.
            pressureUnit.setTextColor(isWarn ? Color.parseColor("#f6d11d") : getResources().getColor(R.color.white));
        }
        if (TextUtils.isEmpty(sensorData.temperature)) {
            temperatureEmpty.setVisibility(VISIBLE);
            temperatureContent.setVisibility(GONE);
            temperatureNegative.setVisibility(GONE);
            temperatureDigit100.setVisibility(GONE);
            temperatureDigit10.setVisibility(GONE);
            temperatureDigit1.setVisibility(GONE);
            temperatureIcon.setImageResource(R.mipmap.ic_temperature);
            temperatureUnit.setImageResource(R.mipmap.ic_celsius);
        } else {
            temperatureEmpty.setVisibility(GONE);
            temperatureContent.setVisibility(VISIBLE);
            boolean isWarn = "1".equals(sensorData.lowTemperature) || "1".equals(sensorData.highTemperature);
            // Zero or positive values make the sign INVISIBLE, which keeps its space, and only
            // negatives show it.
            temperatureNegative.setVisibility(!TextUtils.isEmpty(sensorData.temperature) && Integer.parseInt(sensorData.temperature) >= 0 ? INVISIBLE : VISIBLE);
            // The hundreds digit appears only when |t| ≥ 100. The tens digit appears only when
            // |t| ≥ 10. For example, -23 shows the sign, then 2 and 3.
            if (Math.abs(Integer.parseInt(sensorData.temperature)) / 100 > 0) {
                temperatureDigit100.setVisibility(VISIBLE);
                temperatureDigit100.setImageResource(getDigitResId(Math.abs(Integer.parseInt(sensorData.temperature)) / 100, false, isWarn));
            } else {
                temperatureDigit100.setVisibility(GONE);
            }
            if (Math.abs(Integer.parseInt(sensorData.temperature)) / 10 > 0) {
                temperatureDigit10.setVisibility(VISIBLE);
                temperatureDigit10.setImageResource(getDigitResId(Math.abs(Integer.parseInt(sensorData.temperature)) / 10 %10, false, isWarn));
            } else {
                temperatureDigit10.setVisibility(GONE);
            }
            temperatureDigit1.setVisibility(VISIBLE);
            temperatureDigit1.setImageResource(getDigitResId(Math.abs(Integer.parseInt(sensorData.temperature)) % 10, false, isWarn));
            // Icon and unit images follow the warning flag, and the empty branch above always
            // resets them to the normal images.
            if (isWarn) {
                temperatureIcon.setImageResource(R.mipmap.ic_temperature_warn);
                temperatureUnit.setImageResource(R.mipmap.ic_celsius_warn);
            } else {
                temperatureIcon.setImageResource(R.mipmap.ic_temperature);
                temperatureUnit.setImageResource(R.mipmap.ic_celsius);
            }
        }
    }

    /**
     * Maps a digit 0–9 to its image: isPressure picks the large set over the small ic_digital_s
     * set, and isWarn the yellow variant. Any other value, such as a hundreds value of 12 from a
     * pressure of 1234, falls through to the zero image.
     */
    private int getDigitResId(int digit, boolean isPressure, boolean isWarn) {
        switch (digit) {
            case 1:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_1 : R.mipmap.ic_digital_1;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_1 : R.mipmap.ic_digital_s_1;
                }
            case 2:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_2 : R.mipmap.ic_digital_2;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_2 : R.mipmap.ic_digital_s_2;
                }
            case 3:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_3 : R.mipmap.ic_digital_3;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_3 : R.mipmap.ic_digital_s_3;
                }
            case 4:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_4 : R.mipmap.ic_digital_4;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_4 : R.mipmap.ic_digital_s_4;
                }
            case 5:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_5 : R.mipmap.ic_digital_5;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_5 : R.mipmap.ic_digital_s_5;
                }
            case 6:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_6 : R.mipmap.ic_digital_6;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_6 : R.mipmap.ic_digital_s_6;
                }
            case 7:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_7 : R.mipmap.ic_digital_7;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_7 : R.mipmap.ic_digital_s_7;
                }
            case 8:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_8 : R.mipmap.ic_digital_8;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_8 : R.mipmap.ic_digital_s_8;
                }
            case 9:
                if (isPressure) {
                    return isWarn ? R.mipmap.ic_digital_yellow_9 : R.mipmap.ic_digital_9;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_9 : R.mipmap.ic_digital_s_9;
                }
            case 0:
            default:
                if (isPressure) {
                    return isWarn ? R.mipmap.dc_ic_digital_yellow_0  : R.mipmap.ic_digital_0;
                } else {
                    return isWarn ? R.mipmap.ic_digital_s_yellow_0 : R.mipmap.ic_digital_s_0;
                }
        }
    }
}
