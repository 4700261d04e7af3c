/*
 * Wraps the system AudioManager for the music stream. It captures the stream's maximum and current
 * level at construction, then raises, lowers, mutes and restores that level, and routes output to
 * the speaker or Bluetooth A2DP. Each raise or lower method updates oldVolume, sets the
 * hasJustVolume flag, and notifies an optional OnVolumeChangeListener with true for up and false
 * for down. Routing runs on new threads and records which routing ran last in lastfunccall, while
 * lastbluetoothMode is only stored and returned.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.media.AudioManager;

import com.qihoo.msearch.base.plugin.LogUtil;

public class MapAudioManager {

    /**
     * Every raise or lower method sets this to true, and only setHasJustVolume clears it, so
     * callers decide when to reset it.
     */
    private boolean hasJustVolume = false;
    /**
     * This is the level used by restoreVolume and the low-volume checks; it is taken at
     * construction and updated by the raise and lower methods.
     */
    private int oldVolume;
    private int maxVolume;

    private AudioManager mAudioManager;

    public interface OnVolumeChangeListener {
        void onVolumeChanged(boolean raiseOrLower);
    }

    private OnVolumeChangeListener onVolumeChangeListener;

    @SuppressWarnings("deprecation")
    public MapAudioManager(Context context) {
        // 获取声音管理器
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // 获得最大音量
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 获取当前音量值
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }
    
    /**
     * It stays -1 until a routing thread finishes, then becomes 1 after changeToSpeaker and 2
     * after changeToHeadset. Because it is written on worker threads, getLastfunccall may still
     * return the old value right after a call.
     */
    private int lastfunccall=-1;
    /*
     * 蓝牙模式设置 START
     */

	public void changeToSpeaker(final int mode) {
		// This runs on a new thread, so the caller returns before routing changes. The mode is set
		// first, then SCO and A2DP are turned off, then the speakerphone is turned on.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				mAudioManager.setMode(mode);
				mAudioManager.setBluetoothScoOn(false);
				mAudioManager.setBluetoothA2dpOn(false);
				mAudioManager.setSpeakerphoneOn(true);
				lastfunccall = 1;
			}
		});
		th.start();
	}

	public void changeToHeadset(final int mode) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike changeToSpeaker, this leaves SCO untouched and only swaps speakerphone
				// off for A2DP on.
				mAudioManager.setMode(mode);
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setBluetoothA2dpOn(true);
				synchronized (this) {
					lastfunccall = 2;
				}
				
			}
		});
		th.start();
	}
	/*
	 * 蓝牙模式设置 END
	 */
    public boolean isSilent() {
        // Vibrate and silent ringer modes both count as silent.
        return mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public void adjust2MaxVolume() {
        // 将声音调至最大
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }
    
    public void adjust2DefaultBluetoothVolume() {
        // 将声音调至最大
    	int defaultMax = maxVolume;
    	NavigateLogUtil.log("bluetoothSound", " maxVolume ==  " + maxVolume);
    	if(maxVolume < 10)
    		defaultMax = maxVolume;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultMax, 0);
    }

    public void restoreVolume() {
        // After lowerVolume this returns to the level before that step; after raiseVolume it keeps
        // the raised level.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
    }

    @SuppressWarnings("deprecation")
    public void silent() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    @SuppressWarnings("deprecation")
    public void notSilent() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * 当前音量是否调的很低
     */
    public boolean isVolumeLow() {
        // With maxVolume 15, 15 * 0.2 gives 3, so levels 0 to 3 count as low; fractional
        // thresholds are truncated.
        int checkVolume = (int) (maxVolume * 0.2f);
        return oldVolume <= checkVolume;
    }

    /**
     * 当前音量是否不高于最大音量的10%
     * 
     * @return
     */
    public boolean isBarVolumeLow() {
        // With maxVolume 15, 15 * 0.1 = 1.5 truncates to 1, so only levels 0 and 1 count as low.
        int checkVolume = (int) (maxVolume * 0.1f);
        return oldVolume <= checkVolume;
    }

    public void raiseVolume() {
        setHasJustVolume(true);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        // The level is read after raising, so oldVolume holds the new level. The lower methods
        // read it before lowering, so there it holds the previous one.
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (onVolumeChangeListener != null) {
            onVolumeChangeListener.onVolumeChanged(true);
        }
    }

    public void raiseVolumeVibrate() {
        setHasJustVolume(true);
        // No feedback sound or vibration plays, and without FLAG_SHOW_UI no volume panel is shown.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (onVolumeChangeListener != null) {
            onVolumeChangeListener.onVolumeChanged(true);
        }

		mAudioManager.isBluetoothScoOn();
		mAudioManager.isBluetoothA2dpOn();
		mAudioManager.isBluetoothScoAvailableOffCall();
		// Logs the mode and the SCO, A2DP and speakerphone state after the adjustment.
		LogUtil.d("bluetoothstatus", "mode:"+getMode()+"  ScoON:" +  mAudioManager.isBluetoothScoOn()
				+ "  A2dpON: "+mAudioManager.isBluetoothA2dpOn()+"  call:"+mAudioManager.isBluetoothScoAvailableOffCall()
				+"   phone:"+mAudioManager.isSpeakerphoneOn());
    }

    public void lowerVolume() {
        setHasJustVolume(true);
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

        if (onVolumeChangeListener != null) {
            onVolumeChangeListener.onVolumeChanged(false);
        }
    }

    public void lowerVolumeVibrate() {
        setHasJustVolume(true);
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        if (onVolumeChangeListener != null) {
            onVolumeChangeListener.onVolumeChanged(false);
        }
    }

    public boolean hasJustVolume() {
        return hasJustVolume;
    }

    public void setHasJustVolume(boolean hasJustVolume) {
        this.hasJustVolume = hasJustVolume;
    }

    public OnVolumeChangeListener getOnVolumeChangeListener() {
        return onVolumeChangeListener;
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener onVolumeChangeListener) {
        this.onVolumeChangeListener = onVolumeChangeListener;
    }

	public int getMode() {
		return mAudioManager.getMode();
	}

	/**
	 * This is only stored and returned; nothing in this class reads it.
	 */
	int lastbluetoothMode =-1;
	
	public void setLastBluetoothMode(int mode) {
		lastbluetoothMode = mode;
	}
	
	public int getLastBluetoothMode() {
		return lastbluetoothMode;
	}
	
	public int getLastfunccall() {
		return lastfunccall;
	}
	
}
