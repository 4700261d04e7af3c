/*
 * Draws a horizontal battery icon: a stroked rounded outline, a filled bar whose width follows
 * batteryPercent, and a small head to the right of the outline. All sizes come from dimension
 * resources read once in init(). Colors and percent come from the setters and are read on every
 * onDraw.
 */
package com.qihoo.msearch.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.msearch.map.R;

public class BatteryView extends View {
    private Paint mPaint = new Paint();

    private int mBatteryBorderWidth; // 外边框宽度
    private int mBatteryHeadWidth; // 头部宽度
    private int mBatteryHeadHeight; // 头部高度

    private int batteryHeight; // 电池高度
    private int batteryWidth; // 电池宽度
    /**
     * rectFX and rectFY are the x and y corner radii passed to all three rounded rectangles.
     */
    private float rectFX;
    private float rectFY;
    /**
     * Pixel offset of the head's left edge from the outline's right edge.
     */
    private int leftSpace;
    /**
     * Used as given, so a value outside 0 to 100 gives a negative or over-long fill.
     */
    private float batteryPercent = 50; // 电池电量百分比
    private int boarderColor; // 边框颜色
    private int color; // 电池颜色



    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Resources res=getResources();
        mBatteryBorderWidth=res.getDimensionPixelSize(R.dimen.page_battery_border_stroke_width);
        mBatteryHeadHeight=res.getDimensionPixelSize(R.dimen.page_battery_head_height);
        mBatteryHeadWidth=res.getDimensionPixelSize(R.dimen.page_battery_head_width);
        batteryHeight=res.getDimensionPixelSize(R.dimen.page_battery_border_height);
        batteryWidth=res.getDimensionPixelSize(R.dimen.page_battery_border_width);
        rectFX=res.getDimensionPixelSize(R.dimen.battery_rectf_x);
        rectFY=res.getDimensionPixelSize(R.dimen.battery_rectf_y);
        leftSpace=res.getDimensionPixelSize(R.dimen.screen_x);
    }

    /**
     * The setters only store values; a caller must trigger a redraw, such as invalidate(), for a
     * change to show.
     */
    public void setBatteryPercent(float batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setBatteryColor(int color) {
        this.color = color;
    }
    public void setBatteryBoaderColor(int color) {
        this.boarderColor = color;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        drawBattery(canvas);

    }

    /**
     * 画出电池
     *
     * @param canvas
     */
    private void drawBattery(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBatteryBorderWidth);
        mPaint.setAntiAlias(true);

        mPaint.setColor(boarderColor);
        RectF batteryRectF = new RectF();
        batteryRectF.left = 0;
        batteryRectF.top = 0;
        batteryRectF.right = batteryWidth;
        // 由于paint.setStrokeWidth是从中心向四面扩散，所以为了不让边框外面是空心的四个角，就需要把一个宽度放在batteryHeight里面
        batteryRectF.bottom = mBatteryBorderWidth * 2 + batteryHeight;
        // 画圆角矩形
        canvas.drawRoundRect(batteryRectF, rectFX, rectFY, mPaint);

        mPaint.setColor(color);
        // Example: batteryWidth 40, border 2, percent 50 gives (40 - 4) * 0.5 = 18, so the fill
        // spans x 2 to 20 inside the stroke.
        float percentWidth = (batteryWidth - mBatteryBorderWidth * 2) * (batteryPercent / 100f);
        // 画出填充区域，由于上面已经画过边框，所以宽高-2个
        // 宽：宽度*电池电量百分比
        // 高：去掉边框宽度
        mPaint.setStyle(Paint.Style.FILL);
        batteryRectF.left = mBatteryBorderWidth;
        batteryRectF.top = mBatteryBorderWidth;
        batteryRectF.right = mBatteryBorderWidth + percentWidth;
        batteryRectF.bottom = mBatteryBorderWidth + batteryHeight;
        canvas.drawRoundRect(batteryRectF, rectFX, rectFY, mPaint);

        // 画电池头
        mPaint.setColor(boarderColor);
        batteryRectF.left = batteryWidth + leftSpace;
        // The head is centered on the outline's full height: with border 2, height 20 and head
        // height 8, the outer height is 24, so the head spans y 8 to 16.
        batteryRectF.top = ((mBatteryBorderWidth * 2 + batteryHeight) - mBatteryHeadHeight) / 2.0f;
        // The head's right side is measured from the outline's right edge, so leftSpace narrows
        // the drawn head rather than shifting its right side.
        batteryRectF.right = batteryWidth + mBatteryHeadWidth;
        batteryRectF.bottom = ((mBatteryBorderWidth * 2 + batteryHeight) + mBatteryHeadHeight) / 2.0f;
        canvas.drawRoundRect(batteryRectF, rectFX, rectFY, mPaint);
    }

}
