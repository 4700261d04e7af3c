/*
 * Records which placeholder state was last requested and resizes itself to fit a parent ListView.
 * Each show and dismiss override stores a state constant before delegating to WaitingPage. A
 * global layout listener applies new list-row layout params whenever the stored state differs from
 * the one last handled. The listener casts the parent to ListView, so the page must sit directly
 * inside one.
 */
package com.qihoo.shenbian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

public class WaitingPageForList extends WaitingPage {

	private static final int DISMISS_STATE = 3;
	private static final int FAILURE_STATE = 2;
	private static final int LOADING_STATE = 1;
	private static final int EMPTY_STATE = 0;
	/**
	 * The two start values differ and match no state constant, so the first layout pass counts as
	 * a change and applies a size.
	 */
	private int nowState = -2;
	private int lastState = -1;
    /**
     * A value of 0 means the list height has not been read yet; it is captured once, on the first
     * layout where it is non-zero.
     */
    int listHeight = 0;
	private ListView listView;

	public WaitingPageForList(Context context) {
		super(context);
		setLayoutListener();
	}

	public WaitingPageForList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutListener();
	}

	@Override
	public void showEmpty() {
		nowState = EMPTY_STATE;
		super.showEmpty();
	}

	@Override
	public void showLoading() {
		nowState = LOADING_STATE;
		super.showLoading();
	}

	@Override
	public void showFailure() {
		nowState = FAILURE_STATE;
		super.showFailure();
	}

	@Override
	public void dismiss() {
		nowState = DISMISS_STATE;
		super.dismiss();
	}
    
	
	@SuppressLint("NewApi")
	private void setLayoutListener() {
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public  void onGlobalLayout() {
            	if(listHeight == 0){
            		listView = (ListView)getParent();
    				listHeight = listView.getMeasuredHeight();
            	}
				// Acting only on a state change stops each layout pass from setting new layout
				// params, since that would request yet another layout.
				if(nowState != lastState){
					lastState = nowState;
					// On dismiss, lastState still updates but the previous size is kept.
					if(nowState != DISMISS_STATE){
						// A single child means this page is the only visible row, so it takes the
						// list's full measured height; for example, a 1200px list gives a 1200px
						// page.
						if(listView.getChildCount() == 1){
							setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,listHeight));	
						}else{
							setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
						}
						
					}
				}
            }
        });
	}

}
