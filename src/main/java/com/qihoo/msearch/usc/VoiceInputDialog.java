/*
 * Shows a voice-input dialog that records speech through a SpeechUnderstander engine, streams the
 * recognized text into a result view and hands the final text to the caller's callback, or, for
 * today's or tomorrow's weather questions, speaks a weather report instead. Opening is gated by a
 * network check, then a permission check, and only a granted RECORD_AUDIO permission leads to
 * init(), which wires the home-key listener, sound players, views and engine before starting to
 * listen. Engine events move the shared statue field from idle to recording to recognizing, and
 * clicks, timeouts and delayed dismissals read statue and mIsDismiss to decide whether to act.
 * Stopping the dialog releases the engine, players and home-key listener.
 */
package com.qihoo.msearch.usc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenberix.grantedutils.PermissionMgr;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.rom.AuthUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.HomeKeyListener;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.base.utils.ViewUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomDialog;
import com.qihoo.shenbian.util.ActivityBuilder;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.unisound.client.SpeechUnderstander;
import com.unisound.client.SpeechUnderstanderListener;

import org.json.JSONObject;

public class VoiceInputDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	private Context context;
	private MapManager mapManager;
	private OnCallback callback;
	/**
	 * Dialog content width in dp, converted to pixels in setStyle; the three-argument CreateDialog
	 * passes 320.
	 */
	private int dp = 320;
	private static String[] arraySampleStr = { "RATE_AUTO  ", "RATE_16K  ",
			"RATE_8K  " };
	private static String[] arrayDomainChina = { "通用识别  ", "地名识别  ", "歌名识别  ",
			"影视名识别  ", "医药领域识别  " };
	private static String[] arrayDomain = { "general", "poi", "song",
			"movietv", "medical" };
	private static int currentSample = 0;
	/**
	 * Index into arrayDomain, so 1 selects "poi" as the recognition domain passed to the engine in
	 * initRecognizer.
	 */
	private static int currentDomain = 1;
	private HomeKeyListener homeWatcher = null;
	private Handler mHandler;
	/**
	 * Animation
	 */
	private static final int ANIMATIONEACHOFFSET = 800;

	enum AsrStatus {
		idle, recording, recognizing
	}

	private MediaPlayer mp3Listener;
	private MediaPlayer mp3Recognizer;
	private MediaPlayer mp3Error;

	public interface OnCallback {
		void onClick(String res);
	}

	public static void CreateDialog(Activity context, MapManager mapManager,
			OnCallback callback) {
		CreateDialog(context, mapManager, callback, 320);
	}

	/**
	 * When offline only a toast is shown and no dialog is created, so the usage event is logged
	 * only for dialogs that actually open.
	 */
	public static void CreateDialog(Activity context, MapManager mapManager,
			OnCallback callback, int dp) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			ToastUtils.show(context,
					context.getResources().getString(R.string.network_fail));
		} else {
			VoiceInputDialog dialog = new VoiceInputDialog(context, mapManager,
					callback, dp);
			dialog.show();
			DotUtils.onEvent("sh_voiceputin");
		}
	}

	public VoiceInputDialog(Context context, MapManager mapManager,
			OnCallback callback, int dp) {
		super(context, R.style.mystyle);
		this.context = context;
		this.mapManager = mapManager;
		this.callback = callback;
		this.dp = dp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voiceinput_dialog);
		// Wakeup on the navigation screen is paused while this dialog lives and restarted in
		// onStop, keeping the two from competing for the microphone.
		if (context instanceof NavigationActivity) {
			NavigationActivity navigate = (NavigationActivity) context;
			navigate.stopWakeup();
		}
		setStyle();
		initBaseView();
		// Must follow initBaseView so the close button works even when permission is missing and
		// init() never runs.
		requestPermission();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Set first so any delayed runnable or timeout scheduled earlier sees the dialog as closed
		// through checkStatus and does nothing.
		mIsDismiss = true;
		stopListener();
		releaseMP3Player();
		clearHomeListener();
		if (context instanceof NavigationActivity) {
			NavigationActivity navigate = (NavigationActivity) context;
			navigate.startWakeup();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	private void init() {
		try {
			// Order matters: startListener plays mp3Listener and writes mStatusTextView, so the
			// players and views must exist before it runs; any exception is printed and the
			// remaining steps are skipped.
			initHomeListener();
			initMP3Player();
			initVoiceView();
			initRecognizer();
			startListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestPermission() {
		// With a non-Activity context nothing is initialized and the dialog shows only its close
		// button.
		if (context instanceof Activity) {
			if (PermissionsManager.getInstance().needOpenPermmisionDlg(20) == 1) {
				showAuthDialog();
			} else {
				PermissionMgr permissionMgr = new PermissionMgr((Activity) this.context);
				if (!permissionMgr.isGranted(Manifest.permission.RECORD_AUDIO)) {
					showSettingDialog();
				} else {
					init();
				}
			}
		}
	}

	private void showAuthDialog() {
		// The prompt is posted 500 ms later rather than shown at once; choosing yes dismisses this
		// dialog before handing over to the permission request.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new CustomDialog(VoiceInputDialog.this.context, "录音权限未开启，是否前往开启？",
						new CustomDialog.OnCallback() {
						public void onClick(boolean flag) {
							if (flag) {
								VoiceInputDialog.this.dismiss();
								PermissionsManager.getInstance().requestPermission(20);
							}
						}
					}).show();
			}
		}, 500L);
	}

	private void showSettingDialog() {
		// Same 500 ms delayed prompt as showAuthDialog, but a yes sends the user to the app's
		// settings screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new CustomDialog(VoiceInputDialog.this.context, "录音权限未设置，是否前往设置？",
						new CustomDialog.OnCallback() {
						public void onClick(boolean flag) {
							if (flag) {
								VoiceInputDialog.this.dismiss();
								AuthUtils.openAppSetting(VoiceInputDialog.this.context); } } }).show();
			}
		}, 500L);
	}

	private void setStyle() {
		View view = findViewById(R.id.contentView);
		ViewUtils.setMeasuredWidth(view, DisplayUtils.toPixel(dp));
		Window win = getWindow();
		win.setGravity(Gravity.CENTER);
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
		win.setWindowAnimations(R.style.dialogZoomAnim);
	}

	/**
	 * 添加语音时的波纹动画
	 */
	private AnimationSet getWavAnimationSet() {
		// Grows the view from 1x to 2x around its own center while the alpha animation fades it to
		// 10%, both repeating forever.
		ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAni.setDuration(ANIMATIONEACHOFFSET * 3);
		scaleAni.setRepeatCount(-1);

		AlphaAnimation alplaAni = new AlphaAnimation(1, 0.1f);
		alplaAni.setRepeatCount(-1);

		AnimationSet sets = new AnimationSet(true);
		sets.setDuration(ANIMATIONEACHOFFSET * 3);
		sets.addAnimation(scaleAni);
		sets.addAnimation(alplaAni);

		return sets;
	}

	/**
	 * 识别时转圈动画
	 */
	private AnimationSet getRecAnimationSet() {
		RotateAnimation rotateAni = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAni.setDuration(ANIMATIONEACHOFFSET * 3);
		rotateAni.setRepeatCount(-1);

		AnimationSet sets = new AnimationSet(true);
		sets.setDuration(ANIMATIONEACHOFFSET * 3);
		sets.addAnimation(rotateAni);

		return sets;
	}

	/**
	 * The image's background must be an AnimationDrawable or the cast throws.
	 */
	private void showWavAnimation() {
		if (mVoiceWavImg != null) {
			AnimationDrawable aniDrawable = (AnimationDrawable) mVoiceWavImg
					.getBackground();
			aniDrawable.start();
		}
	}

	private void cancelWavAnimation() {
		if (mVoiceWavImg != null) {
			AnimationDrawable aniDrawable = (AnimationDrawable) mVoiceWavImg
					.getBackground();
			aniDrawable.stop();
			// Resets to the first frame so the image shows a still idle state after stopping.
			aniDrawable.selectDrawable(0);
		}
	}

	private void showRecAnimation() {
		if (mVoiceRecImg != null) {
			AnimationDrawable aniDrawable = (AnimationDrawable) mVoiceRecImg
					.getBackground();
			aniDrawable.start();
			mVoiceRecImg.setVisibility(View.VISIBLE);
		}
	}

	private void cancelRecAnimation() {
		if (mVoiceRecImg != null) {
			AnimationDrawable aniDrawable = (AnimationDrawable) mVoiceRecImg
					.getBackground();
			aniDrawable.stop();
			aniDrawable.selectDrawable(0);
			// The spinner is hidden when not recognizing, unlike the wave image which stays
			// visible.
			mVoiceRecImg.setVisibility(View.INVISIBLE);
		}
	}

	private MediaPlayer createMP3Player(int resid) {
		// MediaPlayer.create returns null if the resource can't be prepared; the exception from
		// the next line would then surface in init's catch.
		MediaPlayer mp3 = MediaPlayer.create(context, resid);
		mp3.setLooping(false);
		return mp3;
	}

	private void initMP3Player() {
		mp3Listener = createMP3Player(R.raw.voice_listener);
		mp3Recognizer = createMP3Player(R.raw.voice_recognizer);
		mp3Error = createMP3Player(R.raw.voice_error);
	}

	private void releaseMP3Player() {
		if (mp3Listener != null) {
			mp3Listener.release();
			mp3Listener = null;
		}
		if (mp3Recognizer != null) {
			mp3Recognizer.release();
			mp3Recognizer = null;
		}
		if (mp3Error != null) {
			mp3Error.release();
			mp3Error = null;
		}
	}

	/**
	 * Assumes initMP3Player has run and releaseMP3Player has not.
	 */
	private void playListener() {
		mp3Listener.start();
	}

	private void playRecognizer() {
		mp3Recognizer.start();
	}

	private void playError() {
		mp3Error.start();
	}

	private TextView mStatusTextView;
	private TextView mTipsTextView;
	private TextView mResultTextView;
	private ImageView mVoiceHelp;
	private ImageView mVoiceRecImg;
	private ImageView mVoiceWavImg;

	private ImageView mVoiceClose;

	private void initBaseView() {
		mVoiceClose = (ImageView) findViewById(R.id.voice_close);
		mVoiceClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoiceInputDialog.this.dismiss();
			}
		});
	}

	private void initVoiceView() {
		mStatusTextView = (TextView) findViewById(R.id.status_show_textview);
		mTipsTextView = (TextView) findViewById(R.id.tips_textview);
		mResultTextView = (TextView) findViewById(R.id.result_textview);
		mVoiceHelp = (ImageView) findViewById(R.id.voice_help);
		mVoiceHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelListener();
				new ActivityBuilder(context)
						.setTargetClass(VoiceHelpActivity.class).start();
			}
		});
		mVoiceRecImg = (ImageView) findViewById(R.id.voice_rec_img);
		mVoiceWavImg = (ImageView) findViewById(R.id.voice_wav_img);
		mVoiceWavImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Idle means no session is running, so a tap starts one; during recording or
				// recognizing a tap either submits the text shown so far or abandons the session.
				if (statue == AsrStatus.idle) {
					// 空闲的时候开始语音
					startListener();
				} else if (statue == AsrStatus.recording
						|| statue == AsrStatus.recognizing) {
					String result = mResultTextView.getText().toString();
					// 谈话中或者识别中,点击时,有了结果
					if (!TextUtils.isEmpty(result)) {
						postDelayDismiss();
					}
					// 谈话中或者识别中,点击时,没有结果,取消
					else {
						cancelListener();
					}
				}
			}
		});
	}

	/**
	 * The engine state is not changed here; statue moves to recording only when the engine reports
	 * event 1101.
	 */
	private void startListener() {
		if (mUnderstander != null) {
			mUnderstander.start();
		}
		playListener();
		cancelRecAnimation();
		showWavAnimation();
		mStatusTextView.setText(R.string.speaking);
		mTipsTextView.setVisibility(View.INVISIBLE);
		// Clears partial text from a previous session so new "change" results aren't prefixed with
		// old speech.
		mAsrResultBuffer.delete(0, mAsrResultBuffer.length());
		mLastListenerTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Returns everything to idle without releasing the engine, so startListener can be called
	 * again from the wave image.
	 */
	private void cancelListener() {
		if (mUnderstander != null) {
			mUnderstander.cancel();
		}
		removeTimeoutMessages();
		cancelWavAnimation();
		cancelRecAnimation();
		mStatusTextView.setText(R.string.may_speak);
		mResultTextView.setText("");
		mTipsTextView.setVisibility(View.VISIBLE);
		statue = AsrStatus.idle;
	}

	/**
	 * Unlike cancelListener this releases the engine and leaves statue untouched; it is called
	 * only from onStop.
	 */
	private void stopListener() {
		if (mUnderstander != null) {
			mUnderstander.stop();
			mUnderstander.release(1401, "");
		}
		removeTimeoutMessages();
		cancelWavAnimation();
		cancelRecAnimation();
	}

	/**
	 * Skipped when the session was cancelled or the dialog closed, since a late engine event could
	 * otherwise restart sounds and the timeout.
	 */
	private void startRecognizer() {
		if (!checkStatus()) {
			playRecognizer();
			cancelWavAnimation();
			showRecAnimation();
			// Arms a 5 second timeout; if no removal happens first, timeoutRunnable plays the
			// error sound and closes the dialog.
			checkRecognizerTime();
			mStatusTextView.setText(R.string.recognizer);
		}
	}

	/**
	 * 检查状态：空闲或已关闭时返回true
	 */
	private boolean checkStatus() {
		return statue == AsrStatus.idle || mIsDismiss;
	}

	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			playError();
			// The dismiss is delayed one second so the error sound can be heard.
			getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					dismiss();
				}
			}, 1000);
		}
	};

	/**
	 * 查询天气并播报结果
	 */
	private void requestWeather3(final boolean flag) {
		try {
			// Uses both the current city and the user's POI; an empty spoken string or a failure
			// both fall back to the same spoken message.
			String city = mapManager.getMapMediator().getMyCity();
			SearchResult.PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
			Weather3Utils.parseWeather(context, city, poiInfo, new Weather3Utils.OnCallback() {
				@Override
				public void onSuccess(Weather3Utils.Weather3 res) {
					String str = Weather3Utils.parseVoice(flag, res);
					if (TextUtils.isEmpty(str)) {
						playText("查询不到结果.");
					} else {
						playText(str);
					}
				}

				@Override
				public void onFail() {
					playText("查询不到结果.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询天气并播报结果
	 */
	private void requestWeather1(final boolean flag) {
		try {
			SearchResult.PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
			// flag is passed straight to parseVoice; checkWeather passes true for today and false
			// for tomorrow.
			Weather1Utils.parseWeather(context, poiInfo, new Weather1Utils.OnCallback() {
				@Override
				public void onSuccess(Weather1Utils.Weather1 res) {
					String str = Weather1Utils.parseVoice(flag, res);
					if (TextUtils.isEmpty(str)) {
						playText("查询不到结果.");
					} else {
						playText(str);
					}
				}

				@Override
				public void onFail(String info) {
					playText("查询不到结果.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private boolean checkWeather(String voiceText) {
		try {
			// Both words must appear; for example text containing "今天" and "天气" requests today's
			// weather, while text with only "天气" returns false and goes to the callback.
			if (voiceText.contains("今天") && voiceText.contains("天气")) {
				requestWeather1(true);
				return true;
			} else if (voiceText.contains("明天") && voiceText.contains("天气")) {
				requestWeather1(false);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void playText(String msg) {
		int speakRole = mapManager.getMapMediator().getSpeakRole();
		mapManager.getMapMediator().playText(msg, speakRole);
	}

	/**
	 * 播报提示后延迟1秒关闭，并处理识别结果
	 */
	private void postDelayDismiss() {
		// Reads the displayed text, so the result already has punctuation stripped by checkResult.
		String result = mResultTextView.getText().toString();
		if (!TextUtils.isEmpty(result) && !checkStatus()) {
			playText("正在为您查询结果");
			final String suggest = result;
			// Status is checked again after the one-second delay so a cancel, home-key press or
			// dismissal during the spoken prompt stops the submission.
			getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					if (!checkStatus()) {
						VoiceInputDialog.this.dismiss();
						// A weather question is answered by speech and never reaches the callback.
						if (!checkWeather(suggest)) {
							if (callback != null) {
								callback.onClick(suggest);
							}
						}
					}
				}
			}, 1000);
		}
	}

	private void removeTimeoutMessages() {
		if (mHandler != null) {
			// Passing null removes every pending callback on this handler, which is only used for
			// the recognition timeout.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private boolean mIsDismiss = false;

	private void checkRecognizerTime() {
		// Once the dialog has stopped no new timeout is scheduled.
		if (!mIsDismiss) {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			try {
				mHandler.postDelayed(timeoutRunnable, 5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private long mLastListenerTime;

	/**
	 * Three seconds measured from the last startListener call using the monotonic clock, which
	 * isn't affected by wall-clock changes.
	 */
	private boolean checkListenerTime() {
		return (SystemClock.elapsedRealtime() - mLastListenerTime) >= 3000;
	}

	private String checkResult(String result) {
		// Removes the full-width comma, period and question mark, so "去天安门。" becomes "去天安门".
		return result.replace("，", "").replace("。", "").replace("？", "");
	}

	private SpeechUnderstander mUnderstander;

	// 普通识别模型:general
	// 领域识别模型
	// 药物:medical
	// 视频影视:movietv
	// 地名:poi
	// 歌名:song

	private StringBuffer mAsrResultBuffer = new StringBuffer();

	/**
	 * Written from engine events and cancelListener and read by clicks and checkStatus; starts
	 * idle.
	 */
	private AsrStatus statue = AsrStatus.idle;

	private void initRecognizer() {
		mUnderstander = new SpeechUnderstander(context,
				"YOUR_APP_KEY",
				"YOUR_APP_SECRET");
		// 设置识别模型
		mUnderstander.setOption(1008,
				arrayDomain[currentDomain]);
		mUnderstander.setOption(1076, true);
		mUnderstander.setOption(1020, false);
		mUnderstander.setOption(1001, 1);

		mUnderstander.setListener(new SpeechUnderstanderListener() {

			/**
			 * 识别结果回调方法
			 */
			@Override
			public void onResult(int what, String msg) {
				switch (what) {
				case 1201:

					// The message is JSON whose "net_asr" array's first object carries result_type
					// and recognition_result; any parse error is printed and the result view is
					// left unchanged.
					if (msg.contains("net_asr")) {

						try {
							JSONObject asrJsonObject = new JSONObject(msg)
									.getJSONArray("net_asr").getJSONObject(0);
							String asrJsonStatus = asrJsonObject
									.getString("result_type");
							String result = asrJsonObject
									.getString("recognition_result");
							System.out.println(asrJsonStatus + ": " + result);
							if (asrJsonStatus.equals("change")) {
								// For example, a buffer of "去天安" plus a change piece "门" shows
								// "去天安门", while the buffer itself keeps only the partial pieces.
								result = mAsrResultBuffer.toString() + result;
								mResultTextView.setText(checkResult(result));
							} else if (asrJsonStatus.equals("partial")) {
								mAsrResultBuffer.append(result);
							} else if (asrJsonStatus.equals("full")) {
								// 最终结果
								mResultTextView.setText(checkResult(result));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}

			}

			/**
			 * 当前用户状态回调方法
			 */
			@Override
			public void onEvent(int type, int timeMs) {
				switch (type) {
				/* 初始化识别引擎完成 */
				case 1129:
					LogUtils.p("引擎初始化完成");
					break;
				/* 唤醒成功 */
				case 3103:
					LogUtils.p("唤醒成功");
					break;
				/* 用户开始说话 */
				case 1104:
					LogUtils.p("用户开始说话");
					break;
				case 1101:
					statue = AsrStatus.recording;
					break;
				case 1102:
					statue = AsrStatus.recognizing;
					// State is set before startRecognizer so its checkStatus sees a non-idle
					// session.
					startRecognizer();
					break;
				case 1103:
					if (mUnderstander != null) {
						mUnderstander.stop();
					}
					break;
				/* 用户唤醒初始化完成 */
				case 3105:
					LogUtils.p("用户唤醒初始化完成");
					break;
				case 1108:
					// No break here, so after the toast this case also runs postDelayDismiss like
					// 1119.
					ToastUtils.show(context, R.string.info_upload_success);
				case 1119:
					postDelayDismiss();
					break;
				case 1122:
					int volume = (Integer) mUnderstander
							.getOption(1045);
				default:
					break;
				}
			}

			/**
			 * 遇到错误回调方法
			 */
			@Override
			public void onError(int type, String errorMSG) {
				try {
					if (errorMSG != null) {
						// The error text is read as JSON into ErrorMsg and its errorMsg field is
						// toasted; a null ErrorMsg shows nothing.
						ErrorMsg error = new Gson().fromJson(errorMSG,
								ErrorMsg.class);
						if (error != null) {
							ToastUtils.show(context, error.errorMsg);
						}
					} else {
						// With no message and no text recognized yet, the user is told nothing was
						// heard and asked to speak again.
						if ("".equals(mResultTextView.getText().toString())) {
							ToastUtils
									.show(context, R.string.no_hear_sound);
							mStatusTextView.setText(R.string.please_speak);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mUnderstander.init("");
	}

	/**
	 * Field names match the JSON keys Gson reads in onError.
	 */
	public class ErrorMsg {
		String errorCode;
		String errorMsg;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 检测Home键
	 */
	protected void initHomeListener() {
		homeWatcher = new HomeKeyListener(context);
		// A Home press cancels the current session but keeps the dialog open, so listening can be
		// restarted from the wave image.
		homeWatcher.registerListener(new HomeKeyListener.OnHomeKeyStateListener() {
			@Override
			public void onHomeKeyState(Context context) {
				cancelListener();
			}
		});
	}

	/**
	 * 移除检测Home键
	 */
	protected void clearHomeListener() {
		// Nulling the field makes a second call from a later onStop a no-op.
		if (homeWatcher != null) {
			homeWatcher.unregisterListener();
			homeWatcher = null;
		}
	}

}
