/*
 * Shows a small modal loading indicator made of a continuously spinning image and a tip text. The
 * constructor inflates the layout and prepares the rotation animator. show() positions the window
 * and starts the spin, and dismiss() stops it before closing, so the animator runs only while the
 * dialog is up.
 */
package com.qihoo.haosou.core.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.haosou.ui.resource.R;

public class LoadingDialog extends Dialog {

	private TextView mTipTextView;
	private ImageView mLoadingGif;
	private ObjectAnimator rotateAnim;

	public LoadingDialog(Context context) {
		super(context, R.style.QihooDialog);
		initViews(context);
	}

	private void initViews(Context context) {
		setContentView(R.layout.dialog_loading);
		mLoadingGif = (ImageView) findViewById(R.id.loading_gif);
		mTipTextView = (TextView) findViewById(R.id.loading_text);
		// A full 0 to 360 degree turn every 600 ms, repeated without end at constant speed, so no
		// slowdown shows where one turn meets the next.
		rotateAnim = ObjectAnimator.ofFloat(mLoadingGif, "rotation", 0f, 360f);
		rotateAnim.setDuration(600);
		rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnim.setInterpolator(new LinearInterpolator());
		// The back key closes the dialog, but taps outside the box do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
        // Window attributes are adjusted after super.show(): the window becomes a 200 by 124 dp
        // box anchored top-center and pushed 210 dp down from the top of the screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();  
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);  
        layoutParams.width = ResolutionUtil.dip2px(getContext(), 200);
        layoutParams.height = ResolutionUtil.dip2px(getContext(), 124); 
        layoutParams.y = ResolutionUtil.dip2px(getContext(), 210);  
        getWindow().setAttributes(layoutParams);  
		if (rotateAnim != null) {
			rotateAnim.start();
		}
	}

	public void setTipsText(String text) {
		mTipTextView.setText(text);
	}
	
	public void setTipsText(int text) {
		mTipTextView.setText(text);
	}

	@Override
	public void dismiss() {
		// Cancel first, because the animator repeats infinitely and would otherwise keep running
		// after the dialog closes.
		if (rotateAnim != null) {
			rotateAnim.cancel();
		}
		mLoadingGif.clearAnimation();
		super.dismiss();
	}

}
