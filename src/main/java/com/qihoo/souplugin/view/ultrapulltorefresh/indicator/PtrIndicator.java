package com.qihoo.souplugin.view.ultrapulltorefresh.indicator;

/** Where the header of a pull-to-refresh frame is: how far it is pulled, and how far it needs to be. */
public class PtrIndicator {
    private int mCurrentPos;
    private int mHeaderHeight;
    private boolean mUnderTouch;

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = Math.max(0, pos);
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public boolean isUnderTouch() {
        return mUnderTouch;
    }

    public void setUnderTouch(boolean underTouch) {
        mUnderTouch = underTouch;
    }

    /** Pulled at least as far as the header is tall: a release starts the refresh. */
    public boolean isOverOffsetToRefresh() {
        return mHeaderHeight > 0 && mCurrentPos >= mHeaderHeight;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == 0;
    }
}
