/*
 * Drives a navigation quick-settings panel: createView inflates the layout into mainView, wires
 * the controls, and restores each one from SettingManager. It then writes every user change back
 * to storage and applies it live to the map mediator. Radio changes go through one RadioGroup
 * handler and checkbox changes through one CompoundButton handler; both branch on view ids. The
 * stored ints use 0 for the default choice (broadcast on, media voice, heading-up) and 1 for the
 * other, and missing keys read as 0. createView must run after mainView is set, and
 * setOnBackClickListner must be called before the finish button is pressed.
 */
package com.qihoo.msearch.base.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;

public class TrafficQuickOnlineSettingController extends
		ViewController<LinearLayout> implements RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {
	RadioGroup rg_voice_select;
	RadioButton rb_bluetooth_voice, rb_phone_voice;
	RadioButton rb_zhengbei, rb_chetou;
	RadioGroup rg_chetou_select;
	CheckBox cb_bobao_lukuang,cb_bobao_dianziyan,cb_bobao_jingshi,cb_auto_drive;
	Button btn_finish;
	/**
	 * Checkbox changes reach the map through mapManager.getMapMediator(), while radio changes call
	 * mapMediator directly.
	 */
	MapManager mapManager;
	boolean myvisible;

	public void setViewVisible(boolean visible) {
		myvisible = visible;
	};

	public TrafficQuickOnlineSettingController(MapManager manager) {
		this.mapManager = manager;
	}

	/**
	 * Called by the finish button; if it was never set, a click throws a NullPointerException.
	 */
	OnBackClickListener backClickListener;

	@Override
	protected void initAfterSetMainView(LinearLayout view) {
	}

	public void setOnBackClickListner(OnBackClickListener backClickListner) {
		this.backClickListener = backClickListner;
	}

	public interface OnBackClickListener {
		public void onClicked();
	}

	/**
	 * Restores control state from storage. Voice 0 checks the media/bluetooth button and 1 the
	 * phone button; car mode 0 is heading-up (rb_chetou) and 1 north-up (rb_zhengbei). For the
	 * three broadcast checkboxes the value is inverted: 0 checks the box, 1 clears it. Any other
	 * stored value leaves that control as the layout set it. Because the checkbox listeners are
	 * already attached, each state change here fires onCheckedChanged, which writes the same value
	 * back and calls the matching enable method on the mediator.
	 */
	private void init() {
		int vocieselect = SettingManager.getInstance().getInt(
				"navi_voice_bluetooth", 0);
		if (vocieselect == 0) {
			rb_bluetooth_voice.setChecked(true);
		} else if (1 == vocieselect) {
			rb_phone_voice.setChecked(true);
		}

		int carMode = SettingManager.getInstance().getInt(
				"navicarmode", 0);
		if (carMode == 0) {
			rb_chetou.setChecked(true);
		} else if (1 == carMode) {
			rb_zhengbei.setChecked(true);
		}
		int lukuang = SettingManager.getInstance().getInt(
				"cb_trafficstate", 0);
		if(lukuang == 0){
			cb_bobao_lukuang.setChecked(true);
		}else if(1 == lukuang){
			cb_bobao_lukuang.setChecked(false);
		}
		int eye = SettingManager.getInstance().getInt(
				"cb_eyestate", 0);
		if(eye == 0){
			cb_bobao_dianziyan.setChecked(true);
		}else if(1 == eye){
			cb_bobao_dianziyan.setChecked(false);
		}
		int warning = SettingManager.getInstance().getInt(
				"cb_warning", 0);
		if(warning == 0){
			cb_bobao_jingshi.setChecked(true);
		}else if(1 == warning){
			cb_bobao_jingshi.setChecked(false);
		}

		// Unlike the int keys, auto drive is stored as a boolean, defaulting to true when absent.
		cb_auto_drive.setChecked(SettingManager.getInstance().getBoolean(
				"cb_auto_drive", true));
	}

	/**
	 * Shared by both radio groups. It reads the group's checked id and branches on the button id,
	 * so either group lands in the right branch. North-up stores 1 and sets FOLLOWING, heading-up
	 * stores 0 and sets COMPASS. The voice choice is stored only.
	 */
	@Override
	public void onCheckedChanged(RadioGroup view, int checkid) {
		int checkedId = view.getCheckedRadioButtonId();
		if (checkedId == R.id.rb_bluetooth_voice) {
			DotUtils.onEvent("sh_lkkbset_media_open");
			SettingManager.getInstance().putInt("navi_voice_bluetooth",
					0);
		} else if (checkedId == R.id.rb_phone_voice) {
			DotUtils.onEvent("sh_lkkbset_mob_open");
			SettingManager.getInstance().putInt("navi_voice_bluetooth",
					1);
		}else if (checkedId == R.id.rb_zhengbei) {
			// 切换正北
			DotUtils.onEvent("sh_lkkbset_3D_close");
			SettingManager.getInstance().putInt("navicarmode",
					1);
			mapMediator.setNaviLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
		} else if (checkedId == R.id.rb_chetou) {
			// 切换车头朝上
			DotUtils.onEvent("sh_lkkbset_3D_open");
			SettingManager.getInstance().putInt("navicarmode",
					0);
			mapMediator.setNaviLocationMode(MyLocationConfiguration.LocationMode.COMPASS);
		}
	}

	/**
	 * Shared by all four checkboxes. For the three broadcast boxes, checked stores 0 and unchecked
	 * stores 1, matching the inverted reading in init, and the mediator prompt is toggled to the
	 * same on/off state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int viewId = buttonView.getId();
		if (viewId == R.id.cb_bobao_jingshi) {
			if (cb_bobao_jingshi.isChecked()) {
				SettingManager.getInstance()
				.putInt("cb_warning", 0);
				mapManager.getMapMediator().enableGuidePrompt(true);
			} else {
				SettingManager.getInstance()
				.putInt("cb_warning", 1);
				mapManager.getMapMediator().enableGuidePrompt(false);
			}
		} else if (viewId == R.id.cb_bobao_lukuang) {
			if (cb_bobao_lukuang.isChecked()) {
				DotUtils.onEvent("sh_lkkbset_trafficbro_open");
				SettingManager.getInstance().putInt("cb_trafficstate", 0);
				mapManager.getMapMediator().enableTrafficPrompt(true);
			} else {
				DotUtils.onEvent("sh_lkkbset_trafficbro_close");
				SettingManager.getInstance().putInt("cb_trafficstate", 1);
				mapManager.getMapMediator().enableTrafficPrompt(false);
			}
		} else if (viewId == R.id.cb_bobao_dianziyan) {
			if (cb_bobao_dianziyan.isChecked()) {
				DotUtils.onEvent("sh_lkkbset_eyebro_open");
				SettingManager.getInstance().putInt("cb_eyestate", 0);
				mapManager.getMapMediator().enableEEyePrompt(true);
			} else {
				DotUtils.onEvent("sh_lkkbset_eyebro_close");
				SettingManager.getInstance().putInt("cb_eyestate", 1);
				mapManager.getMapMediator().enableEEyePrompt(false);
			}
		} else if(viewId == R.id.cb_auto_drive) {
			SettingManager.getInstance().putBoolean("cb_auto_drive",
					isChecked);
			putAutoCheck(isChecked);
			DotUtils.onEvent(isChecked ? "sh_set_screen_open" : "sh_set_screen_close");
		}
	}

	private void putAutoCheck(boolean isChecked) {
		new SharedPreferenceUtils(AppGlobal.getBaseApplication(), 
				"QSRSelf").putBoolean("APP_AUTO_DRIVE", isChecked);
	}

	/**
	 * Looks the fragment up by tag in the host activity's support fragment manager; returns null
	 * when no fragment carries that tag.
	 */
	private NavigateFragment getNavigateFragment() {
		NavigateFragment fragment = (NavigateFragment) mapManager.getMapMediator().getHostActivity()
				.getSupportFragmentManager()
				.findFragmentByTag("TrafficQuickOnlineFragment");
		return fragment;
	}

	public void createView() {
		// Inflating with a null root drops the layout root's XML layout params; the view takes
		// mainView's defaults when it is added.
		View view = LayoutInflater.from(mainView.getContext()).inflate(
				R.layout.fragment_setting_traffic_quick, null);
		mainView.addView(view);

		cb_bobao_lukuang = (CheckBox) view
				.findViewById(R.id.cb_bobao_lukuang);
		cb_bobao_lukuang.setOnCheckedChangeListener(this);

		cb_bobao_dianziyan = (CheckBox) view
				.findViewById(R.id.cb_bobao_dianziyan);
		cb_bobao_dianziyan.setOnCheckedChangeListener(this);

		cb_bobao_jingshi = (CheckBox) view
				.findViewById(R.id.cb_bobao_jingshi);
		cb_bobao_jingshi.setOnCheckedChangeListener(this);

		rb_chetou = (RadioButton) view
				.findViewById(R.id.rb_chetou);
		rb_zhengbei = (RadioButton) view
				.findViewById(R.id.rb_zhengbei);
		rb_bluetooth_voice = (RadioButton) view
		.findViewById(R.id.rb_bluetooth_voice);
		rb_phone_voice = (RadioButton) view
		.findViewById(R.id.rb_phone_voice);
		cb_auto_drive = (CheckBox) view
				.findViewById(R.id.cb_auto_drive);
		cb_auto_drive.setOnCheckedChangeListener(this);
		// Runs after the checkboxes have listeners but before the radio groups get theirs, so
		// restoring the voice and orientation buttons triggers no RadioGroup callback, no mediator
		// call and no event.
		init();
		
		rg_chetou_select = (RadioGroup) view.findViewById(R.id.rg_chetou_select);
		rg_chetou_select.setOnCheckedChangeListener(this);
		rg_voice_select = (RadioGroup) view.findViewById(R.id.rg_vocie_select);
		rg_voice_select.setOnCheckedChangeListener(this);
		
		btn_finish = (Button) view
		.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				backClickListener.onClicked();
			}
		});
	}
	

}
