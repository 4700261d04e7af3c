/*
 * Builds a screen of buttons that each open a nearby list, promotion or page by URI. onCreate
 * inflates the layout, registers the activity with the application singleton, asks for a location
 * fix, then looks up each button and attaches a click listener. All listeners but the fanbu one
 * post a BrowserEvents.LoadUrl event with a fixed custom-scheme URI to the shared QEventBus,
 * leaving navigation to whatever receives that event. The fanbu button starts an activity directly
 * through an Intent instead. No listener keeps state, so every tap sends the same request.
 */
package com.qihoo.shenbian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.LocationManager;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;

public class AroundActivity extends BaseActivity {
	
	/**
	 * Each button field is assigned once in onCreate and used only to attach its listener; nothing
	 * else in this class reads them.
	 */
	private Button sortBtn;
	
	private Button lifeServiceBtn;
	
	private Button userCenterBtn;
	
	private Button foodBtn;
	
	private Button movieBtn;
	
	private Button sceneBtn;
	
	private Button showBtn;
	
	private Button fanbuBtn;
	
	private Button featureBtn;
	
	private Button couponBtn;
	
	private Button hotMovieBtn;
	
	private Button hotShowBtn;
	
	private Button activityBtn;
	
	private Button cardBtn;
	
	private Button h5Btn;
	
	private Button feedbackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);
		// Runs before any listener is attached, so the registration is already in place when a
		// first click can post an event.
		QihooApplication.getInstance().setStartActivityCommandCenter(this);
		// The lists that the buttons open are around the device's fix, which this asks for.
		LocationManager.getInstance().requestLocation(LocationManager.getInstance().getShenBianHomeLocationOption());
		// findViewById returns null for an id missing from activity_around, and the following
		// setOnClickListener would then throw NullPointerException, so every id used here must
		// exist in that layout.
		sortBtn = (Button) findViewById(R.id.sort_btn);
		sortBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The click does not navigate itself; it only posts the URI on the event bus, and
				// the subscriber that handles LoadUrl performs the load.
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.sort", false, null, false));
			}});
		lifeServiceBtn = (Button) findViewById(R.id.life_service_btn);
		lifeServiceBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.lifeservice", false, null, false));
			}});
		userCenterBtn = (Button) findViewById(R.id.user_center_btn);
		userCenterBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.usercenter", false, null, false));
			}});
		foodBtn = (Button) findViewById(R.id.food_btn);
		foodBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// List URIs pair a cate code with a keyword. Here the keyword is percent-encoded,
				// while the feature, activity and card buttons put non-ASCII keywords into the URI
				// unencoded, so whatever parses these URIs sees both forms.
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.list/?cate=catering&keyword=%E9%A4%90%E5%8E%85", false, null, false));
			}});
		movieBtn = (Button) findViewById(R.id.movie_btn);
		movieBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.movie/?keyword=hot", false, null, false));
			}});
		sceneBtn = (Button) findViewById(R.id.scene_btn);
		sceneBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.list/?cate=spot&keyword=%E6%99%AF%E7%82%B9", false, null, false));
			}});
		showBtn = (Button) findViewById(R.id.show_btn);
		showBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.promotion/?cate=show&keyword=%e6%bc%94%e5%87%ba", false, null, false));
			}});
		fanbuBtn = (Button) findViewById(R.id.fanbu_btn);
		fanbuBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The Intent has no action or class, so the system resolves it from the data URI
				// alone; if no installed activity matches that scheme and host, startActivity
				// throws ActivityNotFoundException. The tag_has_login extra is always false from
				// here.
				Intent it = new Intent();
				it.setData(Uri.parse("360map://com.qihoo.shenbian.fanbu"));
				it.putExtra("tag_has_login", false);
				startActivity(it);
			}});
		featureBtn = (Button) findViewById(R.id.feature_btn);
		featureBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.promotion/?cate=feature&keyword=精选", false, null, false));
			}});
		couponBtn = (Button) findViewById(R.id.coupon_btn);
		couponBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.promotion/?cate=coupon&keyword=%E5%9B%A2%E8%B4%AD%E5%95%86%E6%88%B7&filter=团购", false, null, false));
			}});
		hotMovieBtn = (Button) findViewById(R.id.hot_movie_btn);
		hotMovieBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Posts the same URI as the movie button, so both open the same list.
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.movie/?keyword=hot", false, null, false));
			}});
		hotShowBtn = (Button) findViewById(R.id.hot_show_btn);
		hotShowBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Differs from the show button's URI only by the added filter parameter.
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.promotion/?cate=show&keyword=%e6%bc%94%e5%87%ba&filter=演出", false, null, false));
			}});
		activityBtn = (Button) findViewById(R.id.activity_btn);
		activityBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.promotion/?cate=activity&keyword=活动", false, null, false));
			}});
		cardBtn = (Button) findViewById(R.id.card_btn);
		cardBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.promotion/?cate=card&keyword=信用卡优惠商户", false, null, false));
			}});
		h5Btn = (Button) findViewById(R.id.h5_btn);
		h5Btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The inner web address is percent-encoded as the url parameter, so its own ?, &
				// and = do not split the outer query.
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.browser/?url=http%3a%2f%2fm.map.haosou.com%2fapp%2ftuan%3fid%3dtuangou_3a481c2d061529dd38be0451c850400c%26pguid%3df238f7f8086a3a0d", false, null, false));
			}});
		feedbackBtn = (Button) findViewById(R.id.feedback_btn);
		feedbackBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The title is passed raw while the url value is percent-encoded for the same
				// reason as the h5 button's.
				QEventBus.getEventBus().post(new BrowserEvents.LoadUrl("360map://com.qihoo.shenbian.feedback/?title=意见反馈&url=http%3a%2f%2finfo.haosou.com%2ffeedback.html%3fproduct%3d360map", false, null, false));
			}});
	}
    
}
