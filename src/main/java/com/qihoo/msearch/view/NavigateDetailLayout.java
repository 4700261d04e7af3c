/*
 * Lays children out as timeline rows: each description fills the right column of its row, its icon
 * is placed by gravity in a left column mIconWidth wide, and rows stack downward with a one-pixel
 * gap. Even child indices are descriptions and odd ones are icons; an odd child count leaves one
 * extra last child, which is placed at the right end of the last row. onDraw paints a vertical
 * line down the icon column, a divider under each description and a white bar behind each icon.
 * Every child must carry LinearLayout.LayoutParams.
 */
package com.qihoo.msearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.msearch.base.utils.DisplayUtils;

/**
 * icon在父布局左边, 信息在icon右边.
 * <p/>
 * 使用规则：在代码中调用NavigateDetailLayout的addItem方法，把icon和信息view add进来。
 */
public class NavigateDetailLayout extends ViewGroup {

    /**
     * Scratch rectangles reused by onLayout; mTmpContainerRect keeps the current row's top and
     * bottom between iterations, and both the icon and the extra child read them.
     */
    private final Rect mTmpContainerRect = new Rect();
    private final Rect mTmpChildRect = new Rect();
    private Paint dividerPaint;
    private int mIconWidth;
    private int mVerticalLineStokeWidth;
    /**
     * Both constants are given in the unit DisplayUtils.toPixel takes; init converts them into
     * mIconWidth and mVerticalLineStokeWidth.
     */
    public static final int ICON_WIDTH = 50;
    public static final int VerticalLineStokeWidth = 1;

    public NavigateDetailLayout(Context context) {
        super(context);
        init();
    }

    public NavigateDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Description first, then icon: the even/odd index rule in onMeasure, onLayout and onDraw
     * depends on this order.
     */
    public void addItem(View icon, View description) {
        this.addView(description);
        this.addView(icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeH = 0;
        int childCount = getChildCount();
        // With an odd count the extra last child is measured first, so its width can be taken off
        // the last description, and childCount then drops by one so the loop sees only pairs.
        // Example: five children give pairs 0-1 and 2-3, and description 2 is narrowed by the
        // width of child 4.
        boolean hasSpecial = childCount % 2 != 0 ? true : false;
        int special_width = 0;
        if (hasSpecial) {
            View child = this.getChildAt(childCount - 1);
            measureChildWithMargins(child, widthMeasureSpec, getPaddingLeft() + getPaddingRight(), heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom());

            special_width = child.getMeasuredWidth();
            childCount--;
        }
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (i % 2 == 0) {
                if (i == childCount - 2 && hasSpecial) {
                    measureChildWithMargins(child, widthMeasureSpec,
                            mIconWidth + getPaddingLeft() + getPaddingRight() + special_width, heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom());
                } else {
                    measureChildWithMargins(child, widthMeasureSpec, mIconWidth + getPaddingLeft() + getPaddingRight(),
                            heightMeasureSpec, getPaddingTop() + getPaddingBottom());
                }

                // This cast throws unless the child has LinearLayout.LayoutParams; the added 1
                // reserves the gap under each row for its divider.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                specSizeH += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + 1;
            } else {
                // Used width is specSizeW minus mIconWidth plus the padding, which leaves the icon
                // mIconWidth minus the padding to measure in. Icons add no height, so each row is
                // as tall as its description.
                measureChildWithMargins(child, widthMeasureSpec, specSizeW - mIconWidth + getPaddingLeft() + getPaddingRight(),
                        heightMeasureSpec, 0);
            }
        }

        // Removes the gap after the last row; with no children the height stays 0.
        if (specSizeH > 1) {
            specSizeH -= 1;
        }

        setMeasuredDimension(widthMeasureSpec, specSizeH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        int bottom = top;

        int childCount = this.getChildCount();
        boolean hasSpecial = childCount % 2 != 0 ? true : false;
        if (hasSpecial) {
            childCount--;
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (i % 2 == 0) {
                // The description's row box is kept here, and the icon at i + 1 reuses its top and
                // bottom.
                mTmpContainerRect.left = mIconWidth + left;
                mTmpContainerRect.right = right;
                mTmpContainerRect.top = bottom;
                mTmpContainerRect.bottom = mTmpContainerRect.top + child.getMeasuredHeight();

                child.layout(mTmpContainerRect.left, mTmpContainerRect.top, mTmpContainerRect.right, mTmpContainerRect.bottom);
                bottom = mTmpContainerRect.bottom + 1;
            } else {
                mTmpContainerRect.left = left;
                mTmpContainerRect.right = mIconWidth + left;

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                // Fits the icon's measured size into the left column of the current row by its
                // layout gravity; the layout call below adds the left margin to the left edge.
                Gravity.apply(lp.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), mTmpContainerRect,
                        lp.leftMargin, lp.topMargin, mTmpChildRect);

                child.layout(mTmpChildRect.left + lp.leftMargin, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
            }
        }
        if (hasSpecial) {
            // After the loop childCount indexes the extra child, which is right-aligned inside the
            // padding and spans the last row's top and bottom.
            View child = getChildAt(childCount);
            child.layout(getMeasuredWidth() - getPaddingRight() - child.getMeasuredWidth(), mTmpContainerRect.top,
                    getMeasuredWidth() - getPaddingRight(), mTmpContainerRect.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dividerPaint.setColor(0xFFE7E7E7);
        dividerPaint.setStrokeWidth(mVerticalLineStokeWidth);

        // The line runs down the centre of the icon column, inset by half the icon width at both
        // ends.
        int verticleLineX = mIconWidth / 2;
        canvas.drawLine(verticleLineX, mIconWidth / 2,
                mIconWidth / 2,
                getMeasuredHeight() - getPaddingBottom() - mIconWidth / 2,
                dividerPaint);

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (i % 2 == 0) {
                dividerPaint.setColor(0xFFE7E7E7);
                dividerPaint.setStrokeWidth(1);
                canvas.drawLine(child.getX(), child.getY() + child.getMeasuredHeight(),
                        getMeasuredWidth() - getPaddingRight(),
                        child.getY() + child.getMeasuredHeight(),
                        dividerPaint);
            } else {
                // A white bar five strokes wide, reaching 10 units above and below the icon,
                // covers the vertical line and breaks it around each icon.
                dividerPaint.setColor(0xFFFFFFFF);
                dividerPaint.setStrokeWidth(mVerticalLineStokeWidth * 5);
                int verticalY = (int) (child.getY() - DisplayUtils.toPixel(10f));
                canvas.drawLine(verticleLineX - mVerticalLineStokeWidth, verticalY,
                        verticleLineX - mVerticalLineStokeWidth, child.getY() + child.getMeasuredHeight() + DisplayUtils.toPixel(10f),
                        dividerPaint);
            }
        }

        super.onDraw(canvas);
    }

    private void init() {
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIconWidth = DisplayUtils.toPixel(ICON_WIDTH);
        mVerticalLineStokeWidth = DisplayUtils.toPixel(VerticalLineStokeWidth);
    }

    public static class DetailItem {
        public View icon;
        public View description;
    }

}
