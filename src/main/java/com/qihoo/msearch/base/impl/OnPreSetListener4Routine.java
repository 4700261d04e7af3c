package com.qihoo.msearch.base.impl;

import android.content.SharedPreferences;

import com.qihoo.msearch.base.utils.SettingManager;

/**
 * 在存储全局 设置之前做出相应操作
 */
public class OnPreSetListener4Routine implements SettingManager.OnPreSetIntListener {


    /**
     * 在存储全局 设置之前做出相应操作
     *
     * @param editor 存取
     * @param key    键
     * @param value  值
     */
    @Override
    public void onPreSetInt(SharedPreferences.Editor editor, String key, int value) {

        // Only route-type changes matter. Value 2 is excluded, so routetype_nonwalk always keeps
        // the last non-2 route type chosen.
        if (!"routetype".equals(key)) {
            return;
        }
        if (value == 2) {
            return;
        }

        // Uses its own apply(), so this value is saved even if the caller's editor is never
        // committed.
        editor.putInt("routetype_nonwalk", value).apply();
    }

}
