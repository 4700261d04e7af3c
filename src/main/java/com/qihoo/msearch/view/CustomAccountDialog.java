/*
 * Login prompt dialog with a close button, a phone button and three social-login buttons. The
 * constructor's flag chooses the title and message. onCreate inflates the layout, applies the
 * window style and wires every button to onClick, which dismisses the dialog, starts the matching
 * login through LoginUtils and reports a numeric code to the callback. Cancelling, such as with
 * the back key, reports the same code as the close button.
 */
package com.qihoo.msearch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;

public class CustomAccountDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Receives 0 for close or cancel, 1 for the phone button, and 2, 3 and 4 for the three social
     * buttons in the order onClick checks them.
     */
    public interface OnCallback {
        void onClick(int type);
    }

    private Context context;
    private OnCallback callback;
    private View closeBtn;
    private View phoneBtn;
    private Button wechatBtn;
    private Button qqBtn;
    private Button sinaBtn;
    private int flag = 0;
    private TextView titleTextView,conTextView;
    private String titleStr,contentStr;
    /**
     * context must be an Activity for the login buttons to work, since onClick casts it; callback
     * may be null.
     */
    public CustomAccountDialog(Context context,int flag,OnCallback callback) {
        super(context, R.style.mystyle);
        this.context = context;
        this.flag = flag;
        this.callback = callback;
        // Flag 1 has an empty message, which onCreate hides. A flag other than 0, 1 or 2 leaves
        // both strings null.
        switch (flag) {
            case 0:
                titleStr = context.getResources().getString(R.string.no_login_add_favorite_title);
                contentStr = context.getResources().getString(R.string.no_login_favorite);
                break;
            case 1:
                titleStr = context.getResources().getString(R.string.no_login_select_favorite);
                contentStr = "";
                break;
            case 2:
                titleStr = context.getResources().getString(R.string.no_login_save_often_title);
                contentStr = context.getResources().getString(R.string.no_login_oftenaddress_ex);
                break;
        }

    }

    /**
     * Called after setContentView in onCreate; centers the window and sets its background and
     * open/close animation from resources.
     */
    protected void setStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        /* remove the padding around the dialog */
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
        win.setWindowAnimations(R.style.dialogZoomAnim);
    }

    public void setDrawableTop(Button tv) {
        // Index 1 of getCompoundDrawables is the top drawable, so each button passed here must
        // have one set in the layout. setCompoundDrawables uses the bounds as given, so the 40dp
        // square set here is the drawn size.
        Drawable drawable = tv.getCompoundDrawables()[1];
        drawable.setBounds(0, 0, DisplayUtils.toPixel(40), DisplayUtils.toPixel(40));
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_account_dialog);
        // Fires only when the dialog is cancelled, such as by the back key, and not on dismiss.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != callback) {
                    callback.onClick(0);
                }
            }
        });
         setStyle();
        closeBtn = findViewById(R.id.close_btn);
        phoneBtn = findViewById(R.id.phone_btn);
        wechatBtn = (Button) findViewById(R.id.wechat_btn);
        qqBtn = (Button) findViewById(R.id.qq_btn);
        sinaBtn = (Button) findViewById(R.id.sina_btn);

        titleTextView = (TextView)findViewById(R.id.title);
        conTextView = (TextView)findViewById(R.id.content);
        titleTextView.setText(titleStr);
        conTextView.setText(contentStr);
        // TextUtils.isEmpty treats null and "" alike, so flag 1 and any unknown flag both hide the
        // message view.
        if (TextUtils.isEmpty(contentStr)) {
            conTextView.setVisibility(View.GONE);
        }

        closeBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        sinaBtn.setOnClickListener(this);

        setDrawableTop(wechatBtn);
        setDrawableTop(qqBtn);
        setDrawableTop(sinaBtn);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            // Each branch dismisses first, then starts its login if it has one, then reports its
            // code. dismiss does not run the cancel listener, so each click reports exactly once.
            dismiss();
            if (null != callback) {
                callback.onClick(0);
            }
        } else if (id == R.id.phone_btn) {
            dismiss();
            LoginUtils.Instance().login((Activity) context);
            if (null != callback) {
                callback.onClick(1);
            }
        } else if (id == R.id.wechat_btn) {
            dismiss();
            LoginUtils.Instance().authWechatLogin((Activity) context);
            if (null != callback) {
                callback.onClick(2);
            }
        } else if (id == R.id.qq_btn) {
            dismiss();
            LoginUtils.Instance().authQqLogin((Activity) context);
            if (null != callback) {
                callback.onClick(3);
            }
        } else if (id == R.id.sina_btn) {
            dismiss();
            LoginUtils.Instance().authSinaLogin((Activity) context);
            if (null != callback) {
                callback.onClick(4);
            }
        }
    }
}
