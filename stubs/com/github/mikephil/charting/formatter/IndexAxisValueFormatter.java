// Stand-in for MPAndroidChart (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.formatter;

/** Labels the axis value i with the i-th string; other values get no label. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private String[] values = new String[0];

    public IndexAxisValueFormatter() {
    }

    public IndexAxisValueFormatter(String[] values) {
        setValues(values);
    }

    public void setValues(String[] values) {
        this.values = values == null ? new String[0] : values;
    }

    public String[] getValues() {
        return values;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= values.length || index != (int) value) {
            return "";
        }
        return values[index];
    }
}
