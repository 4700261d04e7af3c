/*
 * Offers to resume an earlier navigation by showing the saved destination's name in the message.
 * The continue button closes the dialog and starts quick navigation from the stored start point to
 * the stored end point with the stored type. The bean and the map manager come in through the
 * constructor and are read only when the views are built and clicked. Both must therefore be
 * non-null, and the bean's endPoi must be set, before the dialog is shown. Cancel and a tap
 * outside just close it.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.ContinueNaviBean;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.map.R;

public class PermissionGuideDialog extends MainBaseDialog {

    protected Activity mContext;

    private ViewGroup mRootView;
    private TextView btn_cancel;

    private TextView btn_goon;

    private TextView notice_dialog_content;

    /**
     * Reported by getDialogType; ShortCutDialog returns the same value.
     */
    private final int TYPE_NOTICE_DIALOG = 1;
    private MapManager mapManager;
    private ContinueNaviBean continueNaviBean;

    public PermissionGuideDialog(Activity context, ContinueNaviBean continueNaviBean, MapManager mapManager) {
        super(context, R.style.shortcutDialog);
        this.mContext = context;
        this.mapManager = mapManager;
        this.continueNaviBean = continueNaviBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_go_on_navi_dialog);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_goon = (TextView) findViewById(R.id.btn_goon);
        notice_dialog_content = (TextView) findViewById(R.id.notice_dialog_content);
        // The destination name is substituted into the dest_formatter resource string, so endPoi
        // must be non-null when onCreate runs.
        notice_dialog_content.setText(String.format(mContext.getResources().getString(R.string.dest_formatter), continueNaviBean.endPoi.name));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then launches navigation from the "MapFragment" origin and
                // records the "continuenav_maphome" event.
                dismiss();
                mapManager.go2quicknavigate("MapFragment", continueNaviBean.startPoi, continueNaviBean.endPoi, continueNaviBean.type);
                DotUtils.onEvent("continuenav_maphome");
            }
        });
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getDialogType() {
        return TYPE_NOTICE_DIALOG;
    }

}
