/*
 * Fetches one image into a cache file and reports the outcome through IImageDownloadState, reusing
 * a cached copy when it is present, decodable and matches the expected MD5. The file is named by
 * mUrl.hashCode() under mCacheDir. run checks the cached file first, then downloads with EasyHttp,
 * checks the MD5 again and decodes the bitmap to compute its average color. setImgMd5 and
 * setIImageDownloadState only take effect if called before run reads them, and the callbacks run
 * on the thread that executes run.
 */
package com.android.aserver.task.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.aserver.engine.net.EasyHttp;
import com.android.aserver.util.AESUtility;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class DwldImageThread extends Thread {
    private String mUrl;
    private String mCacheDir;
    /**
     * The default empty value turns off MD5 checking in both the cached path and the downloaded
     * path.
     */
    private String imgMd5 = "";

    public DwldImageThread(String mUrl, String threadName, String mCacheDir) {
        super(threadName);
        this.mUrl = mUrl;
        this.mCacheDir = mCacheDir;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public void run() {
        LogUtils.d("DwldImageThread start, url=" + mUrl);
        String msg = "";
        try {
            if (mCacheDir != null) {
                // The same URL always maps to the same file name, so a later run for that URL
                // finds the earlier copy.
                String savefilepath = mCacheDir + File.separator + mUrl.hashCode();
                File savefile = new File(savefilepath);
                LogUtils.d("savefilepath:" + savefilepath);
                if (savefile.exists()) {
                    // A cached file that fails the MD5 check is deleted and reported as failed
                    // with an empty message, and no new download is tried.
                    if (!TextUtils.isEmpty(imgMd5)) {
                        String localFileMd5 = AESUtility.getMd5ByFile(savefile);
                        if (!imgMd5.equalsIgnoreCase(localFileMd5)) {
                            savefile.delete();
                            LogUtils.e("md5 is error");
                            if (iImageDownloadState != null) {
                                iImageDownloadState.onImageDownloadFailded(mUrl, msg);
                            }
                            return;
                        }
                    }
                    Bitmap bmp = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(savefilepath)));
                    // A cached file that cannot be decoded falls through to a fresh download,
                    // which writes to the same path.
                    if (bmp != null) {
                        if (iImageDownloadState != null) {
                            iImageDownloadState.onImageDownloadComplete(mUrl, savefilepath, Util.getImageAverageColor(bmp));
                        }
                        return;
                    }
                }

                //从网络下载文件
                if (EasyHttp.downloadFile(mUrl, null, savefile)) {
                    if (savefile.exists()) {
                        String localFileMd5 = AESUtility.getMd5ByFile(savefile);
                        LogUtils.d("localFileMd5:"+localFileMd5+"imgMd5:"+imgMd5);
                        // The MD5 check runs only when the downloaded file exists; if the file is
                        // missing, opening the path below throws, and the catch reports that.
                        if (!TextUtils.isEmpty(imgMd5) && !imgMd5.equalsIgnoreCase(localFileMd5)) {
                            savefile.delete();
                            LogUtils.e("md5 is error");
                            if (iImageDownloadState != null) {
                                iImageDownloadState.onImageDownloadFailded(mUrl, msg);
                            }
                            return;
                        }
                    }

                    Bitmap bmp = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(savefilepath)));
                    if(bmp != null) {
                        if (iImageDownloadState != null) {
                            iImageDownloadState.onImageDownloadComplete(mUrl, savefilepath, Util.getImageAverageColor(bmp));
                        }
                        return;
                    } else {
                        msg = "decode bitmap failed!";
                    }
                } else {
                    msg = "network download failed!";
                }
            } else {
                msg = "cache dir is empty";
                LogUtils.e("cachedir is empty!");
            }
        } catch (Exception ex) {
            // Any exception, including a null URL failing on hashCode, ends in the single failure
            // callback below with the exception message.
            msg = "catch exception:" + ex.getMessage();
            ex.printStackTrace();
        }

        // Reached only by failure paths that did not return early; the success paths and MD5
        // mismatches return before this.
        LogUtils.e("DwldImageThread.run(), msg=" + msg);
        if (iImageDownloadState != null) {
            iImageDownloadState.onImageDownloadFailded(mUrl, msg);
        }
    }




    /**
     * On completion the listener receives the URL, the cached file path and the average color from
     * Util.getImageAverageColor; on failure it receives the URL and a reason text.
     */
    public interface IImageDownloadState {
        void onImageDownloadComplete(String url, String filepath, int averageColor);

        void onImageDownloadFailded(String url, String msg);
    }

    /**
     * Stays null when no listener is set, and then results are only logged.
     */
    IImageDownloadState iImageDownloadState = null;

    public void setIImageDownloadState(IImageDownloadState iImageDownloadState) {
        this.iImageDownloadState = iImageDownloadState;
    }
}
