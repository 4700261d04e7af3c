/*
 * Draws a text block that may start with a price badge: a filled rounded rectangle holding the
 * price, followed on the same row by the start of the content, with the rest of the content
 * wrapped at full width below. The constructor reads the XML attributes, with dp-scaled fallbacks,
 * and init turns them into three paints. onMeasure does all the line breaking and badge sizing and
 * stores firstLine, restLines, priceW and priceH, which onDraw then reads. Drawing therefore
 * relies on a measure pass having run with the current price and content, and each setter requests
 * both layout and redraw.
 */
package com.qihoo.msearch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.qihoo.msearch.map.R;

import java.util.LinkedList;

/**
 *<b>价格+内容View，</b>内容只支持单行和多行，不能单行和多行混合使用
 */
public class BusPriceView extends View {
    private Paint mPriceBgPaint;
    private Paint mPriceTextPaint;
    private Paint mContentPaint;
    /**
     * Content rows after the first, each cut to the full inner width; onMeasure rebuilds the list
     * every time it runs.
     */
    private LinkedList<String> restLines;
    /**
     * Content that fits on the first row, beside the badge when a price is set.
     */
    private String firstLine;
    private String price;
    private String content;
    /**
     * Badge measurements set by onMeasure: the price text width, the badge width with left and
     * right padding added, and the badge height with top and bottom padding around the text's
     * ascent-to-descent height.
     */
    private float priceMeasureText;
    private float priceW;
    private float priceH;
    private static final int DEFAULT_CONTENT_TEXTCOLOR = 0xFF000000;
    private static final int DEFAULT_PRICE_TEXTCOLOR = 0xFFFFFFFF;
    private static final float DEFAULT_PRICE_BG_RADIUS = 2.0f;
    private static final int DEFAULT_PRICE_BG = 0xFFFF6600;
    /**
     * All these instance defaults are overwritten in the constructor with pixel values before they
     * serve as attribute fallbacks, so the initial values written here never act as fallbacks.
     */
    private float DEFAULT_PRICE_TEXT_SIZE = 12.0f;
    private float DEFAULT_CONTENT_TEXT_SIZE = 12.0f;
    private float DEFAULT_CONTENT_LINE_SPACE = 3.0f;
    private float DEFAULT_PRICE_PADDING_LEFT = 2f;
    private float DEFAULT_PRICE_PADDING_RIGHT = 2f;
    private float DEFAULT_PRICE_PADDING_TOP = 0f;
    private float DEFAULT_PRICE_PADDING_BOTTOM = 5f;
    private float DEFAULT_PRICE_CONTENT_PADDING = 5f;

    private int mPriceBg;
    private float mPriceTextSize;
    private float mContentTextSize;
    private int mPriceTextColor;
    private int mContentTextColor;
    private float mContentTextLineSpace;
    private float mPricePaddingLeft;
    private float mPricePaddingRight;
    private float mPricePaddingTop;
    private float mPricePaddingBottom;
    private float mPriceContentPadding;
    private float mPriceBgCornerRadius;

    public BusPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts each fallback from dp to pixels for this display, e.g. 14dp at density 2.0
        // gives 28px; the bottom padding fallback ends up at 0. This must happen before the
        // attributes are read because these values are passed in as defaults.
        DEFAULT_PRICE_TEXT_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, dm);
        DEFAULT_CONTENT_TEXT_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, dm);
        DEFAULT_CONTENT_LINE_SPACE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm);
        DEFAULT_PRICE_PADDING_LEFT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm);
        DEFAULT_PRICE_PADDING_RIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm);
        DEFAULT_PRICE_PADDING_TOP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, dm);
        DEFAULT_PRICE_PADDING_BOTTOM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, dm);
        DEFAULT_PRICE_CONTENT_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, dm);

        // Each attribute missing from XML takes the default beside it; the corner radius fallback
        // is the static value, not dp-scaled. If a read throws, the fields after it keep 0 and the
        // exception is only printed, while the finally block recycles the TypedArray in every
        // case.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BusPriceView, 0, 0);
        try {
            mPriceBg = a.getColor(R.styleable.BusPriceView_pricebg, DEFAULT_PRICE_BG);
            mPriceTextSize = a.getDimension(R.styleable.BusPriceView_priceTextSize, DEFAULT_PRICE_TEXT_SIZE);
            mContentTextSize = a.getDimension(R.styleable.BusPriceView_contentTextSize, DEFAULT_CONTENT_TEXT_SIZE);
            mPriceTextColor = a.getColor(R.styleable.BusPriceView_priceTextColor, DEFAULT_PRICE_TEXTCOLOR);
            mContentTextColor = a.getColor(R.styleable.BusPriceView_contentTextColor, DEFAULT_CONTENT_TEXTCOLOR);
            mContentTextLineSpace = a.getDimension(R.styleable.BusPriceView_contentTextLineSpace, DEFAULT_CONTENT_LINE_SPACE);
            mPricePaddingLeft = a.getDimension(R.styleable.BusPriceView_priceTextPaddingLeft, DEFAULT_PRICE_PADDING_LEFT);
            mPricePaddingRight = a.getDimension(R.styleable.BusPriceView_priceTextPaddingRight, DEFAULT_PRICE_PADDING_RIGHT);
            mPricePaddingTop = a.getDimension(R.styleable.BusPriceView_priceTextPaddingTop, DEFAULT_PRICE_PADDING_TOP);
            mPricePaddingBottom = a.getDimension(R.styleable.BusPriceView_priceTextPaddingBottom, DEFAULT_PRICE_PADDING_BOTTOM);
            mPriceContentPadding = a.getDimension(R.styleable.BusPriceView_priceContentPadding, DEFAULT_PRICE_CONTENT_PADDING);
            mPriceBgCornerRadius = a.getDimension(R.styleable.BusPriceView_priceBgCornerRadius, DEFAULT_PRICE_BG_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
        // Runs after the attributes are read because the paints take their colours and sizes from
        // these fields.
        init();
    }

    private void init() {
        mPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPriceTextPaint.setColor(mPriceTextColor);
        mPriceTextPaint.setTextSize(mPriceTextSize);
        mPriceBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPriceBgPaint.setStyle(Paint.Style.FILL);
        mPriceBgPaint.setColor(mPriceBg);
        mContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContentPaint.setStyle(Paint.Style.FILL);
        mContentPaint.setTextSize(mContentTextSize);
        mContentPaint.setColor(mContentTextColor);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With no content the view takes no space, and onDraw also returns early.
        if (content == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Width left for text inside the view's own padding; it comes from the spec size alone,
        // whatever the width mode.
        int childWidthSize = widthSize;
        // remove padding
        childWidthSize -= (getPaddingLeft() + getPaddingRight());

        int startIndex = 0;
        if (price != null) {
            priceMeasureText = mPriceTextPaint.measureText(price);
            // e.g. a price text 30px wide with 2px padding on each side gives priceW 34.
            priceW = priceMeasureText + mPricePaddingLeft + mPricePaddingRight;
            float priceTextHeight = mPriceTextPaint.descent() - mPriceTextPaint.ascent();
            priceH = mPricePaddingTop + priceTextHeight + mPricePaddingBottom;
            // The first row only gets what is left after the badge and the gap behind it: with
            // 300px inner width, priceW 34 and a 10px gap, 256px is offered. breakText returns 0
            // when not even one character fits, which leaves firstLine empty and passes all the
            // text to the following rows.
            startIndex = mContentPaint.breakText(content, true, childWidthSize - priceW - mPriceContentPadding, null);
            firstLine = content.substring(0, startIndex);
        } else {
            // Without a price the first row gets the full inner width, like every later row.
            startIndex = mContentPaint.breakText(content, true, childWidthSize, null);
            firstLine = content.substring(0, startIndex);
        }

        String restContent = content.substring(startIndex);
        restLines = new LinkedList<String>();
        // breakText returns how many characters fit, so each pass cuts off one full-width line
        // until the text is used up; a line takes at least one character, so a width too narrow
        // for any character still ends.
        while (restContent.length() > 0) {
            startIndex = Math.max(1, mContentPaint.breakText(restContent, true, childWidthSize, null));
            restLines.add(restContent.substring(0, startIndex));
            restContent = restContent.substring(startIndex);
        }
        // Width is always the incoming spec size. Height counts one ascent-to-descent height per
        // row plus one line gap before each row after the first.
        int finalW = widthSize;
        int finalH = getPaddingBottom() + getPaddingTop();
        Paint.FontMetrics fontMetrics = mContentPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // e.g. two rest rows, textHeight 20 and gap 3: 2 × 23 + 20 = 66 is added. The compound
        // assignment truncates the float sum to int, and one more pixel is added when the size is
        // set.
        finalH += restLines.size() * (textHeight + mContentTextLineSpace) + textHeight;
        setMeasuredDimension(finalW, finalH + 1);
    }

    /**
     * Resolves a wanted size against a measure spec and returns it: AT_MOST caps it at the spec
     * size and sets the too-small flag when the request was larger, EXACTLY returns the spec size,
     * and UNSPECIFIED returns the request. The child's state bits are then merged into the result.
     */
    private int resolveSizeAndState2(int size, int measureSpec, int childMeasuredState) {
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        final int result;
        switch (mode) {
        case MeasureSpec.AT_MOST:
            if (specSize < size) {
                result = specSize | MEASURED_STATE_TOO_SMALL;
            } else {
                result = size;
            }
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
            result = size;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }

    public String getPrice() {
        return price;
    }

    /**
     * Sets both strings with a single layout request. A null content makes the view measure to
     * zero and draw nothing, and a null price drops the badge.
     */
    public void setPriceAndContent(String price, String content) {
        this.price = price;
        this.content = content;
        requestLayout();
        invalidate();
    }

    public void setPrice(String price) {
        this.price = price;
        requestLayout();
        invalidate();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (this.content == null) {
            return;
        }
        Paint.FontMetrics fontMetrics = mContentPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;

        if (price != null) {
            // The badge fills priceW × priceH from the top-left padding corner. The price baseline
            // is placed so the text's descent rests on the badge's bottom inner padding.
            RectF priceBgRect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + priceW, getPaddingTop() + priceH);
            canvas.drawRoundRect(priceBgRect, mPriceBgCornerRadius, mPriceBgCornerRadius, mPriceBgPaint);
            canvas.drawText(price, getPaddingLeft() + mPricePaddingLeft, getPaddingTop() + priceH - mPricePaddingBottom
                        - mPriceTextPaint.descent(), mPriceTextPaint);
            // The first row's baseline starts at the same ascent-aligned spot as in the no-price
            // case and is moved up by half of (priceH - textHeight + descent). With textHeight 20,
            // descent 4 and priceH 18 that shift is 1, giving a baseline 15 below the top padding.
            canvas.drawText(firstLine, getPaddingLeft() + priceW + mPriceContentPadding, getPaddingTop() + textHeight - fontMetrics.descent - (priceH - textHeight + fontMetrics.descent) / 2.0f, mContentPaint);

            for (int i = 0; i < restLines.size(); i++) {
                String content = restLines.get(i);
                // Row i+1 sits one line gap plus textHeight lower per row, with the same upward
                // shift. Rows after the first begin at the left padding, since only the first row
                // shares its space with the badge.
                canvas.drawText(content, getPaddingLeft(), getPaddingTop() + (mContentTextLineSpace + textHeight) * (i + 1) + textHeight - fontMetrics.descent - (priceH - textHeight + fontMetrics.descent) / 2.0f, mContentPaint);
            }
        } else {
            // textHeight - descent equals -ascent, which places the line's ascent at the top
            // padding.
            canvas.drawText(firstLine, getPaddingLeft(), getPaddingTop() + textHeight - fontMetrics.descent, mContentPaint);

            for (int i = 0; i < restLines.size(); i++) {
                String content = restLines.get(i);
                // Same row spacing as in the price case, without the shift.
                canvas.drawText(content, getPaddingLeft(), getPaddingTop() + (mContentTextLineSpace + textHeight) * (i + 1) + textHeight - fontMetrics.descent, mContentPaint);
            }
        }
    }

}
