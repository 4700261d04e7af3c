/*
 * Base exit-confirmation dialog for navigation. initView wires the exit and cancel buttons. Exit
 * passes the isMoni flag to NavigationActivity.dotUtils when that is present, dismisses the popup
 * and asks the fragment tagged NavigateFragment to exit. Cancel only dismisses.
 */
package com.qihoo.msearch.base.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.map.R;

public abstract class ExitDialog extends AbstractDialog implements
        View.OnClickListener {

    private MapMediator mapMediator;
    //是否为模拟导航
    private boolean isMoni;
    @Override
    protected void initView(View view) {
        View close = view.findViewById(R.id.close);
        View dismissMenu = view.findViewById(R.id.btn_close_dialog);
        close.setOnClickListener(this);
        dismissMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.close) {//退出
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.onDialogExitButton(isMoni);
            }
            onCloseClick();
        } else if (id == R.id.btn_close_dialog) {//放弃退出
            mPopupDialog.dismiss();
        }
    }

    private void onCloseClick() {
        mPopupDialog.dismiss();
        // getContext must return a FragmentActivity, or this cast throws. If no fragment is tagged
        // NavigateFragment, the dialog simply closes.
        FragmentActivity context = (FragmentActivity) getContext();
        NavigateFragment exitDialog = (NavigateFragment) context.getSupportFragmentManager().findFragmentByTag("NavigateFragment");
        if(exitDialog != null){
            exitDialog.onExitClick();
        }
    }

    public void setMapMediator(MapMediator mapMediator) {
        this.mapMediator = mapMediator;
    }

    public boolean isMoni() {
        return isMoni;
    }

    public void setMoni(boolean moni) {
        isMoni = moni;
    }
}
