/*
 * Shows a notice with a hint line, a content line and a single button that ends bus navigation.
 * The text setters write straight to views that onCreate looks up, so they only work once the
 * dialog has been shown; before that the fields are null. Pressing the button dismisses, logs an
 * event and calls OnEndNaviListener, in that order.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.map.R;

public class BusNaviDialog extends MainBaseDialog {

    private TextView btn_ok;
    private TextView notice_dialog_hint;
    private TextView notice_dialog_content;

    protected Activity mContext;
    /**
     * Returned by getDialogType as this dialog's type code for MainBaseDialog.
     */
    private int TYPE_NOTICE_DIALOG = 101;

    private OnEndNaviListener onEndNaviListener;

    /**
     * Call only after show(), since notice_dialog_hint is assigned in onCreate.
     */
    public void setNoticeHint(String hintInfo) {
        notice_dialog_hint.setText(hintInfo);
    }

    public void setNoticeContent(String noticeInfo) {
        notice_dialog_content.setText(noticeInfo);
    }

    public void setOkBtnContent(String btnContent) {
        btn_ok.setText(btnContent);
    }

    /**
     * Returns the button's current text: whatever the layout set, until setOkBtnContent replaces
     * it.
     */
    public String getOkBtnContent() {
        return btn_ok.getText().toString();
    }

    @SuppressWarnings("unused")
    public interface OnBackListener {
        void onBack();
    }

    public interface OnEndNaviListener {
        void onEndNavi();
    }

    public BusNaviDialog(Activity context) {
        super(context, R.style.shortcutDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bus_navi_dialog);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        notice_dialog_hint = (TextView) findViewById(R.id.notice_dialog_hint);
        notice_dialog_content = (TextView) findViewById(R.id.notice_dialog_content);
        // The dialog is already dismissed and the event logged when onEndNavi runs; a listener
        // must be set first, because it is called without a null check.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BusNaviDialog.this.dismiss();
                DotUtils.onEvent("bus_navi_end");
                onEndNaviListener.onEndNavi();
            }
        });
        // Tapping outside closes the dialog without ending navigation or calling the listener.
        setCanceledOnTouchOutside(true);
    }


    // //////////////////////////////////////////////////
    // < getter and setter functions >
    // //////////////////////////////////////////////////
    private BusNaviDialog.OnBackListener onBackListener;

    public void setOnBackListener(BusNaviDialog.OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void setOnEndNaviListener(OnEndNaviListener onEndNaviListener) {
        this.onEndNaviListener = onEndNaviListener;
    }

    @Override
    protected int getDialogType() {
        return TYPE_NOTICE_DIALOG;
    }
}
