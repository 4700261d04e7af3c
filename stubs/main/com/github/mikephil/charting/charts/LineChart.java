/* Stand-in for MPAndroidChart (not served by the registries): a view that draws the lines of its LineData
 * over the x labels, with the left axis labelled by its formatter. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private int gridBackgroundColor = Color.TRANSPARENT;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The y of a value on a chart of the given height (the range from the data, or from 0). */
    public float valueToY(float value, float top, float bottom) {
        float[] range = data == null ? new float[]{0, 0} : data.getYRange();
        float min = axisLeft.isStartAtZero() ? Math.min(0, range[0]) : range[0];
        float max = range[1];
        return max == min ? (top + bottom) / 2 : bottom - (value - min) / (max - min) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(gridBackgroundColor);
        if (data == null || data.getXVals() == null || data.getXVals().isEmpty()) {
            return;
        }
        float textSize = 24f;
        paint.setTextSize(textSize);
        float left = axisLeft.isEnabled() ? paint.measureText(axisLeft.format(data.getYRange()[1])) + 8 : 8;
        float top = textSize;
        float bottom = getHeight() - textSize * 1.5f;
        float right = getWidth() - 8;
        int n = data.getXVals().size();
        float step = n > 1 ? (right - left) / (n - 1) : 0;
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled()) {
            float[] range = data.getYRange();
            canvas.drawText(axisLeft.format(range[1]), 0, valueToY(range[1], top, bottom), paint);
            canvas.drawText(axisLeft.format(range[0]), 0, valueToY(range[0], top, bottom), paint);
        }
        for (int i = 0; i < n; i += 1 + xAxis.getLabelsToSkip()) {
            canvas.drawText(data.getXVals().get(i), left + i * step, getHeight() - 4, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + e.getXIndex() * step;
                float y = valueToY(e.getVal(), top, bottom);
                canvas.drawCircle(x, y, 6f, paint);
                if (i > 0) {
                    Entry p = entries.get(i - 1);
                    canvas.drawLine(left + p.getXIndex() * step, valueToY(p.getVal(), top, bottom), x, y, paint);
                }
            }
        }
        if (description != null && description.length() > 0) {
            canvas.drawText(description, right - paint.measureText(description), top, paint);
        }
    }
}
