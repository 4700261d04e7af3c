/*
 * Runs one splash ad inside a SplashAdView container. It holds the ad's NativeAdInfo and swaps an
 * image, video or web view into the container as resources arrive through updateAdRes,
 * updateVideoRes and updateHtml. Clicks on the container become callbacks, detail-page launches
 * and click-tracking requests. setAdInfo must come before the update and click paths, which return
 * early or do nothing without it, and init stores the parameter bean that supplies the callback
 * and placement id. Touch coordinates recorded by the web view's listener are shared with
 * executeIntent and pollingClickEvent, which put them into URL macros.
 */
package com.android.aserver.ads.splash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.aserver.View.AdWebView;
import com.android.aserver.View.OpeningImageView;
import com.android.aserver.View.VideoView;
import com.android.aserver.engine.datasave.SharedPreferencesUtil;
import com.android.aserver.impl.GdtApiAdHelper;
import com.android.aserver.task.bean.AdResData;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.task.bean.SplashAdBaseParamterBean;
import com.android.aserver.task.manager.ApkManager;
import com.android.aserver.task.manager.PollingManager;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.Util;
import com.gartatra.activity.AdWebActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;

public class SplashAdViewImpl {
    /**
     * This field is static, so each new instance overwrites it for every instance; it holds the
     * application context rather than the view's own context.
     */
    private static Context curContext;
    private SplashAdView mContainer;
	private AdWebView mWebView;
	private VideoView mVideoView;
	private NativeAdInfo mAdInfo;
	private String mAdDetailCloseIntent = null;
	private boolean mAdDetailShowOnLockscreen = false;
	
	private SplashAdBaseParamterBean adBaseParamterBean;
	private boolean mIsStart = false;
	/**
	 * Coordinates of the last web view gesture, in view pixels. They stay 0 until a touch arrives
	 * and are substituted into the %%DOWNX%%-style macros.
	 */
	private float mDownX, mDownY, mUpX, mUpY;
	/**
	 * Touch slop in pixels, scaled for the device density; a move farther than this from the down
	 * point stops the press from counting as a tap.
	 */
	private int mTouchStop;
	/**
	 * Set on ACTION_DOWN and cleared by a move past the slop or by a link navigation consumed in
	 * onOverrideUrlLoading.
	 */
	private boolean mDowned = false;
	private boolean mIsClicked = false;
	/**
	 * Timestamps for the 500 ms debounce in pollingClickEvent.
	 */
	private long lastClickTime = 0;
	private long curClickTime = 0;

	public SplashAdViewImpl(SplashAdView container) {
		mContainer = container;
		curContext = container.getContext().getApplicationContext();
		ViewConfiguration config = ViewConfiguration.get(curContext);
		mTouchStop = config.getScaledTouchSlop();
	}

	public void setAdInfo(NativeAdInfo adinfo){
		mAdInfo = adinfo;
	}
	
	public void init(SplashAdBaseParamterBean baseParamterBean){
		adBaseParamterBean = baseParamterBean;
		initClick();
		// Removing the previous ad's views and releasing its video and web views lets a reused
		// container start empty.
		clearOldData();
	}

	private void initClick() {
		// The order is callback first, then the detail launch if SplashManager asks for it, then
		// click tracking, which runs even when no detail is opened.
		mContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adBaseParamterBean != null) {
					SplashAdViewCallBack  splashAdViewCallBack = adBaseParamterBean.getSplashAdViewCallBack();
					if (splashAdViewCallBack != null && mAdInfo != null){
						splashAdViewCallBack.onAdClick(adBaseParamterBean.getPlacementId(),mAdInfo.mIntent);
					}
				}
				if (SplashManager.getInstance().getNeedStartDetail()) {
					executeIntent();
				}
				pollingClickEvent();
			}
		});
	}

	/**
	 * Tries the routes in order: a download for interaction type 1, the system UI viewer, the
	 * in-app AdWebActivity, a browser restricted to one package, then any browsable handler. Each
	 * successful route returns, and only the last failure reports a dismissal.
	 */
	private void executeIntent() {
		if (mAdInfo == null) return;
		
		Context context = curContext;
		Intent intent = null;
		try 
		{
			if (mAdInfo.mIntent == null || mAdInfo.mIntent.length() <= 0) {
				LogUtils.e("ad detail url is empty!");
				return;
			}
			LogUtils.d("ad detail url=" + mAdInfo.mIntent);

			// fill in the touch coordinate macros
			String okurl = mAdInfo.mIntent;
			// String.valueOf on a float gives text such as "12.5", so mDownX 12.5 turns %%DOWNX%%
			// into 12.5. The result is written back to mIntent, so later clicks find no macros
			// left and keep the first click's coordinates.
			okurl = okurl.replace("%%DOWNX%%", String.valueOf(mDownX));
			okurl = okurl.replace("%%DOWNY%%", String.valueOf(mDownY));
			okurl = okurl.replace("%%UPX%%", String.valueOf(mUpX));
			okurl = okurl.replace("%%UPY%%", String.valueOf(mUpY));
			mAdInfo.mIntent = okurl;

			// download ads start a download task instead of opening the detail page
			if (mAdInfo.mInteractionType == 1) {
				LogUtils.d("download ad clicked");
				
				// Download ads recognised by GdtApiAdHelper use the app id and placement id from
				// the bean. With no bean, nothing is downloaded, but the method still returns.
				if (GdtApiAdHelper.isGdtApiAd(mAdInfo.mIntent)) {
					LogUtils.d("is gdt download ad");
					if (adBaseParamterBean != null)
					    ApkManager.getInstance().downloadGdtApk(mAdInfo, adBaseParamterBean.getAppId(), adBaseParamterBean.getPlacementId());
					return;
				}
				
				LogUtils.d("is normal download ad");
				ApkManager.getInstance().downloadApk(mAdInfo);
				return;
			}

			LogUtils.d("normal ad clicked");
			try
			{
				// In the system UI process, an external activity is opened with the url and a
				// secure flag. A launch failure is only printed, and no other route is tried.
				if (Util.isSystemUi(context)) {
					intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setComponent(new ComponentName("com.qiku.magazine", "com.qiku.magazine.ShowWebViewActivity"));
					intent.putExtra("url", mAdInfo.mIntent);
					intent.putExtra("secure", true);
                    try {
			        	context.startActivity(intent);
                    } catch(Exception e) {
                    	e.printStackTrace();
                    }
                    return;
				}				
				
                // AdWebActivity gets the url, title, body, the optional close intent and the
                // lock-screen flag. Each tracking URL list is added only when it is non-empty.
                intent = new Intent();
				intent.setClass(curContext, AdWebActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("url",mAdInfo.mIntent);
                intent.putExtra("title",mAdInfo.mAdTitle);
                intent.putExtra("body",mAdInfo.mAdBody);
				if (mAdDetailCloseIntent != null)
					intent.putExtra("closeintent",mAdDetailCloseIntent);
				intent.putExtra("showwhenlock", mAdDetailShowOnLockscreen);

				if (mAdInfo.mDownloadEventUrls != null && mAdInfo.mDownloadEventUrls.size() > 0)
					intent.putStringArrayListExtra("downloadurls",mAdInfo.mDownloadEventUrls);
				if (mAdInfo.mInstallEventUrls != null && mAdInfo.mInstallEventUrls.size() > 0)
					intent.putStringArrayListExtra("installurls",mAdInfo.mInstallEventUrls);
				if (mAdInfo.mActiveEventUrls != null && mAdInfo.mActiveEventUrls.size() > 0)
					intent.putStringArrayListExtra("activeurls",mAdInfo.mActiveEventUrls);
				if (mAdInfo.mOpenEventUrls != null && mAdInfo.mOpenEventUrls.size() > 0)
					intent.putStringArrayListExtra("openurls",mAdInfo.mOpenEventUrls);
					
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				LogUtils.d("start AdWebActivity for ad detail");
				return;

			}catch (Exception e){
                // A failure here falls through to the browser attempts below.
                LogUtils.e("start AdWebActivity for ad detail catch " + e.getMessage());
			}

			try
			{
				// The first browser attempt is limited to one browser package; if that app is
				// missing, startActivity throws and the unrestricted attempt runs.
				intent = parseBrowsableIntent(mAdInfo.mIntent);
				intent.setPackage("com.qihoo.browser");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				LogUtils.d("start 360 browser for ad detail");						    
				return;

			}catch (Exception e){
				try {
					intent = parseBrowsableIntent(mAdInfo.mIntent);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					LogUtils.d("start browser for ad detail");						    
					return;
				}catch (Exception e1){
					// The dismissal is reported through the instance SplashManager holds, which is
					// not necessarily this one.
					SplashManager.getInstance().getSplashAdViewImpl().onDismissTimeout();
					LogUtils.e("start browser for ad detail catch " + e1.getMessage());						    
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.e("executeIntent() catch Exception, intent=" + intent + "; e=" + e);
		}
	}


	/**
	 * Parses a plain or intent: URI, adds the BROWSABLE category and clears the component and
	 * selector. The result can then only resolve to browsable activities, not to an explicit
	 * component named in the URI. Malformed input throws URISyntaxException, which the callers
	 * catch.
	 */
	private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
		Intent parsed = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
		parsed.addCategory(Intent.CATEGORY_BROWSABLE);
		parsed.setComponent(null);
		parsed.setSelector(null);
		return parsed;
	}

	private void pollingClickEvent()
	{
		curClickTime = System.currentTimeMillis();
		// Clicks closer than 500 ms to the last reported click are logged and dropped. For
		// example, clicks at 1000, 1400 and 1600 ms report only the first and third. Because
		// lastClickTime starts at 0, the first click always passes.
		if (curClickTime - lastClickTime > 500) {
			lastClickTime = curClickTime;
			try {
				if (mAdInfo != null && mAdInfo.mClickEventUrls.size() > 0) {
					for (String url:mAdInfo.mClickEventUrls){
						// Each tracking URL gets the same macro substitution as the detail url but
						// is not stored back.
						String okurl = url;
						okurl = okurl.replace("%%DOWNX%%", String.valueOf(mDownX));
						okurl = okurl.replace("%%DOWNY%%",String.valueOf(mDownY));
						okurl = okurl.replace("%%UPX%%", String.valueOf(mUpX));
						okurl = okurl.replace("%%UPY%%",String.valueOf(mUpY));
						PollingManager.getInstance().sendAdEvent(okurl);
					}
				}
			} catch (Exception e) {
				LogUtils.e("pollingClickEvent() catch Exception:" + e);
			}
		} else {
			LogUtils.d("between click 2 time small 500ms");
		}
	}

	
	/**
	 * Nulling the views afterwards makes onStart, onPause and updateHtml treat them as absent.
	 */
	private void clearOldData(){
 	    try{
			mContainer.removeAllViews();
			if(mVideoView != null){
				mVideoView.destroy();
				mVideoView = null;
			}
			if(mWebView != null){
				mWebView.onDestroy();
				mWebView = null;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	} 

	public void setAutoDismiss(boolean autodismiss) {
	}

	public void setAdDetailCloseIntent(String intenturl)
	{
		mAdDetailCloseIntent = intenturl;
	}

	private void setAdDetailShowOnLockScreen(boolean showOnLockscreen)
	{
		mAdDetailShowOnLockscreen = showOnLockscreen;
	}
	
	
	public void onDestroy(){
		  LogUtils.d("SplashAdViewImpl onDestroy()");
		  clearOldData();
	}
	
	/**
	 * Acts only on the transition from stopped to started, so repeated calls do nothing.
	 */
	public void onStart(){
		if (!mIsStart) {
			mIsStart = true;
			if (mVideoView != null){
				mVideoView.start();
			}
			if (mWebView != null)
				mWebView.onResume();
		}
	}
	
	public void onPause(){
		// Mirrors onStart: only a started instance pauses, and it pauses both views once.
		if (mIsStart) {
			mIsStart = false;
			if(mVideoView != null){
				mVideoView.pause();
			}
			if(mWebView != null){
				mWebView.onPause();
			}
		}
	}

	/**
	 * Returns null for an empty path and throws FileNotFoundException for a missing file.
	 * BitmapFactory.decodeStream returns null when the file is not a decodable image.
	 */
	private Bitmap getBitmap(AdResData data) throws FileNotFoundException {
		String path = data.saveFilePath;
		LogUtils.d("bitmap path = "+path);
		if(TextUtils.isEmpty(path)){
			return null;
		}
		BufferedInputStream stream  = new BufferedInputStream(new FileInputStream(path));
		return BitmapFactory.decodeStream(stream);
	}
    
	public void updateAdRes(AdResData data){
		LogUtils.d("updateAdRes");
		if(mAdInfo == null || data == null){
			LogUtils.d("mAdInfo or data is null");
			return;
		}
		// In the system UI process, the resource data is saved to preferences before decoding,
		// even if decoding later fails.
		if (Util.isSystemUi(curContext)) {
			SharedPreferencesUtil.put("AdviertisementSetting",
				"systemui_ad_res_data",
				data);
		}
		Bitmap bitmap = null;
		try {
			bitmap = getBitmap(data);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		if(bitmap == null){
			LogUtils.d("bitmap is null");
			return;
		}
		
		// A cover-image ad shows the bitmap. A video ad shows it only as a placeholder until a
		// video view exists and recycles it otherwise. An ad with neither leaves the bitmap
		// unused.
		if(mAdInfo.mAdCoverImage != null){
			if (bitmap != null)
				setImageShowView(bitmap, data);	
		}
		else if (mAdInfo.mVideo != null) {
			if(bitmap != null){
			      if(mVideoView != null){
					  bitmap.recycle();
				  }else{
			          setImageShowView(bitmap, data);
				  }
		   }
		} 
	}

	public void updateVideoRes(String url){
	    if(mAdInfo == null){
			return;
		}
	    // The cached video is found by the hash code of its URL. A URL whose hash code is negative
	    // gives a file name that starts with a minus sign.
	    if(mAdInfo.mVideo.mUrl.equals(url)){
			try{
				String vfilepath = SplashManager.getInstance().getCacheDir() + File.separator + mAdInfo.mVideo.mUrl.hashCode();
				String video = Uri.fromFile(new File(vfilepath)).toString();
				mVideoView = new VideoView(curContext, video);
				mVideoView.setVideoCallback(new VideoView.VideoCallback() {
					@Override
					public void onVideoPrepared() {
						LogUtils.d("onVideoPrepared()");
					}
					
					@Override
					public void onVideoError() {
						// On error, the video view is removed and destroyed, and the cached file
						// is deleted so a broken file is not played again. Then "VideoPlayError"
						// is reported.
						LogUtils.d("onVideoError()");
						if(mVideoView != null){
							try{
								mContainer.removeView(mVideoView);
								mVideoView.destroy();
								mVideoView = null;
								try{
									String vfilepath = SplashManager.getInstance().getCacheDir() + File.separator +  mAdInfo.mVideo.mUrl.hashCode();
									File vfile = new File(vfilepath);
									if (vfile.exists()) 
									{
										vfile.delete();
									}
								}catch(Exception e){
									LogUtils.e("ecception message "+e.getMessage(),e);
									e.printStackTrace();
								}
							} catch (Exception e){
								e.printStackTrace();
							}
							SplashManager.getInstance().getSplashMsgDeal().sendErrorRtLog("VideoPlayError", 0, "");
						}
					}
					
					@Override
					public void onVideoCompletion() {
						LogUtils.d("onVideoCompletion()");
					}
				});
				
				// The video fills the width, wraps its height and is centred.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				// Clearing the container first removes the placeholder image, if any.
				mContainer.removeAllViews();
				mContainer.addView(mVideoView, 0, lp);
				// A video built while the ad is already started begins playing at once; otherwise
				// onStart starts it.
				if(mIsStart){
					mVideoView.start();
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtils.e("updateVideoRes() catch "+e.getMessage());
			}
		}
	}
	
	public void updateHtml(String url){
		// Only ad type 1 with a web view already built by initWebView is shown; otherwise nothing
		// changes.
		if(mAdInfo == null ||  mAdInfo.mAdType != 1 || mWebView == null)
		    return;
		mContainer.removeAllViews();
		mContainer.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(mIsStart){
			mWebView.onResume();
		}

	    SplashManager.getInstance().getSplashMsgDeal().pollingShowEvent();
		// This is evaluated once, when the listener is attached. When the ad has a detail url,
		// returning true skips the web view's own touch handling. Otherwise the page handles
		// touches, and its link navigations can fill mIntent in onOverrideUrlLoading.
		boolean touchreturn = (mAdInfo.mIntent != null && mAdInfo.mIntent.length() > 0);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN :
						mDowned = true; 
						mDownX = event.getX();
						mDownY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE : 
						// With a slop of 24 px, moving 30 px in x from the down point clears
						// mDowned, so the gesture no longer counts as a tap.
						if (mDowned) {
							float deltaX = event.getX() - mDownX;
							float deltaY = event.getY() - mDownY;
 							 if (Math.abs(deltaX) > mTouchStop 
								|| Math.abs(deltaY) > mTouchStop) {
								mDowned = false;
							}
						}
						 break;
					// Up and cancel both record the release point used in the macros.
					case MotionEvent.ACTION_UP	 : 
					case MotionEvent.ACTION_CANCEL	 : 
						 mUpX = event.getX();
						 mUpY = event.getY();
						 break;
				}
				return touchreturn;
			}
			});
		LogUtils.d("updateHtml(), onAdPresent!");
		if (adBaseParamterBean != null){
			SplashAdViewCallBack splashAdViewCallBack = adBaseParamterBean.getSplashAdViewCallBack();
			if (splashAdViewCallBack != null){
				try{
					splashAdViewCallBack.onAdPresent(adBaseParamterBean.getPlacementId());
				}catch(Exception e){
					e.printStackTrace();
					LogUtils.e("updateAdRes().onAdPresent() catch "+e.getMessage());
				}
			}
		}
	}
	
	
    /**
     * Exceptions from the callback are printed and not rethrown.
     */
    public void onDismissTimeout(){
		try{
			if (adBaseParamterBean != null){
				SplashAdViewCallBack splashAdViewCallBack = adBaseParamterBean.getSplashAdViewCallBack();
				if (splashAdViewCallBack != null)
					splashAdViewCallBack.onAdDismissed(adBaseParamterBean.getPlacementId());
			}
		} catch(Exception e){
			e.printStackTrace();
		}
    }
	

	/**
	 * A new image view is made for each call; the container handles layout and display.
	 */
	private void setImageShowView(Bitmap bitmap, final AdResData adResData){
    	LogUtils.d("setImageShowViewss");
    	OpeningImageView mImageView = new OpeningImageView(curContext);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mContainer.setLayoutAndShow(mImageView,bitmap, adResData,adBaseParamterBean);
	}
	
	
	/**
	 * A url that starts with "http" (which also matches https) is loaded as a page. Any other
	 * string is treated as HTML markup and base64-encoded for loadData, so characters such as % or
	 * # in it are not read as URL escapes. An exception from loading is logged and the web view is
	 * kept.
	 */
	public void initWebView(String url) {
		try {
			mWebView = new AdWebView(curContext,true,false);
			mWebView.setNativeAdInfo(mAdInfo);
			mWebView.setAdWebCallback(new AdWebView.AdWebCallback() {
				public void onPageLoadStart(String url) {
				}

				public void onPageLoadFinished(String url) {
				}

				public void onOverrideUrlLoading(String url) {
					LogUtils.d("onOverrideUrlLoading(), url=" + url);
					// Only a navigation that follows a tap counts. Clearing mDowned here means one
					// tap can fill the detail url at most once.
					if (mDowned) {
						// a touched link becomes the detail url when the ad has none
						if (mAdInfo != null && (mAdInfo.mIntent == null || mAdInfo.mIntent.length() == 0))
						{
							mAdInfo.mIntent = url;
						}
						mDowned = false;						
					}
				}
			});
			try {
				if(url.startsWith("http")){
					mWebView.loadUrl(url);
				} else {  
					String encodeurl = Base64.encodeToString(url.getBytes("UTF-8"), Base64.NO_WRAP);
					mWebView.loadData(encodeurl, "text/html; charset=UTF-8", "base64");
				}
				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
