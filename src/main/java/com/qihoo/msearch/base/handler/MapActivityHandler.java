/*
 * Tracks the app's live activities in one static list, ordered so the last entry is the most
 * recently resumed, and reports when the app as a whole moves between foreground and background.
 * The constructor creates a new synchronized list and registers lifecycle callbacks on the
 * Application: creation pushes, resume moves the activity to the tail, and destruction pops. A
 * counter of started activities drives the listener: going from zero while the screen is unlocked
 * fires onEnterForeground, and returning to zero fires onEnterBackground, with mIsBackground
 * keeping the two events paired. The static helpers read and finish activities through the same
 * list, so they see entries only after a handler is constructed or pushActivity runs.
 */
package com.qihoo.msearch.base.handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.msearch.base.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MapActivityHandler {

    /**
     * Shared by every instance and the static helpers; null until the constructor or pushActivity
     * creates it, and each constructor call assigns a new empty list.
     */
    private static List<Activity> mActivityList;
    private boolean debug = false;
    /**
     * Activities started but not yet stopped; zero means none of them is visible.
     */
    public int count = 0;
    /**
     * Starts true so that the first start with an unlocked screen reports entering the foreground.
     */
    private boolean mIsBackground = true;
    /**
     * May be null; both callbacks check it before calling.
     */
    public OnBackgroundListener mListener;


    public MapActivityHandler(Application baseApplication, OnBackgroundListener listener) {
        if (debug)
            Log.e("dlmu", "MapActivityHandler onCreate");
        mActivityList = Collections.synchronizedList(new LinkedList<Activity>());
        mListener = listener;
        registerActivityListener(baseApplication);
    }

    private void registerActivityListener(Application baseApplication) {
        if (debug)
            Log.e("dlmu", "registerActivityListener");
        baseApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {


            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step up from zero counts as entering the foreground; opening B from A
                // starts B before A stops, so the count goes 1, 2, 1 and no event fires.
                if (count == 0) {

                    Log.v("dlmu", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");

                    // While the screen is locked the flag stays true, so no foreground event fires
                    // here.
                    if (!SystemUtils.isScreenLocked(activity)) {
                        if (mIsBackground) {
                            mIsBackground = false;
                            if (mListener != null) {
                                mListener.onEnterForeground();
                            }
                        }
                    }
                }
                // Incremented even when the screen is locked, so the matching stop keeps the count
                // balanced.
                count++;
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Decremented before the check, so the last stop brings the count to zero.
                count--;
                if (count == 0) {

                    Log.v("appdev", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");

                    // Ensures a background event only follows a reported foreground, for example
                    // not after a start made while the screen was locked.
                    if (!mIsBackground) {
                        mIsBackground = true;
                        if (mListener != null) {
                            mListener.onEnterBackground();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Keeps the resumed activity at the tail, which currentActivity reads.
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                popActivity(activity);
            }
        });
    }

    /**
     * 将activity压入栈中
     */

    public void pushActivity(Activity activity) {
        // Creates the list if no handler has been constructed yet; pushing the same activity twice
        // adds two entries.
        if (mActivityList == null) {
            mActivityList = Collections.synchronizedList(new LinkedList<Activity>());
        }
        mActivityList.add(activity);
        if (debug)
            Log.e("dlmu", "pushActivity " + activity.getClass().getSimpleName());
    }

    /**
     * 将指定的activity移出栈
     *
     * @param activity 要移出的activity！
     */

    public void popActivity(Activity activity) {
        // remove drops only the first occurrence of the activity.
        if (mActivityList != null && mActivityList.contains(activity)) {
            mActivityList.remove(activity);
        }
        if (debug)
            Log.e("dlmu", "popActivity " + activity.getClass().getSimpleName());
    }

    /**
     * 设置显示在最前端的activity
     */

    public void setCurrentActivity(Activity activity) {
        if (mActivityList == null || mActivityList.isEmpty()) {
            return;
        }
        // An activity that was never pushed is ignored rather than added.
        if (mActivityList.contains(activity)) {
            //不是在最后一位才需要修改顺序
            if (mActivityList.indexOf(activity) != (mActivityList.size() - 1)) {
                // Removing and re-adding moves it to the tail: resuming A in [A, B, C] gives [B,
                // C, A].
                mActivityList.remove(activity);
                mActivityList.add(activity);
            }
        }
        if (debug)
            Log.e("dlmu", "setCurrentActivity " + activity.getClass().getName());
    }

    /**
     * 寻找指定的activity
     *
     * @param cls 指定的activity！
     * @return 如果该activity在栈内，返回第一个匹配的activity，不在返回null！
     */
    public static Activity findActivity(Class<?> cls) {
        // Only an exact class match counts, so a subclass instance is skipped; returns null when
        // nothing matches or the list does not exist.
        Activity targetActivity = null;
        if (mActivityList != null) {
            for (Activity activity : mActivityList) {
                if (activity != null && activity.getClass().equals(cls)) {
                    targetActivity = activity;
                    break;
                }
            }
        }
        return targetActivity;
    }


    /**
     * 直接获取当前的activity
     *
     * @return 当前的activity！
     */
    public static Activity currentActivity() {
        if (mActivityList == null || mActivityList.isEmpty()) {
            return null;
        }
        // The tail is the most recently resumed or pushed activity.
        Activity activity = mActivityList.get((mActivityList.size()) - 1);
        return activity;
    }

    /**
     * 结束指定的activity
     *
     * @param cls 指定的activity！
     */
    public static void finishActivity(Class<?> cls) {
        if (mActivityList != null && !mActivityList.isEmpty()) {
            // 遍历副本，finishActivity会从列表中移除元素
            for (Activity activity : new ArrayList<Activity>(mActivityList)) {
                // Every instance of the class is finished, not just the first one.
                if (activity != null && activity.getClass().equals(cls)) {
                    finishActivity(activity);
                }
            }
        }
    }

    /**
     * 结束指定的activity
     *
     * @param activity 指定的activiy！
     */
    public static void finishActivity(Activity activity) {
        // Removed before finish, so when onActivityDestroyed later calls popActivity there is
        // nothing left to remove.
        if (mActivityList != null && !mActivityList.isEmpty() && activity != null) {
            mActivityList.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束已经打开的所有activity
     */
    public static void finishAllActivity() {
        if (mActivityList != null && !mActivityList.isEmpty()) {
            // Each entry is finished and the list is then cleared in one step, so the later
            // destroy callbacks find nothing to remove.
            for (Activity activity : mActivityList) {
                if (activity != null) {
                    //结束掉每一个activity
                    activity.finish();
                }
            }
            mActivityList.clear();
        }
    }

    /**
     * 关闭应用
     */
    public static void appExit() {
        // An exception raised while finishing is logged here instead of being thrown to the
        // caller.
        try {
            finishAllActivity();
        } catch (Exception e) {
            Log.e("dlmu", e.getMessage());
        }
    }

    public interface OnBackgroundListener {
        void onEnterBackground();

        void onEnterForeground();
    }

}
