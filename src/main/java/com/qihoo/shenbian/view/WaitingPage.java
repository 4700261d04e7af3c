/*
 * Shows one placeholder state at a time (empty, loading or failure) and hides itself on dismiss.
 * Each show method first removes all children. On first use it inflates that state's layout and
 * caches the root view. Later calls re-add the cached view, and then the page becomes visible. The
 * loading state restarts a rotate animation on its image. A click on the failure view runs the
 * registered callback and then switches to loading.
 */
package com.qihoo.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;

public class WaitingPage extends LinearLayout {
	
	protected Context mContext;
	private  View emptyView,loadingView,failureView;
	private ListView listView;
	private WaitingPageCallback callback;
	protected ImageView loadingImg;
	protected Animation loadingAnim;

	
	
	
	@SuppressWarnings("deprecation")
	public WaitingPage(Context context,AttributeSet attrs) {
		
		super(context,attrs);
		this.mContext = context;
		// The page starts hidden and only appears once one of the show methods runs.
		setVisibility(View.GONE);
	}
	public WaitingPage(Context context) {
	
		super(context);
		this.mContext = context;
		setVisibility(View.GONE);
	}
	
	
	
	
	public void showEmpty() {
	
		// Clearing first keeps a single state view attached, so getChildAt(0) right after inflate
		// is the root of the layout just inflated.
		removeAllViews();
		
		if(emptyView == null){
			inflate(mContext, R.layout.empty_view, this);
			emptyView = this.getChildAt(0);
			
		}else{
			
			// The cached view was detached by removeAllViews above, so it has no parent and can be
			// added again.
			this.addView(emptyView);
		}
		
		setVisibility(View.VISIBLE);
	}
	
	
	public  void showLoading() {
		removeAllViews();
		
		if(loadingView == null){
			inflate(mContext, R.layout.card_loading_footer, this);
			loadingView = this.getChildAt(0);
			loadingImg = (ImageView) loadingView
					.findViewById(R.id.card_loading_img_footer);
			
			// The animation is loaded once and reused on every later showLoading call.
			loadingAnim = AnimationUtils
					.loadAnimation(QihooApplication.getInstance(), R.anim.loading_rotate);
			
			loadingImg.clearAnimation();
			loadingImg.startAnimation(loadingAnim);
			
		}else{
			this.addView(loadingView);
			loadingImg.clearAnimation();
			loadingImg.startAnimation(loadingAnim);
			// startNow resets the animation's start time, so the re-added spinner rotates from the
			// beginning at once.
			loadingAnim.startNow();
			
			
		}
		
		
		
		
		setVisibility(View.VISIBLE);
	}
	
	public void showFailure() {
		
		removeAllViews();
		if(failureView == null){
			inflate(mContext, R.layout.card_loading_fail, this);
			failureView = this.getChildAt(0);
			failureView.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// With no callback registered the click is ignored and the failure view stays
    				// on screen.
    				if(callback != null) {
    					callback.onClick();
        				// This is a virtual call, so a subclass override of showLoading runs here
        				// too.
        				showLoading();
    				}
    				
    			}
    		});
		}else{
			this.addView(failureView);
		}
		
		setVisibility(View.VISIBLE);
	}
	
	
	public void setOnClickCallbck(WaitingPageCallback callback) {
		this.callback = callback;
	}
	public interface WaitingPageCallback{
		public void onClick();
	}
	
	/**
	 * Only the animation is stopped and the page hidden; the state view stays attached until the
	 * next show call clears it.
	 */
	public void dismiss() {
		if(loadingImg != null){
			loadingImg.clearAnimation();
		}
		setVisibility(View.GONE);
	}
	
	
	
	
	
}
