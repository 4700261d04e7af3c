/* Stand-in for MPAndroidChart (not served by the registries): a y axis with its label format and colours. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {
    ValueFormatter formatter;
    int axisLineColor = Color.GRAY;
    int gridColor = Color.LTGRAY;
    boolean startAtZero = true;
    boolean enabled = true;

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public String format(float value) {
        return formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value);
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
