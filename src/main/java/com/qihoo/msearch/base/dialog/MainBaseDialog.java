package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;

/**
 * The base of the map's prompts (notices, permission guides, continue-navigation, road events):
 * at most one dialog of each type is on screen at a time, so that a prompt shown again while its
 * type is up is not stacked on it. A negative type is not limited.
 */
public abstract class MainBaseDialog extends Dialog {
    /** Types that getDialogType() answers. */
    public static final int TYPE_NOTICE_DIALOG = 1;
    public static final int TYPE_NOTIFY_DIALOG = 2;

    private static final SparseArray<MainBaseDialog> SHOWING = new SparseArray<MainBaseDialog>();

    private final Context host;

    public MainBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        host = context;
    }

    /** The type of this dialog; one of each type is shown at a time, a negative type is free. */
    protected abstract int getDialogType();

    /** The dialog of the type that is on screen now, or null; one of a closed screen does not count. */
    public static MainBaseDialog getShowingDialog(int type) {
        MainBaseDialog dialog = SHOWING.get(type);
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        if (dialog.host instanceof Activity) {
            Activity activity = (Activity) dialog.host;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        return dialog;
    }

    @Override
    public void show() {
        int type = getDialogType();
        if (type >= 0) {
            MainBaseDialog other = getShowingDialog(type);
            if (other != null && other != this) {
                return;
            }
            SHOWING.put(type, this);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        int type = getDialogType();
        if (type >= 0 && SHOWING.get(type) == this) {
            SHOWING.remove(type);
        }
        super.dismiss();
    }
}
