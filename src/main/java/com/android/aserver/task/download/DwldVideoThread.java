/*
 * Downloads one video into the splash cache directory and reports success or failure through
 * IVideoDownloadState. The file path is the cache dir plus mUrl.hashCode(), the same naming that
 * the image thread uses. Every run downloads again, without checking for an existing file.
 */
package com.android.aserver.task.download;

import com.android.aserver.ads.splash.SplashManager;
import com.android.aserver.engine.net.EasyHttp;
import com.android.aserver.util.LogUtils;

import java.io.File;

public class DwldVideoThread extends Thread {

    private String mUrl;
    private String mCacheDir;

    public DwldVideoThread(String url, String dwldVideo) {
        super(dwldVideo);
        mUrl = url;
        // The cache directory is read from the SplashManager singleton when the thread is
        // constructed, not when it runs.
        mCacheDir=SplashManager.getInstance().getCacheDir();
    }

    public void run() {
        LogUtils.d("DwldVideoThread start, url=" + mUrl);
        String msg = "";
        try {
            if (mCacheDir != null) {
                String savefilepath = mCacheDir+ File.separator+mUrl.hashCode();
                File savefile = new File(savefilepath);
                //从网络下载文件
                if (EasyHttp.downloadFile(mUrl, null, savefile)) {
                    if (iVideoDownloadState != null) {
                        iVideoDownloadState.onVideoDownloadComplete(mUrl);
                    }
                    return;
                } else {
                    //下载失败，通知失败，并删除文件
                    savefile.delete();
                    msg = "network download failed!";
                }
            } else {
                msg = "cache dir is empty";
                LogUtils.e("cachedir is empty!");
            }
        } catch (Exception ex) {
            // Any exception, such as a null URL failing on hashCode, is turned into the failure
            // message, and no file is deleted on this path.
            msg = "catch exception:" + ex.getMessage();
            ex.printStackTrace();
        }

        LogUtils.e("DwldVideoThread.run(), msg=" + msg);
        if (iVideoDownloadState != null) {
            iVideoDownloadState.onVideoDownloadFailed(mUrl, msg);
        }
    }

    /**
     * 下载完成或者失败后 回调
     */
    public interface IVideoDownloadState {
        void onVideoDownloadComplete(String url);

        void onVideoDownloadFailed(String url, String msg);
    }


    /**
     * Must be set before run reaches the callback; while it is null, outcomes are only logged.
     */
    IVideoDownloadState iVideoDownloadState = null;

    public void setIVideoDownloadState(IVideoDownloadState iVideoDownloadState) {
        this.iVideoDownloadState = iVideoDownloadState;
    }
}
