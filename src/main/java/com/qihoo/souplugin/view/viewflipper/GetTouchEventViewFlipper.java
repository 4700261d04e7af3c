/*
 * A ViewFlipper that hands every touch event to one optional listener before its normal dispatch.
 * The listener's return value is dropped, so it can watch gestures but never consume them.
 * hasChild reports whether a view is a direct child by its index.
 */
package com.qihoo.souplugin.view.viewflipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

public class GetTouchEventViewFlipper extends ViewFlipper {
    private OnTouchListener delegatedOntouch = null;
    public GetTouchEventViewFlipper(Context ctx) {
        super(ctx);
    }
    
    public GetTouchEventViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.delegatedOntouch!=null) {
            this.delegatedOntouch.onTouch(this, ev);
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
    
    public void setDelegatedOntouch(OnTouchListener listener) {
        this.delegatedOntouch = listener;
    }
    
    public boolean hasChild(View view) {
        return indexOfChild(view)!=-1;
    }
};
