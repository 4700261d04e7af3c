/*
 * Shows the current vehicle speed in a text view and switches it to an over-limit style when the
 * speed passes a positive speed limit. Speed and limit updates arrive separately through
 * onCurrentSpeedReceived and onMaxSpeedReceived, and both pass through setCurrentSpeed.
 * setCurrentSpeed compares the latest values with the ones last drawn and redraws only on a
 * change. The navigation-state callbacks only show or hide the view.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.map.R;

public class SpeedController extends ViewController<TextView> {
    private int currentDrawable;
    private int maxSpeed, maxSpeedOld;
    private float instantSpeed, instantSpeedOld;
    private int currentSpeed, currentSpeedOld;
    private TextView tv_chaosu;
    private Handler handler;

    /**
     * Text color used while the speed exceeds the limit; defaultColor is used otherwise. yellowBg
     * is not read by any method here.
     */
    private  int redbg  =  0xfffb1616;
    private  int defaultColor  =  0xff0466e3;
    private  int yellowBg =  0xfff89200;
    private MapMediator.onCurrentSpeedListener speedListener = null;

    public void setOnCurrentSpeedListener(MapMediator.onCurrentSpeedListener listener) {
        speedListener = listener;
    }

    /**
     * The *Old fields and currentDrawable hold what was last drawn. A change in any of them,
     * including instantSpeed alone, redraws the view and notifies the listener with the integer
     * speed. Repeated identical updates produce no redraw and no callback.
     */
    private void setCurrentSpeed(){
        int toDrawable = getChaosuDrawable(maxSpeed,currentSpeed);
        LogUtils.d("plugin2 handleMessage :  " + (currentDrawable != toDrawable || maxSpeedOld != maxSpeed || instantSpeedOld != instantSpeed || currentSpeedOld != currentSpeed)+" maxSpeedOld = "+maxSpeedOld+" maxSpeed = "+maxSpeed+" instantSpeedOld = "+instantSpeedOld+" instantSpeed = "+instantSpeed+" currentSpeedOld = "+ currentSpeedOld+" currentSpeed = "+currentSpeed);
        if (currentDrawable != toDrawable || maxSpeedOld != maxSpeed || instantSpeedOld != instantSpeed || currentSpeedOld != currentSpeed) {
            displayChaosuInfo(toDrawable, maxSpeed, currentSpeed);
            currentDrawable = toDrawable;
            maxSpeedOld = maxSpeed;
            instantSpeedOld = instantSpeed;
            currentSpeedOld = currentSpeed;
            if(speedListener != null) speedListener.onCurrentSpeedReceived(currentSpeed);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initAfterSetMainView(TextView mainView) {
        mainView.setClickable(true);
        tv_chaosu = (TextView) mainView;
    }

    /**
     * Used when the view is replaced. It redraws unconditionally from the stored values so the new
     * view does not start blank, then syncs the *Old fields. Unlike setCurrentSpeed, it does not
     * notify the listener.
     */
    public void reinitMainView(TextView mainView){
        this.mainView = mainView;
        this.mainView.setClickable(true);
        mainView.setVisibility(View.VISIBLE);
        tv_chaosu = (TextView) mainView;
        int toDrawable = getChaosuDrawable(maxSpeed,currentSpeed);
        displayChaosuInfo(toDrawable, maxSpeed, currentSpeed);
        currentDrawable = toDrawable;
        maxSpeedOld = maxSpeed;
        instantSpeedOld = instantSpeed;
        currentSpeedOld = currentSpeed;
    }

    /**
     * 实时车速
     * @param currentSpeed
     */
    public void onCurrentSpeedReceived(int currentSpeed, float rawspeed) {
        LogUtils.d("plugin2 currentSpeed: " + (currentSpeed) + " rawspeed = "+rawspeed);
        this.currentSpeed = currentSpeed;
        instantSpeed = rawspeed;
        setCurrentSpeed();
    }

    public float getInstantSpeed(){
        return instantSpeed;
    }

    /**
     * 最大车速
     * @param maxspeed
     */
    public void onMaxSpeedReceived(int maxspeed) {
        LogUtils.d("plugin2 maxspeed:" + (maxspeed));
        this.maxSpeed = maxspeed;
        setCurrentSpeed();
    }

    /**
     * The two branches differ only in text color; the background comes from toDrawable either way.
     * Exceptions from the view calls are printed and swallowed, so the *Old fields are still
     * updated by the caller.
     */
    private void displayChaosuInfo(int toDrawable,int maxspeed,int currentSpeed){
        LogUtils.d("plugin2 displayChaosuInfo: " + (maxspeed) + " currentSpeed "+currentSpeed);
        try {
            if(toDrawable == R.drawable.chaosu_red_bg2){
                tv_chaosu.setText(TextUtils.isEmpty(String.valueOf(currentSpeed)) ? "0" :String.valueOf( currentSpeed));
                tv_chaosu.setTextColor(redbg);
                tv_chaosu.setBackgroundResource(toDrawable);
            }else {
                tv_chaosu.setText(TextUtils.isEmpty(String.valueOf(currentSpeed)) ? "0" :String.valueOf(currentSpeed));
                tv_chaosu.setTextColor(defaultColor);
                tv_chaosu.setBackgroundResource(toDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A limit of 0 or less counts as no known limit, so the normal background is kept. Example:
     * with limit 60, a speed of 61 gives the red background and a speed of 60 gives the normal
     * one.
     */
    private int getChaosuDrawable(int maxspeed,int currentSpeed){
        int todrawable = R.drawable.navi_speed;
        if(maxspeed>0&&currentSpeed>maxspeed){
            todrawable = R.drawable.chaosu_red_bg2;
        }else{
            todrawable = R.drawable.navi_speed;
        }
        return todrawable;
    }

    /**
     * Percentage over the limit, truncated by integer division and held between 1 and 99 when
     * speed is above the limit. Examples: 110 against 100 gives 10. 250 against 100 gives 150,
     * which is capped to 99. 201 against 200 gives 20100/200 - 100 = 0, which is raised to 1. It
     * is 0 when speed is not above the limit.
     */
    private int getExceedPercent(int speed, int maxSpeed) {
        int res = 0;
        if (speed > maxSpeed) {
            res = (speed * 100 / maxSpeed) - 100;
            if (res > 99) {
                res = 99;
            }
            if (res==0){
                res=1;
            }
        }
        return res;
    }
    /**
     * 退出拍点
     */
    public void onNaviExit() {
        if (mainView != null) {
            //1.隐藏超速提示
            mainView.setVisibility(View.INVISIBLE);
        }
    }

    public void onLightChanged(boolean isDark) {

    }

    public void onStartTrafficQuickNavigate() {
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
        }
    }

    public void onStartNavigate() {
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
        }
    }
}
