/*
 * Asks the user about adding a home-screen shortcut, with a tick box for "don't remind again".
 * Ticking flips mConfirm, swaps the icon and the button text, and saves the state under
 * mapShortcutCbxChecked. With the box unticked, the confirm button records the opt-out; with it
 * ticked, it requests the shortcut broadcast. The close icon resets the open counter to 0 and
 * leaves. All state goes to the "prefs_short_cut" preferences, and a tap outside does not close
 * the dialog.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

public class ShortCutDialog extends MainBaseDialog {

    protected Activity mContext;

    private ViewGroup mRootView;

    private View mDefaultRootView;

    private ImageView mCloseImageView;

    private ImageView cbxConfirm;

    private TextView mConfirmBtn;

    private final int TYPE_NOTICE_DIALOG = 1;
    /**
     * True means the confirm button requests the shortcut; false means it only stores
     * isShortcutChecked. It starts true, which matches the checked look.
     */
    private boolean mConfirm = true;

    public ShortCutDialog(Activity context) {
        super(context, R.style.shortcutDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_notice);
        mRootView = (ViewGroup) findViewById(R.id.rl_notice_dialog_root);
        mDefaultRootView = findViewById(R.id.notice_dialog_lin);
        mCloseImageView = (ImageView) findViewById(R.id.notice_dialog_close);
        mConfirmBtn = (TextView) findViewById(R.id.notice_dialog_btn);
        cbxConfirm = (ImageView) findViewById(R.id.shortcut_cbx);
        cbxConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirm) {
                    mConfirm = false;
                    cbxConfirm.setImageResource(R.drawable.agree_unchecked);
                    mConfirmBtn.setText("不再提醒");
                    setShortCutCbxCheckedPrefs(mConfirm);
                } else {
                    mConfirm = true;
                    cbxConfirm.setImageResource(R.drawable.agree_checked);
                    mConfirmBtn.setText("好的");
                    setShortCutCbxCheckedPrefs(mConfirm);
                }
            }
        });
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroes openMapCounter without touching isShortcutChecked.
                SpUtils.setInt("prefs_short_cut", "openMapCounter", 0);
                dismiss();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches can set isShortcutChecked to true, but the broadcast branch does
                // so only when the version check passes.
                if (!mConfirm) {
                    SpUtils.setBoolean("prefs_short_cut", "isShortcutChecked", true);
                } else {
                    setCreateShortCutBroadCast();
                }
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    private void setShortCutCbxCheckedPrefs(boolean cbxChecked) {
        SpUtils.setBoolean("prefs_short_cut", "mapShortcutCbxChecked", cbxChecked);
    }

    private void setCreateShortCutBroadCast() {
        // 请求通知桌面创建快捷方式的广播
        if (mConfirm && mContext.getResources().getString(R.string.version_name).contains(".1002")) {
            Intent shortcutIntent = new Intent("com.qihoo.msearch.qmap.shortcut");
            mContext.sendBroadcast(shortcutIntent);
            SpUtils.setBoolean("prefs_short_cut", "isShortcutChecked", true);
            Map<String, String> map = new HashMap<String, String>();
            map.put("position", "message");
            try {
                // A failure in the statistics call only prints its stack trace, so the dismiss
                // after it still runs.
                QHStatAgent.onEvent(mContext, "cl_set_shortcut", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the default content with the caller's view, removing and re-adding the close icon
     * so it stays the last child and is drawn on top. It must run after onCreate has set
     * mRootView, and a null view changes nothing.
     */
    public void addCustomView(View view) {
        if (view != null) {
            mRootView.removeView(mDefaultRootView);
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
