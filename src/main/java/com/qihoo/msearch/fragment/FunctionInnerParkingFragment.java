/*
 * Shows a two-page swipeable picture carousel about automatic parking-spot recording, with a row
 * of dot indicators and two caption lines that follow the selected page, plus four buttons that
 * lead to system settings. onCreateView wires the buttons, sizes the pager, then calls initdata to
 * build one page image and one dot per resource before initAdapter installs the adapter and
 * registers this fragment as the page listener. That order matters because the adapter and
 * onPageSelected both read imageViews and the dot children. A button click shows a guide toast,
 * disables every settings button, and half a second later opens a settings screen and re-enables
 * them.
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.content.Intent;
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

public class FunctionInnerParkingFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

  public static final String Tag = "FunctionIntroductionFragment";

  ViewPager vp;
  private ArrayList<ImageView> imageViews;  //轮播图图象实例
  private LinearLayout layout_dotgroup; //点的图象实例
  /**
   * Drawable ids, one per page; assigned in onCreateView just before initdata reads them, so their
   * length sets the page and dot count.
   */
  int[] imagesResids;
  /**
   * Caption arrays indexed by page index; initAdapter reads entry 0 and onPageSelected reads the
   * entry for each selected page.
   */
  String[] intro = {"帮您自动记录停车地点", "每个停车地点的故事", "停车地点的故事"};
  String[] detail = {"我们常常会在陌生地方忘了把车停哪了，自动记录停车地点是个贴心的服务。",
    "每一个你停过车的地点，都记录着你奋斗的故事"};
  /**
   * Index of the dot currently drawn as focused, kept so onPageSelected can switch it back to the
   * blurred image.
   */
  private int lastpoition;
  TextView text_introduction, text_detail;
  private final int TOASTTIME = 10000;

  Button btn_set_selfstart, btn_set_notice, btn_set_bluetooth, btn_set_GPS;
  CustomToast2 customToast;
  /**
   * Maps each settings button id to its guide text; filled in onCreateView and looked up by
   * onClick with the clicked view's id.
   */
  Map<Integer, String> id_toast;

  private final String toastbluetooth = "操作指南:\n1、设置页面\n2、找到蓝牙→打开蓝牙开关";
  private final String toastselfstart = "操作指南:\n1、找到【360搜索地图】\n2、打开对应开关";
  private final String toastnotice = "操作指南:\n1、找到【360搜索地图】\n2、打开通知→打开“允许通知”";
  private final String toastGPS = "操作指南:\n1、找到【360搜索地图】\n2、允许读取位置权限";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_function_inner_parking, null);

    view.findViewById(R.id.back).setOnClickListener(this);
    ((TextView) view.findViewById(R.id.tv_title)).setText("功能介绍");

    id_toast = new HashMap<>();
    btn_set_bluetooth = (Button) view.findViewById(R.id.button_Bluetooth_setting);
    btn_set_bluetooth.setOnClickListener(this);
    id_toast.put(R.id.button_Bluetooth_setting, toastbluetooth);
    btn_set_GPS = (Button) view.findViewById(R.id.button_GPS_setting);
    btn_set_GPS.setOnClickListener(this);
    id_toast.put(R.id.button_GPS_setting, toastGPS);
    btn_set_notice = (Button) view.findViewById(R.id.button_notice_setting);
    btn_set_notice.setOnClickListener(this);
    id_toast.put(R.id.button_notice_setting, toastnotice);
    btn_set_selfstart = (Button) view.findViewById(R.id.button_selfstart_setting);
    btn_set_selfstart.setOnClickListener(this);
    id_toast.put(R.id.button_selfstart_setting, toastselfstart);

    final View tint = view.findViewById(R.id.tint_view);
    // From API 23 the status bar is made transparent with dark icons, below that a solid color is
    // used; titleBarMarginTop pushes the tint view clear of the status bar.
    ImmersionBar.with(this)
      .statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap)
      .statusBarDarkFont(true)
      .titleBarMarginTop(tint)
      .init();

    vp = (ViewPager) view.findViewById(R.id.view_pager);
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(dm);
    // The params object is changed in place before the view is laid out, so no setLayoutParams
    // call is needed; height equal to screen width makes the pager square, e.g. a 1080-pixel-wide
    // display gives a 1080x1080 pager.
    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) vp.getLayoutParams();
    linearParams.height = dm.widthPixels;
    text_introduction = (TextView) view.findViewById(R.id.text_introduction);
    text_detail = (TextView) view.findViewById(R.id.text_detail);
    layout_dotgroup = (LinearLayout) view.findViewById(R.id.dotgroup);
    imagesResids = new int[]{R.mipmap.parking1, R.mipmap.parking2};
    initdata();
    initAdapter();
    return view;
  }

  /**
   * Builds page images and dots in step, so imageViews index i and dot child i describe the same
   * page. Dot size is in raw pixels. The first dot is then set to focus to match page 0, which
   * needs at least one resource.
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
   * Shows page 0's captions and records 0 as the focused dot so both agree with the dot focused in
   * initdata; the listener is attached last.
   */
  private void initAdapter() {
    text_detail.setText(detail[0]);
    text_introduction.setText(intro[0]);
    lastpoition = 0;
    vp.setAdapter(new MyPagerAdapter());
    vp.setCurrentItem(0);   //初始化的时候显示
    vp.addOnPageChangeListener(this);
  }

  @Override
  public void onClick(View v) {
    // Back closes the screen; the selfstart, notice and GPS buttons open this app's settings page,
    // while the Bluetooth button opens the general settings screen, each after showing its own
    // guide toast.
    int id = v.getId();
    if (id == R.id.back) {
      onBackClicked();
    } else if (id == R.id.button_selfstart_setting || id == R.id.button_notice_setting
      || id == R.id.button_GPS_setting) {
      toastMessage(id_toast.get(id));
      goSetting();
    } else if (id == R.id.button_Bluetooth_setting) {
      toastMessage(id_toast.get(id));
      goBluetoothSetting();
    }
  }

  /**
   * Also cancels any guide toast still showing, since those last TOASTTIME; does nothing while
   * mapManager is unset.
   */
  private void onBackClicked() {
    if (mapManager != null) {
      CustomToast2.cancel();
      mapManager.back();
    }
  }

  /**
   * Disables all four buttons, then after 500 ms launches the generic settings action and
   * re-enables them, so taps during the delay are not delivered and cannot start several launches.
   */
  void goBluetoothSetting() {
    allStopButtonEnabled();
    new Handler().postDelayed(new Runnable() {
      public void run() {
        Intent intent = new Intent("android.settings.SETTINGS");
        // Back within the delay detaches the fragment, which then can no longer start a screen.
        if (isAdded()) {
          startActivity(intent);
        }
        // Runs whether or not the launch happened, so the buttons never stay disabled.
        allResumeButtonEnabled();
      }
    }, 500);
  }

  /**
   * Same 500 ms disable-then-launch sequence as goBluetoothSetting, but AuthUtils.openAppSetting
   * picks the target screen from the host activity.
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


  void allStopButtonEnabled() {
    btn_set_selfstart.setEnabled(false);
    btn_set_notice.setEnabled(false);
    btn_set_bluetooth.setEnabled(false);
    btn_set_GPS.setEnabled(false);
  }

  void allResumeButtonEnabled() {
    btn_set_selfstart.setEnabled(true);
    btn_set_notice.setEnabled(true);
    btn_set_bluetooth.setEnabled(true);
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

  /**
   * Reduces the pager position modulo the page count (with two pages, position 3 gives index 1),
   * sets both captions from that index, then focuses the new dot and blurs the one at lastpoition;
   * the null checks cover an index with no dot child.
   */
  @Override
  public void onPageSelected(int position) {
    int newPosition = position % imageViews.size();
    text_introduction.setText(intro[newPosition]);
    text_detail.setText(detail[newPosition]);
    final ImageView lastdotview = (ImageView) layout_dotgroup.getChildAt(lastpoition);
    final ImageView cudotview = (ImageView) layout_dotgroup.getChildAt(newPosition);
    if (cudotview != null) {
      cudotview.setBackgroundResource(R.drawable.dot_focus);
    }
    if (lastdotview != null) {
      lastdotview.setBackgroundResource(R.drawable.dot_blur);
    }
    lastpoition = newPosition;
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Each page object is the ImageView itself, which is why isViewFromObject compares by identity.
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
      // The same ImageView instances are reused for every request, so one may still sit in a
      // container from an earlier call.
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

    /**
     * Pages stay attached here; instantiateItem handles that by detaching a reused view before
     * adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
  }


  /**
   * Every guide goes through the static CustomToast2.show with TOASTTIME.
   */
  void toastMessage(final String msg) {
    if (customToast != null) {
    }
    CustomToast2.show(mContext, msg, TOASTTIME);
  }
}
