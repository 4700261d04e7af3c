/*
 * Builds a modal dialog with a title, a message and left and right buttons; callers attach button
 * handlers through chained setters. The constructor inflates the layout, caches the views and
 * sends both buttons' clicks to the dialog's own onClick. That method forwards the click to the
 * handler stored for that button and then dismisses. Call the setters after construction and
 * before show. A null text argument leaves the current text in place.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class VersionLatestDialog extends Dialog implements View.OnClickListener{
	private View.OnClickListener onRightClick = null;
	private View.OnClickListener onLeftClick = null;
	private TextView titleTextView;
	private TextView contentTextView;
	private Button mLeftBtn;
	private Button mRightBtn;
	/**
	 * Touching outside the dialog does not close it, so the buttons are the intended way to leave
	 * it.
	 */
	public VersionLatestDialog(Context context) {
		super(context, R.style.shortcutDialog);
		setContentView(R.layout.dialog_version_latest);
		this.titleTextView = (TextView)findViewById(R.id.update_textView_title);
		this.contentTextView = (TextView)findViewById(R.id.update_content_message);
		this.mLeftBtn = (Button)findViewById(R.id.dialog_btn_left);
		this.mRightBtn = (Button)findViewById(R.id.dialog_btn_right);
		this.mLeftBtn.setOnClickListener(this);
		this.mRightBtn.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	
	public void setTitleText(String title){
		if (title != null && titleTextView != null){
			titleTextView.setText(title);
		}
	}
	
	public VersionLatestDialog setContent(String title , String content){
		if (title != null && titleTextView != null){
			titleTextView.setText(title);
		}
		
		if (content != null && contentTextView != null){
			contentTextView.setText(content);
		}
		
		return this;
	}
	
	public VersionLatestDialog setContent(String content){
		if (content != null && contentTextView != null){
			contentTextView.setText(content);
		}
		return this;
	}
	
	/**
	 * Makes the left button visible and sets its label; a null handler is allowed, and then a tap
	 * only dismisses.
	 */
	public VersionLatestDialog setLeftListenner(String leftStr , View.OnClickListener positiveClick){
		
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setText(leftStr);
		this.onLeftClick = positiveClick;
		
		return this;
	}
	
	
	public VersionLatestDialog setRightListenner(String rightStr , View.OnClickListener negativeClick){
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(rightStr);
		this.onRightClick = negativeClick;
		
		return this;
	}


	/**
	 * The handler runs before dismiss, so it sees the dialog still showing, and either button
	 * closes it afterwards.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_btn_left) {
			if (onLeftClick != null){
				onLeftClick.onClick(v);
			}
		}else if (id == R.id.dialog_btn_right) {
			if (onRightClick != null){
				onRightClick.onClick(v);
			}			
		}
		
		dismiss();
	}
	
	
}
