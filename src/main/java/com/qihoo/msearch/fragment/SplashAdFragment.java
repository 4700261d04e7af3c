/*
 * Shows a splash advertisement image with a countdown skip button, then returns control to
 * SplashActivity. setConfig must be called before the view is created, so that the ad bean and
 * image path are in place. onCreateView posts imageRunnable, which loads the image through
 * Volley's ImageLoader and starts a once-per-second countdown on mHandler. Reaching zero or
 * tapping skip calls SplashActivity.startMainPage. Tapping the loaded image instead cancels the
 * countdown and replaces this fragment with a web page for the ad URL. onDestroyView removes any
 * pending countdown tick.
 */
package com.qihoo.msearch.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.activity.SplashActivity;
import com.qihoo.msearch.base.bean.SplashConfig;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.msearch.base.utils.HttpManager;

public class SplashAdFragment extends Fragment {
    public static final String Tag = "SplashActivity";

    private ImageView imageView;
    private TextView skipTextView;
    /**
     * Default countdown in seconds, replaced by the ad's own time when that is positive.
     */
    private int mSkipSecond = 3;
    private SplashConfig.AdBean.SubBean mAdBean;
    private String mImgPath;
    private FragmentActivity mActivity;
    private Handler mHandler;

    public SplashAdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setConfig(SplashConfig.AdBean.SubBean adBean, String imgPath) {
        mAdBean = adBean;
        mImgPath = imgPath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity is cached for the later callbacks; startMainPage casts it to
        // SplashActivity, so this fragment has to be hosted there.
        mActivity = getActivity();
        // Countdown ticks are posted only on this handler, and removeMainPageRunnable cancels only
        // posts made on it.
        mHandler = new Handler();
        QHStatAgent.onEvent(mActivity, "sh_bc_splash");
        View view = inflater.inflate(R.layout.fragment_splash_ad, container, false);

        imageView = (ImageView) view.findViewById(R.id.splash_img);
        skipTextView = (TextView)view.findViewById(R.id.splash_skip);

        // A zero delay defers the image load and countdown until after onCreateView returns; it
        // uses a separate Handler, so onDestroyView does not cancel this post.
        new Handler().postDelayed(imageRunnable, 0);

        return view;
    }

    private Runnable imageRunnable = new Runnable() {
        @Override
        public void run() {
            // Without an ad bean, nothing is shown and no countdown starts; a finishing activity
            // is skipped as well.
            if (mAdBean != null && (mActivity == null || !mActivity.isFinishing())) {
                try {
                    ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
                    imageLoader.get(mImgPath,new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startAdPage();
                                    }
                                });
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                                alphaAnimation.setDuration(200);
                                imageView.startAnimation(alphaAnimation);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    },0,0);
                } catch (Exception e) {
                    // A loader failure hides the image, but the countdown below still starts.
                    imageView.setVisibility(View.GONE);
                }

                // Example: getTime() of 5 gives a 5-second countdown; 0 or a negative value falls
                // back to 3.
                mSkipSecond = mAdBean.getTime() > 0 ? mAdBean.getTime() : 3;
                skipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashConfig.saveSplashSkipCount(1);
                        startMainPage();
                    }
                });
                skipTextView.setText("跳过(" + mSkipSecond + "s)");
                skipTextView.setVisibility(View.VISIBLE);
                // The first tick comes after one second, and each tick then reschedules itself.
                mHandler.postDelayed(mainPageRunnable, 1000);
            }
        }
    };

    private Runnable mainPageRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with 3: the first two ticks show 2 and 1, and the third reaches 0 and opens
            // the main page, so the ad stays up for about mSkipSecond seconds.
            mSkipSecond--;
            if (mSkipSecond == 0) {
                startMainPage();
            } else {
                skipTextView.setText("跳过(" + mSkipSecond + "s)");
                mHandler.postDelayed(mainPageRunnable, 1000);
            }
        }
    };

    private void startAdPage() {
        // The ad page opens only when there is a URL and the network is connected; otherwise the
        // tap is ignored and the countdown keeps running.
        if (mAdBean != null && !TextUtils.isEmpty(mAdBean.getUrl()) && NetworkUtils.isNetworkConnected(mActivity)) {
            // The countdown is stopped first so it cannot open the main page while the ad web page
            // is showing.
            removeMainPageRunnable();
            Fragment fragment = SplashAdWebFragment.newInstance(Tag, mAdBean.getUrl());
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            transaction.replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
            QHStatAgent.onEvent(mActivity, "cl_bc_splash");
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending tick keeps the main page from opening after this view is gone.
        removeMainPageRunnable();
        super.onDestroyView();
    }

    private void removeMainPageRunnable() {
        if (mHandler != null && mainPageRunnable != null) {
            mHandler.removeCallbacks(mainPageRunnable);
        }
    }

    private void startMainPage() {
        if (mActivity != null) {
            ((SplashActivity) mActivity).startMainPage();
        }
    }
}
