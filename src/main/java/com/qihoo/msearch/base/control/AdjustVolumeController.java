/*
 * View controller with no view setup whose only action toasts a raise-the-volume hint through the
 * mediator's host activity, doing nothing when no mediator is set.
 */
package com.qihoo.msearch.base.control;

import android.widget.RelativeLayout;

import com.qihoo.msearch.base.utils.ToastUtils;

public class AdjustVolumeController extends ViewController<RelativeLayout> {

    @Override
    protected void initAfterSetMainView(RelativeLayout mainView) {

    }

    public void showHint(){
        if (mapMediator != null) {
            ToastUtils.show(mapMediator.getHostActivity(), "系统声音太小，请提高音量");
        }
    }
}
