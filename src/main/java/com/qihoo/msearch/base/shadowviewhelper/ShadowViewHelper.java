/*
 * Turns a View into a shadowed surface. It pads the view so its content sits inside the shadow and
 * installs a ShadowViewDrawable, built from the ShadowProperty and a start color, as the
 * background. It then sizes that drawable after the first layout pass supplies measured
 * dimensions. Instances come only from bindShadowHelper, which defaults the color to white.
 */
package com.qihoo.msearch.base.shadowviewhelper;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public class ShadowViewHelper {
	
	private ShadowProperty shadowProperty;
	private View view;
	private ShadowViewDrawable shadowViewDrawable;
	
	public static ShadowViewHelper bindShadowHelper(ShadowProperty shadowProperty,View view) {
		return new ShadowViewHelper(shadowProperty, view, Color.WHITE);
	}
	
	public static ShadowViewHelper bindShadowHelper(ShadowProperty shadowProperty,View view,int fromColor) {
		return new ShadowViewHelper(shadowProperty, view, fromColor);
	}
	
	private ShadowViewHelper(ShadowProperty shadowProperty,View view,int fromColor) {
		this.shadowProperty = shadowProperty;
		this.view = view;
		shadowViewDrawable = new ShadowViewDrawable(shadowProperty, fromColor);
		initView();
	}
	
	@SuppressLint({ "NewApi", "ObsoleteSdkInt" })
	private void initView() {
			

		if (Build.VERSION.SDK_INT > 11) {
			 view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		}
		

		int shadowRadius = shadowProperty.getShadowRadius();
		int deltaX = Math.abs(shadowProperty.getShadowDx());
		int deltaY = Math.abs(shadowProperty.getShadowDy());
		// Example: radius 10 with dx -3 and dy 5 gives 13 left and right and 15 top and bottom;
		// abs makes a negative offset pad the same as a positive one.
		int paddingX = shadowRadius + deltaX;
		int paddingY = shadowRadius + deltaY;
		view.setPadding(paddingX, paddingY, paddingX, paddingY);
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (shadowViewDrawable != null) {
						shadowViewDrawable.mutate().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if (shadowViewDrawable != null) {
						shadowViewDrawable.mutate().clearColorFilter();
					}
					break;
				}
				default:
					break;
				}
				// Returning false leaves the event to the view itself, so clicks still work while
				// the press tint shows.
				return false;
			}
		});
			
			
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
				
				@SuppressLint("ObsoleteSdkInt")
				@Override
				public void onGlobalLayout() {
						// Measured size already includes the padding set above, so the drawable
						// spans the whole view. The listener then removes itself, so later size
						// changes do not resize the drawable.
						shadowViewDrawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
				}
		});
						

		// setBackground exists only from JELLY_BEAN, so older levels fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(shadowViewDrawable);
		} else {
			view.setBackground(shadowViewDrawable);
		}
	}
	
	
	public View getView() {
		return view;
	}

}
