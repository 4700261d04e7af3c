/*
 * Shows a two-page image carousel that introduces voice search, with matching title and detail
 * text and a row of dots that track the pager. onCreateView builds the views, sizes the pager and
 * calls initdata, which creates one page image and one dot per resource. It then calls
 * initAdapter, which displays page 0 and registers the page listener. One button shows a
 * microphone-permission guide toast and, after a short delay, opens this app's system settings;
 * the button stays disabled until that delayed step runs.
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

public class FunctionInnerVoiceFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String Tag = "FunctionInnerVoiceFragment";
    /**
     * One ImageView per entry of imagesResids, in the same order, so each page position is also an
     * index into the dots, intro and detail.
     */
    private ArrayList<ImageView> imageViews;

    ViewPager vp;
    TextView text_introduction, text_detail;
    private LinearLayout layout_dotgroup;
    int[] imagesResids;
    /**
     * intro and detail must have at least as many entries as imagesResids, because onPageSelected
     * indexes them by page position.
     */
    String[] intro = {"告诉语音你想去哪",
            "你可以搜...."
    };
    String[] detail = {"告诉语音你的想法，他会迅速响应你的需求",
            "酒店、美食、公交、路线...."};

    /**
     * Index of the dot currently shown as focused, kept so that onPageSelected can blur it on the
     * next page change.
     */
    private int lastpoition;

    Button btn_set_voice;
    CustomToast2 customToast;
    /**
     * Maps the settings button's view id to its guide text; onClick looks the text up by the
     * tapped view's id.
     */
    Map<Integer, String> id_toast;
    private final int TOASTTIME = 10000;
    private final String toastrecord = "操作指南:\n1、找到【360搜索地图】\n2、允许启用麦克风权限";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_function_inner_voice, null);
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText("功能介绍");
        id_toast = new HashMap<>();

        btn_set_voice = (Button) view.findViewById(R.id.button_voice_setting);
        btn_set_voice.setOnClickListener(this);
        id_toast.put(R.id.button_voice_setting, toastrecord);

        View tintView = view.findViewById(R.id.tint_view);
        // On API 23 and above the status bar is transparent; otherwise a solid colour is used;
        // tintView is pushed below the bar in both cases.
        ImmersionBar.with(this).statusBarColor((Build.VERSION.SDK_INT >= 23) ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tintView).init();

        vp =(ViewPager)view. findViewById(R.id.view_pager);

        //将ViewPager的高度设置为屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Requires the ViewPager's parent to be a RelativeLayout; height is set to the screen
        // width in pixels, e.g. 720 px wide gives a 720 px tall, square pager.
        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) vp.getLayoutParams();
        linearParams.height= dm.widthPixels;
        text_introduction=(TextView) view.findViewById(R.id.text_introduction);
        text_detail=(TextView) view.findViewById(R.id.text_detail);
        layout_dotgroup=(LinearLayout) view.findViewById(R.id.dotgroup);

        imagesResids = new int[]{R.mipmap.voice1, R.mipmap.voice2};

        // Order matters: initAdapter's adapter reads imageViews, which initdata fills.
        initdata();
        initAdapter();
        return view;
    }

    /**
     * 初始化图片信息
     */

    private void initdata() {

        // Dots are 60×60 pixels and appended to the dot group, which must start empty so that dot
        // i matches page i. Dot 0 is focused afterwards, which needs at least one image or
        // getChildAt(0) is null.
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
        // Matches the dot that initdata already focused.
        lastpoition=0;

        vp.setAdapter(new MyPagerAdapter());
        vp.setCurrentItem(0);

        // Registered after setCurrentItem(0), so only later page changes reach onPageSelected.
        vp.addOnPageChangeListener(this);
    }

    /**
     * Returns the ready-made ImageViews as pages; the view itself is the page key.
     */
    class MyPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            //返回imageviews集合的大小
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return  view == object;
        }

        /**
         * Since getCount equals the list size, the modulo keeps the position as is. A reused
         * ImageView is first detached from any previous parent, because adding a view that already
         * has one throws.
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
                ViewGroup group = (ViewGroup) parent;
                group.removeView(imageView);
            }
            //在让container添加需要显示的imgageview控件
            container.addView(imageView);

            return imageView;
        }

        /**
         * Left empty; pages remain in the container and are re-parented by instantiateItem when
         * needed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back){
            onBackClicked();
        }else if(id == R.id.button_voice_setting){
            // The guide toast appears before the delayed settings launch so its steps are readable
            // when the settings screen opens.
            toastMessage(id_toast.get(id));
            goSetting();
        }
    }

    private void onBackClicked(){
        // The toast is cancelled and navigation happens only if mapManager is set; otherwise back
        // has no effect.
        if(mapManager != null){
            CustomToast2.cancel();
            mapManager.back();
        }
    }

    void goSetting(){
        //stop
        allStopButtonEnabled();
        // The button is disabled for 500 ms to absorb repeated taps. isAdded prevents calling
        // openAppSetting with a null activity if the fragment left in the meantime; the button is
        // re-enabled either way.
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
        btn_set_voice.setEnabled(false);
    }
    void allResumeButtonEnabled(){
        btn_set_voice.setEnabled(true);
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
     * Uses the page index to pick texts and to move focus from the lastpoition dot to the new one.
     * A null dot from an out-of-range index is skipped.
     */
    @Override
    public void onPageSelected(int arg0) {
        //获得执行页面的位置
        int currentPosition = arg0 % imageViews.size();

        //设置信息文本

        text_introduction.setText(intro[currentPosition]);
        text_detail.setText(detail[currentPosition]);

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
        // Every toast uses the fixed TOASTTIME value as its duration argument.
        CustomToast2.show(mContext, str, TOASTTIME);
    }
}
