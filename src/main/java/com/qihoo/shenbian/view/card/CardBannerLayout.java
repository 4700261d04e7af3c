/*
 * Banner carousel built on an auto-scrolling ViewPager with a row of dots and a sliding highlight
 * dot. Construction reads an optional source attribute, inflates the layout, and measures the dot
 * size and spacing. It then swaps in a fixed-speed scroller by reflection and loads data. Loading
 * reads banners from the application object, but only for the life-service source; any other
 * source hides the view. Two or more banners get dots, an endless adapter and auto-scrolling. One
 * banner is shown static, and none hides the view. While attached, the view is registered on the
 * event bus, so a matching reset event reloads it. A page listener moves the sliding dot during
 * scrolls and highlights the selected dot.
 */
package com.qihoo.shenbian.view.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.adapter.ImagePagerAdapter;
import com.qihoo.shenbian.bean.BannerTypeCard;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.shenbian.view.AutoScrollViewPager;
import com.qihoo.shenbian.view.MaskImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CardBannerLayout extends RelativeLayout {

    /**
     * Delay in milliseconds between auto-scrolled pages, passed to setInterval.
     */
    protected static final long MSG_DELAY = 3000;

    private List<BannerTypeCard.BannerData.BannerType> mBannerType;
    private Context mContext;
    private ImageLoader mImageLoader;
    private AutoScrollViewPager viewPager;
    private LinearLayout dotLayout;
    private View DotCircle;
    private ArrayList<MaskImageView> views = new ArrayList<MaskImageView>();
    private List<View> dotViewsList = new ArrayList<View>();
    private int screenWidth; // 屏幕宽度，单位px
    private int dotWidth; // 小色点宽度
    private int dotMargin; // 小色点之间的左右边距
    private String destUrl; // 图片动作地址
    private int distance;// 移动滚动条移动的距离
    /**
     * Set by GuidePageChangeListener: true while the user drags and false once the pager settles.
     * onPageScrolled uses it to pick the dot the indicator heads for.
     */
    private Boolean isSilent = false;

    /**
     * Only "banner_lifeservice" leads to data in loadData, so a banner left on this default source
     * stays hidden.
     */
    private String dataFrom = "banner_home";
    /**
     * loadData only adds to this set, so ids build up across reloads, while the HashSet drops
     * repeats. The same set is handed to each ImagePagerAdapter.
     */
    private Set<Integer> pids = new HashSet<Integer>();// 用来统计点击的索引

    public CardBannerLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    public CardBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CardBannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.mContext = context;
        if (attrs != null) {
            TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.MyBanner);
            String from = type.getString(R.styleable.MyBanner_from);
            if (from != null) {
                dataFrom = from;
            }
            type.recycle();
        }
        // The layout must be inflated before the findViewById calls below can find the pager and
        // dot views.
        inflate(context, R.layout.card_banner, this);
        mImageLoader = HttpManager.getInstance().getImageLoader();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        dotWidth = mContext.getResources().getDimensionPixelSize(R.dimen.banner_dot_width);
        dotMargin = mContext.getResources().getDimensionPixelSize(R.dimen.banner_dot_margin);
        // One dot step is the dot width plus the margins on both sides; for example, an 8px dot
        // with 4px margins gives 16px per step.
        distance = dotWidth + 2 * dotMargin;

        viewPager = (AutoScrollViewPager) findViewById(R.id.banner_pager);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        DotCircle = findViewById(R.id.v_dot3);
        // Replaces ViewPager's private mScroller field. Any failure here is swallowed, and the
        // pager keeps its default scroller.
        try {
            // 改变 banner 轮播速度
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            field.set(viewPager, scroller);
            // 300ms replaces the scroller's 1500ms default for every page slide.
            scroller.setmDuration(300);
        } catch (Exception e) {

        }

        // loadData runs last because it needs the pager and dot layout found above.
        loadData();
    }

    @SuppressLint("NewApi")
    private void setViewTranslationX(View view, float distance) {
        try {
            // On SDK 11 and lower, the indicator is hidden instead of being moved.
            if (Build.VERSION.SDK_INT <= 11) {
                view.setVisibility(GONE);
            } else {
                view.setTranslationX(distance);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 自定义Scroller 修改viewpager 轮播滑动速度
     */
    public class FixedSpeedScroller extends Scroller {
        /**
         * Both startScroll overrides ignore the duration they are given and use this value
         * instead.
         */
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and unregistering on detach means only on-screen instances receive
        // reset events.
        QEventBus.getEventBus().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEventMainThread(ApplicationEvents.BannerDataReset event) {
        // Only reset events for this banner's own source trigger a reload.
        if (event != null && event.from.equals(dataFrom)) {
            LogUtils.d("sssssssssssssssssss   banner-----");
            loadData();
        }
    }

    // 加载 banner 数据
    private void loadData() {
        BannerTypeCard mBannerCard = null;

        if (dataFrom.equals("banner_lifeservice")) {
            mBannerCard = QihooApplication.getInstance().getLifeServiceBanner();
        }

        if (mBannerCard != null) {
            BannerTypeCard.BannerData mBannerData = mBannerCard.getData();

            if (mBannerData != null) {
                // This stays null unless the source is life-service, which leads to the hidden
                // branch below.
                mBannerType = null;

                if (dataFrom.equals("banner_lifeservice")) {
                    // 接口商户类型
                    mBannerType = mBannerCard.getData().getA_shangmen_banner();
                }

                LayoutInflater.from(mContext);
                // Dots, cached lists and pager pages are cleared first, so a reload rebuilds them
                // instead of adding duplicates.
                dotLayout.removeAllViews();
                views.clear();
                dotViewsList.clear();

                if (viewPager != null) {
                    viewPager.removeAllViews();

                    if (mBannerType != null && mBannerType.size() > 1) {

                        this.setVisibility(View.VISIBLE);

                        // 添加小白点
                        for (int i = 0; i < mBannerType.size(); i++) {
                            destUrl = mBannerType.get(i).getDest_url();

                            // A click id is recorded only for items with a destination URL and a
                            // pid that is neither empty nor "0".
                            if (!TextUtils.isEmpty(destUrl)) {
                                String pid = mBannerType.get(i).getP_id();

                                if (!TextUtils.isEmpty(pid) && !pid.equals("0")) {
                                    pids.add(Integer.valueOf(pid));
                                }
                            }

                            ImageView dotView = new ImageView(mContext);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotWidth);// 以像数为单位
                            params.leftMargin = dotMargin;
                            params.rightMargin = dotMargin;

                            // The first dot starts focused because the starting page below maps to
                            // index 0.
                            if (i == 0) {
                                dotView.setBackgroundResource(R.drawable.dot_focus);
                            } else {
                                dotView.setBackgroundResource(R.drawable.dot_blur);
                            }

                            dotLayout.addView(dotView, params);
                            dotViewsList.add(dotView);
                        }

                        viewPager.setAdapter(new ImagePagerAdapter(mContext, mBannerType, pids,
                                dataFrom).setInfiniteLoop(true));
                        viewPager.setInterval(MSG_DELAY);
                        viewPager.startAutoScroll();
                        // Starting at size*100 keeps the page index mod size at 0; for example, 4
                        // banners start on page 400, and 400 % 4 = 0, which matches the focused
                        // first dot.
                        viewPager.setCurrentItem(mBannerType.size() * 100);// 设置初始值
                        // The listener is attached after the initial setCurrentItem, so that jump
                        // does not reach onPageSelected.
                        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
                    } else if (mBannerType != null && mBannerType.size() == 1) {
                        this.setVisibility(View.VISIBLE);

                        if (mBannerType.size() == 1) {
                            destUrl = mBannerType.get(0).getDest_url();

                            if (!TextUtils.isEmpty(destUrl)) {
                                String pid = mBannerType.get(0).getP_id();

                                if (!TextUtils.isEmpty(pid) && !pid.equals("0")) {
                                    pids.add(Integer.valueOf(pid));
                                }
                            }
                        }

                        // With a single banner there are no dots, no auto-scroll and no endless
                        // loop, and the dot layout stays empty from the clearing above.
                        viewPager.setAdapter(new ImagePagerAdapter(mContext, mBannerType, pids,
                                dataFrom));
                        viewPager.setCurrentItem(0);// 设置初始值
                    } else {
                        // 位置给其它cardView 放行
                        this.setVisibility(View.GONE);
                    }
                }
            } else {
                this.setVisibility(View.GONE);
            }
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the image loader reference and clears the cached view lists; bus unregistering happens
     * on detach, not here.
     */
    public void onDestroy() {
        if (mImageLoader != null) {
            mImageLoader = null;
        }

        views.clear();
        dotViewsList.clear();
    }

    /*
     * 页面切换监听器，移动指示色块
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // The idle state leaves the flag unchanged.
            switch (arg0) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势拖动中
                    isSilent = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 自动滑向目标页
                    isSilent = false;
                    break;

            }
        }

        // 滑动过程中回调
        @SuppressLint("NewApi")
        @Override
        public void onPageScrolled(int pos, float percent, int arg2) {

            // i is the banner index of the page to the left of the scroll. For example, with 3
            // banners, a dot step of 16px, position 301 and percent 0.5 while not dragging: i = 1,
            // tempItem = 2, and temp = 1*16 + 16*0.5 = 24. That puts the indicator halfway between
            // dots 1 and 2.
            int i = pos % mBannerType.size();
            int tempItem = i;

            if (isSilent) {
                tempItem = i + 1;
            } else {
                if (percent != 0) {
                    tempItem = i + 1;
                }

                if (i == dotViewsList.size() - 1 && i == 0 && percent != 0) {
                    tempItem = i + 1;
                }
            }

            float temp; // 距离x

            if (tempItem > 1) {
                if (percent != 0) {
                    temp = ((tempItem - 1) * distance + distance * percent);

                    // When scrolling off the last banner, the indicator is held on the last dot.
                    // For example, with i = 2 of 3 banners, temp becomes 2*16 = 32 instead of 40.
                    if (i == dotViewsList.size() - 1) {
                        if (i == dotViewsList.size() - 1) {
                            if (percent != 0) {
                                temp = i * distance;
                            } else {
                                temp = 0;
                            }
                        }
                    }
                } else {
                    temp = ((tempItem - 1) * distance + distance);
                }
            } else if (tempItem == 1) {
                if (percent != 0) {
                    temp = distance * percent;
                } else {
                    // When resting with percent 0, the indicator sits on the first dot for banner
                    // 0 and one step over for banner 1.
                    if (i == 0) {
                        temp = 0;
                    } else {
                        temp = distance;
                    }
                }
            } else {
                if (percent != 0) {
                    temp = distance * i + distance * percent;
                } else {
                    temp = 0;
                }
            }

            // temp is the pixel offset of the sliding indicator from its starting position.
            setViewTranslationX(DotCircle, temp);
        }

        @Override
        public void onPageSelected(int arg0) {

            // The dot whose index equals the page mod the banner count gets the focus drawable;
            // for example, page 302 with 3 banners focuses dot 2.
            if (mBannerType != null && !mBannerType.isEmpty() && dotViewsList != null && !dotViewsList.isEmpty()) {
                int currentItem = arg0 % mBannerType.size();

                for (int i = 0; i < dotViewsList.size(); i++) {
                    if (i == currentItem) {
                        dotViewsList.get(i).setBackgroundResource(R.drawable.dot_focus);
                    } else {
                        dotViewsList.get(i).setBackgroundResource(R.drawable.dot_blur);
                    }
                }
            }
        }
    }
}
