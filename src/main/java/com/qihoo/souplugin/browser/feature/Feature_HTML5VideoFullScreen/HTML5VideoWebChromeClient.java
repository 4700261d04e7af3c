/*
 * Tracks when a page's HTML5 video enters and leaves fullscreen. onShowCustomView records the
 * container and callback, sets the fullscreen flag, hooks end-of-playback detection and posts
 * ToggleFullscreen(true). onHideCustomView reverses this and posts ToggleFullscreen(false). The
 * end of playback arrives either from VideoView listeners, whose onCompletion calls
 * onHideCustomView, or from an injected script that calls the JavaScript bridge. The feature's
 * event handler reads isVideoFullscreen.
 */
package com.qihoo.souplugin.browser.feature.Feature_HTML5VideoFullScreen;

import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.extension.Extension_WebChromeClient;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.souplugin.browser.foundation.WebViewController;

public class HTML5VideoWebChromeClient extends Extension_WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Set to System.nanoTime() when fullscreen starts or the player is prepared, and reset to zero
     * on hide or completion.
     */
    private long mVideoStartTime = 0;
    private boolean isVideoFullscreen = false;
    private FrameLayout videoViewContainer;
    private WebChromeClient.CustomViewCallback videoViewCallback;
    /**
     * Guard for onHideCustomView: any call made while a hide is already in progress returns at
     * once.
     */
    private boolean isHiding = false;

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    private WebViewController webViewController;
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallback = null;

    public HTML5VideoWebChromeClient(WebViewController webViewController){
        this.webViewController = webViewController;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        try {
            String mod = Build.MODEL;
            // Only FrameLayout containers are handled; any other view is ignored and the
            // fullscreen state is left unchanged.
            if (!(view instanceof FrameLayout)) {
                return;
            }
            Log.i("aaa", "onShowCustomView+\uff1a"+view);
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();
            this.isVideoFullscreen = true;
            this.videoViewContainer = frameLayout;
            this.videoViewCallback = callback;
            view.setClickable(true);
            // A VideoView child reports preparation, completion and errors straight to this
            // client.
            if (focusedChild instanceof VideoView) {
                Log.i("aaa", "focusedChild+\uff1a"+focusedChild);
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else {
                Log.i("aaa", "else+\uff1a"+view);
                // For a SurfaceView child with JavaScript enabled, a script hooks the first video
                // element's 'ended' event. If no 'play' follows within 1000 ms, the script calls
                // notifyVideoEnd on the _VideoEnabledWebView bridge. The last hooked element is
                // kept in a page global, so the same video is not hooked twice.
                if (webViewController != null&&webViewController.getWebView()!=null&&webViewController.getWebView().getSettings().getJavaScriptEnabled()&&focusedChild instanceof SurfaceView) {
                    JsInjectManager.getInstance().loadJavaScript(webViewController.getWebView(), "javascript:var _ytrp_html5_video_last;var _ytrp_html5_video = document.getElementsByTagName('video')[0];if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {_ytrp_html5_video_last = _ytrp_html5_video;function _ytrp_html5_video_ended() {var replayMark = false;_ytrp_html5_video.addEventListener('play', function(){replayMark = true;});setTimeout(function(){if(!replayMark){_VideoEnabledWebView.notifyVideoEnd();}}, 1000)}_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);}");
                }
            }

            // Receivers get the container view; onHideCustomView later posts the same view with
            // false.
            QEventBus.getEventBus().post(new SearchBrowserEvents.ToggleFullscreen(view,true));

            String mVideoUrl = webViewController.getWebView().getUrl();
            mVideoStartTime = System.nanoTime();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored; both overloads share one path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        try {
            if(isHiding){
                return;
            }else {
                isHiding = true;
            }

            long mVideoEndTime = System.nanoTime();

            String mVideoUrl = "";

            if(this.webViewController!=null){
                mVideoUrl = webViewController.getWebView().getUrl();
            }

            mVideoStartTime = 0;

            // Skipped when not fullscreen, so a second hide, or a hide without a prior show, posts
            // no event.
            if (isVideoFullscreen) {
                // Chromium callbacks are not notified here
                if (!(videoViewCallback == null || videoViewCallback.getClass().getName().contains(".chromium."))) {
                    try {
                        videoViewCallback.onCustomViewHidden();
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                isVideoFullscreen = false;
                videoViewCallback = null;
                // videoViewContainer is not cleared, so this event carries the same view as the
                // matching show event.
                QEventBus.getEventBus().post(new SearchBrowserEvents.ToggleFullscreen(videoViewContainer,false));
            }

            isHiding = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated fresh on each call from video_loading_progress_view, with no parent.
        View view = LayoutInflater.from(webViewController.getWebViewBaseUI().getContext()).inflate(R.layout.video_loading_progress_view, null);
        return view;

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoStartTime = System.nanoTime();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        long mVideoEndTime = System.nanoTime();

        String mVideoUrl = "";

        if(this.webViewController!=null){
            mVideoUrl = webViewController.getWebView().getUrl();
        }

        mVideoStartTime = 0;
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }


}
