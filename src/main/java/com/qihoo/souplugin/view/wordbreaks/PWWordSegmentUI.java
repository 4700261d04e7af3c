/*
 * Shows a full-screen popup that lays out the words split from a piece of text, and lets the user
 * search, copy or cancel. show() sends the text to WordSegmentUtil in chunks of at most 150
 * characters. Each onFinish callback adds the returned words to the BigBangLayout, shows the popup
 * if it is hidden, and then requests the next chunk, so chunks are fetched one after another and
 * appended in order. mText holds the remainder not yet sent, and isLoadMore marks words that
 * belong to a follow-up chunk. Scroll state is tracked from touch events on the ScrollView and
 * passed to the layout through setScoll.
 */
package com.qihoo.souplugin.view.wordbreaks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.util.List;

public class PWWordSegmentUI extends PopupWindow implements
		WordSegmentUtil.IResponse {
	private static final String TAG = "PWWordSegmentUI";
	private ViewGroup mPopWindowLayout;
	private RelativeLayout btnLayout;
	private BigBangLayout mBigBangLayout;
	private TextView textView;
	/** 每次分词请求的最大字数 */
	private static final int limit = 150;
	/**
	 * Text still waiting to be sent; it becomes "" once the last chunk has been requested.
	 */
	private String mText;
	private ScrollView mScrollView;
	private Button btnCancel;
	/**
	 * False for the first chunk of a show() call and true for every chunk requested from onFinish;
	 * it decides the flag passed to addTextItem.
	 */
	private boolean isLoadMore = false;
	/**
	 * show() calls that come less than interval milliseconds after lasttime are ignored.
	 */
	private int interval = 1000;
	private long lasttime = 0L;
	/**
	 * True while the ScrollView is still moving after the finger lifts; it is mirrored into the
	 * layout with setScoll.
	 */
	boolean isScoll = false;
	IntentFilter intentFilter;
	public Activity mActivity;
	private LinearLayout searchLayout;
	private LinearLayout shareLayout;
	private LinearLayout copyLayout;
	private String sentence;

	/**
	 * The context must be an Activity because it is cast directly; the popup's views are built
	 * right away.
	 */
	public PWWordSegmentUI(Context context) {
		mActivity = (Activity) context;
		initPopWindow();
		intentFilter = new IntentFilter(
				"action.wx.plugin.chatting.activity.beforeOnBackPressed");
	}

	/**
	 * Starts segmentation for new text. For example, a 400-character text sends characters 0–149
	 * and keeps 250 in mText. onFinish then sends 150 more and keeps 100, and finally sends the
	 * last 100 and sets mText to "".
	 */
	public void show(String text) {
		try{
		if (!TextUtils.isEmpty(text) && text.equals(mText)) {
			if (isShowing()) {
				Log.d("mPopWindowLayout", "mPopWindowLayout  ani sdfsdfsdf");
				return;
			}
		}

		// lasttime is set only when the method runs to its end, so the early returns for repeated
		// or empty text do not restart the 1000 ms window.
		if (System.currentTimeMillis() - lasttime < interval) {
			return;
		}
		isLoadMore = false;
		// Clears the words from the previous text before the first chunk of the new text arrives;
		// the null check covers an initPopWindow that failed.
		if (mBigBangLayout != null) {

				Log.d("mPopWindowLayout", "mBigBangLayout111");
				mBigBangLayout.reset();
		}
		Log.d("mPopWindowLayout", "mBigBangLayout111ddd");
		mText = text;
		if (TextUtils.isEmpty(mText)) {
			return;
		}
		if (mText.length() <= limit) {
			WordSegmentUtil.getSplitChar(mText, this);
			mText = "";
		} else {
			WordSegmentUtil.getSplitChar(mText.substring(0, limit), this);
			mText = mText.substring(limit, mText.length());
		}
		}catch (Throwable e){

		}
		lasttime = System.currentTimeMillis();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


	/**
	 * Inflates the layout, creates the BigBangLayout, wires every listener and sizes the popup.
	 * Any failure is only logged, so later fields can stay null.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void initPopWindow() {
		try {
		mPopWindowLayout = (ViewGroup) View.inflate(mActivity,
				R.layout.word_segment_layout_, null);
		btnLayout = (RelativeLayout) mPopWindowLayout
				.findViewById(R.id.segment_btn_layout);
		btnCancel = (Button) mPopWindowLayout
				.findViewById(R.id.segment_btn_cancel);
		textView = (TextView) mPopWindowLayout
				.findViewById(R.id.segment_tip);
		mScrollView = (ScrollView) mPopWindowLayout
				.findViewById(R.id.scrollView);
		copyLayout = (LinearLayout)  mPopWindowLayout.findViewById(R.id.copy_layout);
		searchLayout = (LinearLayout)  mPopWindowLayout.findViewById(R.id.search_layout);
		shareLayout = (LinearLayout)  mPopWindowLayout.findViewById(R.id.share_layout);

		mBigBangLayout = new BigBangLayout(mActivity, textView, btnLayout,
				btnCancel);
		// A search first asks for the browser fragment to be shown, then posts a sticky DoSearch
		// with the text, to open in a new tab and return to the current one.
		mBigBangLayout.setBigBangListener(new BigBangLayout.BigBangListener() {
			@Override
			public void onSearch(String text) {
				QEventBus.getEventBus().post(
						new ApplicationEvents.ShowBrowserFragment());
				QEventBus.getEventBus().postSticky(
						new SearchBrowserEvents.DoSearch(text,
								"mso_app_word_segment",
								SearchType.WebPage.ordinal(),
								UrlParams.OpenType.newTab, UrlParams.BackTo.current));
			}
		});
		// Finds out when a fling ends by polling the scroll position after the finger lifts.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			private int lastY = 0;
			private int touchEventId = -9983761;
			
			// Uses the Looper of the thread that builds the popup. If scrollY reads 320 on two
			// checks in a row, scrolling counts as stopped. If it moved from 300 to 320, the flag
			// stays true and it checks again after 1 ms.
			Handler handler = new Handler() {  
	            @Override  
	            public void handleMessage(Message msg) {  
	                super.handleMessage(msg);  
	                View scroller = (View) msg.obj;  
	                if (msg.what == touchEventId) {  
	                    if (lastY == scroller.getScrollY()) {  
	                        //停止了  
	                    	isScoll = false;
							mBigBangLayout.setScoll(isScoll);
	                    } else {  
	                    	isScoll = true;
							mBigBangLayout.setScoll(isScoll);
	                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);  
	                        lastY = scroller.getScrollY();  
	                    }  
	                }    
	            }
			};
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event clears the scrolling flag. Returning false leaves the event to
				// the ScrollView, so normal scrolling still works.
				isScoll = false;
				mBigBangLayout.setScoll(isScoll);
				int eventAction = event.getAction();    //捕获手指触摸状态
				int i = (int) event.getRawY();
				switch (eventAction) {  
	            case MotionEvent.ACTION_UP:
	            	// The view can keep moving after ACTION_UP, so polling starts 5 ms later with
	            	// the view passed as the message object.
	            	handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);  
	            	break;
	            }  
				return false;
			}
			
		});

		((LinearLayout) mPopWindowLayout.findViewById(R.id.segment_tag_layout))
				.addView(mBigBangLayout);
		// Runs the layout's search, then closes the popup.
		searchLayout.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
        		mBigBangLayout.onSearch();
        		dismiss();
            }  
        });
		shareLayout.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            }  
        });
		copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View v) {
            	// Copies only a non-empty selection. A clipboard error is swallowed, yet the
            	// "copied" toast is still shown.
            	String selectedText = mBigBangLayout.getSelectedText();
            	if (!TextUtils.isEmpty(selectedText)) {
                    //得到剪贴板管理器
            		try {
		                ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		                cmb.setPrimaryClip(ClipData.newPlainText("copy web text", selectedText));
            		}catch (Throwable e){

					}
	                ToastUtils.show(v.getContext(), "已复制");
            	}
            }  
        });
		

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the word views before closing.
				mBigBangLayout.removeAllViews();
				dismiss();
			}
		});

		setContentView(mPopWindowLayout);
		setAnimationStyle(R.style.sharePanelAnim);
		// The popup takes the full width and height of the default display.
		int widthSrcreen = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int heightSrcreen = mActivity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 设置整个popwindow的宽高
		setWidth(widthSrcreen);
		setHeight(heightSrcreen);

		 Animation anim = AnimationUtils.loadAnimation(mActivity,
		 R.anim.enterbig);
		 
		 textView.startAnimation(anim);
		 btnCancel.startAnimation(anim);
		mPopWindowLayout.setFocusable(true);
		mPopWindowLayout.setFocusableInTouchMode(true);
		// 点击外部可以消失
		setFocusable(true);
		// 可以设置一个这个点击外部的背景色 这里透明，这样就看到了popwindow area外的背景
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		
		// Back closes the popup when it is showing. Returning false leaves the key event
		// unconsumed.
		mPopWindowLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("mPopWindowLayout", "mPopWindowLayout keyCode" + keyCode);
				if (keyCode == KeyEvent.KEYCODE_BACK) { 
					Log.d("mPopWindowLayout", "mPopWindowLayout keyCode 11" + keyCode);
					if (isShowing()) {
						dismiss();
					}
				}  
				return false;
			}
		});
		}catch (Throwable thr){
			Log.e("mPopWindowLayout", "mPopWindowLayout thr" + thr.getMessage());
		}
	}

	@Override
	public void onFinish(final List<SegmentBean> words) {
		try{
		if (null != words && words.size() > 0) {
			Log.d("mPopWindowLayout", "words != NULL:isLoadMore:" + isLoadMore);
			// Adding views and showing the popup are done on the UI thread through runOnUiThread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try{
					// 加载更多，刷新
					if (isLoadMore) {
						for (SegmentBean sb : words) {
							mBigBangLayout.addTextItem(sb, true);
							sentence = sentence + sb;
						}
						if (!isShowing()) {
							// Anchored at the top-left of the activity's content view, so the
							// popup first appears only when the first words arrive.
							showAtLocation(
									(View) mActivity.findViewById(android.R.id.content),
									Gravity.TOP | Gravity.LEFT, 0, 0);
						}
					} else {
						for (SegmentBean sb : words) {
							mBigBangLayout.addTextItem(sb, false);
							sentence = sentence + sb;
						}
						if (!isShowing()) {
							showAtLocation(
									(View) mActivity.findViewById(android.R.id.content),
									Gravity.TOP | Gravity.LEFT, 0, 0);
						}
					}
					// 继续加载并显示
					if (!TextUtils.isEmpty(mText)) {
						if (mText.length() <= limit) {
							isLoadMore = true;
							WordSegmentUtil.getSplitChar(mText,
									PWWordSegmentUI.this);
							mText = "";
						} else {
							isLoadMore = true;
							WordSegmentUtil.getSplitChar(
									mText.substring(0, limit),
									PWWordSegmentUI.this);
							mText = mText.substring(limit, mText.length());
						}
					}
				}catch (Throwable thr){
					thr.printStackTrace();
						Log.d("mPopWindowLayout", "thr:" + thr.getMessage());
					// An error shows a toast only while the popup is not yet visible.
					if (!isShowing()) {
						Toast.makeText(mActivity, "分词异常", Toast.LENGTH_SHORT)
								.show();
					}
				}
				}
			});

		}
		}catch (Throwable thr){
			thr.printStackTrace();
			Log.d("mPopWindowLayout", "thr:" + thr.getMessage());

			if (!isShowing()) {
				Toast.makeText(mActivity, "分词异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onFailure(String errorMsg) {
		try{
		Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		Log.e(TAG, errorMsg);
		}catch (Throwable e){

		}
	}

}
