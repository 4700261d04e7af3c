/*
 * Maps a fixed set of 25 Chinese city names to lowercase romanised spellings, building the lookup
 * table once, on the first getInstance call.
 */
package com.qihoo.shenbian.util;

import java.util.HashMap;

public class PinYin {

    private static PinYin mPinYin = null;
    /**
     * This map is static and filled only inside getInstance, so every lookup must go through
     * getInstance first, as getPinYin does.
     */
    private static HashMap<String, String> mMap;

    private PinYin() {
    }

    public static PinYin getInstance() {
        if (mPinYin == null) {
            mPinYin = new PinYin();
            mMap = new HashMap<String, String>();
            mMap.put("北京", "beijing");
            mMap.put("上海", "shanghai");
            mMap.put("广州", "guangzhou");
            mMap.put("深圳", "shenzhen");
            mMap.put("香港", "hongkong");
            mMap.put("成都", "chengdu");
            mMap.put("长春", "changchun");
            mMap.put("重庆", "chongqing");
            mMap.put("大连", "dalian");
            mMap.put("佛山", "foshan");
            mMap.put("杭州", "hangzhou");
            mMap.put("昆明", "kunming");
            mMap.put("南京", "nanjing");
            mMap.put("沈阳", "shenyang");
            mMap.put("苏州", "suzhou");
            mMap.put("天津", "tianjin");
            mMap.put("武汉", "wuhan");
            mMap.put("西安", "xian");
            mMap.put("哈尔滨", "haerbin");
            mMap.put("郑州", "zhengzhou");
            mMap.put("长沙", "changsha");
            mMap.put("宁波", "ningbo");
            mMap.put("无锡", "wuxi");
            mMap.put("青岛", "qingdao");
            mMap.put("南昌", "nanchang");

            return mPinYin;
        } else {
            return mPinYin;
        }
    }

    public static String getPinYin(String chinese) {
        getInstance();
        // Only exact keys match: '北京' gives 'beijing', while a name outside the table, or one with
        // extra characters such as '北京市', gives null.
        return mMap.get(chinese);

    }
}
