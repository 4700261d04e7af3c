/*
 * Lets the user switch the navigation voice packet. The default female voice, or a voice whose
 * file already exists, is applied at once; otherwise a confirmation dialog is shown. On
 * confirmation, a background thread sends a HEAD request for the length, then streams the file
 * into the voice directory under a ".downloading" name and renames it when done. Progress updates
 * the ProgressDialog. Completion is posted to a main-looper Handler that applies the new voice,
 * and failure shows a toast and reapplies the mediator's current role. The steps share state
 * through mSpeakRole (the requested role), isDownloadPocket (the role being downloaded) and
 * mIsdownloading. init must run before any dialog is shown, because it creates the shared builder.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.utils.Constant;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.norbelix.mobile.lbs.navi.QHNavi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VoicePacketController extends ViewController<RelativeLayout>
		implements DialogInterface.OnClickListener {
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;

	/**
	 * Creates a single builder that is reused for every download prompt; this controller handles
	 * both of its buttons in onClick.
	 */
	@SuppressLint("NewApi")
	public void init() {
		builder = new AlertDialog.Builder(mapMediator.getHostActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setNeutralButton("取消", this);
		builder.setPositiveButton("确定", this);
	}

	private File voicePacket;

	private boolean isExist(String strPath) {

		if (strPath == null) {
			return false;
		}
		File file = new File(strPath);
		return file.exists();
	}

	/**
	 * The last role passed to applicateVoicePacket; onClick reads it when the user confirms a
	 * download.
	 */
	private int mSpeakRole;

	public void applicateVoicePacket(int kSpeaker) {
		mSpeakRole = kSpeaker;
		// 判断该语音包是否下载或者是否是默认语音包
		String strPath = getVoiceStrPath(kSpeaker);
		// The default female voice needs no file. Any other role is used only if its file exists
		// at the final path, which holds only after a finished download has been renamed.
		if (kSpeaker == QHNavi.kSpeakerFemaleChinese || isExist(strPath)) {
			// 切换对应的语音包
			useVoicePacket(kSpeaker);
		} else {
			//当前是否处于下载任务中
			if(mIsdownloading){
				if(isDownloadPocket == QHNavi.kSpeakerMaleChinese){
					ToastUtils.show(mapMediator.getHostActivity(), "男声正在下载中...");
				}else if(isDownloadPocket == QHNavi.kSpeakerBoyChinese){
					ToastUtils.show(mapMediator.getHostActivity(), "男孩儿声音正在下载中...");
				}else if(isDownloadPocket == QHNavi.kSpeakerGirlChinese){
					ToastUtils.show(mapMediator.getHostActivity(), "女孩儿声音正在下载中...");
				}
			}else{
				showDownloadAlertDialog(kSpeaker);
			}
			
		} 
	}

	/**
	 * Builds the first line of the download prompt. With no mediator, or a network that is neither
	 * Wi-Fi nor mobile, the text is the generic data-usage warning. With no active network it asks
	 * the user to connect; Wi-Fi and mobile each get their own text.
	 */
	private String getNetworkType() {
		String str = "";
		if (mapMediator == null) {
			str = "当前处于普通网络下，下载语音包可能会消耗您部分流量";
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) mapMediator.getHostActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo connManagerInfo = null;
			if (connectivityManager != null) {
				connManagerInfo = connectivityManager.getActiveNetworkInfo();
			}
			if (connManagerInfo == null) {
				str = "当前无网络，请打开网络重试";
			} else {
				if (connManagerInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					str = "当前处于WIFI网络下";
				} else if (connManagerInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					str = "当前处于移动网络下，下载语音包可能会消耗您部分流量";
				} else {
					str = "当前处于普通网络下，下载语音包可能会消耗您部分流量";
				}
			}
		}
		return str;

	}

	// 显示下载的警告弹出框
	private void showDownloadAlertDialog(final int speakRole) {

		String netWorkType = getNetworkType();
		if (speakRole == QHNavi.kSpeakerFemaleChinese) {
			builder.setTitle("下载女声导航语音");
			builder.setMessage(netWorkType + "\n将下载的语音包大小为：4M");
		} else if (speakRole == QHNavi.kSpeakerMaleChinese) {
			builder.setTitle("下载男声导航语音");
			builder.setMessage(netWorkType + "\n将下载的语音包大小为：8M");
		} 
		else if (speakRole == QHNavi.kSpeakerBoyChinese) {
			builder.setTitle("下载男孩儿声导航语音");
			builder.setMessage(netWorkType + "\n将下载的语音包大小为：5.4M");
		}
		else {
			builder.setTitle("下载女孩儿导航语音");
			builder.setMessage(netWorkType + "\n将下载的语音包大小为：5.4M");
		}
		// A new dialog is built each time from the shared builder and kept so that onClick can
		// dismiss it.
		alertDialog = builder.create();
		alertDialog.show();
	}

	private void useVoicePacket(int speakRole) {
		if (mapMediator != null) {
			mapMediator.setSpeakRole(speakRole);
		}
	}

	private String getVoiceStrPath(int speakRole) {
		return MapUtil.getVoiceStrPath(speakRole);
	}

	/**
	 * Positive starts a download of mSpeakRole unless one is already running, in which case the
	 * dialog stays open. Neutral dismisses it and reapplies the mediator's current role, so the
	 * active voice stays the same.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			if (!mIsdownloading) {
				dowloadAndUseVoicePacket(mSpeakRole);
				alertDialog.dismiss();
			}
			break;
		case AlertDialog.BUTTON_NEUTRAL:
			alertDialog.dismiss();
			useVoicePacket(mapMediator.getSpeakRole());
			break;
		}
	}

	@SuppressLint("InlinedApi")
	private void dowloadAndUseVoicePacket(int speakRole) {
		String downloadUrl = null;
		String voicePackageName = null;
		if (QHNavi.kSpeakerFemaleChinese == speakRole) {
			downloadUrl = Constant.VOICE_XIAOYAN_URL;
			voicePackageName = "backend_xuanxuan_lpc2wav_22k_pf_mixed_v1.1.0";
		} else if (QHNavi.kSpeakerMaleChinese == speakRole) {
			downloadUrl = Constant.VOICE_XIAOFENG_URL;
			voicePackageName = "backend_xiaofeng_lpc2wav_22k_pf_mixed_v1.1.0";
		} else if (QHNavi.kSpeakerBoyChinese == speakRole) {
			downloadUrl = Constant.VOICE_XIAOMEI_URL;
			voicePackageName = "backend_tiantian_lpc2wav_22k_pf_mixed_v1.0.0";
		} else if (QHNavi.kSpeakerGirlChinese == speakRole) {
			downloadUrl = Constant.VOICE_GIRL_URL;
			voicePackageName = "backend_tangtang_lpc2wav_22k_pf_mixed_v1.3.0";
		}

		LogUtils.d("dowloadAndUseVoicePacket"+downloadUrl + "  " + voicePackageName);
		// 显示正在下载,在后台运行,显示进度的Dialog
		progressDialog = new ProgressDialog(mapMediator.getHostActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载中...");
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		// The background button closes only the dialog. The thread keeps running, and the Handler
		// still switches the voice when it finishes.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "后台下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		if (downloadUrl != null && voicePackageName != null) {
			// Set before the thread starts so the in-progress toasts and the finish Handler know
			// which role is being downloaded.
			isDownloadPocket= speakRole;
			new downloadThread(downloadUrl, voicePackageName).start();
		}
		progressDialog.show();
	}

	/**
	 * Percent complete, 0 to 100, written by the download thread.
	 */
	public int progress;
	/**
	 * DOWNLOADING and DOWNLOAD_FINISH are Handler message codes; DOWNLOADING is received but does
	 * nothing.
	 */
	protected static final int CUSTOM_NOTIFICATION = 0;
	/** 表示正在下载的状态量 */
	public static final int DOWNLOADING = 0;
	/**表示下载完成的状态量*/
	public static final int DOWNLOAD_FINISH = 1;
	private int isDownloadPocket;

	/**
	 * Runs on the download thread, with length taken from the earlier HEAD request. A length of
	 * -1, which getContentLength returns when the length is unknown, is thrown as an IOException
	 * so the catch block takes the failure path. Progress is count/length as a percent; for
	 * example, with length 4,000,000, after 100 full 8 KB reads count is 819,200 and progress is
	 * (int)(20.48) = 20.
	 */
	private void downloadVoicePacketThread(String downloadUrl,
			String voicePackageName, int length) {
		HttpURLConnection conn = null;
		try {
			String mSavePath = MapUtil.getVoiceDir();
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.connect();
            if (length == -1) {
				throw new IOException("contentlength == 0!");
			}else {
                InputStream is = conn.getInputStream();
                File file = new File(mSavePath);
                // mkdir creates only the last directory level, not missing parents.
                if (!file.exists()) {
                    file.mkdir();
                }
                // Writing under a temporary name keeps isExist false for the final path until the
                // rename, so a partial file is never treated as a usable voice.
                String packagename = voicePackageName + ".downloading";
                voicePacket = new File(mSavePath, packagename);
                if (!voicePacket.exists()) {
                    try {
                        voicePacket.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FileOutputStream fos = new FileOutputStream(voicePacket);
                int count = 0;
                byte[] buf = new byte[8 * 1024];
                int currentProgress = 0;
                while(true) {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    progressDialog.setProgress(progress);
                    LogUtils.d("count:"+count+"length:"+length);
                    // Throttles messages: one is sent only when progress has risen by more than
                    // one point since the last send, so a change from 20 to 22 sends and 20 to 21
                    // does not.
                    if ((progress - currentProgress) > 1) {
                        mHandler.sendEmptyMessage(DOWNLOADING);
                        currentProgress = progress;
                        LogUtils.d("mHandler.sendEmptyMessage(DOWNLOADING)");
                    }
                    // read returns -1 at end of stream. The count and progress updates above run
                    // before this check, and the rename to the final name happens here.
                    if (numread <= 0) {
                        // 下载完成
                        if (voicePacket.exists()) {
                            File voicefile = new File(mSavePath,
                                    voicePackageName);
                            voicePacket.renameTo(voicefile);
                        }
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buf, 0, numread);
                }
                fos.close();
                is.close();
            }
		} catch (Exception e) {
			e.printStackTrace();
			if (voicePacket != null) {
				voicePacket.delete();
			}
			failDownload();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The toast and dialog cancel are posted to the UI thread, but mIsdownloading is cleared right
	 * away on the calling thread.
	 */
	public void failDownload() {
		mapMediator.getHostActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtils.show(mapMediator.getHostActivity(), "语音包下载失败，请检查应用的SD卡读写权限");
				if (mapMediator != null) {
					progressDialog.cancel();
					// 修改为之前的语音包
					useVoicePacket(mapMediator.getSpeakRole());
				}
			}
		});
		mIsdownloading = false;
	}

	/**
	 * Bound to the main looper so dialog dismissal, the toast and the voice switch run on the UI
	 * thread, even though messages are sent from the download thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOADING:
				break;
			case DOWNLOAD_FINISH:
				LogUtils.d("mHandler.sendEmptyMessage(DOWNLOAD_FINISH)");
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				ToastUtils.show(mapMediator.getHostActivity(), "语音包下载成功，已自动切换");
				// 切换到刚下载完成的语音包
				useVoicePacket(isDownloadPocket);
				mIsdownloading = false;
				break;
			}
		}
	};
	/**
	 * Set true by the download thread after its HEAD request and reset on finish or failure. While
	 * it is true, applicateVoicePacket only shows toasts and the positive button does nothing.
	 */
	public boolean mIsdownloading=false;

	private class downloadThread extends Thread {

		private String downloadUrl;
		private int contentLength;
		private String voicePackageName;

		public downloadThread(String downloadUrl, String voicePackageName) {
			this.downloadUrl = downloadUrl;
			this.voicePackageName = voicePackageName;
		}

		/**
		 * The HEAD request with identity encoding asks for the raw byte length. If the request
		 * fails, the exception is only printed, contentLength keeps its earlier value (0 at
		 * first), and the download still proceeds.
		 */
		@Override
		public void run() {

			HttpURLConnection connection = null;
			try {
				URL url = new URL(downloadUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.setRequestMethod("HEAD");
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.connect();
				// 获取下载文件长度
				contentLength = connection.getContentLength();
				LogUtils.d("connection.getHeaderFields():" + connection.getHeaderFields());
				LogUtils.d("connection.getHeaderField(\"Content-Length\"):" + contentLength);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// 启动下载
			mIsdownloading = true;
			downloadVoicePacketThread(downloadUrl, voicePackageName,
					contentLength);
		}
	}

	@Override
	protected void initAfterSetMainView(RelativeLayout view) {
	}

}
