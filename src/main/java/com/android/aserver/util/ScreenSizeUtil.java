/*
 * Reports splash ad dimensions from the display metrics of a context held by one shared instance.
 * Callers use getInstance().setContext(ctx) before getSplashAdSzie, because reading the size
 * dereferences that context.
 */
package com.android.aserver.util;

import android.content.Context;

public class ScreenSizeUtil {
    public static final int screen_1080_1920 = 1;
    public static final int screen_1080_1560 = 2;
    public static final int screen_720_1280 = 3;
    public static final int screen_720_1040 = 4;
    public static final int screen_480_854 = 5;
    public static final int  screen_480_800= 6;

    private Context mContext;

    private static final ScreenSizeUtil ourInstance = new ScreenSizeUtil();

    public static ScreenSizeUtil getInstance() {
        return ourInstance;
    }

    /**
     * Returns the shared instance so the call can be chained; each later call replaces the stored
     * context.
     */
    public ScreenSizeUtil setContext(Context context){
        this.mContext = context;
        return ourInstance;
    }

    private ScreenSizeUtil() {

    }

    private int[] getCurPhoneSize(){
        int mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int screen[] = {mScreenWidth,mScreenHeight};
        return screen;
    }

    // Keeps the screen width and picks the splash height from it
    public int[] getSplashAdSzie(){
        int data []= null;
        data = getCurPhoneSize();
        if(data == null || data.length!=2){
            data[1] = 1560;
        }
        // Width 1080 gives 1560, 720 gives 1040 and any other width gives 800, so a 1440-wide
        // screen returns {1440, 800}. Only exact widths match, so 1079 also falls to 800.
        int width = data[0];
        if(width == 1080){
            data[1] = 1560;
        } else  if(width == 720){
            data[1]  = 1040;
        } else {
            data[1] =  800;
        }
        return data;
    }
}
