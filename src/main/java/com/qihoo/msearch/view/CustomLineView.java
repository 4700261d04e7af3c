/*
 * Draws a horizontal bar split into coloured segments in proportion to each LineInfo length, with
 * optional rounded ends and an optional border. setData stores the list and recomputes
 * mTotalLength, which onDraw divides by to turn each length into a pixel width across getWidth().
 * When corners are shown, the first and last segments get rounded end caps. The middle segments
 * are clamped so they do not paint into those caps.
 */
package com.qihoo.msearch.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomLineView extends View {
    /**
     * The alpha byte is 0, so the filled background draws fully transparent.
     */
    private int mBackColor = 0xFFFFFF;		//背景颜色
    private int mStrokeColor = 0xFFFFC92A;		//边框颜色
    private int mStrokeWidth = 3;	//边框宽度
    /**
     * Radius in pixels. onDraw sets it to 0 whenever mIsShowCorner is false.
     */
    private float mCornerRadius = 15f;	//圆角弧度
    private boolean mIsShowStroke = false;//默认不显示边框
    private boolean mIsShowCorner = false;//默认不显示空心圆角

    private int mUnKnowColor = 0xFF09A5F4;	//未知状态
    private int mUnBlockColor = 0xFF00C100; //畅通状态
    private int mSlowColor = 0xFFFFB100;	//缓行状态
    private int mVerySlowColor = 0xFFF52D26;	//拥堵状态
    private int mBlockColor = 0xFF920606;	//重度拥堵状态

    private Paint mPaint;
    private List<LineInfo> mData = new ArrayList<LineInfo>(); //路况分段数据
    /**
     * The divisor for segment widths, recomputed by calTotalLength.
     */
    private float mTotalLength = 1f;

    /**
     * Only each length's share of the list total matters. type picks the colour.
     */
    public static class LineInfo{
        public float length;
        public int type;
    }

    public CustomLineView(Context context) {
        super(context);
        init();
    }

    public CustomLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
    }

    /**
     * Sums the lengths of whatever list is passed, replacing mTotalLength. Lengths 2, 3 and 5 give
     * 10.
     */
    public void calTotalLength(List<LineInfo> list){
        mTotalLength = 0;
        for(int i = 0; i < list.size(); i++){
            LineInfo info = list.get(i);
            mTotalLength += info.length;
        }
    }

    /**
     * Keeps the caller's list reference and does not call invalidate, so a view already drawn
     * shows the new data only on its next redraw.
     */
    public void setData(List<LineInfo> list){
        mData = list;
        calTotalLength(mData);
    }

    public void setShowCorner(boolean flag){
        mIsShowCorner = flag;
    }

    public void setShowStroke(boolean flag){
        mIsShowStroke = flag;
    }

    public void setStrokeColor(int color){
        mStrokeColor = color;
    }

    public void setStorkeWidth(int width){
        mStrokeWidth = width;
    }

    @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!mIsShowCorner){
            mCornerRadius = 0;
        }
        //画圆角矩形背景
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackColor);
        RectF oval = new RectF(0,0,getWidth(),getHeight());// 设置个新的长方形
        canvas.drawRoundRect(oval,mCornerRadius,mCornerRadius, mPaint);

        float newStep =  0;
        int length = mData.size();
        mPaint.setStyle(Paint.Style.FILL);


        //画路况
        for (int i = 0; i < length; i++) {
            LineInfo info = mData.get(i);
            // A type outside 0 to 4 keeps the paint's current colour, which is the previous
            // segment's colour or the background colour.
            switch (info.type){
                case 0:
                    mPaint.setColor(mUnKnowColor);
                    break;
                case 1:
                    mPaint.setColor(mUnBlockColor);
                    break;
                case 2:
                    mPaint.setColor(mSlowColor);
                    break;
                case 3:
                    mPaint.setColor(mVerySlowColor);
                    break;
                case 4:
                    mPaint.setColor(mBlockColor);
                    break;
            }

            float oldStep = newStep;
            // Example: width 200 with lengths 2, 3 and 5 (total 10) gives widths 40, 60 and 100.
            // Segment 0 spans 0 to 40, segment 1 spans 40 to 100 and segment 2 spans 100 to 200.
            newStep += (info.length / mTotalLength) * getWidth();

            // The first segment draws a rounded cap 2r wide at the left, then a rectangle from r
            // to its end. A single segment takes this branch and fills to the full width.
            if(i == 0){
                // 左圆角
                oval = new RectF(0,0,mCornerRadius * 2, getHeight());
                canvas.drawRoundRect(oval,mCornerRadius,mCornerRadius, mPaint);
                //内部填充
                oval = new RectF(mCornerRadius,0,newStep,getHeight());
                canvas.drawRect(oval, mPaint);
            }else if ( i == length - 1){
                // 右圆角
                oval = new RectF(getWidth() - mCornerRadius * 2,0,getWidth(), getHeight());
                // The right cap always covers the last 2r pixels, whatever the last segment's
                // length.
                canvas.drawRoundRect(oval,mCornerRadius,mCornerRadius, mPaint);
                //内部填充
                if(oldStep > (getWidth() - mCornerRadius * 2)) {
                    // When the last segment starts inside the cap area, its fill is pulled back to
                    // width-2r. Example: with width 200 and r=15, a start at 180 becomes 170, so
                    // the last colour covers 170 to 200.
                    oldStep = getWidth() - mCornerRadius * 2;
                }
                oval = new RectF(oldStep,0,getWidth() - mCornerRadius,getHeight());
                canvas.drawRect(oval, mPaint);
            }else{
                // The second segment starts no earlier than r, and the second-to-last ends no
                // later than width-r. Changing newStep also moves where the last segment starts.
                // With three segments, the end clamp is skipped whenever the start clamp applies.
                if(i == 1 && oldStep < mCornerRadius){
                    oldStep = mCornerRadius;
                }else if(i == length - 2 && newStep > (getWidth() - mCornerRadius)){
                    newStep = getWidth() - mCornerRadius;
                }
                oval = new RectF(oldStep,0,newStep,getHeight());
                canvas.drawRect(oval, mPaint);
            }
        }

        // The border is inset by half the stroke width using integer division, so a width of 3
        // gives a 1 px inset.
        if(mIsShowStroke) { //画边框
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mStrokeColor);
            oval = new RectF(mStrokeWidth/2, mStrokeWidth/2, getWidth() - mStrokeWidth/2, getHeight() - mStrokeWidth/2);
            canvas.drawRoundRect(oval, mCornerRadius, mCornerRadius, mPaint);
        }
    }
}
