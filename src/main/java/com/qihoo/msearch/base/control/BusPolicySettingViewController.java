/*
 * Runs the two settings rows for bus routes, departure time and route preference. Tapping a row
 * flips its arrow icon and opens a time dialog or a full-screen popup of four preferences, and the
 * dialog's callbacks or the popup's dismissal flip the arrow back. The preference is stored in
 * SettingManager under "buspolicy" and mapped to and from row view ids by MapUtil. Either change
 * is reported to the registered BusPolicySettingChangeListener with a departure date and the
 * policy.
 */
package com.qihoo.msearch.base.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.dialog.BusSetTimeDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.SFPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BusPolicySettingViewController extends
		ViewController<LinearLayout> implements View.OnClickListener {
	private TextView tv_set_time;
	private TextView tv_set_policy;

	private PopupWindow mPopupWindow;

	private ImageView iv_set_time;
	private ImageView iv_set_policy;
	/**
	 * Both flags start true at binding; while a flag is true, its next toggle shows the up arrow.
	 */
	private boolean isTimeDown;
	private boolean isPolicyDown;
	/**
	 * The four rows are assigned only by onSetPolicy from each newly inflated popup, so
	 * onSinglechoice works only after that.
	 */
	private RelativeLayout rl_policy_lesstime;// 时间短
	private RelativeLayout rl_policy_lesswalk;// 少步行
	private RelativeLayout rl_policy_lesstransfer;// 少换乘
	private RelativeLayout rl_policy_lessmetro;// 少地铁
	private RelativeLayout rl_set_policy;
	private SimpleDateFormat sdformat;

	@Override
	protected void initAfterSetMainView(LinearLayout view) {
		View tv_title;
		tv_title = view.findViewById(R.id.rl_set_time);
		tv_title.setOnClickListener(this);
		rl_set_policy=(RelativeLayout) view.findViewById(R.id.rl_set_policy);	
		rl_set_policy.setOnClickListener(this);
		
		tv_set_time = (TextView) view.findViewById(R.id.tv_set_time);
		tv_set_policy = (TextView) view.findViewById(R.id.tv_set_policy);
		iv_set_time = (ImageView) view.findViewById(R.id.iv_set_time);
		iv_set_policy = (ImageView) view.findViewById(R.id.iv_set_policy);
		
		isTimeDown=true;
		isPolicyDown=true;
		sdformat = new SimpleDateFormat("HH:mm"); 
		
		// The stored id defaults to 0 when nothing has been saved; MapUtil turns it into the row
		// view id that refreshBusPolicyHint matches.
		int busPolicyID=SettingManager.getInstance().getInt("buspolicy", 0);
		int currentCheckPolicy=MapUtil.getBusUIID(busPolicyID);
		refreshBusPolicyHint(currentCheckPolicy);
	}
	/**
	 * Any id outside the four rows falls back to the 时间短 label.
	 */
	private void refreshBusPolicyHint(int currentCheckPolicy){
		String currentCheckPolicyHint = "时间短";
		if(currentCheckPolicy == R.id.rb_policy_lesstime){
			currentCheckPolicyHint = "时间短";
		}else if(currentCheckPolicy == R.id.rb_policy_lesswalk){
			currentCheckPolicyHint = "少步行";
		}else if(currentCheckPolicy == R.id.rb_policy_lesstransfer){
			currentCheckPolicyHint = "少换乘";
		}else if(currentCheckPolicy == R.id.rb_policy_lessmetro){
			currentCheckPolicyHint = "少地铁";
		}
		tv_set_policy.setText(currentCheckPolicyHint);
	}
	/**
	 * Each row must hold a TextView at child 0 and an ImageView at child 1. All four rows are
	 * first reset to black text and the unchecked image, then the given row gets the map colour
	 * and the check image, so only one row looks selected.
	 */
	private void onSinglechoice(RelativeLayout choice) {

		TextView textTime = (TextView) rl_policy_lesstime.getChildAt(0);
		textTime.setTextColor(Color.BLACK);
		TextView textWalk = (TextView) rl_policy_lesswalk.getChildAt(0);
		textWalk.setTextColor(Color.BLACK);
		TextView textTransfer = (TextView) rl_policy_lesstransfer.getChildAt(0);
		textTransfer.setTextColor(Color.BLACK);
		TextView textMetro = (TextView) rl_policy_lessmetro.getChildAt(0);
		textMetro.setTextColor(Color.BLACK);

		ImageView imageTime = (ImageView) rl_policy_lesstime.getChildAt(1);
		imageTime.setImageResource(R.drawable.shape_unchecke_cross);

		ImageView imageWalk = (ImageView) rl_policy_lesswalk.getChildAt(1);
		imageWalk.setImageResource(R.drawable.shape_unchecke_cross);

		ImageView imageTransfer = (ImageView) rl_policy_lesstransfer
				.getChildAt(1);
		imageTransfer.setImageResource(R.drawable.shape_unchecke_cross);

		ImageView imageMetro = (ImageView) rl_policy_lessmetro.getChildAt(1);
		imageMetro.setImageResource(R.drawable.shape_unchecke_cross);

		TextView tv_choice = (TextView) choice.getChildAt(0);
		tv_choice.setTextColor(mainView.getContext().getResources()
				.getColor(R.color.default_map_color));
		ImageView iv_choice = (ImageView) choice.getChildAt(1);
		iv_choice.setImageResource(R.drawable.cross);

	}
	
	/**
	 * A fresh popup view is inflated on each call, so the row fields and listeners are rebuilt
	 * every time it opens.
	 */
	private void onSetPolicy() {
		
		Context context = this.mainView.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupView = inflater.inflate(R.layout.dialog_bus_route_type, null);
		// Root clicks reach this controller's onClick, which dismisses the popup for the
		// ll_bus_route_type id.
		popupView.setOnClickListener(this);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing triggers the dismiss listener, which flips the arrow back; the choice
				// is then saved and reported with the last chosen departure time, or now if none
				// was chosen.
				refreshBusPolicyHint(v.getId());
				onSinglechoice((RelativeLayout) v);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}

			  int  busPolicy =MapUtil.getBusPolicyID(v.getId());
			  SettingManager.getInstance().putInt("buspolicy",busPolicy);
			  if(busPolicySettingChangeListener != null){
				  busPolicySettingChangeListener.onBusPolicySettingChanged(getLastSetDate() == null ? new Date():getLastSetDate(), busPolicy);
				}
			
			

			}
		};
		rl_policy_lesstime = (RelativeLayout) popupView
				.findViewById(R.id.rb_policy_lesstime);
		rl_policy_lesswalk = (RelativeLayout) popupView
				.findViewById(R.id.rb_policy_lesswalk);
		rl_policy_lesstransfer = (RelativeLayout) popupView
				.findViewById(R.id.rb_policy_lesstransfer);
		rl_policy_lessmetro = (RelativeLayout) popupView
				.findViewById(R.id.rb_policy_lessmetro);

		
	
			rl_policy_lesstime.setOnClickListener(onClickListener);
			rl_policy_lesswalk.setOnClickListener(onClickListener);
			rl_policy_lesstransfer.setOnClickListener(onClickListener);
			rl_policy_lessmetro.setOnClickListener(onClickListener);
		
		
	
			// Pre-selects the row of the stored preference before the popup appears.
			int busPolicyID=SettingManager.getInstance().getInt("buspolicy", 0);
			int currentCheckPolicy=MapUtil.getBusUIID(busPolicyID);		
			RelativeLayout rb_checked_policy = (RelativeLayout) popupView.findViewById(currentCheckPolicy);
			this.onSinglechoice(rb_checked_policy);
		
	
	

		mPopupWindow = new SFPopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Semi-transparent black fills the full-size popup behind the rows.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
		mPopupWindow.showAsDropDown(rl_set_policy);

		// Any dismissal, by row choice or outside touch, flips the policy arrow back.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isPolicyDown = toggle(isPolicyDown, iv_set_policy, R.drawable.up, R.drawable.down);

			}
		});

	}
	/**
	 * Needs sdformat from initAfterSetMainView; for example, 8:05 in the morning shows "08:05 出发".
	 */
	public void refreshTimeSetting(Date date)
	{
		String departure = sdformat.format(date);
		departure=String.format("%s 出发", departure);
		tv_set_time.setText(departure);
	}
	private void onSetTime() {
		
		// The dialog opens at the last confirmed time, or now if none was confirmed.
		Date initDate=new Date();
		if(getLastSetDate() == null){
			initDate=new Date();
		}else{
			initDate=getLastSetDate();
		}
		BusSetTimeDialog timeDlg = new BusSetTimeDialog(
				mapMediator.getHostActivity(), new BusSetTimeDialog.OnCallback() {

					@Override
					public void onClick(String timePicker) {
						
						// picker result is "hour#minute"
						String[] times = timePicker.split("#");
						
						// Example: "8#30" gives today's date at 08:30 local time, with seconds
						// taken from the moment of the callback; a string without "#" or with
						// non-numeric parts throws.
						Date date = new Date();
						date.setHours(Integer.parseInt(times[0]));
						date.setMinutes(Integer.parseInt(times[1]));
						
						// Confirming flips the arrow back, shows and stores the time, then reports
						// it with the stored preference.
						isTimeDown = toggle(isTimeDown, iv_set_time, R.drawable.up, R.drawable.down);
						refreshTimeSetting(date);
						
						setLastSetDate(date);
						
						if(busPolicySettingChangeListener != null){
							int busPolicy=SettingManager.getInstance().getInt("buspolicy",0);											
							busPolicySettingChangeListener.onBusPolicySettingChanged(date, busPolicy);
						}
					}
				},new BusSetTimeDialog.OnCancelBack(){

					@Override
					public void onCancelClick() {
						
						// Cancelling only flips the arrow; the previous time and label stay.
						isTimeDown= toggle(isTimeDown, iv_set_time, R.drawable.up, R.drawable.down);
					}
					
				},initDate);
		timeDlg.show();
	}

	private BusPolicySettingChangeListener busPolicySettingChangeListener;
	
	public BusPolicySettingChangeListener getBusPolicySettingChangeListener() {
		return busPolicySettingChangeListener;
	}

	public void setBusPolicySettingChangeListener(
			BusPolicySettingChangeListener busPolicySettingChangeListener) {
		this.busPolicySettingChangeListener = busPolicySettingChangeListener;
	}

	@Override
	public void onClick(View v) {
		// Each row click logs its event, flips its arrow to up and opens its chooser.
		int id = v.getId();
		if (id == R.id.rl_set_time) {
		    isTimeDown = toggle(isTimeDown, iv_set_time, R.drawable.up, R.drawable.down);
			DotUtils.onEvent("route_busing_gotime");
			onSetTime();
		} else if (id == R.id.rl_set_policy) {
			DotUtils.onEvent("route_busing_pianhao");
			isPolicyDown=toggle(isPolicyDown, iv_set_policy, R.drawable.up, R.drawable.down);
			onSetPolicy();
		} else if (id == R.id.ll_bus_route_type) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}

		
	}
	
	/**
	 * Shows TResourceID when toggle is true and FResourceID otherwise, returning the inverted flag
	 * for the caller to store; for example, toggle(true, ...) shows the up image and returns
	 * false.
	 */
	private boolean toggle(boolean toggle, ImageView img, int TResourceID,
			int FResourceID) {

		if (toggle) {

			img.setImageResource(TResourceID);
			toggle = false;
		} else {

			img.setImageResource(FResourceID);
			toggle = true;
		}

		return toggle;
	}
	/**
	 * Null until a time is confirmed; until then, preference changes report the current time
	 * instead.
	 */
	private Date lastSetDate;
	public Date getLastSetDate() {
		return lastSetDate;
	}

	public void setLastSetDate(Date lastSetDate) {
		this.lastSetDate = lastSetDate;
	}
}
