/*
 * Shows one row per train or plane leg of a transit route, with the leg name followed by its time
 * text, and below those rows a summary of total time and distance. setInfo builds the rows and the
 * summary string from the route's segments, then requests layout and redraw. onMeasure sizes the
 * height from the row count, and onDraw writes the rows at the left padding. Heights use the name
 * paint's ascent-to-descent height for every row, including the summary.
 */
package com.qihoo.msearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;

import java.util.LinkedList;
import java.util.List;

/**
 * <b>跨城公交信息View</b>
 */
public class CrossCityInfoView extends View {
    private String generalDesc;
    private List<Pair<String, String>> crosses;
    private Paint crossNamePaint;
    private Paint crossTimePaint;
    private Paint totalTimePaint;
    /**
     * Gap between a leg's name and its time text.
     */
    private static final int HORIZONTAL_PADDING = 10;
    /**
     * Gap between rows and before the summary line.
     */
    private static final int VERTICAL_PADDING = 10;

    public CrossCityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrossCityInfoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        crossNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossNamePaint.setColor(0xFF333333);
        crossNamePaint.setTextSize(DisplayUtils.toPixel(16));

        crossTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossTimePaint.setColor(0xFF999999);
        crossTimePaint.setTextSize(DisplayUtils.toPixel(14));

        totalTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        totalTimePaint.setColor(0xFF999999);
        totalTimePaint.setTextSize(DisplayUtils.toPixel(16));
    }

    public void setInfo(QHTransitRoute info) {
        List<Pair<String, String>> crossCityInfos = new LinkedList<Pair<String, String>>();
        // Only items whose transit type equals one of the two literals are kept, in segment order
        // and then item order; a segment whose transit list is null adds nothing.
        List<QHTransitSegment> segments = info.getSegmentList();
        for (QHTransitSegment segment : segments) {
            List<QHTransitSegment.QHTransitItem> list = segment.getTransit();
            if (null != list) {
                for (QHTransitSegment.QHTransitItem item : list) {
                    if ("火车".equals(item.getTransitType()) || "飞机".equals(item.getTransitType())) {
                        // 去掉name中"("及之后的部分
                        String crossCityName = item.getName().split("\\(")[0];
                        String time = MapUtil.getCrossTimeInfo(item.getStartTime(), item.getEndTime(), (int) item.getTravelTime());
                        Pair<String, String> pair = new Pair<String, String>(crossCityName, time);
                        crossCityInfos.add(pair);
                    }
                }
            }

        }
        String totoalTimeStr = MapUtil.getTimeStr2(info.getTravelTime());
        totoalTimeStr = String.format("全程约%s", totoalTimeStr);
        String totalDist = String.format(MapUtil.getDistInstr((int) info.getDistance()));
        this.crosses = crossCityInfos;
        // The summary reads as the prefix and total time, a slash, then the formatted distance.
        this.generalDesc = String.format("%s / %s", totoalTimeStr, totalDist);

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int finalW = widthSize;
        int finalH = getPaddingTop() + getPaddingBottom();
        Paint.FontMetrics fontMetrics = crossNamePaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // Before setInfo has run, crosses is null and one row is reserved.
        int size = 1;
        if (crosses != null) {
            size = crosses.size();
        }
        // e.g. two legs with textHeight 20 and a 10px gap: 40 + 10, then another 10 and 20 for the
        // summary, 80 in all plus padding and one pixel. With an empty list the -1 gap and the
        // following gap cancel, leaving only the summary height. The float sums are truncated to
        // int.
        finalH += (size * textHeight + (size - 1) * DisplayUtils.toPixel(VERTICAL_PADDING));//每个item之间的间隙为10
        finalH += DisplayUtils.toPixel(VERTICAL_PADDING); //最后一个item和总耗时的间隙为10
        fontMetrics = crossNamePaint.getFontMetrics();
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        finalH += textHeight;
        setMeasuredDimension(finalW, finalH + 1);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (crosses != null) {
            Paint.FontMetrics fontMetrics = crossNamePaint.getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            int i = 0;
            for (Pair<String, String> pair : crosses) {
                ++i;
                String crossCityName = pair.first;
                String crossCityTime = pair.second;
                float crossNameWidth = crossNamePaint.measureText(crossCityName);
                // The baseline of row i lies i text heights below the top padding.
                canvas.drawText(crossCityName, getPaddingLeft(), getPaddingTop() + i * textHeight, crossNamePaint);
                canvas.drawText(crossCityTime, getPaddingLeft() + crossNameWidth + DisplayUtils.toPixel(HORIZONTAL_PADDING), getPaddingTop() + i * textHeight, crossTimePaint);
            }
            fontMetrics = crossNamePaint.getFontMetrics();
            textHeight = fontMetrics.descent - fontMetrics.ascent;
            // The summary is drawn only when crosses is set, one text height plus VERTICAL_PADDING
            // below the last row's baseline.
            canvas.drawText(generalDesc, getPaddingLeft(), getPaddingTop() + crosses.size() * textHeight + VERTICAL_PADDING + textHeight, crossTimePaint);
        }
    }

}
