/*
 * Asks the user to open a settings page and records that the prompt has been answered. Both
 * buttons clear the isMapPageShowSettingDialog flag in the prefs_short_cut preferences before
 * dismissing. Only the confirm button also opens the settings activity through ShortcutUtils and
 * marks the settings dialog as shown.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.ShortcutUtils;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.map.R;

/**
 * 提示用户前往设置页面的对话框
 */
public class CallSettingDialog extends MainBaseDialog {
	private ViewGroup mRootView;
	private TextView mCloseImageView;
	private TextView mConfirmBtn;
	protected Activity mContext;

	private View mDefaultRootView;

	private final int TYPE_NOTICE_DIALOG = 1;

	public CallSettingDialog(Activity context) {
		super(context, R.style.shortcutDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_call_setting_dialog);
		mRootView = (ViewGroup) findViewById(R.id.rl_notice_dialog_root);
		mCloseImageView = (TextView) findViewById(R.id.cancel_dialog_btn);
		mConfirmBtn = (TextView) findViewById(R.id.notice_dialog_btn);
		mCloseImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpUtils.setBoolean("prefs_short_cut","isMapPageShowSettingDialog", false);
				dismiss();
			}
		});
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpUtils.setBoolean("prefs_short_cut","isMapPageShowSettingDialog", false);
				ShortcutUtils.call360SettingActivity(mContext);
				ShortcutUtils.setSettingDialogShow(true);
				dismiss();
			}
		});
		// Tapping outside dismisses the dialog without running either listener, so the preference
		// flag stays as it was.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Besides sending the broadcast, this stores isShortcutChecked as true in prefs_short_cut.
	 */
	private void setCreateShortCutBroadCast() {
		// 发送创建快捷方式的广播
		Intent shortcut = new Intent("com.qihoo.msearch.qmap.shortcut");
		mContext.sendBroadcast(shortcut);
		SpUtils.setBoolean("prefs_short_cut", "isShortcutChecked", true);
	}

	/**
	 * Works only after onCreate has assigned mRootView. The close view is removed and added back
	 * after the custom view, so it stays the last child and is drawn above the new content. A null
	 * view changes nothing.
	 */
	public void addCustomView(View view) {
		if (view != null) {
			mRootView.removeView(mCloseImageView);
			mRootView.addView(view);
			mRootView.addView(mCloseImageView);
		}
	}

	@Override
	protected int getDialogType() {
		return TYPE_NOTICE_DIALOG;
	}
}
