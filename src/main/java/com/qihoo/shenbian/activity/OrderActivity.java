/*
 * Shows the user's order page from the web in a bridge WebView, with a rotating loading image
 * until the page finishes or fails. The activity registers on the default event bus and the
 * "UserCenter" bus in onCreate and unregisters from both in onDestroy. A WebGoBack event sets a
 * flag that makes the next onResume close the screen, and a refreshWeb event reloads the page.
 * Back presses step through the web history first, and the activity closes only when no history is
 * left.
 */
package com.qihoo.shenbian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.AccountEvents;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.jsInterface.InjdectJs;
import com.qihoo.shenbian.jsInterface.NaviChromeClient;
import com.qihoo.shenbian.mywebview.BridgeWebViewClient;
import com.qihoo.shenbian.mywebview.MyBridgeWebView;
import com.qihoo.shenbian.mywebview.MyChromeClient;
import com.qihoo.shenbian.mywebview.manager.WebViewManager;
import com.qihoo.shenbian.view.webview.CommonWebviewClient;

public class OrderActivity extends BaseActivity implements
		View.OnClickListener,
		MyChromeClient.DelegatedOnReceiveTitle,
		BridgeWebViewClient.webPageListener {
	private RelativeLayout mBackLayout;
	private TextView mTitle;
	private MyBridgeWebView mWebView;

	private LinearLayout mLoadingLayout;
	private ImageView loadingImg;
	private Animation loadingAnim;

	public static final String KEY_COOKIE_Q = "Q";
	public static final String KEY_COOKIE_T = "T";

	/**
	 * Set by the WebGoBack event and read in onResume, so the screen closes when the user comes
	 * back to it.
	 */
	private Boolean webGoback=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		QEventBus.getEventBus().register(this);
		QEventBus.getEventBus("UserCenter").register(this);
		initView();

		// The chrome client and web client are attached, and scripts injected, before loadUrl, so
		// the first page load already reports its title, progress and errors here.
		NaviChromeClient naviChromeClient = new NaviChromeClient(this);
		naviChromeClient.setDelegatedOnReceiveTitle(this);
		mWebView.setWebChromeClient(naviChromeClient);
		CommonWebviewClient webClient = new CommonWebviewClient(mWebView, this);
		webClient.setWebPageListener(this);
		mWebView.setWebViewClient(webClient);
		mWebView.setScrollBarShow(false);
		InjdectJs.InjectAllJsNode(this, mWebView.getWebview());
		mWebView.loadUrl("https://m.map.example/orders/#scene=order_center");
	}

	private void initView() {
		mWebView = (MyBridgeWebView) findViewById(R.id.order_activity_webview);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_page);
		loadingImg = (ImageView) mLoadingLayout.findViewById(R.id.card_loading_img_footer);
		// The spinner runs from creation until onPageFinished or onReceivedError hides the loading
		// layout.
		loadingAnim = AnimationUtils.loadAnimation(QihooApplication.getInstance(), R.anim.loading_rotate);
		loadingImg.clearAnimation();
		loadingImg.startAnimation(loadingAnim);
        mBackLayout = (RelativeLayout) findViewById(R.id.backlayout);
        mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(R.string.my_orders);

		mBackLayout.setOnClickListener(this);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mLoadingLayout.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedClientTitle(WebView view, String sTitle) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// On a load error the loading layout is hidden and the WebView's own error page is shown
		// in its place.
		if (mWebView != null) {
			mLoadingLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.showErrorPage(true);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String sTitle) {
	}


	public void onEventMainThread(AccountEvents.UpdateLoginState event) {
	}

	@Override
	public void onResume() {
		if (mWebView != null)
			mWebView.onResume();
		// The flag is cleared before finish, so a second resume does not act on it again.
		if(webGoback) {
			webGoback = false;
			finish();
		}
		super.onResume();
	}


	@Override
	public void onDestroy() {
		//析够 webview
		mWebView.destory();
		QEventBus.getEventBus().unregister(this);
		QEventBus.getEventBus("UserCenter").unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(BrowserEvents.WebGoBack event) {
		if(event != null){
			webGoback = true;
		}
	}

	public void onEventMainThread(BrowserEvents.refreshWeb event) {

		if (event != null ) {
			if (mWebView != null) {
				// The page reloads in place, and the web-login flag in WebViewManager is reset to
				// false.
				mWebView.Refresh();
				WebViewManager.getInstance().setLoginFromWeb(false);
			}
		}
	}
	private final static int REQUEST_CODE_FOR_WEB = 21;
	//结果不成功时直接从本页返回App
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE_FOR_WEB) {
			// Any result other than RESULT_OK for request code 21 closes this screen and returns
			// to the app.
			if(resultCode != Activity.RESULT_OK){
				this.finish();
			}
		}
	}


	private static boolean loginFromWeb = false;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backlayout) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null) {
			// Loading stops first. If there is web history, the WebView goes back and the activity
			// stays open; otherwise the WebView's layers are cleared before finishing.
			mWebView.stopLoading();
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return;
			}else{
				mWebView.clearAllLayer();
			}
		}
		finish();
	}
}
