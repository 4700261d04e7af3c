/*
 * Exit dialog variant that can add a history-return button, which forwards the tap to the fragment
 * tagged "NavigateFragment" and then closes the dialog. buildAndShow stores the button flag and
 * map mediator before handing off to the superclass, and the mediator reference is dropped once
 * the dialog is dismissed.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.map.R;

public class LongExitDialog extends ExitDialog implements DialogInterface.OnDismissListener {

    private boolean hasHistoryReturn;
    private MapMediator mapMediator;

    @Override
    protected void initView(View view) {
        super.initView(view);
        View history = view.findViewById(R.id.btn_same_return);
        // hasHistoryReturn must be set through buildAndShow before initView runs; when it is
        // false, both the button and the view v_b_history are hidden.
        if (hasHistoryReturn) {
            history.setOnClickListener(this);
        } else {
            history.setVisibility(View.GONE);
            view.findViewById(R.id.v_b_history).setVisibility(View.GONE);
        }
        // Registering here lets onDismiss clear mapMediator however the dialog closes.
        mPopupDialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_same_return) {
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.onDialogHistoryReturnButton();
            }
            onHistoryClick();
        }
        // Runs for every click, even after the history button has already dismissed the dialog.
        super.onClick(v);
    }

    public void buildAndShow(Activity activity, int longExit, boolean hasHistoryReturn,
            MapMediator mapMediator) {
        this.hasHistoryReturn = hasHistoryReturn;
        this.mapMediator = mapMediator;
        super.buildAndShow(activity, longExit);
    }

    @Override
    public void setMapMediator(MapMediator mapMediator) {
        this.mapMediator = mapMediator;
    }

    private void onHistoryClick() {
        // getContext() must be a FragmentActivity or this cast throws; if the fragment is missing,
        // only its callback is skipped.
        FragmentActivity activity = (FragmentActivity) getContext();
        NavigateFragment fragment = (NavigateFragment) activity.getSupportFragmentManager().findFragmentByTag("NavigateFragment");
        if (fragment != null) {
            fragment.onHistoryClick();
        }
        mPopupDialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mapMediator = null;
    }
}
