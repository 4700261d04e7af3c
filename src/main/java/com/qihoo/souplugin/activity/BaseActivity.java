/*
 * Base activity that posts each lifecycle callback as an event on an event bus keyed by the
 * concrete activity's class name, so only listeners on that activity's bus hear its resume, pause,
 * restart, destroy, activity results and configuration changes. onCreate builds a FragmentHandler
 * over the support fragment manager and, unless a subclass disables it, binds a swipe-to-finish
 * view. Back presses go first to the current BaseFragment, and the default behaviour runs only
 * when that fragment does not consume them. A resumed flag tracks the foreground state, and a
 * static field records the last pause time across all instances.
 */
package com.qihoo.souplugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.haosou.common._interface.UrlCountActivity;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.theme.ui.SwipeToFinishView;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.fragment.BaseFragment;
import com.qihoo.souplugin.fragment.FragmentHandler;

public class BaseActivity extends UrlCountActivity {
	/**
	 * Common payload for lifecycle events; post fills in from and fromName just before dispatch,
	 * so constructors leave them unset.
	 */
	public class BaseActivityEvent {
		public Activity from;
		public String fromName;
	}

	public class OnResume extends BaseActivityEvent {
		public OnResume() {
		}
	}

	public class onRestart extends BaseActivityEvent {
		public onRestart() {
		}
	}

	public class OnDestroy extends BaseActivityEvent {
		public OnDestroy() {
		}
	}

	public class OnPause extends BaseActivityEvent {
		public OnPause() {
		}
	}

	public class OnActivityResult extends BaseActivityEvent {
		public int requestCode;
		public int resultCode;
		public Intent data;

		public OnActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	public class OnConfigurationChanged extends BaseActivityEvent {
		public Configuration newConfig;

		public OnConfigurationChanged(Configuration newConfig) {
			this.newConfig = newConfig;
		}
	}

	private boolean isResume;
    /**
     * Starts as the shared placeholder so getFragmentHandler has something to return before
     * onCreate replaces it with a real handler.
     */
    protected FragmentHandler fragmentHandler=FragmentHandler.NULL_HANDLER;
	/**
	 * Static, so it holds the wall-clock millis of the most recent pause of any activity built on
	 * this class, not just this instance.
	 */
	public static long lastPauseTime = 0;
	private ViewGroup mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Created after super.onCreate so the support fragment manager is ready to wrap.
        fragmentHandler=new FragmentHandler(getSupportFragmentManager());

		// Subclasses override enableSliding to return false when the screen should not be closed
		// by swiping.
		if (enableSliding()) {
			SwipeToFinishView rootView = new SwipeToFinishView(
					this);
			rootView.bindActivity(this);
		}

		mContentView = (ViewGroup) findViewById(android.R.id.content);
	}


	private void shareScreenshot(final SearchBrowserEvents.Share shareInfo) {
        if (isResume) {
            if (shareInfo.shareScreenshot) {
                // 统计
                QdasManager.getInstance().onEvent("screen_share_clk");
                BitmapFactory.Options optsARGB_8888 = new BitmapFactory.Options();
                optsARGB_8888.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
        }
    }

    protected boolean enableSliding() {
		return true;
	}

	@Override
	protected void onDestroy() {
		post(new OnDestroy());
		super.onDestroy();
		isResume = false;
	}

	@Override
	protected void onResume() {
		// The event goes out before the framework callback, and isResume becomes true only after
		// super.onResume returns.
		post(new OnResume());
		super.onResume();
		isResume = true;
	}

	@Override
	protected void onRestart() {
		post(new onRestart());
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// Event first, then the framework pause, then the flag is cleared and the shared pause
		// timestamp updated.
		post(new OnPause());
		super.onPause();
		isResume = false;
		lastPauseTime = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isResume = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		post(new OnActivityResult(requestCode, resultCode, data));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		post(new OnConfigurationChanged(newConfig));
		super.onConfigurationChanged(newConfig);
	}

	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	 outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	 super.onSaveInstanceState(outState);
	 }


	/**
	 * Events are split per activity class: a NetworkDetectionActivity posts to the bus named by
	 * its full class name, so listeners must register on that named bus to receive them; an empty
	 * name means nothing is posted.
	 */
	private void post(BaseActivityEvent event) {
		// 以Activity类名分隔EventBus事件
		String className = getClass().getName();
		if (!TextUtils.isEmpty(className)) {
			event.from = this;
			event.fromName = className;
			QEventBus.getEventBus(className).post(event);
		}
	}

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance; it returns true when it has handled the back
        // press itself.
        boolean isHandle=false;
        Fragment fm=getFragmentHandler().getCurrentFragment();
        if(fm!=null && fm instanceof BaseFragment){
            isHandle=((BaseFragment)fm).onBackPressed();
        }
        if(!isHandle){
            // Exceptions thrown by the default back handling are logged and swallowed instead of
            // crashing the activity.
            try{
                super.onBackPressed();
            }catch(Exception e){
                LogUtils.e(e);
            }
        }
    }

    ImageView mScreenshotThumbnail;
    FrameLayout mScreenshotThumbnailLayout;
    private Uri mScreenshotUri;
    public FragmentHandler getFragmentHandler() {
        return fragmentHandler;
    }

}
