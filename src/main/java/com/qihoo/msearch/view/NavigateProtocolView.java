/*
 * Draws styled text wrapped to the view width, with a 5dp gap between lines. onMeasure splits the
 * text into per-line character counts measured with the base paint and caches them in textIndexs.
 * onDraw walks those counts and draws each line in runs between CharacterStyle span changes, each
 * run on a fresh copy of the base paint with its spans applied. The text must be Spannable by the
 * time it is drawn, because onDraw casts it.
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

public class NavigateProtocolView extends View {
    private float lineSpaceing;
    private LinkedList<Integer> textIndexs;
    private Paint mTextPaint;
    private CharSequence text;
    /**
     * Reset from mTextPaint before every run, so one run's span styles never carry into the next.
     */
    TextPaint workPaint = new TextPaint();

    public NavigateProtocolView(Context context) {
        super(context);
        init(context);
    }

    public NavigateProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics));
        mTextPaint.setColor(0xFF666666);

        lineSpaceing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
    }

    public void setText(CharSequence s) {
        this.text = s;
        // The line breaks are cached in onMeasure, so a new text needs a new layout as well as a
        // redraw.
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no text the view takes no space, and onDraw returns early to match.
        if (text == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        String s = text.toString();
        int width = specSizeW - getPaddingLeft() - getPaddingRight();
        int number = 0;
        int lines = 0;
        // Rebuilt on every measure; onDraw reads it, so drawing depends on a measure having run
        // since the text changed.
        textIndexs = new LinkedList<Integer>();
        while (s.length() > 0) {
            // Line widths come from the base paint only, so spans that change text size can
            // overflow a line.
            // At least one character per line, so a width too narrow for any character still ends.
            number = Math.max(1, mTextPaint.breakText(s, true, width, null));
            s = s.substring(number);
            textIndexs.add(number);
            lines++;
        }

        //获取文本控件的高度
        int specSizeH = getPaddingTop() + getPaddingBottom();
        // Height is the padding plus one font height per line plus the gaps between lines: three
        // lines with a 20 px font height and a 5 px gap give 3 * 20 + 2 * 5 = 70 px plus padding.
        // Empty text gives zero lines, so only the padding remains.
        if (lines != 0) {
            float fontHeight = mTextPaint.descent() - mTextPaint.ascent();
            specSizeH += lines * fontHeight + (lines - 1) * lineSpaceing;
        }
        setMeasuredDimension(specSizeW, specSizeH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) return;
        int end = 0;
        int start = 0;
        int lines = 0;

        // start and end mark each line's character range: counts 10 and 4 give the ranges 0-10 and
        // 10-14.
        for (Integer i : textIndexs) {
            lines++;
            end += i.intValue();

            drawEachLine(canvas, (Spannable) text, start, end, mTextPaint, lines);

            start += i.intValue();
        }
    }

    private void drawEachLine(Canvas canvas, Spannable text, int start, int end, Paint paint, int lines) {
        float x = 0;
        int next;
        // nextSpanTransition gives the next index where a CharacterStyle begins or ends, so each
        // run has a single set of styles; x advances by the width each run returns.
        for (int spanStart = start; spanStart < end; spanStart = next) {
            next = text.nextSpanTransition(spanStart, end, CharacterStyle.class);
            workPaint.set(paint);
            x += drawSpanString(canvas, text, spanStart, next, workPaint, lines, x);
        }
    }

    private float drawSpanString(Canvas canvas, Spannable text, int start, int end, TextPaint paint, int lines, float x) {
        CharacterStyle[] spans = text.getSpans(start, end, CharacterStyle.class);
        if (spans.length > 0) {
            for (CharacterStyle span : spans) {
                if (span instanceof ReplacementSpan) continue;
                span.updateDrawState(paint);
            }
        }

        float fontHeight = paint.descent() - paint.ascent();
        // Line n's baseline lies n font heights and n - 1 gaps below the top padding, raised by
        // the descent; the font height comes from the styled paint, so a run whose span changes
        // the text size moves its baseline.
        canvas.drawText(text, start, end, x,
                (getPaddingTop() + lines * fontHeight) + ((lines - 1) * lineSpaceing) - paint.descent(),
                paint);

        return paint.measureText(text, start, end);
    }
}
