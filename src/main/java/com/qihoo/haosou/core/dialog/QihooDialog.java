/*
 * Provides an app-styled alert dialog and a chained Builder that fills a shared layout with an
 * optional title, a message or custom view, and up to three buttons. While started, each dialog is
 * registered on the app event bus, so posting a DismissDialog event closes every QihooDialog that
 * is on screen. show() or getDialogView() creates a fresh dialog from the collected settings and
 * keeps it in a field. Builder.dismiss() and every button handler later close that dialog. Setters
 * must come before show(), because later changes reach only the next dialog built.
 */
package com.qihoo.haosou.core.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.ui.resource.R;

public class QihooDialog extends Dialog {

    public QihooDialog(Context context, int theme) {
        super(context, theme);
    }

    public QihooDialog(Context context){
        this(context, R.style.QihooDialog);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Registration is paired with the unregister in onStop, so only dialogs between onStart
    	// and onStop receive bus events.
    	QEventBus.getEventBus().register(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	QEventBus.getEventBus().unregister(this);
    }
    
    /**
     * Closes this dialog only if it is still showing, and prints and swallows any Throwable from
     * dismiss instead of propagating it to the event sender.
     */
    public void onEventMainThread(DismissDialog event) {
    	try {
    		if(isShowing()) {
    			dismiss();
    		}
    	} catch(Throwable e) {
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Empty marker event whose type alone tells every registered QihooDialog to close.
     */
    public static class DismissDialog {
    	
    }

    /**
     * Collects dialog settings, with each setter returning this for chaining. Nothing is built
     * until getDialogView() or show(), and each build creates a new QihooDialog that replaces the
     * one held in dialog.
     */
    @SuppressLint("InflateParams")
    public static class Builder{
        private Context context;
        private String message;
        private View contentView;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralBtnTxt;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralBtnClickListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private boolean isCancelable = true;
        private QihooDialog dialog;
        private View dialogView;
        private int contentGravity = Gravity.CENTER;// contentview的位置
        private int dialogGravity = Gravity.CENTER;// 对话框的位置
        private boolean isSystemDialog = false;// 是否系统级别的

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * With a null context the resource id is ignored and the message keeps its previous value;
         * setTitle(int) behaves the same way.
         */
        public Builder setMessage(int message) {
            if (context != null) {
                this.message = (String) context.getText(message);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setTitle(int title) {
            if (context != null) {
                this.title = (String) context.getText(title);
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            positiveButtonClickListener = listener;
            return this;
        }

        /**
         * A non-null text is what makes a button appear. The listener may be null, in which case
         * the button only closes the dialog.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralBtnTxt,DialogInterface.OnClickListener listener) {
            this.neutralBtnTxt = (String) context.getText(neutralBtnTxt);
            neutralBtnClickListener = listener;
            return this;
        }

        /**
         * 设置消失的监听器
         * @param l
         * @return
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener l){
        	onDismissListener = l;
        	return this;
        }
        
        /**
         * 设置dialog的位置
         * @param g
         * @return
         */
        public Builder setGravity(int g) {
        	dialogGravity = g;
        	return this;
        }
        
        /**
         * 取消
         */
        public void dismiss(){
        	// Does nothing before the first build; after that it closes only the most recently
        	// built dialog.
        	if (dialog != null) {
        		dialog.dismiss();
        	}
        }
        
        /**
         * Each call builds a new dialog from the current settings, overwriting dialog and
         * dialogView, and returns the inflated root view.
         */
        @SuppressLint("WrongViewCast") public View getDialogView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new QihooDialog(context, R.style.QihooDialog);
            dialog.setCancelable(isCancelable);
            
            dialogView = inflater.inflate(R.layout.dialog_alert_sou, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same gravity is applied to the inflated view inside the dialog and, at the end,
            // to the window itself.
            params.gravity = dialogGravity;
            dialog.addContentView(dialogView, params);
            
            if(isSystemDialog){
            	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // An empty or null title hides the whole title bar instead of leaving a blank one.
            if (TextUtils.isEmpty(title)) {
                dialogView.findViewById(R.id.title_bar).setVisibility(View.GONE);
            } else {
                ((TextView) dialogView.findViewById(R.id.textView_title)).setText(title);
            }

            if(onDismissListener != null){
            	dialog.setOnDismissListener(onDismissListener);
            }
            
            // Every button follows one pattern: null text hides it, and otherwise a click runs the
            // caller's listener with the dialog and the matching BUTTON_* constant, then always
            // dismisses, so a listener cannot keep the dialog open.
            if (positiveButtonText != null) {
                ((Button) dialogView.findViewById(R.id.button_ensure)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_ensure)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// The listener receives the built dialog, not the Builder, and runs
                        	// before the dismiss that follows.
                        	positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        	dismiss();
                        }
                    });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_ensure)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	dismiss();
                        }
                    });
                }
            } else {
                // The confirm button's divider is hidden along with it; the cancel branch hides
                // only its own button.
                dialogView.findViewById(R.id.button_ensure).setVisibility(View.GONE);
                dialogView.findViewById(R.id.button_ensure_divider).setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                ((Button) dialogView.findViewById(R.id.button_cancel)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        	dismiss();
                        }
                    });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                	dismiss();
                                }
                            });
                }
            } else {
                dialogView.findViewById(R.id.button_cancel).setVisibility(View.GONE);
            }
            if (neutralBtnTxt != null){
                ((Button) dialogView.findViewById(R.id.button_neutral)).setText(neutralBtnTxt);
                // When used, the neutral button and its divider are made visible explicitly, and
                // otherwise they are hidden together.
                dialogView.findViewById(R.id.button_neutral).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button_neutral_divider).setVisibility(View.VISIBLE);
                if (neutralBtnClickListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_neutral)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	neutralBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        	dismiss();
                        }
                    });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_neutral))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                	dismiss();
                                }
                            });
                }
            } else {
                dialogView.findViewById(R.id.button_neutral).setVisibility(View.GONE);
                dialogView.findViewById(R.id.button_neutral_divider).setVisibility(View.GONE);
            }
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = contentGravity;
            // The message takes precedence, so when both a message and a content view are set, the
            // content view is ignored. A content view replaces everything inside the content
            // layout, including the default message text view.
            if (message != null) {
                TextView messageTextView = (TextView) dialogView.findViewById(R.id.textView_message);
                messageTextView.setText(message);    
            } else if (contentView != null) {
                ((LinearLayout) dialogView.findViewById(R.id.dialog_content_layout)).removeAllViews();
                ((LinearLayout) dialogView.findViewById(R.id.dialog_content_layout)).addView(contentView, lp);
            }
            // The content layout gets full width, wrapped height and contentGravity whether or not
            // a custom view was added.
            dialogView.findViewById(R.id.dialog_content_layout).setLayoutParams(lp);
            dialog.setContentView(dialogView);
            // Positions the window on screen; for example, Gravity.BOTTOM passed through
            // setGravity puts the dialog at the bottom edge.
            dialog.getWindow().setGravity(dialogGravity);
            
            return dialogView;
        }

        /**
         * Builds and shows only when a context exists and is not a finishing Activity, because
         * showing against a finishing Activity's window fails. In that case the call silently does
         * nothing, while non-Activity contexts always pass the check.
         */
        public void show() {
        	if(context != null 
        			&& (!(context instanceof Activity) 
        					|| !((Activity) context).isFinishing())) {
        		getDialogView();
        		dialog.show();
        	}
        }
    }
}
