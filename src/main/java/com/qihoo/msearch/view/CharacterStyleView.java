/*
 * Lays out and draws a styled CharSequence as wrapped lines, applying each character span's draw
 * state one run at a time. onMeasure breaks the plain text into lines with a fixed 14dp grey
 * paint, records each line's character count in textIndexs, and sets top and bottom padding from
 * the single-line or multi-line value given to setText. onDraw turns those counts back into ranges
 * and hands each one to drawEachLine. Drawing therefore depends on the last measure, and the text
 * must be a Spannable because onDraw casts it.
 */
package com.qihoo.msearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.LinkedList;

public class CharacterStyleView extends View {
    private Paint mTextPaint;
    private CharSequence text;
    private LinkedList<Integer> textIndexs;
    private int lineCount;
    private float lineSpaceing;
    private float singlePadding;// 单行时，高度改变的值
    private float multiPadding;// 多行时，高度改变的值
    /**
     * Scratch paint, reset from the base paint for every span run so one run's styles never carry
     * into the next.
     */
    TextPaint workPaint = new TextPaint();

    public CharacterStyleView(Context context) {
        super(context);
        init(context);
    }

    public CharacterStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        mTextPaint.setColor(0xff999999);
        lineSpaceing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
    }

    /**
     * The two padding values are in pixels. They take effect on the next measure, which overwrites
     * the view's top and bottom padding with one of them.
     */
    public void setText(CharSequence text, float singlePadding, float multiPadding) {
        this.text = text;
        this.singlePadding = singlePadding;
        this.multiPadding = multiPadding;
        requestLayout();
        invalidate();
    }

    public void setVerticalPadding() {
    }

    public int getLines() {
        return lineCount;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (text == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int contentHeight = 0;
        String source = text.toString();
        float textWrapWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int lineCount = 0;
        textIndexs = new LinkedList<Integer>();
        while (source.length() > 0) {
            // At least one character per line, so a width too narrow for any character still ends.
            int startIndex = Math.max(1, mTextPaint.breakText(source, true, textWrapWidth, null));
            source = source.substring(startIndex);
            // Stores the line's length rather than its end offset; onDraw adds the lengths up to
            // recover each line's range.
            textIndexs.add(startIndex);
            ++lineCount;
        }

        this.lineCount = lineCount;
        if (lineCount != 0) {
            float textHeight = mTextPaint.descent() - mTextPaint.ascent();
            // e.g. three lines with textHeight 20 and spacing 5 give 60 + 10 = 70; with
            // multiPadding 8 the total becomes 86. The float sum is truncated to int.
            contentHeight += lineCount * textHeight + (lineCount - 1) * lineSpaceing;
        }

        // The padding is added to the height as a float but cast to int for setPadding, and onDraw
        // reads the new top padding for its baselines.
        if (lineCount == 1) {
            contentHeight += singlePadding * 2;
            // 动态改变上下padding的大小
            setPadding(getPaddingLeft(), (int) singlePadding, getPaddingRight(), (int) singlePadding);
        } else if (lineCount > 1) {
            contentHeight += multiPadding * 2;
            setPadding(getPaddingLeft(), (int) multiPadding, getPaddingRight(), (int) multiPadding);
        }

        int finalW = widthSize;
        int finalH = contentHeight;

        setMeasuredDimension(finalW, finalH);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (text == null) {
            return;
        }

        int lineStart = 0;
        int start = 0;
        int i = 0;
        // lineStart trails start by one line length, giving each line's [start, end) range; i is
        // the 1-based line number used for the baseline.
        for (Integer index : textIndexs) {
            ++i;
            start += index;
            drawEachLine(canvas, (Spannable) text, lineStart, start, mTextPaint, i);
            lineStart += index;
        }
    }

    private void drawEachLine(Canvas canvas, Spannable spanString, int lineStart, int lineEnd, Paint paint, int line) {
        int specialStart = lineStart;
        int specialEnd;
        // 每行要绘制的offset
        float drawOffset = 0;

        while (specialStart < lineEnd) {
            // nextSpanTransition returns the next offset before lineEnd where a CharacterStyle
            // span starts or ends, so each run carries one fixed set of styles.
            specialEnd = spanString.nextSpanTransition(specialStart, lineEnd, CharacterStyle.class);
            workPaint.set(paint);
            // Each run is drawn at the running x offset and returns its measured width, so the
            // next run starts where this one ended; the offset restarts at 0 on every line.
            drawOffset += drawSpanString(canvas, spanString, specialStart, specialEnd, workPaint, line, drawOffset);
            specialStart = specialEnd;
        }
    }

    // length为当前绘制的字符串的宽度
    private float drawSpanString(Canvas canvas, Spannable spanString, int start, int end, TextPaint paint, int line, float drawOffset) {
        // 每次执行之前都要更新当前的画笔，调用更新画笔的updateDrawState函数
        CharacterStyle[] styles = spanString.getSpans(start, end, CharacterStyle.class);
        if (styles.length > 0) {
            for (CharacterStyle component : styles) {
                // ReplacementSpans are skipped, so only the other character styles change the
                // paint.
                if (!(component instanceof ReplacementSpan)) {
                    component.updateDrawState(paint);
                }
            }
        }

        float textHeight = paint.descent() - paint.ascent();
        canvas.drawText(spanString, start, end, drawOffset, getPaddingTop() + line * textHeight + (line - 1) * lineSpaceing - paint.descent(), paint);
        float length = paint.measureText(spanString, start, end);
        return length;
    }

}
