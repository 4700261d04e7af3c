/*
 * Pops up details of a road event: type icon, type name, hints, start and end time, and source.
 * The setters write straight into views that onCreate looks up, and onCreate runs on the first
 * show. Callers must therefore show the dialog before calling any setter, or the views are still
 * null. The close icon dismisses and logs an event, and a tap outside also closes the dialog.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.map.R;

public class RoadEventDialog extends MainBaseDialog {
    protected Activity mContext;
    private ImageView iv_road_type;
    private TextView tv_type_name;
    private TextView tv_event_hint;
    private TextView tv_notice_hint;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_source;
    private ImageView iv_close;

    /**
     * Like every setter here, this works only after onCreate has bound the views.
     */
    public void setRoadTypeImg(Bitmap img) {
        iv_road_type.setImageBitmap(img);
    }

    public void setTypeName(String typeName) {
        tv_type_name.setText(typeName);
    }

    public void setEventHint(String eventHint) {
        tv_event_hint.setText(eventHint);
    }

    public void setNoticeContent(String noticeInfo) {
        tv_notice_hint.setText(noticeInfo);
    }

    public void setStartTime(String startTime) {
        tv_start_time.setText(startTime);
    }

    public void setEndTime(String endTime) {
        tv_end_time.setText(endTime);
    }

    public void setSource(String source) {
        tv_source.setText(source);
    }

    public RoadEventDialog(Activity context) {
        super(context, R.style.popupMenuLineEvent);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_road_event_dialog);
        iv_road_type = (ImageView) findViewById(R.id.iv_road_type);
        iv_close = (ImageView) findViewById(R.id.iv_close);

        tv_type_name = (TextView) findViewById(R.id.tv_type_name);
        tv_event_hint = (TextView) findViewById(R.id.tv_event_hint);
        tv_notice_hint = (TextView) findViewById(R.id.tv_notice_hint);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_source = (TextView) findViewById(R.id.tv_source);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The "road_event_dot" event is logged only for the close icon, not when a tap
                // outside dismisses the dialog.
                DotUtils.onEvent("road_event_dot");
            }
        });

        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getDialogType() {
        // Reports type 0, whereas the notice dialogs in this package return 1.
        return 0;
    }
}
