/*
 * Helpers that choose which package to switch to, bring the navigation screen forward or send the
 * user to the home screen, mostly driven by the channel_en value from QdasConfig. getPackageName
 * returns the search package when the channel equals the literal it checks and the app's own
 * package otherwise; below API 11 it returns the app's own package. moveTaskToFront makes the same
 * channel check and launches NavigationEmptyActivity or NavigationActivity in a new task,
 * reordered to front. moveTaskToFrontEx and moveTaskToBackEx start the launcher-category
 * navigation activity or the home screen, both flagged to stay out of recents.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.activity.NavigationEmptyActivity;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.plugin.LogUtil;

import java.util.List;

public class SwitchUtils {

	/**
	 * 获取要切换到的进程
	 */
	public static String getPackageName(Context context) {
			
		String plugin = context.getPackageName();
		String search = "com.qihoo.haosou";
		
		if (Build.VERSION.SDK_INT >= 11) {
			//判断是否是360Map第一次启动
			boolean isMapFirstOpen = true;
			// isMapFirstOpen is set to true just above, so the channel check below decides the
			// result.
			if(isMapFirstOpen) {
				
				/* 在第一次打开360Map插件时，默认打开360Plugin */
				String channelEn = QdasConfig.getInstance().channel_en;
				if("360msearch".equals(channelEn)) {
					return search;
				} else {
					return plugin;
				}
			
			} else {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningTaskInfo> recentTasks = am.getRunningTasks(Integer.MAX_VALUE);
							
				// The first task whose base activity belongs to either package decides the result;
				// tasks whose lookup throws are logged and skipped, and the app's own package is
				// the fallback.
				for (RunningTaskInfo ti : recentTasks) {
					try {
						String tiPkg = ti.baseActivity.getPackageName();
						if (tiPkg.equals(plugin)) {
							return plugin;
						} else if (tiPkg.equals(search)) {
							return search;
						}
					} catch (Exception e) {
						LogUtil.d("", "Exception: " + e.getMessage());
						e.printStackTrace();
						continue;
					}
				}
				
				return plugin;
			}

		}
		
		return plugin;
	}

	@SuppressLint("NewApi")
	public static void moveTaskToFront(Context context) {
		
		// Below API 11 nothing is started; any exception while reading the config or starting the
		// activity is logged and swallowed.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				String channelEn = QdasConfig.getInstance().channel_en;
				if ("360msearch".equals(channelEn)) {
					//先打开空壳
					LogUtil.d("", "360Plugin: " + context.getPackageName());
					Intent intent = new Intent();
					intent.setClass(context, NavigationEmptyActivity.class);
					// REORDER_TO_FRONT brings an existing instance of the activity forward instead
					// of stacking a new one on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				} else {
					LogUtil.d("", "360Map: " + context.getPackageName());
					Intent intent = new Intent();
					intent.setClassName(context.getPackageName(), NavigationActivity.class.getName());	 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				LogUtil.d("", "Exception: " + e.getMessage());
			}

		
		}
	}
	
	@SuppressLint("MissingPermission")
	private static boolean moveTaskToFrontWithAm(Context context) {

		boolean done = false;
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final int max = Integer.MAX_VALUE;

		List<RunningTaskInfo> recentTasks = mAm.getRunningTasks(max);

		for (RunningTaskInfo ti : recentTasks) {
			String tiPkg = ti.baseActivity.getPackageName();
			String tiClazz = ti.baseActivity.getClassName();
			if (tiClazz.indexOf("NavigationActivity") > -1) {
				mAm.moveTaskToFront(ti.id, 0);
				done = true;
				break;
			}
		}

		return done;
	}

	public static void moveTaskToFrontEx(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// The class name is resolved inside the app's own package, so NavigationActivity must be
		// declared there for startActivity to succeed.
		intent.setClassName(context.getPackageName(), NavigationActivity.class.getName());
		context.startActivity(intent);
	}

	public static void moveTaskToBackEx(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		// A MAIN intent in the HOME category opens the home screen, which puts the current task
		// behind it without finishing it.
		intent.addCategory(Intent.CATEGORY_HOME);

		context.startActivity(intent);
	}
	
	
}
