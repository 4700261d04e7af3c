/*
 * Loads an image by file name through layered fallbacks. It checks the app's files directory first
 * and otherwise the bundled assets. If that fails or throws, it uses an encrypted Data.zip archive
 * taken from the files directory, or else from assets. The archive is decrypted and unpacked into
 * a cleared temporary directory, and the named entry is decoded there. The extracted file is then
 * copied into the files directory, so the next call finds it in the first step. The private
 * helpers compare an installed package version with one saved in the "AppCfg" preferences.
 */
package com.android.aserver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.aserver.ads.MainSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 加载assets目录下的广告资源工具类
 */
public class AdsLoadUtil {
    private static final String TAG = "AdsLoadUtil";
    private static final String ASSET_ZIP_FILE = "Data.zip";
    private static final String SP_NAME = "AppCfg";
    private static final String KEY_APP_VERSION = "CurrentApkVersionSaved";

    /**
     * Returns null at once for a null context or a null or empty name; otherwise it returns the
     * first bitmap decoded successfully, or null when every source fails.
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        if (null == context || null == fileName || 0 == fileName.length()) {
            return null;
        }

        File resfileinupdate = null;
        try {
            File dir = context.getFilesDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String codePath = dir.getAbsolutePath() + "/" + fileName;
            resfileinupdate = new File(codePath);
            // A file in the files directory takes priority over assets; if it exists but cannot be
            // decoded, assets are skipped and the archive is tried next.
            if (resfileinupdate.exists()) {
                bitmap = BitmapFactory.decodeFile(resfileinupdate.getAbsolutePath());
                if (null != bitmap) {
                    return bitmap;
                }

                Log.e("Ads", "AdsLoadUtil:getBitmap(), decodeFile in update dir failed! filename=" + fileName);
            } else {
                // Whatever decodeStream returns is returned here, even null, so an undecodable
                // asset does not reach the archive fallback; only an exception from open, such as
                // a missing asset, does.
                AssetManager assetManager = context.getAssets();
                InputStream inputStream = assetManager.open(fileName);
                if (null != inputStream) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                }

                LogUtils.d("inputStream is null");
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }


        try {
            final String TEMPORARY_DIR_NAME = MainSDK.getTemporaryDir(context);
            File tempdir = context.getDir(TEMPORARY_DIR_NAME, Context.MODE_PRIVATE);
            // The temporary directory is emptied first, so a leftover file from an earlier
            // extraction cannot be mistaken for an entry of the current archive.
            ZFileUtil.deleteDirSubFile(tempdir);

            InputStream is = null;
            try {
                File dir = context.getFilesDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String codePath = dir.getAbsolutePath() + "/" + ASSET_ZIP_FILE;
                LogUtils.d("codePath:" + codePath);
                File file = new File(codePath);
                if (file.exists()) {
                    is = ZFileUtil.decryptFile(new FileInputStream(file));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The copy in the files directory is preferred; the bundled asset copy is opened only
            // when that one is absent or fails to open or decrypt.
            if (null == is) {
                try {
                    is = ZFileUtil.decryptFile(context.getAssets().open(ASSET_ZIP_FILE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (is != null && ZFileUtil.unzipFile(is, tempdir)) {
                String resfilepath = tempdir.getAbsolutePath() + File.separator + fileName;
                File resfile = new File(resfilepath);
                if (resfile.exists()) {
                    bitmap = BitmapFactory.decodeFile(resfile.getAbsolutePath());
                    if (null != bitmap) {
                        //...回写到update目录下。
                        ZFileUtil.copyFile(resfile,resfileinupdate);
                        return bitmap;
                    }

                    Log.e("Ads", "AdsLoadUtil:getBitmap(), decodeFile failed! filename=" + fileName);
                } else {
                    Log.e("Ads", "AdsLoadUtil:getBitmap(), bitmap file not exists! filename=" + fileName);
                }
            } else {
                Log.e("Ads", "AdsLoadUtil:getBitmap(), " + (null == is ? "data.zip is empty" : "upzip failed"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns true when the installed version differs from the saved one, and also when anything
     * throws, since updated starts as true; a saved 0 on a first run against an installed 5 gives
     * true.
     */
    private static boolean checkApkUpdated(Context context) {
        boolean updated = true;
        try {
            int sdkApkVersion = getSDKApkVersion(context);
            int lastVersionSaved = getCurrentApkVersionSaved(context);
            updated = sdkApkVersion != lastVersionSaved;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updated;
    }

    /**
     * Returns 0 when the key was never stored or the preferences cannot be read.
     */
    private static int getCurrentApkVersionSaved(Context context) {
        int ver = 0;
        try {
            SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
            ver = preferences.getInt(KEY_APP_VERSION, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Tries two fixed package names in order, then the host app's own package; -1 is returned only
     * when all three lookups throw.
     */
    private static int getSDKApkVersion(Context context) {
        int ver = -1;
        try {
            ver = context.getPackageManager().getPackageInfo("com.qiku.android.aservice", 0).versionCode;
        } catch (Throwable tw) {
            try {
                ver =  context.getPackageManager().getPackageInfo("com.qiku.android.adsdk", 0).versionCode;
            } catch (Throwable throwabletwo) {
                try {
                    ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (Throwable throwablefinally) {
                    throwablefinally.printStackTrace();
                }
            }
        }
        return ver;
    }
}
