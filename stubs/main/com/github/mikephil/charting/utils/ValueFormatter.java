/* Stand-in for MPAndroidChart (not served by the registries): the value formatter of an axis. */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
