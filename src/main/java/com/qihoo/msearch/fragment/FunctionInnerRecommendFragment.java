/*
 * Shows a two-page swipeable carousel introducing morning weather reminders and commute traffic
 * reminders, with dot indicators and two caption lines kept in step with the selected page, plus
 * notice and GPS buttons that lead to this app's settings page. onCreateView wires the buttons and
 * their guide texts, makes the pager square, then initdata builds one image and one dot per
 * resource before initAdapter attaches the adapter and registers this fragment as page listener.
 * The adapter and onPageSelected both depend on imageViews and the dot children existing, so that
 * order is required. A button click shows a guide toast, disables both buttons, and reopens them
 * after launching settings half a second later.
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FunctionInnerRecommendFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener {

    public static final String Tag = "FunctionInnerRecommendFragment";

    ViewPager vp;
    private ArrayList<ImageView> imageViews;  //轮播图图象实例
    private LinearLayout layout_dotgroup; //点的图象实例
    /**
     * Drawable ids, one per page; set in onCreateView before initdata reads them, so their length
     * fixes the page and dot count.
     */
    int[] imagesResids;
    /**
     * Caption arrays indexed by page index, read for page 0 in initAdapter and for each selected
     * page in onPageSelected.
     */
    String[] intro = {"贴心提醒出门天气", "上下班路况提醒"};
    String[] detail = {"早晨出门前提醒你今日天气，为你早一点知天气冷暖。",
            "上下班前推送路况，避开拥堵是对奋斗者一天的致敬。"};
    /**
     * Index of the dot now drawn as focused, so onPageSelected can blur it when another page is
     * chosen.
     */
    private int lastpoition;
    TextView text_introduction, text_detail;

    Button btn_set_notice, btn_set_GPS;
    CustomToast2 customToast;
    private final int TOASTTIME = 10000;
    /**
     * Button id to guide text, filled in onCreateView and read by onClick with the clicked view's
     * id.
     */
    Map<Integer, String> id_toast;
    private final String toastnotice = "操作指南:\n1、找到【360搜索地图】\n2、打开通知→打开“允许通知”";
    private final String toastGPS = "操作指南:\n1、找到【360搜索地图】\n2、允许读取位置权限";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_function_inner_recomment, null);

        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText("功能介绍");

        id_toast = new HashMap<>();
        btn_set_GPS = (Button) view.findViewById(R.id.button_GPS_setting);
        btn_set_GPS.setOnClickListener(this);
        id_toast.put(R.id.button_GPS_setting, toastGPS);
        btn_set_notice = (Button) view.findViewById(R.id.button_notice_setting);
        btn_set_notice.setOnClickListener(this);
        id_toast.put(R.id.button_notice_setting, toastnotice);

        final View tint = view.findViewById(R.id.tint_view);
        // API 23 and above get a transparent status bar with dark icons, older versions a solid
        // color; titleBarMarginTop keeps the tint view below the status bar.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint)
                .init();

        vp = (ViewPager) view.findViewById(R.id.view_pager);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Height is set to the screen width before layout, giving a square pager; a 720-pixel-wide
        // screen yields a 720x720 pager.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) vp.getLayoutParams();
        linearParams.height = dm.widthPixels;
        text_introduction = (TextView) view.findViewById(R.id.text_introduction);
        text_detail = (TextView) view.findViewById(R.id.text_detail);
        layout_dotgroup = (LinearLayout) view.findViewById(R.id.dotgroup);
        imagesResids = new int[]{R.mipmap.recommend1, R.mipmap.recommend2};
        initdata();
        initAdapter();
        return view;
    }

    /**
     * Creates page images and dots together, so imageViews index i and dot child i belong to the
     * same page; dot sizes are raw pixels. The first dot is focused afterwards to match page 0,
     * which needs at least one resource.
     */
    private void initdata() {

        imageViews = new ArrayList<>();
        for (int i = 0; i < imagesResids.length; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(imagesResids[i]);
            imageViews.add(imageView);
            ImageView dotimage = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
            dotimage.setLayoutParams(params);
            dotimage.setBackgroundResource(R.drawable.dot_blur);
            layout_dotgroup.addView(dotimage);
        }
        ((ImageView) layout_dotgroup.getChildAt(0)).setBackgroundResource(R.drawable.dot_focus);
    }

    /**
     * Puts the captions and lastpoition at page 0 so they agree with the dot focused in initdata
     * before the adapter and listener are attached.
     */
    private void initAdapter() {
        text_detail.setText(detail[0]);
        text_introduction.setText(intro[0]);
        lastpoition = 0;
        vp.setAdapter(new FunctionInnerRecommendFragment.MyPagerAdapter());
        vp.setCurrentItem(0);   //初始化的时候显示
        vp.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the notice and GPS buttons are wired here; both show their guide and then open this
        // app's settings page.
        int id = v.getId();
        if (id == R.id.back) {
            onBackClicked();
        } else if (id == R.id.button_selfstart_setting || id == R.id.button_notice_setting
                || id == R.id.button_GPS_setting || id == R.id.button_Bluetooth_setting) {
            toastMessage(id_toast.get(id));
            goSetting();
        }
    }

    /**
     * Cancels a still-visible guide toast before going back; does nothing while mapManager is
     * unset.
     */
    private void onBackClicked() {
        if (mapManager != null) {
            CustomToast2.cancel();
            mapManager.back();
        }
    }

    /**
     * Disables both buttons, waits 500 ms, opens the app settings page only if the fragment is
     * still added, and re-enables the buttons in either case so they never stay off.
     */
    void goSetting() {
        allStopButtonEnabled();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) {
                    AuthUtils.openAppSetting(getActivity());
                }
                allResumeButtonEnabled();
            }
        }, 500);
    }
    void allStopButtonEnabled(){
        btn_set_notice.setEnabled(false);
        btn_set_GPS.setEnabled(false);
    }
    void allResumeButtonEnabled(){
        btn_set_notice.setEnabled(true);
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
        // Modulo the page count maps the position to a caption and dot index (two pages: position
        // 2 gives 0); the new dot is focused, the previous one blurred, and the null checks cover
        // indexes with no dot.
        int newPosition = position % imageViews.size();
        text_introduction.setText(intro[newPosition]);
        text_detail.setText(detail[newPosition]);
        final ImageView lastdotview = (ImageView) layout_dotgroup.getChildAt(lastpoition);
        final ImageView cudotview = (ImageView) layout_dotgroup.getChildAt(newPosition);
        if (cudotview != null) {
            cudotview.setBackgroundResource(R.drawable.dot_focus);
        }
        if(lastdotview!=null){
            lastdotview.setBackgroundResource(R.drawable.dot_blur);
        }
        lastpoition = newPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Page objects are the ImageViews themselves, so isViewFromObject compares by identity.
     */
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
            // ImageView instances are reused on every call, so one may still belong to a container
            // from before.
            int newPosition = position % imageViews.size();
            ImageView img = imageViews.get(newPosition);
            // a page view can only have one parent, so detach it before re-adding
            ViewParent vp = img.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(img);
            }
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Shows the guide through the static CustomToast2.show with TOASTTIME as the duration.
     */
    void toastMessage(final String msg) {
        CustomToast2.show(mContext,msg, TOASTTIME);
    }
}
