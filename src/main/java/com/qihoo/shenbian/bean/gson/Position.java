/*
 * Gives string forms of the current location, read from the shared static Constant.LOCATION_INFO,
 * through one eagerly created instance. Each instance getter first calls WaitForData, which blocks
 * until LOCATION_INFO is set or the wait gives up, then returns an empty string if it is still
 * null. The two static checks only test LOCATION_INFO at that moment and never wait.
 */
package com.qihoo.shenbian.bean.gson;

import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.properties.Constant;

public class Position
{
    /**
     * Created when the class loads; the private constructor keeps it the only instance handed out
     * by GetInstace.
     */
    private static Position gInstance=new Position();
    private Position(){}
    public static Position GetInstace(){
        return  gInstance;
    }
    public static boolean IsLocationInvalid(){return Constant.LOCATION_INFO ==null;}
    public static boolean IsLocationValid(){ return Constant.LOCATION_INFO !=null; }
    /**
     * Sleeps 1000 ms per round while LOCATION_INFO is null; i reaches 16 after the sixteenth
     * sleep, so it gives up after about 16 seconds and blocks the calling thread that long. An
     * interrupt logs and returns at once. It returns with no sign of whether data arrived, which
     * is why each caller checks for null again.
     */
    public void WaitForData(){
        //等待定位数据返回，超时也退出
        int i=0;
        while (Constant.LOCATION_INFO ==null) {
            try {
                Thread.sleep(1000);
                if (++i > 15)
                    return;
            } catch (InterruptedException e) {
                LogUtils.e(e);
                return;
            }
        }
    }
    public String getLatitude(){
        WaitForData();
        // Needed because WaitForData can return on timeout or interrupt with LOCATION_INFO still
        // null, which would otherwise throw NullPointerException on the next line.
        if (Constant.LOCATION_INFO ==null)
            return "";
        double d = Constant.LOCATION_INFO.getLatitude();
        return String.valueOf(d);
    }
    public String getLongitude(){
        WaitForData();
        if (Constant.LOCATION_INFO ==null) return "";
        double d = Constant.LOCATION_INFO.getLongitude();
        return String.valueOf(d);
    }
    public String getAccuracy(){
        WaitForData();
        if (Constant.LOCATION_INFO ==null) return "";
        float f= Constant.LOCATION_INFO.getAccuracy();
        return String.valueOf(f);
    }
    public String getAltitude(){
        WaitForData();
        if (Constant.LOCATION_INFO ==null) return "";
        double f= Constant.LOCATION_INFO.getAltitude();
        return String.valueOf(f);
    }
    public String getCity(){
        String copyStr;
        WaitForData();
        if (Constant.LOCATION_INFO ==null) return "";
        copyStr=Constant.LOCATION_INFO.getCity();
        // Strips one trailing 市, so 北京市 becomes 北京; a null or empty city becomes an empty string.
        if (!TextUtils.isEmpty(copyStr)){
            if (copyStr.endsWith("市")){
                copyStr=copyStr.substring(0,copyStr.length()-1);
            }
        }else {
            copyStr="";
        }
        return copyStr;
    }
    public String getCityCode(){
        WaitForData();
        if (Constant.LOCATION_INFO ==null) return "";
        // Returned as given, with none of the trimming getCity applies.
        return Constant.LOCATION_INFO.getAdcode();
    }
}
