package com.android.aserver.View;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Plays the video of a splash ad (a cached file's URI) with the platform video view, and tells the
 * callback when it is ready, failed or finished.
 */
public class VideoView extends FrameLayout {
    public interface VideoCallback {
        void onVideoPrepared();

        void onVideoError();

        void onVideoCompletion();
    }

    private final android.widget.VideoView player;
    private VideoCallback callback;

    public VideoView(Context context, String uri) {
        super(context);
        player = new android.widget.VideoView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(player, lp);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (callback != null) {
                    callback.onVideoPrepared();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.onVideoError();
                }
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onVideoCompletion();
                }
            }
        });
        player.setVideoURI(Uri.parse(uri));
    }

    public void setVideoCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void destroy() {
        callback = null;
        player.stopPlayback();
    }
}
