/*
 * Shows a two-page image carousel that introduces the traffic screensaver feature, with a title
 * line, a detail line and a row of dots that follow the selected page. onCreateView builds the
 * views, then initdata creates one page image and one dot per resource, and initAdapter shows page
 * 0 and attaches the pager listener; onPageSelected keeps the text and dots in step with the
 * pager. Two buttons show a step-by-step guide toast and open the system screen where location or
 * overlay permission can be granted. While a settings launch is pending, both buttons stay
 * disabled.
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

public class FunctionInnerTrafficScreenFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String Tag = "FunctionInnerTrafficScreenFragment";
    /**
     * One ImageView per entry of imagesResids, in the same order, so list index, page position,
     * dot index and intro/detail index all match.
     */
    private ArrayList<ImageView> imageViews;

    ViewPager vp;
    TextView text_introduction, text_detail;
    private LinearLayout layout_dotgroup;
    int[] imagesResids;
    /**
     * intro and detail are indexed by page position, so each must have at least as many entries as
     * imagesResids (two here).
     */
    String[] intro = {"自动在手机屏保显示周边路况",
            "设置不自动显示路况屏保"
    };
    String[] detail = {"在驾车中自动在手机屏保上显示周边路况，快速了解出行路况。",
            "在设置页面关闭开关后，识别驾车时不再自动打开路况屏保。"};

    /**
     * Index of the dot currently drawn as focused; onPageSelected blurs this one before recording
     * the new page.
     */
    private int lastpoition;

    Button btn_set_GPS, btn_set_suspension;
    CustomToast2 customToast;
    /**
     * Maps each settings button's view id to the guide text that onClick shows when that button is
     * tapped.
     */
    Map<Integer, String> id_toast;
    /**
     * Passed as the duration argument to CustomToast2.show for every guide toast.
     */
    private final int TOASTTIME = 10000;
    private final String toastGPS = "操作指南:\n1、找到【360搜索地图】\n2、允许读取位置权限";
    private final String toastsuspension = "操作指南:\n1、找到【360搜索地图】\n2、打开“允许在其它应用的上层显示”开关";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's own layout attributes come only from whatever
        // container later adds it.
        View view = inflater.inflate(R.layout.fragment_function_inner_trafficscreen, null);
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText("功能介绍");
        id_toast = new HashMap<>();

        btn_set_GPS = (Button) view.findViewById(R.id.button_GPS_setting);
        btn_set_GPS.setOnClickListener(this);
        id_toast.put(R.id.button_GPS_setting, toastGPS);

        btn_set_suspension = (Button) view.findViewById(R.id.button_suspension_setting);
        btn_set_suspension.setOnClickListener(this);
        id_toast.put(R.id.button_suspension_setting, toastsuspension);



        View tintView = view.findViewById(R.id.tint_view);
        // On API 23 and above the status bar is transparent with dark icons, and tintView is
        // offset below it; older versions get a solid colour instead.
        ImmersionBar.with(this).statusBarColor((Build.VERSION.SDK_INT >= 23) ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tintView).init();

        vp =(ViewPager)view. findViewById(R.id.view_pager);

        //将ViewPager的高度设置为屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // The cast requires the ViewPager's parent in the layout to be a RelativeLayout. Setting
        // the height to the screen width makes each page square: on a screen 1080 px wide the
        // pager is 1080 px tall. The change is made before the first layout pass.
        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) vp.getLayoutParams();
        linearParams.height= dm.widthPixels;
        text_introduction=(TextView) view.findViewById(R.id.text_introduction);
        text_detail=(TextView) view.findViewById(R.id.text_detail);
        layout_dotgroup=(LinearLayout) view.findViewById(R.id.dotgroup);

        imagesResids = new int[]{R.mipmap.trafficscreen2, R.mipmap.trafficscreen3};

        // initdata must run first, because the adapter's getCount and onPageSelected both read
        // imageViews, and initAdapter's page-0 state assumes dot 0 is already focused.
        initdata();
        initAdapter();
        return view;
    }

    /**
     * 初始化图片信息
     */

    private void initdata() {

        // Each pass adds a page image and a 60×60 pixel dot, so the dot group must start empty.
        // After the loop, dot 0 is switched to the focused drawable; with an empty imagesResids,
        // getChildAt(0) returns null and that call throws.
        imageViews = new ArrayList<>();

        //遍历数据集合，构成图片轮播
        for(int i = 0; i < imagesResids.length; i++){

            int imageResId = imagesResids[i];

            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(imageResId);
            imageViews.add(imageView);

            //初始化小圆点
            ImageView dotimage = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
            dotimage.setLayoutParams(params);
            dotimage.setBackgroundResource(R.drawable.dot_blur);
            layout_dotgroup.addView(dotimage);
        }
        //默认选中第一个小圆点
        ((ImageView)layout_dotgroup.getChildAt(0)).setBackgroundResource(R.drawable.dot_focus);
    }

    private void initAdapter() {
        //将首页信息置于展示界面
        text_detail.setText(detail[0]);
        text_introduction.setText(intro[0]);
        // Set to 0 to match the dot focused in initdata, so the first page change blurs the right
        // dot.
        lastpoition=0;

        vp.setAdapter(new MyPagerAdapter());
        vp.setCurrentItem(0);

        // The listener is added after the initial selection, so it only reacts to the user's own
        // page changes.
        vp.addOnPageChangeListener(this);
    }

    /**
     * Serves the pre-built ImageViews directly as pages, so nothing is created or inflated per
     * position.
     */
    class MyPagerAdapter extends PagerAdapter {


        /**
         * The count equals the list size, so positions are 0..size-1 and the modulo in
         * instantiateItem leaves them unchanged (with 2 images, position 1 stays 1).
         */
        @Override
        public int getCount() {
            //返回imageviews集合的大小
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return  view == object;
        }

        /**
         * The same ImageView objects are reused each time a page is created, so a view may still
         * be attached from an earlier call.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            //对imageviews集合的大小取模，避免position超出相应的大小
            position = position % imageViews.size();
            //拿出来imageViews中处理好需要显示的imageview
            ImageView imageView = imageViews.get(position);
            //获得当前控件的父类布局
            ViewParent parent = imageView.getParent();
            //如果父类布局不为空，将imageview移除
            if (parent != null) {
                // A View can have only one parent, and addView would throw if the image were still
                // attached elsewhere, so it is detached first.
                ViewGroup group = (ViewGroup) parent;
                group.removeView(imageView);
            }
            //在让container添加需要显示的imgageview控件
            container.addView(imageView);

            return imageView;
        }

        /**
         * Nothing is removed here; pages stay in the container until instantiateItem detaches and
         * re-adds them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }



    @Override
    public void onClick(View v) {
        // Both settings buttons show their guide toast first, so the steps are visible when the
        // system screen opens.
        int id = v.getId();
        if(id == R.id.back){
            onBackClicked();
        }else if(id == R.id.button_GPS_setting){
            //location permission
            toastMessage(id_toast.get(id));
            goSetting();
        }else if(id == R.id.button_suspension_setting){
            toastMessage(id_toast.get(id));
            // On API 23 and above the overlay permission has its own system screen; below that,
            // the app's settings page is opened instead.
            if(Build.VERSION.SDK_INT >= 23) {
                //overlay permission
                openSystemAlertDialog(mContext);
            }else{
                //small version
                goSetting();
            }
        }
    }

    private void openSystemAlertDialog(Context context){
        try {
            // The action string is read from the static field through reflection, hence get(null);
            // if the lookup or the launch fails, the catch below handles it.
            Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(field.get(null).toString());
            // NEW_TASK lets the launch work even when context is not an Activity; the package: URI
            // points the screen at this app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the tap then only shows the toast.
            Log.e("", Log.getStackTraceString(e));
        }
    }

    private void onBackClicked(){
        // When mapManager is null, back does nothing at all, and the toast is not cancelled
        // either.
        if(mapManager != null){
            CustomToast2.cancel();
            mapManager.back();
        }
    }

    void goSetting(){
        //stop
        allStopButtonEnabled();
        // The buttons stay disabled for the 500 ms delay, so repeated taps cannot queue several
        // launches. isAdded guards against the fragment having been detached in the meantime, when
        // getActivity would be null. The buttons are re-enabled in either case.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                //execute the task
                if (isAdded()) {
                    AuthUtils.openAppSetting(getActivity());
                }
                //resume
                allResumeButtonEnabled();
            }
        }, 500);
    }

    void allStopButtonEnabled(){
        btn_set_suspension.setEnabled(false);
        btn_set_GPS.setEnabled(false);
    }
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
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Updates the texts for the new page, focuses its dot and blurs the previously focused one.
     */
    @Override
    public void onPageSelected(int arg0) {
        //获得执行页面的位置
        int currentPosition = arg0 % imageViews.size();

        //设置信息文本

        text_introduction.setText(intro[currentPosition]);
        text_detail.setText(detail[currentPosition]);

            // getChildAt returns null for an index outside the dot group; the null checks below
            // skip such a dot rather than crash.
            ImageView lastdotview=(ImageView) layout_dotgroup.getChildAt(lastpoition);
            ImageView cudotview=(ImageView) layout_dotgroup.getChildAt(currentPosition);

            if(cudotview!=null){
                cudotview.setBackgroundResource(R.drawable.dot_focus);
            }
            if(lastdotview!=null){
                lastdotview.setBackgroundResource(R.drawable.dot_blur);
            }
            lastpoition=currentPosition;

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    void toastMessage(String str){
        CustomToast2.show(mContext, str, TOASTTIME);
    }
}
