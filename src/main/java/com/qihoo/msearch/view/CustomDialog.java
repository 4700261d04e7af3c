/*
 * Shows a modal two-button dialog with a message and reports which button was pressed. The
 * constructors store the text and an optional callback. onCreate inflates the layout, styles the
 * window, fills in the message and, when given, the button labels. A click on either button
 * dismisses the dialog and then passes true for confirm or false for cancel to the callback.
 */
package com.qihoo.msearch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
    private Button confirmBtn;
    private Button cancelBtn;
    private Context context;
    private String contentStr;
    private OnCallback callback; // dialog消失返回回调
    private String confirmStr; // 确认/取消按钮上的文字
    private String cancelStr; // 确认/取消按钮上的文字
    
    private TextView conTextView;
    /**
     * Records which constructor ran; only when true does onCreate overwrite the layout's own
     * button labels, so the three-argument form keeps the defaults.
     */
    private boolean setFlag = false;
    
    public CustomDialog(Context context, String contentStr, OnCallback callback) {
        super(context, R.style.mystyle);
        this.context = context;
        this.contentStr = contentStr;
        this.callback = callback;
        setFlag = false;
    }
    
    public CustomDialog(Context context, String contentStr, String confirmStr, String cancelStr, OnCallback callback) {
        super(context, R.style.mystyle);
        this.context = context;
        this.contentStr = contentStr;
        this.confirmStr = confirmStr;
        this.cancelStr = cancelStr;
        this.callback = callback;
        setFlag = true;
    }
    
    protected void setStyle()
    {
      // Clearing the decor padding lets the background drawable fill the whole window.
      Window win = getWindow();//取得窗口属性
      win.setGravity(Gravity.CENTER);//窗口居中
      win.getDecorView().setPadding(0, 0, 0, 0);//清除窗口内边距
      win.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);//设置窗口背景

      win.setWindowAnimations(R.style.dialogZoomAnim);//设置进入退出动画效果
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        setStyle();
        // The custom_dialog layout must contain these three ids, or the setText and listener calls
        // below fail.
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        conTextView = (TextView) findViewById(R.id.content);
        conTextView.setText(contentStr);
        if (setFlag) {
            confirmBtn.setText(confirmStr);
            cancelBtn.setText(cancelStr);
        }
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);    
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses before notifying, so the callback runs as the dialog closes;
        // clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.confirm_btn) {
            dismiss();
            if (callback != null) {
                callback.onClick(true);
            }
        } else if (id == R.id.cancel_btn) {
            dismiss();
            if (callback != null) {
                callback.onClick(false);
            }
        }   
    }
    
    /**
     * The callback may be null, in which case either button only closes the dialog.
     */
    public interface OnCallback {
        public void onClick(boolean confirm); // 按下按钮状态
    }
}
