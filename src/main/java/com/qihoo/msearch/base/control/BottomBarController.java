/*
 * Runs the bottom bar of a navigation screen. It finds the left, right, middle and close controls
 * in a given LinearLayout, sends all their clicks through one debounced handler, and passes the
 * results on to the map mediator, the NavigateFragment or subclass hooks. The travel mode in the
 * mediator's navigation data decides how the right control is bound and set up. A Handler counts
 * down on the cancel button and removes the bottom cancel bar when it reaches zero. Subclasses
 * supply the middle part, and middleStateButton records whether the user has left their location
 * (1) or is navigating again (0).
 */
package com.qihoo.msearch.base.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.map.R;

/**
 * Subclasses build and handle the middle part through the abstract hooks; this base class owns the
 * shared controls, the countdown and the voice state.
 */
public abstract class BottomBarController extends ViewController<LinearLayout> implements View.OnClickListener {

	public TextView left_tv;
	private boolean isMoni;
	private View referView;
	public View bottomBar;
	public View rightview;
	private ImageView rightVoiceBtn;
	public View bottom_bar_middle_container;
	public TextView navi_close;
	public TextView btn_close_dialog;
	private NaviPolicyController naviPolicyController;
	
	protected MapManager mapManager;
	private int mLastDist = -1;
	/**
	 * Time of the last accepted click on any bar control, in elapsedRealtime milliseconds; init
	 * sets it to -1 so the first click passes the 200 ms check.
	 */
	protected long lastMiddlePartClickTime;
	protected int middleStateButton;
	private String descMiddle;
	
	/**
	 * Zero means no confirmation text has been spoken yet, which lets the first voice toggle speak
	 * at once.
	 */
	private long lastPlayTextTime;//单位毫秒
	private boolean isSoundOn;//语音播报是否开启
	
	protected boolean isDark;//夜间模式
	private View divider1;
	protected View divider2;
	protected View divider3;
	protected View divider_close;
	private CancelTimmerController mCancelTimmerController;
	private int currentRouteType = -1;
	private boolean isNavigate3D;
	private NaviPolicyController.onNaviPolicyOnConfirmLister naviPolicyOnConfirmLister;
	protected boolean visible;//图标；false：隐藏，true：显示
	/**
	 * Message code, tick interval in milliseconds and starting count for the cancel countdown:
	 * ticks show 5 down to 0, one per second, so the bar is removed about 6 seconds after the
	 * timer starts.
	 */
	private final int CANCEL_TIMER = 3;
	private final int DELAY_CANCEL_TIME=1000;
	private int counter = 5;
	private int speakRole;//播报角色

	public boolean getIconVisible(){
		return visible;
	}

	public void setIconVisible(boolean isVisible) {
		this.visible = isVisible;
	}
	
	/**
	 * Binds all bar views from mainView and attaches this controller as their click listener; it
	 * then applies the current dark setting and clears any pending countdown messages.
	 */
	@Override
	protected void initAfterSetMainView(LinearLayout mainView){
		this.bottomBar = mainView.findViewById(R.id.bottombar);
		View leftview = mainView.findViewById(R.id.bottom_bar_left);
		leftview.setOnClickListener(this);
		left_tv = (TextView)mainView.findViewById(R.id.tv_bottom_bar_left);
		// The travel mode is mapped to a radio-button id, so the route type is compared with R.id
		// values rather than with raw mode codes.
		int traModeID = mapMediator.getNaviData().travelMode;
		currentRouteType = MapUtil.getRouteUIID(traModeID);

		// In the rb_jiache mode the right control is the policy button; the voice icon is set up
		// there only when isMoni is true.
		if(currentRouteType == R.id.rb_jiache){
			rightview = mainView.findViewById(R.id.ll_bottom_bar_right);
			rightview.setVisibility(View.VISIBLE);
			rightview.setOnClickListener(this);
			if(isMoni){
				initRightBtn(rightview);
			}
		}else if (currentRouteType == R.id.rb_buxing) {
			rightview = mainView.findViewById(R.id.bottom_bar_right);
			if (rightview == null) {
				rightview = mainView.findViewById(R.id.ll_bottom_bar_right);
			}
			rightview.setVisibility(View.VISIBLE);
			rightview.setOnClickListener(this);
			initRightBtn(rightview);
		}
		this.bottom_bar_middle_container = mainView.findViewById(R.id.bottom_bar_middle_container);
		bottom_bar_middle_container.setOnClickListener(this);
		initMiddle(mainView);
		this.divider2 = mainView.findViewById(R.id.bottombardivider2);
		this.divider3 = mainView.findViewById(R.id.bottombardivider3);
		this.divider_close = mainView.findViewById(R.id.divider_close);
		this.navi_close = (TextView)mainView.findViewById(R.id.navi_close);
		this.btn_close_dialog = (TextView)mainView.findViewById(R.id.btn_close_dialog);

		// The close-dialog and end buttons are optional in the layout, so both are null-checked;
		// the label starts at 6 to match the countdown that follows.
		if(btn_close_dialog != null){
			btn_close_dialog.setText(String.format("\u53d6\u6d88 (%s%s)",6,"\u79d2"));
			btn_close_dialog.setOnClickListener(this);
		}
		if(navi_close != null){
			navi_close.setOnClickListener(this);
		}
		lastMiddlePartClickTime = -1l;
		onLightChange(isDark);

		// The Handler is created lazily and emptied, so a re-inflated view never receives ticks
		// left from an earlier countdown.
		if (mCancelTimmerController == null) {
			mCancelTimmerController = new CancelTimmerController();
		}
		mCancelTimmerController.removeCallbacksAndMessages(null);
	}

	/**
	 * Does the same binding as initAfterSetMainView for a new main view, but calls reinitMiddle so
	 * that subclasses can rebind their middle part.
	 */
	public void reinit(LinearLayout mainView){
		this.mainView = mainView;
		this.bottomBar = mainView.findViewById(R.id.bottombar);
		View leftview = mainView.findViewById(R.id.bottom_bar_left);
		leftview.setOnClickListener(this);
		int traModeID = mapMediator.getNaviData().travelMode;
		currentRouteType = MapUtil.getRouteUIID(traModeID);
		if(currentRouteType == R.id.rb_jiache){
			rightview = mainView.findViewById(R.id.ll_bottom_bar_right);
			rightview.setVisibility(View.VISIBLE);
			rightview.setOnClickListener(this);
			if(isMoni)
			{
				initRightBtn(rightview);
			}
		}else if (currentRouteType == R.id.rb_buxing) {
			rightview = mainView.findViewById(R.id.bottom_bar_right);
			rightview.setVisibility(View.VISIBLE);
			rightview.setOnClickListener(this);
			initRightBtn(rightview);
		}
		this.bottom_bar_middle_container = mainView.findViewById(R.id.bottom_bar_middle_container);

		bottom_bar_middle_container.setOnClickListener(this);
		reinitMiddle(mainView);
		this.divider2 = mainView.findViewById(R.id.bottombardivider2);
		this.divider3 = mainView.findViewById(R.id.bottombardivider3);
		this.divider_close = mainView.findViewById(R.id.divider_close);
		this.navi_close = (TextView)mainView.findViewById(R.id.navi_close);
		this.btn_close_dialog = (TextView)mainView.findViewById(R.id.btn_close_dialog);

		if(btn_close_dialog != null){
			btn_close_dialog.setText(String.format("\u53d6\u6d88 (%s%s)",6,"\u79d2"));
			btn_close_dialog.setOnClickListener(this);
		}
		if(navi_close != null){
			navi_close.setOnClickListener(this);
		}
		lastMiddlePartClickTime = -1l;
		onLightChange(isDark);

		if (mCancelTimmerController == null) {
			mCancelTimmerController = new CancelTimmerController();
		}
		mCancelTimmerController.removeCallbacksAndMessages(null);
	}

	protected abstract void initMiddle(LinearLayout mainView);
	protected abstract void reinitMiddle(LinearLayout mainView);
	
	public TextView getNaviClose(){

		return navi_close;
	}
	
	/**
	 * Sets the icon to the current sound state and pushes that state and the mediator's speak role
	 * back to the mediator, so the icon and the voice engine start out matching.
	 */
	protected void initRightBtn(View rightview){
		rightVoiceBtn = (ImageView)rightview;
		rightVoiceBtn.setImageResource(isSoundOn()?R.drawable.voiceon:R.drawable.voiceoff);
		speakRole = mapMediator.getSpeakRole();
		mapMediator.enableVoicePrompt(isSoundOn(),speakRole);
	}

	/**
	 * 导航结束按钮点击
	 */
	private void onCloseClick(){
		// Finds the fragment by its tag and asks it to exit navigation; nothing happens if the
		// fragment is not attached.
		FragmentActivity fragmentActivity = (FragmentActivity) mainView.getContext();
		NavigateFragment navigateFragment = (NavigateFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("NavigateFragment");
		if (navigateFragment != null) navigateFragment.naviExit();
	}

	/**
	 * 移除底部的取消按钮
	 */
	public void setNaviBottom(){

		// The null check matters because releaseRefs clears mainView, and the countdown can still
		// call this method afterwards.
		if(mainView != null){
			FragmentActivity fragmentActivity = (FragmentActivity) mainView.getContext();
			NavigateFragment navigateFragment = (NavigateFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("NavigateFragment");
			if (navigateFragment != null) navigateFragment.delBottomCancel();
		}
	}

	/**
	 * 删除CancelTimmer并设置为null
	 */
	public void removeCancelTimmer() {
		// Nulling the Handler stops resetCancelTimmer from acting until initCancelTimmer creates a
		// new one.
		if (mCancelTimmerController != null) {
			mCancelTimmerController.removeCallbacksAndMessages(null);
			mCancelTimmerController = null;
		}
	}

	/**
	 * 重置按钮上的倒计时的时间
	 */
	public void resetCancelTimmer(){
		// The label and counter are reset only when the button exists, which puts the countdown
		// back to its starting display of 6.
		if(mCancelTimmerController != null){
			mCancelTimmerController.removeCallbacksAndMessages(null);
			if(btn_close_dialog != null){
				btn_close_dialog.setText(String.format("\u53d6\u6d88 (%s%s)",6,"\u79d2") );	
				counter = 5;
			}				
		}
	}

	/**
	 * 初始化CancelTimmer定时器
	 */
	public void initCancelTimmer(){
		// Removing pending ticks first keeps repeated left-button clicks from running several
		// countdowns in parallel; each click restarts from 5.
		if(mCancelTimmerController == null){
			mCancelTimmerController = new CancelTimmerController();
		}	
		mCancelTimmerController.removeMessages(CANCEL_TIMER);
		Message msg = mCancelTimmerController.obtainMessage(CANCEL_TIMER);
		mCancelTimmerController.sendMessageDelayed(msg, DELAY_CANCEL_TIME);	
		counter = 5;
	}

	/**
	 * Each tick shows the current count and then decrements it, and the next tick is posted one
	 * second later; if the button is null, no tick is posted again and the countdown stops.
	 */
	private class CancelTimmerController extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

			case CANCEL_TIMER:
				if(btn_close_dialog != null){		
					// Trace: counter 0 is shown, the post-decrement makes it -1, and the branch
					// below then removes the cancel bar and resets the label to 6.
					btn_close_dialog.setText(String.format("\u53d6\u6d88 (%s%s)",counter--,"\u79d2") );
					if(counter < 0){
						setNaviBottom();
						resetCancelTimmer();
					}else{
						Message lMsg = mCancelTimmerController.obtainMessage(CANCEL_TIMER);
						mCancelTimmerController.sendMessageDelayed(lMsg, DELAY_CANCEL_TIME);			
					}
				}
				break;	

			default:
				break;	
			}


		}
	}
	
	/**
	 * Clicks arriving less than 200 ms after the last accepted one are dropped for every control.
	 * For example, a click at 10,000 ms is handled, but one at 10,150 ms is ignored.
	 */
	@Override
	public void onClick(View v) {
		long currentClickTime = SystemClock.elapsedRealtime();	
		if(currentClickTime - lastMiddlePartClickTime >= 200L){
			lastMiddlePartClickTime = currentClickTime;
			int i = v.getId();
			if(i == R.id.navi_close){//Navigation End Button
				onCloseClick();
				// Ending navigation also discards the Handler, so no further countdown ticks can
				// fire.
				removeCancelTimmer();
			} else if (i == R.id.btn_close_dialog) {//Cancel Button
				setNaviBottom();
				resetCancelTimmer();
			} else if (i == R.id.bottom_bar_left) {
				onLeftBtnClick();
				// Opening the exit prompt starts the cancel countdown, which removes the bottom
				// cancel bar on its own after about 6 seconds.
				initCancelTimmer();
			} else if (i == R.id.bottom_bar_right) {//Mute Button
				try {
					onRightVoiceBtnClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (i == R.id.ll_bottom_bar_right) {//导航策略按钮
				try {
					onRightBtnClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (i == R.id.bottom_bar_middle_container) {
				onClickMiddle();
				sendDelay10sOrderToContinueNavigate();
			}
		}
	}
	public void onScreenChanged(Activity activity){
		if(naviPolicyController != null){
			naviPolicyController.onScreenChanged(activity);
		}
	}

	/**
	 * 模拟点击中间按钮
	 */
	public void simulateMiddle() {
		onClickMiddle();
		if(mapMediator != null){
			mapMediator.sendDelay10sOrderToContinueNavigate(3);
		}
	}

	/**
	 * 延时10秒后继续导航
	 */
	private void sendDelay10sOrderToContinueNavigate(){
		if(mapMediator != null){
			mapMediator.sendDelay10sOrderToContinueNavigate();
		}
	}

	protected abstract void onClickMiddle();
	protected abstract void returnMyLocationForChild();
	protected abstract void onLeaveMyLocationForChild();
	public abstract void continueToNavigateForChild();

	public void setMapManager(MapManager mapManager){
		this.mapManager = mapManager;
	}

	public void setNaviPolicyOnConfirmLister(NaviPolicyController.onNaviPolicyOnConfirmLister naviPolicyLister){
		naviPolicyOnConfirmLister = naviPolicyLister;
	}

	public void setMoni(boolean isMoni){
		this.isMoni = isMoni;
	}

	public void setRightView(View referView)
	{
		this.referView = referView;
	}

	/**
	 * A new NaviPolicyController is built on every click and registered with the mediator; later
	 * screen, resume and light changes reach only the latest one.
	 */
	protected void onRightBtnClick() {
		
		naviPolicyController=new NaviPolicyController();
		naviPolicyController.setMediator(mapMediator);
		naviPolicyController.setMainView(rightview);
		naviPolicyController.setNaviPolicyOnConfirmLister(naviPolicyOnConfirmLister);
		naviPolicyController.setDark(isDark);

		mapMediator.seNaviPolicy(naviPolicyController);
		naviPolicyController.onMoreClicked();
	}

	/**
	 * Flips the sound flag and then updates the icon, the toast and the mediator's voice setting.
	 * The text is spoken only when sound is on and more than 2000 ms have passed since it was last
	 * spoken; for example, toggles at 5,000 ms and 6,500 ms speak only once.
	 */
	protected void onRightVoiceBtnClick(){
		setSoundOn(!isSoundOn());
		String text=(isSoundOn())?"\u8bed\u97f3\u63d0\u793a\u5df2\u6253\u5f00":"\u8bed\u97f3\u63d0\u793a\u5df2\u5173\u95ed";
		rightVoiceBtn.setImageResource(isSoundOn()?R.drawable.voiceon:R.drawable.voiceoff);

		ToastUtils.show(mainView.getContext().getApplicationContext(), text);
		long current = SystemClock.elapsedRealtime();
		mapMediator.enableVoicePrompt(isSoundOn(),speakRole);
		if((current- lastPlayTextTime > 2000L || lastPlayTextTime == 0)&& isSoundOn()){
			mapMediator.playText(text,speakRole);
			lastPlayTextTime = current;
		}
		// dotUtils is a static field that may be unset, so the mute event is recorded only when it
		// exists.
		if(NavigationActivity.dotUtils != null){
			NavigationActivity.dotUtils.onMuteClick();
		}
	}

	protected void onLeftBtnClick() {
		try {
			mapMediator.showExit(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onResume(){
		if(naviPolicyController != null){
			naviPolicyController.onResume();
		}
	}
	
	public int getLastDist(){
		return mLastDist;
	}

	/**
	 * Asks the mediator to return to the user's location, marks the middle state as 1, then lets
	 * the subclass update its middle view.
	 */
	public void onLeaveMyLocation() {
		if(mapMediator != null){
			mapMediator.sendReturnMyLocationOrder();
		}
		
		setStateButton(1);
		onLeaveMyLocationForChild();
	}
	
	@Override
	public void releaseRefs() {
		mainView = null;
		mapMediator= null;
	}
	
	/**
	 * 返回我的位置
	 */
	public void returnMyLocation() {
		if(mapMediator != null){
			mapMediator.removeOrder();
		}
		
		returnMyLocationForChild();
	}



	/**
	 * Resets the middle state to 0 before notifying the mediator and the subclass; the overload
	 * below passes a flag on to the mediator.
	 */
	public void continueToNavigate() {
		setStateButton(0);
		if(mapMediator != null){
			mapMediator.onContinueNavigate();
		}		
		continueToNavigateForChild();
	}

	public void continueToNavigate(int flag) {
		setStateButton(0);
		if(mapMediator != null){
			mapMediator.onContinueNavigate(flag);
		}		
		continueToNavigateForChild();
	}

	public String getDescMiddle() {
		return descMiddle;
	}

	public void setDescMiddle(String descMiddle) {
		this.descMiddle = descMiddle;
	}
	
	/**中间按钮状态*/
	public int getStateButton() {
		return middleStateButton;
	}

	public void setStateButton(int stateButton) {
		this.middleStateButton = stateButton;
	}

	public boolean isSoundOn() {
		return isSoundOn;
	}

	public void setSoundOn(boolean isSoundOn) {
		this.isSoundOn = isSoundOn;
	}

	/**
	 * Stores the night-mode flag and passes it to the policy controller, if one has been created.
	 */
	public void onLightChange(boolean isDark) {
		setDark(isDark);
		if(naviPolicyController != null){
			naviPolicyController.onLightChanged(isDark);
		}
	}

	public boolean isDark() {
		return isDark;
	}

	public void setDark(boolean isDark) {
		this.isDark = isDark;
	}


	public View getDivider1() {
		return divider1;
	}


	public void setDivider1(View divider1) {
		this.divider1 = divider1;
	}
	
	public void setIconHide(){
		visible = false;
	}
	
	public void setIconShow(){
		visible = true;
	}

	/**
	 * A map tap makes the bar icons visible again by setting the visible flag.
	 */
	public void onMapClick(){
		setIconShow();
	}

	/**
	 * 是否为3D模式
	 * @return true:3D ,反之false:非3D
	 */
	public boolean isNavigate3D() {
		return isNavigate3D;
	}

	public void setNavigate3D(boolean isNavigate3D) {
		this.isNavigate3D = isNavigate3D;
	}
	
	
}
