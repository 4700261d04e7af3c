/*
 * Presents the bus arrival reminder feature as a two-page image pager with a title, a description
 * and a row of dots that follows the current page. Each of the two setting buttons shows a
 * ten-second guide toast. The GPS button then opens the app settings page after a short delay, and
 * the floating window button opens the overlay permission screen for this package on API 23 and
 * above. intro, detail and imagesResids are read by the same page index, and lastpoition remembers
 * which dot is focused. initdata must run before initAdapter, since the adapter count and the
 * first dot come from the views it builds.
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.rom.AuthUtils;
import com.qihoo.msearch.map.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FunctionInnerBusnaviFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener {

	public static final String Tag = "FunctionInnerBusnaviFragment";
    TextView text_detail;
 	TextView text_introduction;
 	Button btn_set_GPS;
 	Button btn_set_suspension;
	ViewPager vp;
	CustomToast2 customToast;

	/**
	 * Titles and descriptions are indexed by page, so each array needs at least as many entries as
	 * imagesResids, in the same order.
	 */
	String[] intro = {"贴心的公交到站提醒", "智能提醒悬浮窗"};
    String[] detail = {	"开启到站提醒，在公交上可以打个盹，快到站时语音和震动会提醒您准备下车。","坐公交您可以手机阅读，快到站时悬浮窗很智能的弹出来提醒您准备下车。"};
     int[] imagesResids;
    private ArrayList<ImageView> imageViews;
    private LinearLayout layout_dotgroup;
    private int lastpoition;
    /**
     * Ten seconds, how long each guide toast stays up.
     */
    private final int TOASTTIME = 10000;//ms
	private final String toastGPS = "操作指南:\n1、找到【示例导航】\n2、允许读取位置权限";
	private final String  toastsuspension = "操作指南:\n1、找到【示例导航】\n2、打开“允许在其它应用的上层显示”开关";
	/**
	 * Maps each setting button id to the guide text shown when it is tapped.
	 */
	Map<Integer, String> id_toast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_function_inner_busnavi, null);

		view.findViewById(R.id.back).setOnClickListener(this);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText("功能介绍");
		id_toast = new HashMap<>();
		btn_set_GPS = (Button)view.findViewById(R.id.button_GPS_setting);
		btn_set_GPS.setOnClickListener(this);
		id_toast.put(R.id.button_GPS_setting, toastGPS);  //gps设置页面


		btn_set_suspension = (Button)view.findViewById(R.id.button_suspension_setting);
		btn_set_suspension.setOnClickListener(this);
		id_toast.put(R.id.button_suspension_setting, toastsuspension);  //悬浮窗设置页面


		if(Build.VERSION.SDK_INT >= 23){
			View tintView =view.findViewById(R.id.tint_view);
			ImmersionBar.with(this)
					.statusBarColor(Build.VERSION.SDK_INT >= 23? R.color.transparent:R.color.status_bar_color_nomap)
					.statusBarDarkFont(true)
					.titleBarMarginTop(tintView)
					.init();
		}else {
			View tintView =view.findViewById(R.id.tint_view);
			ImmersionBar.with(this)
					.statusBarColor(Build.VERSION.SDK_INT >= 23? R.color.transparent:R.color.status_bar_color_nomap)
					.statusBarDarkFont(true)
					.titleBarMarginTop(tintView)
					.init();
		}
		vp = (ViewPager)view.findViewById(R.id.view_pager);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) vp.getLayoutParams();
		// The pager is made as tall as the screen is wide, so on a 1080-pixel-wide screen it is
		// 1080 pixels high.
		linearParams.height = dm.widthPixels;

		text_introduction = (TextView)view.findViewById(R.id.text_introduction);
		text_detail = (TextView)view.findViewById(R.id.text_detail);
		layout_dotgroup =(LinearLayout) view.findViewById(R.id.dotgroup);
		imagesResids = new int[] {
				R.mipmap.bus1, R.mipmap.bus2
		};
		initdata();
		initAdapter();
		return view;
	}

	private void initdata() {
		imageViews = new ArrayList<>();
		// Each image gets a page view and a 60 by 60 pixel dot in the blurred style; dot 0 is then
		// focused to match the first page.
		for (int i = 0; i < imagesResids.length; i++) {

			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(imagesResids[i]);
			imageViews.add(imageView);

			ImageView dotimage = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60,
					60);

			dotimage.setLayoutParams(params);
			dotimage.setBackgroundResource(R.drawable.dot_blur);
			layout_dotgroup.addView(dotimage);
		}
		((ImageView) layout_dotgroup.getChildAt(0))
				.setBackgroundResource(R.drawable.dot_focus);

	}

	private void initAdapter() {
 		// Page 0 text is set here and lastpoition starts at 0 to match the focused dot. The page
 		// listener is added last, so this initial state is not applied through onPageSelected.
 		text_detail.setText(detail[0]);
	        text_introduction.setText(intro[0]);
             lastpoition=0;

		vp.setAdapter(new MyPagerAdapter());
		vp.setCurrentItem(0);
		vp.addOnPageChangeListener(this);

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			onBackClicked();
		} else if (id == R.id.button_GPS_setting) {
			toastMessage(id_toast.get(id));
			goSetting();
		} else if (id == R.id.button_suspension_setting) {
			toastMessage(id_toast.get(id));
			// From API 23 the overlay permission has its own settings screen; on older versions
			// the app settings page is opened instead.
			if (Build.VERSION.SDK_INT >= 23) {
				openSystemAlertDialog(mContext);
			} else {
				goSetting();
			}
		}
	}

	private void openSystemAlertDialog(Context context) {
		try {
			// The action constant is read by reflection from a static field, so field.get takes
			// null. The package URI opens the screen for this app, and any exception is only
			// logged, leaving the toast as the only feedback.
			Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
			Intent intent = new Intent(field.get(null).toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("", Log.getStackTraceString(e));
		}
	}

	/**
	 * 关闭按钮事件
	 */
	private void onBackClicked() {
		if (mapManager != null) {
			// The guide toast is cancelled before going back so it does not stay on screen for its
			// full ten seconds; nothing happens when mapManager is null.
			CustomToast2.cancel();
			mapManager.back();
		}
	}

	void goSetting(){
		// Both buttons stay disabled for the 500 ms delay so further taps cannot queue more
		// settings openings. The runnable opens settings only if the fragment is still attached,
		// and re-enables the buttons either way.
		allStopButtonEnabled();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					AuthUtils.openAppSetting(getActivity());
				}
				allResumeButtonEnabled();
			}
		}, 500);

	}

	//设定所有按钮为禁用
	void allStopButtonEnabled(){
		btn_set_suspension.setEnabled(false);
		btn_set_GPS.setEnabled(false);

	}
	//恢复所有按钮状态
	void allResumeButtonEnabled(){
		btn_set_suspension.setEnabled(true);
		btn_set_GPS.setEnabled(true);

	}

	@Override
	public void onBackKey() {
		onBackClicked();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The modulo keeps the index inside the image list. Moving from page 0 to page 1, for
		// example, focuses dot 1, blurs dot 0 (the previous lastpoition) and stores 1.
		int newPosition = position % imageViews.size();
		text_introduction.setText(intro[newPosition]);

		text_detail.setText(detail[newPosition]);

		ImageView lastdotview =(ImageView) layout_dotgroup.getChildAt(lastpoition);
		ImageView cudotview =(ImageView) layout_dotgroup.getChildAt(newPosition);
		if(cudotview!=null){
			cudotview.setBackgroundResource(R.drawable.dot_focus);
		}
		if(lastdotview!=null) {
			lastdotview.setBackgroundResource(R.drawable.dot_blur);
		}
		lastpoition = newPosition;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The prebuilt image for the page is reused, so it is first detached from any earlier
			// parent, since a view can belong to only one parent at a time.
			int newPosition = position % imageViews.size();

			ImageView imageView = imageViews.get(newPosition);

			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}

			container.addView(imageView);

			return imageView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {

		}

	}
	/**
	 * Shows the guide text through CustomToast2 for TOASTTIME, the same toast onBackClicked
	 * cancels.
	 */
	void toastMessage(String str){
		CustomToast2.show(mContext,str, TOASTTIME);
	}



}
