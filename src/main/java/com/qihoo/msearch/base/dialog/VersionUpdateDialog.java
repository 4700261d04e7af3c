/*
 * Shows an update prompt with a title, a message, a cancel button, an update button and a close
 * image. All three clickable views send their clicks to onClick. It runs the negative handler for
 * cancel and the positive handler for update, does nothing extra for the close image, and then
 * dismisses in every case. setSilence and setNotSilence relabel the two buttons for the install
 * case or the download case. setContent fills the text and returns the dialog for chaining.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.map.R;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener{
	private View.OnClickListener onPositiveClick = null;
	private View.OnClickListener onNegativeClick = null;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView mCancelBtn;
	private TextView mUpdateBtn;
	private ImageView iv_update_cance;
	
	/**
	 * Views are looked up by id, so the layout must contain all five ids; otherwise the
	 * setOnClickListener calls throw NullPointerException. Touching outside does not dismiss.
	 */
	public VersionUpdateDialog(Context context) {
		super(context, R.style.shortcutDialog);
		setContentView(R.layout.dialog_version_update2);
		this.titleTextView = (TextView)findViewById(R.id.update_textView_title);
		this.contentTextView = (TextView)findViewById(R.id.update_content_message);
		this.mCancelBtn = (TextView)findViewById(R.id.update_button_cancel);
		this.mUpdateBtn = (TextView)findViewById(R.id.update_button_ensure);
		this.mCancelBtn.setOnClickListener(this);
		this.mUpdateBtn.setOnClickListener(this);
		iv_update_cance = (ImageView) findViewById(R.id.iv_update_cance);
		iv_update_cance.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Labels the buttons for a version that is ready to install: cancel gets a fixed text and
	 * update gets a string resource.
	 */
	public void setSilence(boolean isSilence, String version) {
        String msg = AppGlobal.getBaseApplication().getString(R.string.find_new_install_silence);

        mCancelBtn.setText("稍后安装");
        mUpdateBtn.setText(R.string.update_now_silence);
    }

	/**
	 * Same relabeling as setSilence, but with the download texts.
	 */
	public void setNotSilence(boolean isSilence, String version) {
        String msg = AppGlobal.getBaseApplication().getString(R.string.find_new_download_ver);


        mCancelBtn.setText("稍后下载");
        mUpdateBtn.setText(R.string.update_now);
    }
	
	
	
	public void setTitle(String title){
		if (title != null && titleTextView != null){
			
		}
	}
	
	/**
	 * A null title or content keeps that view's current text, so this overload can change one
	 * field without touching the other.
	 */
	public VersionUpdateDialog setContent(String title , String content){
		if (title != null && titleTextView != null){
			titleTextView.setText(title);
		}
		
		if (content != null && contentTextView != null){
			contentTextView.setText(content);
		}
		return this;
	}
	
	public VersionUpdateDialog setContent(String content){
		if (content != null && contentTextView != null){
			contentTextView.setText(content);
		}
		return this;
	}
	
	public VersionUpdateDialog setPositiveListenner(View.OnClickListener positiveClick){
		this.onPositiveClick = positiveClick;
		return this;
	}
	
	
	public VersionUpdateDialog setNegativeListenner(View.OnClickListener negativeClick){
		this.onNegativeClick = negativeClick;
		return this;
	}


	/**
	 * Handlers run before dismiss, and a null handler still closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.update_button_cancel) {
			if (onNegativeClick != null){
				onNegativeClick.onClick(v);
			}
		}else if (id == R.id.update_button_ensure) {
			if (onPositiveClick != null){
				onPositiveClick.onClick(v);
			}
			
		}else if (id == R.id.iv_update_cance) {
		
		}
		
		dismiss();
	}
	
	
}
