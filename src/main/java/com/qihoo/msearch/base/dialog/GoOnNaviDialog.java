/*
 * Offers to resume an interrupted navigation to a saved destination. onCreate fills the message
 * with the destination name from the ContinueNaviBean. Cancel deletes the saved resume data from
 * the SD card and logs canclenav_maphome. Continue starts quick navigation with the saved start,
 * end and type and logs continuenav_maphome. Both buttons dismiss the dialog first.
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
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;

public class GoOnNaviDialog extends MainBaseDialog {
    protected Activity mContext;
    private TextView  btn_cancel,btn_goon,notice_dialog_content;
    private MapManager mapManager;
    private ViewGroup mRootView;


    private final int TYPE_NOTICE_DIALOG = 1;
    private ContinueNaviBean continueNaviBean;

    /**
     * continueNaviBean and its endPoi are read in onCreate and in the continue handler, and
     * mapManager is used on continue, so all of them must be non-null.
     */
    public GoOnNaviDialog(Activity context,ContinueNaviBean continueNaviBean,MapManager mapManager) {
        super(context, R.style.shortcutDialog);
        mContext = context;
        this.mapManager = mapManager;
        this.continueNaviBean=continueNaviBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_go_on_navi_dialog);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_goon = (TextView) findViewById(R.id.btn_goon);
        notice_dialog_content = (TextView) findViewById(R.id.notice_dialog_content);
        notice_dialog_content.setText(String.format(mContext.getResources().getString(R.string.dest_formatter), continueNaviBean.endPoi.name));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MapUtil.delContinueNaviInfoFromSdCard();
                DotUtils.onEvent("canclenav_maphome");
            }
        });
        btn_goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The string MapFragment is passed as the first argument. Unlike the cancel path,
                // this one does not delete the saved resume data.
                mapManager.go2quicknavigate("MapFragment", continueNaviBean.startPoi, continueNaviBean.endPoi, continueNaviBean.type);
                DotUtils.onEvent("continuenav_maphome");
            }
        });
        // Tapping outside closes the dialog without deleting the saved data or logging an event.
        setCanceledOnTouchOutside(true);
    }



    @Override
    protected int getDialogType() {
        return TYPE_NOTICE_DIALOG;
    }
}
