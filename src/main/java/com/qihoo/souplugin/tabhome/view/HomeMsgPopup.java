/*
 * Shows a small wrap-content popup with two text buttons that act on one list position. The caller
 * stores the position with setPosition and registers an OnDelBtnClickListener. A tap on the first
 * button reports the position through onTempDelClick, a tap on the second through onDelClick, and
 * either one then dismisses the popup. If no listener is set, taps do nothing and the popup stays
 * open. The popup takes focus, accepts outside touches, and also closes when the menu key is
 * released.
 */
package com.qihoo.souplugin.tabhome.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.PopupWindow;
import com.qihoo.souplugin.R;

public class HomeMsgPopup extends PopupWindow {

    public View defaultView;
    /**
     * Stays -1 until setPosition is called; whatever value it holds at tap time is passed to the
     * listener unchanged.
     */
    private int mPosition = -1;//删除的过程中修改,指定删除ListView的位置position
    private LayoutInflater inflater;


    private TextView setTopBtn;
    private TextView deleteBtn;

    public OnDelBtnClickListener onDelBtnClickListener;

    public void setOnDelBtnClickListener(OnDelBtnClickListener listener) {
        this.onDelBtnClickListener = listener;
    }


    public void setPosition(int id) {
        mPosition = id;
    }


    public HomeMsgPopup(Context context) {
        super(context);
        initPopupWindow(context);
    }

    private void initPopupWindow(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultView = inflater.inflate(R.layout.tab_home_msg_popup, null);
        defaultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(defaultView);

        setTopBtn = (TextView) defaultView.findViewById(R.id.msg_pop_del_temp);
        deleteBtn = (TextView) defaultView.findViewById(R.id.msg_pop_del);
        setTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelBtnClickListener != null) {
                    onDelBtnClickListener.onTempDelClick(mPosition);
                    // Dismiss only after the callback, and only if the popup is still showing,
                    // since the listener may already have closed it.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelBtnClickListener != null) {
                    onDelBtnClickListener.onDelClick(mPosition);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        setFocusable(true);
        setOutsideTouchable(true);
        // Lets the content view take focus so it can receive the key events handled below.
        defaultView.setFocusableInTouchMode(true);
        defaultView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();

                }
                // Returning false leaves the key event unconsumed, so other handlers still see it.
                return false;
            }
        });

    }


    public interface OnDelBtnClickListener {
        void onTempDelClick(int position);

        void onDelClick(int position);
    }
}
