/*
 * Shows an hour and minute picker seeded from a Date and reports the chosen time as one string.
 * The constructor stores the date and both callbacks. onCreate fills the pickers and tracks each
 * selection in the hours and minutes fields. onClick dismisses, then passes those fields to the
 * matching callback.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qihoo.haosou.view.news.PickerView;
import com.qihoo.msearch.map.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusSetTimeDialog extends Dialog implements View.OnClickListener {
	private Activity context;
	private PickerView hour_pv,minute_pv;
	private OnCallback callback;
	private OnCancelBack cancel;
	private Button agree,disagree;
	private Date initDate=null;
	/**
	 * Set in onCreate from the seed date without padding, so 9 stays 9. A picker selection
	 * replaces the value with the padded list entry, such as 09.
	 */
	private String hours="0";
	private String minutes="0";

	public interface OnCallback {
		public void onClick(String time);
	}
	public interface OnCancelBack{
		public void onCancelClick();
	}

	public BusSetTimeDialog(Activity context, OnCallback callback,OnCancelBack cancel,Date initDate) {
		super(context, R.style.shortcutDialog);
		this.context = context;
		this.callback = callback;
		this.cancel = cancel;
		this.initDate = initDate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bus_time);
		agree = (Button) findViewById(R.id.agree);
		disagree = (Button) findViewById(R.id.disagree);
		agree.setOnClickListener(this);
		disagree.setOnClickListener(this);

		// initDate is dereferenced here, so the constructor must receive a non-null date.
		hours = initDate.getHours()+"";
		minutes = initDate.getMinutes()+"";

		hour_pv = (PickerView) findViewById(R.id.hour_pv);
		minute_pv = (PickerView) findViewById(R.id.minute_pv);

		hour_pv.setSelected(initDate.getHours());
		minute_pv.setSelected(initDate.getMinutes());

		List<String> hour = new ArrayList<String>();
		List<String> minute = new ArrayList<String>();
		// Labels are always two digits: 0 becomes 00 and 23 stays 23, so picker text has a fixed
		// width.
		for(int i=0;i<24;i++){
			hour.add(i<10 ? "0"+i : i+"");
		}
		for(int i=0;i<60;i++){
			minute.add(i<10 ? "0"+i : i+"");
		}


		hour_pv.setData(hour);
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				hours = text;
			}
		});
		minute_pv.setData(minute);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minutes = text;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.agree) {
			dismiss();
			// The result joins hour and minute with #. Picking 8:30 gives 08#30, while leaving
			// both pickers at a seed of 8:30 gives 8#30.
			callback.onClick(hours+"#"+minutes);
		} else if (id ==  R.id.disagree) {
			dismiss();
			cancel.onCancelClick();
		}

	}

}
