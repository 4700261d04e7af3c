package com.qihoo.msearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;

import java.util.List;

/**
 * The traffic bar of a navigation: the route from its start (bottom) to its end (top), each
 * section in the colour of its traffic, the driven part grey below the cursor line. The listener
 * hears of the first jam ahead (showWgtTag) or that there is none (hideWgtTag).
 */
public class TmcBarView extends View {

    public interface TmcBarListener {
        void hideWgtTag();

        void showWgtTag(TmcTag tag);
    }

    /** A jam ahead: its length in metres, its colour, a background and its place on the bar. */
    public static class TmcTag {
        public int length;
        public int color;
        public int resId;
        public float transY;
    }

    private static final int COLOR_DRIVEN = 0xFFBBBBBB;
    private final Paint paint = new Paint();
    private TmcBarListener listener;
    private List<QHNaviTrafficStatus> statusList;
    private int totalLength;
    private float cursorPos = -1;

    public TmcBarView(Context context) {
        super(context);
    }

    public TmcBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTmcBarListener(TmcBarListener listener) {
        this.listener = listener;
    }

    public int getTmcBarHeight() {
        return getHeight() > 0 ? getHeight() : getLayoutParams() != null ? getLayoutParams().height : 0;
    }

    /** The traffic of the route sections, the route's length, and the section the car is in. */
    public void setData(List<QHNaviTrafficStatus> list, int totalLength, QHNaviTrafficStatus current, int currentIndex) {
        this.statusList = list;
        this.totalLength = totalLength;
        if (listener == null) {
            return;
        }
        TmcTag tag = jamAhead(Math.max(currentIndex, 0));
        if (tag == null) {
            listener.hideWgtTag();
        } else {
            listener.showWgtTag(tag);
        }
        invalidate();
    }

    /** The cursor's distance from the top of the bar (the car's place). */
    public void setCursorPos(float cursorPos) {
        this.cursorPos = cursorPos;
        invalidate();
    }

    private TmcTag jamAhead(int fromIndex) {
        if (statusList == null || totalLength <= 0) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < statusList.size(); i++) {
            QHNaviTrafficStatus status = statusList.get(i);
            int end = start + status.getLength();
            if (i >= fromIndex && status.getTrafficStatus() >= QHNaviTrafficStatus.kTrafficStatusVerySlow) {
                TmcTag tag = new TmcTag();
                tag.length = status.getLength();
                tag.color = colorOf(status.getTrafficStatus());
                tag.transY = getTmcBarHeight() - (float) end / totalLength * getTmcBarHeight();
                return tag;
            }
            start = end;
        }
        return null;
    }

    static int colorOf(int trafficStatus) {
        if (trafficStatus == QHNaviTrafficStatus.kTrafficStatusUnBlocked) {
            return 0xFF4CB964;
        } else if (trafficStatus == QHNaviTrafficStatus.kTrafficStatusSlow) {
            return 0xFFF5C338;
        } else if (trafficStatus == QHNaviTrafficStatus.kTrafficStatusVerySlow) {
            return 0xFFE8453C;
        } else if (trafficStatus == QHNaviTrafficStatus.kTrafficStatusBlocked) {
            return 0xFF9E1F1A;
        }
        return 0xFF3385FF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (statusList == null || totalLength <= 0 || height == 0) {
            return;
        }
        float bottom = height;
        for (QHNaviTrafficStatus status : statusList) {
            float top = bottom - (float) status.getLength() / totalLength * height;
            paint.setColor(colorOf(status.getTrafficStatus()));
            canvas.drawRect(0, Math.max(top, 0), getWidth(), bottom, paint);
            bottom = top;
        }
        if (cursorPos >= 0) {
            paint.setColor(COLOR_DRIVEN);
            canvas.drawRect(0, cursorPos, getWidth(), height, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, cursorPos - 1, getWidth(), cursorPos + 1, paint);
        }
    }
}
