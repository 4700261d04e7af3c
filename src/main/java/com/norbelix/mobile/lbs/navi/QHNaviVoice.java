package com.norbelix.mobile.lbs.navi;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 导航语音播报：播放导航引擎合成的 PCM 语音（16 kHz、16 位、单声道），管理开关、音量与播报角色。
 */
class QHNaviVoice {

	static final int SAMPLE_RATE = 16000;
	/** 未知文本时按每字约 250 毫秒估算播报时长 */
	private static final int MILLIS_PER_CHAR = 250;

	private final boolean async;
	private int streamType = AudioManager.STREAM_MUSIC;
	private boolean enable = true;
	private float volume = 1.0f;
	private AudioTrack track;
	private final Map<Integer, String> customRoles = new HashMap<Integer, String>();
	private int speakerRole = 0;

	/**
	 * @param async true 时语音写入后立即返回，不等待播放结束
	 */
	QHNaviVoice(boolean async) {
		this.async = async;
	}

	void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	synchronized void init() {
		if (track != null) {
			return;
		}
		int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE), AudioTrack.MODE_STREAM);
		track.setVolume(volume);
	}

	synchronized void release() {
		if (track != null) {
			track.release();
			track = null;
		}
	}

	void setEnable(boolean enable) {
		this.enable = enable;
		if (!enable) {
			discardCurrent();
		}
	}

	boolean isEnable() {
		return enable;
	}

	synchronized void setVolume(float volume) {
		this.volume = volume;
		if (track != null) {
			track.setVolume(volume);
		}
	}

	/** 放弃正在播放的语音 */
	synchronized void discardCurrent() {
		if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			track.pause();
			track.flush();
		}
	}

	/** 角色 0 为默认语音，其余角色须先加入资源文件 */
	boolean setSpeakerRole(int role) {
		if (role != 0 && !customRoles.containsKey(role)) {
			return false;
		}
		speakerRole = role;
		return true;
	}

	boolean addCustomResFile(int role, String resFile) {
		if (resFile == null || !new File(resFile).isFile()) {
			return false;
		}
		customRoles.put(role, resFile);
		return true;
	}

	/** 文本的播报时长（毫秒） */
	int getDuration(String text) {
		return text == null ? 0 : text.length() * MILLIS_PER_CHAR;
	}

	/**
	 * 播放一段语音。
	 *
	 * @return 语音时长（毫秒），未播放时返回 0
	 */
	synchronized int playAudio(String text, byte[] pcm) {
		if (!enable || pcm == null || pcm.length == 0) {
			return 0;
		}
		if (track == null) {
			init();
		}
		if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			track.play();
		}
		track.write(pcm, 0, pcm.length);
		int millis = (int) (pcm.length / 2 * 1000L / SAMPLE_RATE);
		if (!async && millis > 0) {
			try {
				wait(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return millis;
	}
}
