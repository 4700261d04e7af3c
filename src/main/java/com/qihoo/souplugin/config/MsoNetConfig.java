package com.qihoo.souplugin.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.haosou.common.constant.PublicConstant;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.bean.MsoConfig;

/** The browser's remote configuration (MsoConfig) as last saved in the private file mso_net_config.json. */
public class MsoNetConfig {
    static final String CONFIG_FILE = PublicConstant.V5_MSO_CONFIG_FILE;
    private static final MsoNetConfig sInstance = new MsoNetConfig();
    private MsoConfig mConfig;

    public static MsoNetConfig getInstance() {
        return sInstance;
    }

    /** The saved configuration, or null when none has been saved. */
    public synchronized MsoConfig getNetCofig() {
        if (mConfig == null && AppGlobal.getBaseApplication() != null) {
            String json = new FileSaver(AppGlobal.getBaseApplication()).LoadJsonFromFile(CONFIG_FILE);
            if (!TextUtils.isEmpty(json)) {
                try {
                    mConfig = new Gson().fromJson(json, MsoConfig.class);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        return mConfig;
    }
}
