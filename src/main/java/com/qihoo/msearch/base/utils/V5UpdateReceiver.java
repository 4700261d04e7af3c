/*
 * Relays update-engine broadcasts as this app's own broadcast actions. onReceive compares the
 * incoming action with fixed strings in the "com.qihoo.antivirus.update.action." namespace. For a
 * match it builds a new Intent with the matching ACTION_* constant, copies the extras that event
 * defines, and sends it through the same Context, so in-app listeners only need the local names.
 * The UPDATE_OVER_E and INSTALL_NOTICE_E events also store the package path in SettingManager
 * under "KEY_UPDATE_PATH". Every failure is caught and printed, so no event can escape the
 * receiver as an exception.
 */
package com.qihoo.msearch.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.qihoo.msearch.base.plugin.LogUtil;

/**
 * 360升级组件接收类
 * 
 */
public class V5UpdateReceiver extends BroadcastReceiver {

	private static final String TAG = "V5UpdateReceiver";

	/**
	 * Local action names that listeners register for. Each is the incoming action's suffix after
	 * "com.qihoo.antivirus.update.action.", with "V5UpdateReceiver." in front of it.
	 */
	public final static String ACTION_UPDATE_CHECK_OVER = "V5UpdateReceiver.UPDATE_CHECK_OVER_E";
	// 检查模块升级结束，包括成功、没有升级内容、错误事件

	public final static String ACTION_UPDATE_NOTICE = "V5UpdateReceiver.UPDATE_NOTICE_E";
	// 发现新版本，及更新信息，不含程序包

	public final static String ACTION_UPDATED_FILE_NOTIFY = "V5UpdateReceiver.UPDATED_FILE_NOTIFY_E";
	// 通知本次成功升级的文件名

	public final static String ACTION_DATA_FILE_DOWNLOAD_INI = "V5UpdateReceiver.DATA_FILE_DOWNLOAD_INI_E";
	// 通知本次需要下载的数据文件总数，下载动画等需要使用

	public final static String ACTION_DATA_FILE_DOWNLOAD_BEGIN = "V5UpdateReceiver.DATA_FILE_DOWNLOAD_BEGIN_E";
	// 单个数据文件下载开始

	public final static String ACTION_DATA_FILE_PROGRESS = "V5UpdateReceiver.DATA_FILE_PROGRESS_E";
	// 下载当前进度，画动画，弹通知使用

	public final static String ACTION_DATA_FILE_DOWNLOAD_END = "V5UpdateReceiver.DATA_FILE_DOWNLOAD_END_E";
	// 单个数据文件下载结束

	public final static String ACTION_CONNECT_RETRY = "V5UpdateReceiver.CONNECT_RETRY_E";
	// 通知连接尝试，UI可进行后台静默处理

	public final static String ACTION_ERROR = "V5UpdateReceiver.ERROR_E";
	// 错误通知，记录日志，弹Toast等

	public final static String ACTION_APP_PROGRESS = "V5UpdateReceiver.APP_PROGRESS_E";
	// 更新APP进度

	public final static String ACTION_UPDATE_OVER = "V5UpdateReceiver.UPDATE_OVER_E";
	// 通知更新完毕

	public final static String ACTION_APK_PATCH_ERROR = "V5UpdateReceiver.APK_PATCH_ERROR_E";
	// APK补丁错误

	public final static String ACTION_INSTALL_NOTICE = "V5UpdateReceiver.INSTALL_NOTICE_E";
	// 通知已下载完成程序，升级后直接进行程序安装

	private String APP_PACKAGE = "com.qihoo.msearch.qmap";

	/**
	 * Runs once for each delivered broadcast. An action that matches no branch falls through, and
	 * nothing is sent. The outer catch of Throwable swallows anything thrown inside, including
	 * failures in reading extras or in sendBroadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A null intent is ignored, and no broadcast is sent.
			if (null != intent) {
				String action = intent.getAction();
				LogUtil.d("updateReceiver",
						" Build.SDK_INT: " + Build.VERSION.SDK_INT);

				LogUtil.d("updateReceiver", " sendBroadcast(intent):    "
						+ action.toString());

				// Each comparison puts the literal first, so equals is never called on the
				// received action. The branches exclude each other, so one incoming broadcast
				// produces at most one local broadcast.
				if ("com.qihoo.antivirus.update.action.UPDATE_OVER_E".equals(action)) {
					// 转发更新完毕，并记录安装包路径
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_UPDATE_OVER);
					local_intent.putExtra("app_path",
							intent.getStringExtra("app_path"));

					// The path is written before the local broadcast is sent. getStringExtra
					// returns null for a missing app_path, and that value is passed on unchanged.
					SettingManager.getInstance().putString("KEY_UPDATE_PATH",
							intent.getStringExtra("app_path"));

					local_intent.putExtra("app_desc",
							intent.getStringExtra("app_desc"));
					local_intent.putExtra("app_version",
							intent.getStringExtra("app_version"));
					// "force" is read as a String, not a boolean. A sender that stores it under
					// another type produces null here.
					local_intent
							.putExtra("force", intent.getStringExtra("force"));

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.APP_PROGRESS_E".equals(action)) {
					try {
						// 更新APK下载进度
						Intent local_intent = new Intent();
						local_intent.setAction(ACTION_APP_PROGRESS);
						// Missing progress values default to 0. A listener that divides current by
						// total must guard against a zero total: with no extras it receives 0 of
						// 0.
						local_intent.putExtra("current",
								intent.getLongExtra("current", 0));
						local_intent.putExtra("total",
								intent.getLongExtra("total", 0));

						context.sendBroadcast(local_intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("com.qihoo.antivirus.update.action.ERROR_E".equals(action)) {
					// 错误
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_ERROR);
					local_intent.putExtra("error_code",
							intent.getStringExtra("error_code"));

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.CONNECT_RETRY_E".equals(action)) {
					// 重新尝试访问服务器
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_CONNECT_RETRY);

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.DATA_FILE_DOWNLOAD_BEGIN_E"
						.equals(action)) {
					// 准备下载升级数据文件
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_DATA_FILE_DOWNLOAD_BEGIN);
					local_intent.putExtra("data_file_path",
							intent.getStringExtra("data_file_path"));

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.DATA_FILE_DOWNLOAD_INI_E"
						.equals(action)) {
					// 需要下载的升级数据文件总数
					try {
						Intent local_intent = new Intent();
						local_intent.setAction(ACTION_DATA_FILE_DOWNLOAD_INI);
						// The count defaults to 0 when the extra is absent. If building or sending
						// fails, the empty catch drops the event without any output.
						local_intent.putExtra("data_file_count",
								intent.getIntExtra("data_file_count", 0));

						context.sendBroadcast(local_intent);
					} catch (Exception e) {
					}

				} else if ("com.qihoo.antivirus.update.action.DATA_FILE_PROGRESS_E"
						.equals(action)) {
					// 下载升级数据文件进度
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_DATA_FILE_PROGRESS);
					local_intent.putExtra("current",
							intent.getLongExtra("current", 0));
					local_intent.putExtra("total",
							intent.getLongExtra("total", 0));

					context.sendBroadcast(local_intent);

				} else if ("com.qihoo.antivirus.update.action.DATA_FILE_DOWNLOAD_END_E"
						.equals(action)) {
					// 升级数据文件结束
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_DATA_FILE_DOWNLOAD_END);
					local_intent.putExtra("data_file_path",
							intent.getStringExtra("data_file_path"));

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.UPDATED_FILE_NOTIFY_E"
						.equals(action)) {
					// notifyUpdatedFile
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_UPDATED_FILE_NOTIFY);
					// If reading the extras throws, the intent keeps only its action and is still
					// sent below. vdata_update_result defaults to false when absent.
					try {
						String newFile = intent
								.getStringExtra("vdata_target_name");
						boolean error = intent.getBooleanExtra(
								"vdata_update_result", false);
						local_intent.putExtra("vdata_target_name", newFile);
						local_intent.putExtra("vdata_update_result", error);
					} catch (Exception e) {
					}

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.UPDATE_CHECK_OVER_E"
						.equals(action)) {
					// 广播更新检查完毕信息
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_UPDATE_CHECK_OVER);
					// As in the updated-file branch, a failure here still leaves the broadcast
					// below to go out without data_file_version.
					try {
						String dataVer = intent
								.getStringExtra("data_file_version");
						local_intent.putExtra("data_file_version", dataVer);
						LogUtil.d("updateReceiver",
								" sendBroadcast(intent)com.qihoo.antivirus.update.action.UPDATE_CHECK_OVER_E");

					} catch (Exception e) {
					}

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.UPDATE_NOTICE_E".equals(action)) {
					// 提示发现新版本
					try {
						LogUtil.d("updateReceiver",
								" sendBroadcast(intent)com.qihoo.antivirus.update.action.UPDATE_NOTICE_E");
						Intent local_intent = new Intent();
						// The size, version and force fields are all forwarded as Strings. If
						// anything here fails, the error is printed and no notice is sent, unlike
						// the update-check branch.
						local_intent.setAction(ACTION_UPDATE_NOTICE);
						local_intent.putExtra("app_patch_size",
								intent.getStringExtra("app_patch_size"));
						local_intent.putExtra("app_desc",
								intent.getStringExtra("app_desc"));
						local_intent.putExtra("app_size",
								intent.getStringExtra("app_size"));
						local_intent.putExtra("app_version",
								intent.getStringExtra("app_version"));
						local_intent.putExtra("force",
								intent.getStringExtra("force"));

						context.sendBroadcast(local_intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("com.qihoo.antivirus.update.action.APK_PATCH_ERROR_E"
						.equals(action)) {
					// APK补丁错误
					Intent local_intent = new Intent();
					// Like CONNECT_RETRY_E, this event carries no extras, so only the action is
					// forwarded.
					local_intent.setAction(ACTION_APK_PATCH_ERROR);

					context.sendBroadcast(local_intent);
				} else if ("com.qihoo.antivirus.update.action.INSTALL_NOTICE_E".equals(action)) {
					Log.e("Update", "  ACTION_INSTALL_NOTICE  " + action);
					// 通知已下载完成软件
					Intent local_intent = new Intent();
					local_intent.setAction(ACTION_INSTALL_NOTICE);
					local_intent.putExtra("app_path",
							intent.getStringExtra("app_path"));
					local_intent.putExtra("app_desc",
							intent.getStringExtra("app_desc"));
					local_intent.putExtra("app_version",
							intent.getStringExtra("app_version"));
					local_intent
							.putExtra("force", intent.getStringExtra("force"));
					// Unlike the UPDATE_OVER_E branch, the path is stored after the extras are
					// copied, but it is still stored before the broadcast is sent.
					SettingManager.getInstance().putString("KEY_UPDATE_PATH",
							intent.getStringExtra("app_path"));
					context.sendBroadcast(local_intent);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
