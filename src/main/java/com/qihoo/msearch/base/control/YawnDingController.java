/*
 * Plays a short sound each time onYawn is called. The sound is loaded into a SoundPool when the
 * controller is built, and it plays only after the load has reported success.
 */
package com.qihoo.msearch.base.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.RelativeLayout;

import com.qihoo.msearch.map.R;

public class YawnDingController extends ViewController<RelativeLayout>
		implements SoundPool.OnLoadCompleteListener {
	private SoundPool mSoundPool;
	private int ding;
	private boolean loaded;

	public YawnDingController(Context context) {
		// The pool allows only one stream at a time on the music stream.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		ding = mSoundPool.load(context, R.raw.ding, 1);
		// Loading is asynchronous. Until onLoadComplete sees a success status, onYawn plays
		// nothing.
		mSoundPool.setOnLoadCompleteListener(this);
	}

	@Override
	protected void initAfterSetMainView(RelativeLayout mainView) {

	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// A status of 0 means the sample loaded successfully. Any other status leaves loaded
		// false, so the sound never plays.
		if (status == 0) {
			loaded = true;
		}
	}

	public void onYawn() {
		if (mSoundPool != null) {
			if (loaded) {
				// Plays at full left volume and half right volume, with priority 1, no loop and
				// normal rate.
				mSoundPool.play(ding, 1, 0.5f, 1, 0, 1);
			}
		}
	}
}
