/*
 * Builds and shows a styled alert dialog. The nested builder stores a title, either a message or a
 * custom content view, up to three labelled buttons with listeners, gravities, cancelability and a
 * system-window flag. getDialogView reads that state into a freshly inflated dialog_alert layout.
 * show() skips finishing activities, builds, then shows. The builder keeps the most recent dialog
 * in a field, so its dismiss() and every button click act on whichever dialog was built last.
 */
package com.qihoo.shenbian.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class QihooDialog extends Dialog {

    /**
     * Lets callers pick a theme; the one-argument constructor uses R.style.QihooDialog.
     */
    public QihooDialog(Context context, int theme) {
        super(context, theme);
    }

    public QihooDialog(Context context) {
        this(context, R.style.QihooDialog);
    }

    /**
     * Setters only record values and return this for chaining; nothing reaches a dialog until
     * getDialogView or show() runs.
     */
    public static class Builder {
        private Context context;
        private OnDismissListener onDismissListener;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private String neutralBtnTxt;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralBtnClickListener;
        /**
         * Defaults: cancelable, content and window both centred, ordinary application window.
         */
        private boolean isCancelable = true;
        private int contentGravity = Gravity.CENTER;
        private int dialogGravity = Gravity.CENTER;
        private boolean isSystemDialog = false;
        /**
         * Both fields are overwritten on every getDialogView call and then refer only to the
         * newest build.
         */
        private View dialogView;
        private QihooDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The text is read only when a context exists; otherwise the previous message is kept.
            // The String cast holds only for resource text without styling spans.
            if (this.context != null) {
                this.message = (String) this.context.getText(message);
            }
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not. Default is true.
         */
        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            if (this.context != null) {
                this.title = (String) this.context.getText(title);
            }
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // The listener may be null; getDialogView then wires a button that only dismisses.
            this.positiveButtonText = (String) this.context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) this.context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The neutral button is hidden unless text is set here; getDialogView makes it and its
         * divider visible explicitly.
         */
        public Builder setNeutralButton(String neutralBtnTxt, DialogInterface.OnClickListener listener) {
            this.neutralBtnTxt = neutralBtnTxt;
            this.neutralBtnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            this.neutralBtnTxt = (String) this.context.getText(resId);
            this.neutralBtnClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener l) {
            onDismissListener = l;
            return this;
        }

        /**
         * Applied to the content container's layout params, while setGravity positions the whole
         * window.
         */
        public Builder setContentGravity(int g) {
            contentGravity = g;
            return this;
        }

        public Builder setGravity(int g) {
            dialogGravity = g;
            return this;
        }

        /**
         * When true, the window type becomes TYPE_SYSTEM_ALERT so it can appear outside the host
         * activity; Android requires the overlay permission for that type.
         */
        public Builder setDialogSystem(boolean systemDialog) {
            isSystemDialog = systemDialog;
            return this;
        }

        /**
         * Does nothing before the first build and reaches only the dialog from the latest build.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Each call creates a new dialog, inflates the layout, applies the themed background,
         * title, buttons and body, and returns the inflated root so callers can look up child
         * views.
         */
        public View getDialogView() {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new QihooDialog(this.context, R.style.QihooDialog);
            dialog.setCancelable(isCancelable);
            dialogView = inflater.inflate(R.layout.dialog_alert, null);

            Resources.Theme theme = context.getTheme();
            TypedValue typedValue = new TypedValue();
            // Passing true resolves references, so resourceId is the final drawable; when the
            // theme lacks the attribute, the layout's own background stays.
            boolean b = theme.resolveAttribute(R.attr.shareDialogBg, typedValue, true);
            if (b) {
                int rsId = typedValue.resourceId;
                dialogView.setBackgroundResource(rsId);
            }
            // FILL_PARENT is the older name for MATCH_PARENT: full width, height wrapping the
            // content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = dialogGravity;
            dialog.addContentView(dialogView, lp);

            if (isSystemDialog) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // Information title
            if (TextUtils.isEmpty(title)) {
                // A null or empty title removes the whole title bar, not just its text.
                dialogView.findViewById(R.id.title_bar).setVisibility(View.GONE);
            } else {
                ((TextView) dialogView.findViewById(R.id.textView_title)).setText(title);
            }
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) dialogView.findViewById(R.id.button_ensure))
                        .setText(positiveButtonText);
                // The listener runs first, getting the dialog and BUTTON_POSITIVE, and dismissal
                // follows unconditionally, so a listener cannot keep the dialog open.
                if (positiveButtonClickListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_ensure))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_ensure))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // Without a positive label, both the button and the divider beside it are removed.
                dialogView.findViewById(R.id.button_ensure).setVisibility(View.GONE);
                dialogView.findViewById(R.id.button_ensure_divider).setVisibility(View.GONE);
            }

            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) dialogView.findViewById(R.id.button_cancel))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // Only the cancel button itself is hidden in this branch; no divider is touched.
                dialogView.findViewById(R.id.button_cancel).setVisibility(View.GONE);
            }

            // Visibility is forced on here, so the layout may start with the neutral button
            // hidden.
            if (neutralBtnTxt != null) {
                ((Button) dialogView.findViewById(R.id.button_neutral)).setText(neutralBtnTxt);
                dialogView.findViewById(R.id.button_neutral).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button_neutral_divider).setVisibility(View.VISIBLE);
                if (neutralBtnClickListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_neutral))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    neutralBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_neutral))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                dialogView.findViewById(R.id.button_neutral).setVisibility(View.GONE);
                dialogView.findViewById(R.id.button_neutral_divider).setVisibility(View.GONE);
            }

            // set the content message
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The same params object is reused below for both the custom view and the content
            // container.
            lp.gravity = contentGravity;
            // A message takes precedence: when both a message and a content view are set, the
            // content view is ignored.
            if (message != null) {
                TextView messageTextView = (TextView) dialogView.findViewById(R.id.textView_message);
                messageTextView.setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) dialogView.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) dialogView.findViewById(R.id.content))
                        .addView(contentView, lp);
            }
            // Applied in both cases, so contentGravity also affects a message-only dialog.
            dialogView.findViewById(R.id.content).setLayoutParams(lp);
            // This sets the same view again after addContentView above, so the addContentView
            // params are not the ones that end up applied; the dialog gravity goes on the window.
            dialog.setContentView(dialogView);
            // For example, Gravity.BOTTOM pins the dialog to the bottom edge of the screen.
            dialog.getWindow().setGravity(dialogGravity);
            return dialogView;
        }

        /**
         * A null context makes this a no-op. A finishing activity is skipped because adding a
         * window to it can throw a BadTokenException.
         */
        public void show() {
            if (this.context != null) {
                if (this.context instanceof Activity) {
                    Activity activity = (Activity) this.context;
                    if (activity.isFinishing()) {
                        return;
                    }
                }

                // A new dialog is built on every show; an earlier one is not dismissed here and is
                // no longer reachable through the builder.
                getDialogView();
                dialog.show();
            }
        }
    }
}
