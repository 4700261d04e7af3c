/*
 * Generic confirm dialog with a title, a message and two buttons. Callers show it so that onCreate
 * binds the views, then may change the title, message and OK label. OK runs the callback and
 * dismisses, while cancel only forwards to its callback.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class CommonDialog extends MainBaseDialog {

	protected Activity mContext;
	private TextView btn_cancel,btn_ok,notice_dialog_hint,notice_dialog_content;
	private OnOkCallback callback;
	private OnCancelBack cancel;
	private ViewGroup mRootView;

	public CommonDialog(Activity context, OnOkCallback callback, OnCancelBack cancel) {
		super(context, R.style.shortcutDialog);
		mContext = context;
		this.callback = callback;
		this.cancel = cancel;
	}

	/**
	 * All three setters dereference views bound in onCreate, so they must be called after the
	 * dialog has been created.
	 */
	public void setNoticeHint(String hintInfo) {
		this.notice_dialog_hint.setText(hintInfo);
	}

	public void setNoticeContent(String noticeInfo) {
		this.notice_dialog_content.setText(noticeInfo);
	}

	public void setOkBtn(String btnContent) {
		this.btn_ok.setText(btnContent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_common_dialog);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		notice_dialog_hint = (TextView) findViewById(R.id.dlg_title);
		notice_dialog_content = (TextView) findViewById(R.id.notice_dialog_content);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Does not call dismiss, so the dialog stays open unless the cancel callback closes
			// it.
			cancel.onCancelClick();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still showing.
                callback.onClick();
                dismiss();
            }
        });
	}

	@Override
	protected int getDialogType() {
		return -1;
	}

	public interface OnOkCallback {
		public void onClick();
	}

	public interface OnCancelBack{
		public void onCancelClick();
	}



}
