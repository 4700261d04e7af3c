/*
 * Builds and shows Android dialogs and popups through static helpers: confirm alerts, horizontal
 * progress dialogs, a date picker that writes into a TextView, a dialog around an inflated layout,
 * and a popup window. The alert and progress helpers follow one sequence. They configure the
 * dialog, route the positive button to OnCallback.onOK and the negative one to onCancle, set the
 * window type to TYPE_TOAST, call show(), then set the zoom animation. Their click handlers call
 * the callback without a null check, so a null callback throws NullPointerException when a button
 * is pressed.
 */
package com.qihoo.msearch.base.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

/**
 * 警告框工具类
 */
public class AlertDialogUtils
{

    /**
     * Receives the user's choice from the alert and progress helpers: onOK for the positive
     * button, onCancle for the negative one.
     */
    public interface OnCallback
    {
        public void onOK();
        
        public void onCancle();
    }

    /**
     * 显示警告框
     * 
     * @param context
     * @param title
     * @param message
     */
    public static void showAlert(Context context, String title, String message, final OnCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        // With cancel disabled, the back key and outside touches cannot close the alert, so the
        // user can leave it only through one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                callback.onOK();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                callback.onCancle();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // The type is set before show() because show() adds the window to the window manager with
        // whatever type it has at that moment; a toast-type window is not tied to an activity's
        // window token.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.show();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogZoomAnim);
    }
    
    /**
     * 显示警告框
     * 
     * @param context
     * @param title
     * @param message
     * @param ok
     * @param cancel
     */
    public static void showAlert(Context context, String title, String message, String ok, String cancel, final OnCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Same flow as the first showAlert, except that the two button labels come from the caller
        // instead of the fixed labels.
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                callback.onOK();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                callback.onCancle();
                dialog.dismiss();
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.show();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogZoomAnim);
    }

    /**
     * 显示进度条
     * 
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static ProgressDialog showProgress(Context context, String title, String message, final OnCallback callback)
    {
        ProgressDialog proDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        // The horizontal style shows a determinate bar; with setMax(100) below, callers pass
        // progress as a percentage, so setProgress(40) fills 40 percent of the bar.
        proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        proDialog.setTitle(title);
        // An empty message skips setMessage, so no message line is shown; a null message throws
        // NullPointerException here.
        if (message.equals("") == false)
        {
            proDialog.setMessage(message);
        }
        // Unlike the alerts, this dialog is cancelable, so the back key can close it without
        // calling either callback method.
        proDialog.setCancelable(true);
        proDialog.setMax(100);
        proDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                callback.onOK();
                dialog.dismiss();
            }
        });
        proDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                callback.onCancle();
                dialog.dismiss();
            }
        });
        proDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        proDialog.show();
        Window window = proDialog.getWindow();
        window.setWindowAnimations(R.style.dialogZoomAnim);
        // The dialog is returned so the caller can update its progress and dismiss it when the
        // work ends.
        return proDialog;
    }
    
    /**
     * 显示进度条
     * 
     * @param context
     * @param title
     * @param message
     * @param ok
     * @param cancel
     * @return
     */
    public static ProgressDialog showProgress(Context context, String title, String message, String ok, String cancel, final OnCallback callback)
    {
        ProgressDialog proDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        proDialog.setTitle(title);
        if (message.equals("") == false)
        {
            proDialog.setMessage(message);
        }
        proDialog.setCancelable(true);
        // Besides the caller's labels, this is the only difference from the first showProgress:
        // touches outside the dialog do not cancel it, while the back key still can.
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.setMax(100);
        proDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                callback.onOK();
                dialog.dismiss();
            }
        });
        proDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                callback.onCancle();
                dialog.dismiss();
            }
        });
        proDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        proDialog.show();
        Window window = proDialog.getWindow();
        window.setWindowAnimations(R.style.dialogZoomAnim);
        return proDialog;
    }
    
    /**
     * 日期选择器
     * @param title
     * @param textView
     */
    public static void showDate(String title, final TextView textView)
    {
        // Today's date is read as a yyyy-MM-dd string and split on '-', which puts the year, the
        // 1-based month and the day in indexes 0 to 2.
        String time = StringUtils.getDataTime("yyyy-MM-dd");
        String [] times = time.split("-");
        
        int year = StringUtils.toInt(times[0].toString());
        int month = StringUtils.toInt(times[1].toString());
        int day = StringUtils.toInt(times[2].toString());
        
        // The picker opens on today; month-1 converts the 1-based month to the 0-based month index
        // that DatePickerDialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(textView.getContext(), new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // The 0-based month is shifted back up by one and nothing is zero-padded, so
                // picking month index 2 and day 5 writes year-3-5 into the TextView.
                textView.setText(year + "-"+ (monthOfYear + 1) +"-"+ dayOfMonth);
            }
        }, year, month-1, day);

        datePickerDialog.setTitle(title);
        datePickerDialog.show();
    }

    /**
     * 自定义页面
     * 
     * @param cxt
     * @param title
     * @param resID
     */
    public static AlertDialog showCustom(Context cxt, String title, int resID)
    {
        AlertDialog dlg = new AlertDialog.Builder(cxt).create();
        // The layout is inflated with no parent; the returned dialog lets the caller look up views
        // inside it.
        dlg.setView(View.inflate(cxt, resID, null));
        dlg.setCancelable(false);
        dlg.setButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dlg.setButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        dlg.show();
        return dlg;
    }

    /**
     * 创建弹出窗口
     * 
     * @param popupView
     * @param width
     * @param height
     * @param back 背景颜色
     */
    public static PopupWindow showPopup(View popupView, int width, int height, int back)
    {
        // The popup is only built here, not shown; the caller must anchor it with showAsDropDown
        // or showAtLocation.
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setFocusable(true);
        // Focusable, a background drawable and outside-touchable together let a touch outside the
        // popup or the back key dismiss it; back is the background color int.
        popupWindow.setBackgroundDrawable(new ColorDrawable(back));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
