/*
 * Shows one banner ad inside a caller-supplied FrameLayout and reports its lifecycle through the
 * BannerManager callback. The ad is either a saved cover image with optional title text, or an
 * AdWebView page. The caller runs init, then setAdInfo, then either updateAdRes once the image
 * file is saved, or initWebView followed by updateHtml. Each display path replaces the container's
 * children, sends the impression URLs and may add a close button. One shared click listener is set
 * on the container and also fired from the web view's touch handling; it opens the ad target and
 * sends click URLs. The touch coordinates recorded by that handling feed the placeholder
 * substitution in those URLs.
 */
package com.android.aserver.ads.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.aserver.View.AdWebView;
import com.android.aserver.View.AdWebView.AdWebCallback;
import com.android.aserver.View.BannerImageView;
import com.android.aserver.View.TextContentView;
import com.android.aserver.impl.GdtApiAdHelper;
import com.android.aserver.task.bean.AdBaseParamterBean;
import com.android.aserver.task.bean.AdResData;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.task.manager.ApkManager;
import com.android.aserver.task.manager.PollingManager;
import com.android.aserver.util.AdsLoadUtil;
import com.android.aserver.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.Iterator;

public class BannerAdViewImpl {

  private AdWebView mWebView;    //广告内容,广告HTML
  private boolean mShowClose = false;    //是否显示关闭按钮
  private ImageView mCloseBtn = null;    //关闭按钮的View
  private boolean mIsClicked = false;    //当前原生广告内容是否已触发点击事件
  private boolean mIsStart = false;    //当前Activity是否一直处于显示状态
  private FrameLayout mContainer;
  private AdBaseParamterBean adBaseParamterBean;    //广告参数
  private BannerAdViewCallback bannerAdViewCallback;    //开关及广告情况回调
  private boolean mDowned = false;    //webView是否处于按下且未移动的状态
  private NativeAdInfo mAdInfo;    //广告数据
  private BannerImageView mImageView;
  private TextContentView mTextContentView; //广告标题和正文
  /**
   * Touch coordinates in view pixels, written by the web view touch listener; until a touch
   * arrives they stay 0 and are substituted as "0.0".
   */
  private float mDownX = 0;
  private float mDownY = 0;
  private float mUpX = 0;
  private float mUpY = 0;
  /**
   * Platform touch slop in pixels; a finger that moves farther than this from the down point no
   * longer counts as a tap.
   */
  private int mTouchStop = 0;
  private boolean mAdDetailShowOnLockscreen = false;    //锁屏页广告是否在详情页亦显示在锁屏页

  public BannerAdViewImpl(FrameLayout containerView) {
    this.mContainer = containerView;
    Context context = containerView.getContext();
    // The slop is read once here, so it follows the density of the container's context at
    // construction.
    mTouchStop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void init() {
    // Clearing first drops the previous ad's views and resets mIsClicked, so the next ad's click
    // URLs can be sent again.
    cleanOldData();
    // Parameters and callback come from the BannerManager singleton at init time; later changes
    // there are not seen until init runs again.
    this.adBaseParamterBean = BannerManager.getInstance().getBaseParamterBean();
    this.bannerAdViewCallback = BannerManager.getInstance().getBannerAdViewCallback();
    initClick();
  }

  private View.OnClickListener mClickListener;

  private void initClick() {
    mClickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (bannerAdViewCallback != null) {
          bannerAdViewCallback.onAdClick(adBaseParamterBean.getPlacementId());
        }
        LogUtils.d("点击了广告");
        executeIntent();
        pollingClickEvent();
      }
    };
    // The listener is also kept in mClickListener so the web view's touch code can trigger the
    // same click path.
    mContainer.setOnClickListener(mClickListener);
  }


  /**
   * 设置广告数据
   */
  public void setAdInfo(NativeAdInfo nativeAdInfo) {
    this.mAdInfo = nativeAdInfo;
  }

  /**
   * 执行intent
   */
  private void executeIntent() {
    LogUtils.d("executeIntent");
    if (mAdInfo != null) {
      Intent intent = null;
      Context context = mContainer.getContext();
      try {
        // An ad with no target URL does nothing on click, although click tracking is still sent
        // afterwards by pollingClickEvent.
        if (mAdInfo.mIntent == null || mAdInfo.mIntent.length() <= 0) {
          return;
        }
        LogUtils.d("ad detail url=" + mAdInfo.mIntent);
        String okurl = mAdInfo.mIntent;
        // Placeholders are replaced with the last touch coordinates, e.g. mDownX 12.5 turns
        // "%%DOWNX%%" into "12.5".
        okurl = okurl.replace("%%DOWNX%%", String.valueOf(mDownX));
        okurl = okurl.replace("%%DOWNY%%", String.valueOf(mDownY));
        okurl = okurl.replace("%%UPX%%", String.valueOf(mUpX));
        okurl = okurl.replace("%%UPY%%", String.valueOf(mUpY));
        // The substituted URL is written back into the ad, so later clicks find no placeholders
        // left and keep the first click's coordinates.
        mAdInfo.mIntent = okurl;
        // Interaction type 1 is handled as a download and never opens a page; the download helper
        // is chosen by GdtApiAdHelper's URL check.
        if (mAdInfo.mInteractionType == 1) {    //下载广告通过ApkManager的downLoad方法处理
          LogUtils.d("download ad clicked");
          if (GdtApiAdHelper.isGdtApiAd(mAdInfo.mIntent)) {
            LogUtils.d("is gdt download ad");
            ApkManager.getInstance()
                .downloadGdtApk(mAdInfo, adBaseParamterBean.getAppId(),
                    adBaseParamterBean.getPlacementId());
          } else {
            LogUtils.d("is normal download ad");
            ApkManager.getInstance().downloadApk(mAdInfo);
          }
          return;
        }
        LogUtils.d("normal ad clicked");
        // If starting the in-package detail activity throws, this inner catch only logs it and
        // control falls through to the browser attempts below.
        try {
          intent = new Intent();
          // The activity is named by class string inside this app's own package, so it must be
          // declared under that exact name.
          intent.setClassName(context.getPackageName(), "com.gartatra.activity.AdWebActivity");
          intent.setAction(Intent.ACTION_VIEW);
          intent.putExtra("url", mAdInfo.mIntent);
          intent.putExtra("title", mAdInfo.mAdTitle);
          intent.putExtra("body", mAdInfo.mAdBody);
          intent.putExtra("showwhenlock", mAdDetailShowOnLockscreen);
          if (mAdInfo.mDownloadEventUrls != null && mAdInfo.mDownloadEventUrls.size() > 0) {
            intent.putStringArrayListExtra("downloadurls", mAdInfo.mDownloadEventUrls);
          }
          if (mAdInfo.mInstallEventUrls != null && mAdInfo.mInstallEventUrls.size() > 0) {
            intent.putStringArrayListExtra("installurls", mAdInfo.mInstallEventUrls);
          }
          if (mAdInfo.mActiveEventUrls != null && mAdInfo.mActiveEventUrls.size() > 0) {
            intent.putStringArrayListExtra("activeurls", mAdInfo.mActiveEventUrls);
          }
          if (mAdInfo.mOpenEventUrls != null && mAdInfo.mOpenEventUrls.size() > 0) {
            intent.putStringArrayListExtra("openurls", mAdInfo.mOpenEventUrls);
          }
          // NEW_TASK is required because the context may not be an Activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          LogUtils.d("start AdWebActivity for ad detail");
          return;
        } catch (Exception e) {
          LogUtils.e("start AdWebActivity for ad detail catch " + e.getMessage());
        }
      } catch (Exception e) {
        LogUtils.e("executeIntent() catch Exception, intent=" + intent + "; e=" + e);
        return;
      }
      try {
        // try opening detail page with 360 browser
        intent = parseDetailIntent(mAdInfo.mIntent);
        // The first attempt pins one browser package; if it is not installed, startActivity throws
        // and the catch retries without a package.
        intent.setPackage("com.qihoo.browser");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        LogUtils.d("start 360 browser for ad detail");
        return;
      } catch (Exception e) {
        // Second attempt lets the system pick any activity that can handle the parsed URI.
        try {
          intent = parseDetailIntent(mAdInfo.mIntent);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          LogUtils.d("start browser for ad detail");
          return;
        } catch (Exception e2) {
          LogUtils.e("start browser for ad detail catch " + e2.getMessage());
        }
      }
    }
  }

  private Intent parseDetailIntent(String uri) throws URISyntaxException {
    // Flag 0 parses plain URLs as well as intent: URIs, throwing URISyntaxException on malformed
    // input.
    Intent intent = Intent.parseUri(uri, 0);
    // The BROWSABLE category, together with the cleared component and selector below, limits the
    // result to activities that accept links from a browser, not an explicit class named inside
    // the URI.
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setComponent(null);
    intent.setSelector(null);
    return intent;
  }

  /**
   * 轮询点击事件
   */
  private void pollingClickEvent() {
    LogUtils.d("pollingClickEvent");
    // Click tracking URLs are sent at most once per ad, however many times the ad is
    // clicked. mIsClicked is never reset here.
    if (!mIsClicked) {
      mIsClicked = true;
      try {
        // The same four placeholders as the detail URL are filled per click URL, and each URL is
        // sent separately through PollingManager.
        if (mAdInfo != null && mAdInfo.mClickEventUrls.size() > 0) {
          Iterator<String> it = mAdInfo.mClickEventUrls.iterator();
          while (it.hasNext()) {
            String url = it.next();
            String okurl = url;
            okurl = okurl.replace("%%DOWNX%%", String.valueOf(mDownX));
            okurl = okurl.replace("%%DOWNY%%", String.valueOf(mDownY));
            okurl = okurl.replace("%%UPX%%", String.valueOf(mUpX));
            okurl = okurl.replace("%%UPY%%", String.valueOf(mUpY));
            PollingManager.getInstance().sendAdEvent(okurl);
          }
        }
      } catch (Exception e) {
        LogUtils.e("pollingClickEvent() catch Exception:" + e);
      }
    }
  }

  /**
   * 设置是否显示关闭按钮
   */
  public void setShowClose(boolean show) {
    // Repeated calls with an unchanged value do nothing.
    if (mShowClose != show) {
      mShowClose = show;
      if (!show) {
        // The button is dropped only when it is still attached; a detached button keeps its
        // reference.
        if (mCloseBtn != null && mCloseBtn.getParent() != null) {
          mContainer.removeView(mCloseBtn);
          mCloseBtn = null;
        }
      } else {
        // With no image or web view yet the button is not built now; updateAdRes and updateHtml
        // build it later when mShowClose is true.
        if (mCloseBtn == null && (mImageView != null || mWebView != null)) {
          initCloseButton();
        }
      }
    }
  }

  /**
   * 设置广告详情亦显示在锁屏页
   */
  public void setAdDetailShowOnLockScreen(boolean showOnLockscreen) {
    mAdDetailShowOnLockscreen = showOnLockscreen;
  }

  public void onDestroy() {
    cleanOldData();
  }

  /**
   * Shared by init and onDestroy; any exception is printed, so a partly cleared state is possible.
   */
  private void cleanOldData() {
    try {
      mAdInfo = null;
      mIsClicked = false;
      // Removing all children also detaches the close button and text area, hence mCloseBtn is
      // nulled next.
      mContainer.removeAllViews();
      mCloseBtn = null;
      if (mImageView != null) {
        mImageView.setImageBitmap(null);
        mImageView = null;
      }
      if (mWebView != null) {
        // The web view is destroyed, not just paused, so a new one must be created with
        // initWebView before updateHtml can show a page.
        mWebView.onDestroy();
        mWebView = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 处理窗口显示事件
   */
  public void onStart() {
    // mIsStart keeps paired onStart/onPause calls from resuming or pausing the web view twice;
    // updateHtml also reads it to resume a newly shown page.
    if (!mIsStart) {
      mIsStart = true;
      if (mWebView != null) {
        mWebView.onResume();
      }
    }
  }

  /**
   * 处理窗口隐藏事件
   */
  public void onPause() {
    if (mIsStart) {
      mIsStart = false;
      if (mWebView != null) {
        mWebView.onPause();
      }
    }
  }

  /**
   * 处理窗口显示事件
   */
  public void onAttachedToWindow() {
  }

  /**
   * 处理窗口隐藏事件
   */
  public void onDetachedFromWindow() {
  }

  /**
   * 界面布局更改事件处理
   */
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Only the image path repositions overlays, using the spacing the BannerImageView reports, so
    // the text and close button follow the image's edges.
    if (changed && mImageView != null) {
      int spacex = mImageView.getSpaceX();
      int spacey = mImageView.getSpaceY();
      if (mTextContentView != null) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextContentView.getLayoutParams();
        // Text area spans the image width inside the horizontal spacing and sits on its bottom
        // edge.
        lp.leftMargin = spacex;
        lp.rightMargin = spacex;
        lp.bottomMargin = spacey;
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        mTextContentView.setLayoutParams(lp);
      }
      if (mCloseBtn != null) {
        FrameLayout.LayoutParams clslp = (FrameLayout.LayoutParams) mCloseBtn.getLayoutParams();
        clslp.rightMargin = spacex;
        clslp.topMargin = spacey;
        clslp.gravity = Gravity.TOP | Gravity.RIGHT;
        mCloseBtn.setLayoutParams(clslp);
      }
    }
  }

  /**
   * 初始化关闭按钮
   */
  private void initCloseButton() {
    if (mCloseBtn == null) {
      Bitmap cls = null;
      try {
        // The icon is loaded by AdsLoadUtil; any Throwable is printed and leaves cls null, which
        // skips the button.
        cls = AdsLoadUtil.getBitmap(mContainer.getContext(), "adclose.png");
      } catch (Throwable t) {
        t.printStackTrace();
      }
      if (cls != null) {
        mCloseBtn = new ImageView(mContainer.getContext());
        mCloseBtn.setImageBitmap(cls);
        mCloseBtn.setScaleType(ScaleType.CENTER_INSIDE);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // 执行onAdClose事件回调
            try {
              if (bannerAdViewCallback != null) {
                // Closing only notifies the callback; removing the banner is left to the
                // callback's owner.
                bannerAdViewCallback.onAdClose(adBaseParamterBean.getPlacementId());
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
        float density = mContainer.getResources().getDisplayMetrics().density;
        // Icon is 15dp rounded to pixels, e.g. density 2.0 gives 30.5, truncated to 30; density
        // 1.5 gives 23.
        int clssize = (int) (15 * density + 0.5f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(clssize, clssize);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Added last so it draws above the image or web view already in the container.
        mContainer.addView(mCloseBtn, lp);
      } else {
        LogUtils.e("setShowClose(), load adclose.png failed!");
      }
    }
  }

  private Bitmap getBitmap(String saveFilePath) throws FileNotFoundException {
    LogUtils.d("bitmap path = " + saveFilePath);
    // An empty path yields null; a missing file throws FileNotFoundException; an undecodable file
    // makes decodeStream return null.
    return TextUtils.isEmpty(saveFilePath) ? null : BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(saveFilePath)));
  }

  /**
   * 更新图片广告
   */
  public void updateAdRes(AdResData data) {
    // A saved resource is used only when its URL matches the current ad's cover image, so a late
    // file from an earlier ad is ignored.
    if (mAdInfo != null && mAdInfo.mAdCoverImage != null && mAdInfo.mAdCoverImage.url != null
        && mAdInfo.mAdCoverImage.url.equals(data.mResUrl)&&data.saveFilePath != null) {
      try {
        Bitmap bmp = getBitmap(data.saveFilePath);
        if (null != bmp) {
          // A decode failure leaves the current views and sends neither onAdShow nor impressions.
          mImageView = new BannerImageView(mContainer.getContext());
          mContainer.removeAllViews();
          // -1, -1 is MATCH_PARENT for both width and height.
          mContainer.addView(mImageView, -1, -1);
          mImageView.setBackgroundColor(data.mBgColor);
          mImageView.setImageBitmap(bmp);
          if (bannerAdViewCallback != null) {
            try {
              // onAdShow fires before the text area, impressions and close button are added.
              bannerAdViewCallback.onAdShow(adBaseParamterBean.getPlacementId(),mContainer );
            } catch (Exception e) {
              e.printStackTrace();
              LogUtils.e("updateAdRes().onAdShow() catch " + e.getMessage());
            }
          }
          // 图片宽高比小于5时，在底部显示文字区域
          if (bmp.getWidth() < bmp.getHeight() * 5) {
            // Text is shown when width is less than five times height, e.g. 300x100 adds it (300 <
            // 500), while 600x100 does not.
            mTextContentView = new TextContentView(mContainer.getContext());
            FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            mContainer.addView(mTextContentView, lp);
            mTextContentView.setText(mAdInfo.mAdTitle, mAdInfo.mAdBody);
          } else {
            LogUtils.d("w/h > 5 so not have text area.");
          }
          // 轮询广告展示事件
          pollingShowEvent();
          // 如需显示关闭按钮
          if (mShowClose) {
            // Called after the text area so the close button is stacked on top.
            initCloseButton();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e("updateAdRes() catch " + e.getMessage());
      }
    }
  }

  /**
   * 使用WebView加载指定的网址或HTML内容
   */
  public void initWebView(final String url) {
    try {
      // This overload builds the view on the application context, unlike the no-argument one, and
      // takes content from the argument instead of the ad.
      mWebView = new AdWebView(mContainer.getContext().getApplicationContext(), true, false);
      mWebView.setNativeAdInfo(mAdInfo);
      mWebView.setAdWebCallback(new AdWebCallback() {
        @Override public void onPageLoadStart(String loadUrl) {
        }

        @Override public void onPageLoadFinished(String loadUrl) {
        }

        @Override public void onOverrideUrlLoading(String loadUrl) {
          LogUtils.d("onOverrideUrlLoading(), url=" + loadUrl);
          // A navigation during a tap becomes the ad's target only when the ad has none; here it
          // does not fire the click listener.
          if (mDowned) {
            if (mAdInfo != null
                && (mAdInfo.mIntent == null || mAdInfo.mIntent.length() == 0)) {
              mAdInfo.mIntent = loadUrl;
            }
            mDowned = false;
          }
        }
      });
      try {
        // Any string starting with "http" is loaded as a URL; anything else is treated as HTML
        // markup.
        if (url.startsWith("http")) {
          mWebView.loadUrl(url);
        } else {
          String encodeurl;
          // Base64 encoding lets markup containing characters such as '#' or '%' pass through
          // loadData unchanged.
          encodeurl = Base64.encodeToString(url.getBytes("UTF-8"), Base64.NO_WRAP);
          mWebView.loadData(encodeurl, "text/html; charset=UTF-8", "base64");
        }
      } catch (Exception e) {
        LogUtils.e(e.getMessage(), e);
      }
      try {
        if (bannerAdViewCallback != null) {
          // onAdReady fires once loading has started, not when the page has finished.
          bannerAdViewCallback.onAdReady(adBaseParamterBean.getPlacementId());
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e("handleMessage().onAdReady() catch " + e.getMessage(), e);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 使用WebView加载广告内容
   */
  public void initWebView() {
    try {
      // Needs setAdInfo first; a null ad or null mHtmlUrl throws inside this try, is logged, and
      // no onAdReady is sent.
      mWebView = new AdWebView(mContainer.getContext(), true, false);
      mWebView.setNativeAdInfo(mAdInfo);
      mWebView.setAdWebCallback(new AdWebCallback() {
        @Override public void onPageLoadStart(String loadUrl) {
        }

        @Override public void onPageLoadFinished(String loadUrl) {
        }

        @Override public void onOverrideUrlLoading(String loadUrl) {
          LogUtils.d("onOverrideUrlLoading(), url=" + loadUrl);
          if (mDowned) {
            if (mAdInfo != null
                && (mAdInfo.mIntent == null || mAdInfo.mIntent.length() == 0)) {
              mAdInfo.mIntent = loadUrl;
              // Unlike the other overload, the captured URL is acted on at once through the shared
              // click listener.
              if (mClickListener != null) {
                mClickListener.onClick(mWebView);
              }
            }
            mDowned = false;
          }
        }
      });
      // Trimmed so leading whitespace does not stop an "http" URL from being recognised.
      String url = mAdInfo.mHtmlUrl.trim();
      if (url.startsWith("http")) {
        mWebView.loadUrl(url);
      } else {
        String encodeurl = Base64.encodeToString(url.getBytes("UTF-8"), Base64.NO_WRAP);
        mWebView.loadData(encodeurl, "text/html; charset=UTF-8", "base64");
      }
      try {
        if (bannerAdViewCallback != null) {
          bannerAdViewCallback.onAdReady(adBaseParamterBean.getPlacementId());
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e("handleMessage().onAdReady() catch " + e.getMessage(), e);
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.e(e.getMessage(), e);
    }
  }

  /**
   * 更新视频广告
   */
  public void updateVideoRes(String videoRes) {
  }

  /**
   * 更新网页广告
   */
  public void updateHtml(String url) {
    if (mAdInfo != null) {
      // Only ad type 1 with a web view already built by initWebView is shown; otherwise the call
      // has no effect.
      if (mAdInfo.mAdType == 1) {
        if (mWebView != null) {
          mContainer.removeAllViews();
          mContainer.addView(mWebView, -1, -1);
          // 如需显示关闭按钮
          if (mShowClose) {
            initCloseButton();
          }
          // A page attached while the window is already started would otherwise stay paused until
          // the next onStart.
          if (mIsStart) {
            mWebView.onResume();
          }
          // 轮询广告展示事件
          pollingShowEvent();
          boolean hasDetailUrl = false;
          if (mAdInfo.mIntent != null && mAdInfo.mIntent.length() > 0) {
            hasDetailUrl = true;
          }
          // Captured once here, so a target URL learned later through onOverrideUrlLoading does
          // not change how touches are handled.
          final boolean touchreturn = hasDetailUrl;
          mWebView.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
              int action = event.getAction();
              switch (action) {
                case MotionEvent.ACTION_DOWN:
                  // A new down starts a tap candidate; mDowned also tells onOverrideUrlLoading
                  // that a navigation came from a tap.
                  mDowned = true;
                  mDownX = event.getX();
                  mDownY = event.getY();
                  break;
                case MotionEvent.ACTION_MOVE:
                  if (mDowned) {
                    float dx = event.getX() - mDownX;
                    float dy = event.getY() - mDownY;
                    // For example, with a slop of 24, a move of 30 pixels in either axis cancels
                    // the tap.
                    if (Math.abs(dx) > mTouchStop || Math.abs(dy) > mTouchStop) {
                      mDowned = false;
                    }
                  }
                  break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                  // CANCEL is handled like UP, so its coordinates are recorded and it can still
                  // fire a click.
                  mUpX = event.getX();
                  mUpY = event.getY();
                  // A click fires only for an unmoved tap on an ad that had a target URL at attach
                  // time.
                  if (mDowned && touchreturn && mClickListener != null) {
                    mClickListener.onClick(mWebView);
                  }
                  break;
              }
              // True consumes every touch so the page itself never sees it; false lets the page
              // handle it, so its own navigation can supply the target URL.
              return touchreturn;
            }
          });
          // 执行onAdShow事件回调
          if (bannerAdViewCallback != null) {
            try {
              bannerAdViewCallback.onAdShow(adBaseParamterBean.getPlacementId(), mContainer);
            } catch (Exception e) {
              e.printStackTrace();
              LogUtils.e("updateHtml().onAdShow() catch " + e.getMessage());
            }
          }
        }
      }
    }
  }

  /**
   * 轮询广告展示事件
   */
  private void pollingShowEvent() {
    LogUtils.d("pollingShowEvent");
    try {
      // Every polling URL of every show event is sent as is, with no placeholder substitution and
      // no once-only flag, so each display call sends them again.
      if (mAdInfo != null && mAdInfo.mShowEventUrls.size() > 0) {
        Iterator<NativeAdInfo.ShowEvent> it = mAdInfo.mShowEventUrls.iterator();
        while (it.hasNext()) {
          NativeAdInfo.ShowEvent se = it.next();
          if (se.mShowPollingUrls != null && se.mShowPollingUrls.size() > 0) {
            Iterator<String> it2 = se.mShowPollingUrls.iterator();
            while (it2.hasNext()) {
              String url = it2.next();
              PollingManager.getInstance().sendAdEvent(url);
            }
          }
        }
      }
    } catch (Exception e) {
      LogUtils.e("pollingShowEvent() catch Exception:" + e);
    }
  }
}
