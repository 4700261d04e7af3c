/*
 * Formats Unix timestamps given as 10-digit second strings or 13-digit millisecond strings into
 * the patterns listed in DateFormatType. getTimeString works in seconds and getMillTimeString in
 * milliseconds, and each converts the other length first. Both return "0" for rejected input and
 * take their formatter from getDateFormat, which reuses one SimpleDateFormat and swaps its pattern
 * on each call. getHistoryShowTime shows hour and minute for a timestamp from today and month and
 * day for any other.
 */
package com.qihoo.msearch.base.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {

	public static final String TAG = "DateFormatUtils";
	
	/**
	 * One shared formatter; each getDateFormat call overwrites its pattern, so a returned
	 * formatter holds the last pattern requested.
	 */
	private static SimpleDateFormat sSimpleDateFormat;
	/**
	 * 年月日时分秒
	 */
	public static final String TIME_FORMAT_1 = "yyyy年MM月dd日 HH:mm:ss";
	/**
	 * 年月日时分秒
	 */
	public static final String TIME_FORMAT_2 = "yyyy-MM-dd   HH:mm:ss";
	/**
	 * 年月日
	 */
	public static final String TIME_FORMAT_3 = "yyyy-MM-dd";
	/**
	 * 年.月.日
	 */
	public static final String TIME_FORMAT_4 = "yyyy.MM.dd";
	/**
	 * 年月日
	 */
	public static final String TIME_FORMAT_5 = "yyyyMMdd";
	/**
	 * 年月日时分秒
	 */
	public static final String TIME_FORMAT_6 = "yyyyMMddHHmmss";
	/**
	 * 年月日时分秒
	 */
	public static final String TIME_FORMAT_7 = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 年月日时分
	 */
	public static final String TIME_FORMAT_8 = "yyyy年MM月dd日 HH:mm";
	/**
	 * 年月日时分
	 */
	public static final String TIME_FORMAT_9 = "yyyy-MM-dd HH:mm";
	/**
	 * 年月日时分秒毫秒
	 */
	public static final String TIME_FORMAT_10 = "yyyy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * 时分
	 */
	public static final String TIME_FORMAT_11 = "HH:mm";
	
	/**
	 * 月日时分
	 */
	public static final String TIME_FORMAT_12 = "MM月dd日 HH:mm";
	
	/**
	 * 月日
	 */
	public static final String TIME_FORMAT_13 = "MM月dd日";
	
	/**
	 * 时分秒
	 */
	public static final String TIME_FORMAT_14 = "HH:mm:ss";
	
	/**
	 * 年月日.小时
	 */
	public static final String TIME_FORMAT_15 = "yyyyMMdd.HH";

    

    /**
     * Binds each format constant to its pattern string, which getDateFormat reads back.
     */
    public enum DateFormatType
    {
        FORMAT_1(TIME_FORMAT_1),// 年月日时分秒
		FORMAT_2(TIME_FORMAT_2),// 年月日时分秒
		FORMAT_3(TIME_FORMAT_3),// 年月日
		FORMAT_4(TIME_FORMAT_4),// 年.月.日
		FORMAT_5(TIME_FORMAT_5),// 年月日
		FORMAT_6(TIME_FORMAT_6),// 年月日时分秒
		FORMAT_7(TIME_FORMAT_7),// 年月日时分秒
		FORMAT_8(TIME_FORMAT_8),// 年月日时分
		FORMAT_9(TIME_FORMAT_9),// 年月日时分
		FORMAT_10(TIME_FORMAT_10),// 年月日时分秒毫秒
		FORMAT_11(TIME_FORMAT_11),// 时分
		FORMAT_12(TIME_FORMAT_12),// 月日时分
		FORMAT_13(TIME_FORMAT_13),// 月日
		FORMAT_14(TIME_FORMAT_14),// 时分秒
		FORMAT_15(TIME_FORMAT_15);// 年月日.小时

        private String type;

        private DateFormatType(String type)
        {
            this.type = type;
        }
        
		public String getTypeStr()
        {
        	return type;
        }
    }

    /**
     * 格式化显示当前时间，则需要传递DateFormatType参数
     * 
     * @param dateType DateFormatType参数
     * @return
     */
    public static String getCurrentTimeString(DateFormatType dateType)
    {
        // The current time in seconds normally gives a 10-digit string, which getTimeString
        // accepts.
        return getTimeString(String.valueOf(getSystemTime()), dateType);
    }

    /**
     * 获取当前系统时间的秒值
     * 
     * @return
     */
    public static Long getSystemTime()
    {
    	// Integer division drops the milliseconds.
    	Long time = System.currentTimeMillis() / 1000;
        return time;
    }

    /**
     * 格式化显示时间，则需要传递DateFormatType参数, 可以输入毫秒值
     * 
     * @param timeStamp
     * @param dateType
     * @return
     */
    public synchronized static String getTimeString(String timeStamp, DateFormatType dateType)
    {
        String retStr = "0";
        // An empty string, "0", a length other than 10 or 13, or digits that fail to parse all
        // leave the result at "0".
        if (!TextUtils.isEmpty(timeStamp)&&!"0".equals(timeStamp)&&(timeStamp.length()==10||timeStamp.length()==13))
        {
        	if(timeStamp.length()==13) {
                // A 13-digit value loses its last three digits, so the millisecond part is dropped
                // before the seconds are scaled back up by 1000.
                timeStamp = timeStamp.substring(0,10);
            }
            SimpleDateFormat df = getDateFormat(dateType);
            try {
                long date = Long.valueOf(timeStamp);
                retStr = df.format(new Date(date * 1000));
            }catch (Exception e){
                LogUtils.e(TAG,e.getMessage());
            }
        }

        return retStr;
    }

    /**
     * 格式化显示时间，则需要传递DateFormatType参数, 可以输入秒值
     * 
     * @param millTime
     * @param dateType
     * @return
     */
    public static String getMillTimeString(String millTime, DateFormatType dateType)
    {
        String retStr = "0";
        if (!TextUtils.isEmpty(millTime)&&!"0".equals(millTime)&&(millTime.length()==10||millTime.length()==13))
        {
        	if(millTime.length()==10) {
                // A 10-digit seconds value gets "000" appended, so both lengths reach Date as
                // milliseconds.
                millTime = millTime + "000";
            }
            SimpleDateFormat df = getDateFormat(dateType);
            try {
                long date = Long.valueOf(millTime);
                retStr = df.format(new Date(date));
            }catch (Exception e){
                LogUtils.e(TAG,e.getMessage());
            }
        }

        return retStr;
    }
    /**
     * 获取对应时间格式的SimpleDateFormat
     *
     * @param dateType
     * @return
     */
    public synchronized static SimpleDateFormat getDateFormat(DateFormatType dateType)
    {
        // The formatter is created on the first request with the default locale and time zone,
        // then reused.
        if (sSimpleDateFormat == null)
        {
            sSimpleDateFormat = new SimpleDateFormat(dateType.getTypeStr());
        }
        else
        {
            sSimpleDateFormat.applyPattern(dateType.getTypeStr());
        }
        return sSimpleDateFormat;
    }
    
	/**
	 * 将10位或13位时间戳转成指定格式： 今天：时：分 ,一天之前: 月：日
	 */
	public static String getHistoryShowTime(String timeStamp) {
		// Only 10-digit input is widened to milliseconds; any other length is parsed as it is, and
		// a non-numeric string makes Long.parseLong throw NumberFormatException.
		if (timeStamp.length() == 10) {
			timeStamp = timeStamp + "000";
		}
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(Long.parseLong(timeStamp));
		int y1 = calendar.get(Calendar.YEAR);
		int day1 = calendar.get(Calendar.DAY_OF_YEAR);
		String hourminString = "";
		// The same year and day of year in the default time zone means the timestamp falls on
		// today.
		if (y == y1 && day == day1) {
			// getMillTimeString still checks the length here, so an 11-digit input parses above
			// but comes back as "0".
			hourminString = getMillTimeString(String.valueOf(timeStamp), DateFormatUtils.DateFormatType.FORMAT_11);
		} else {
			hourminString = getMillTimeString(String.valueOf(timeStamp), DateFormatUtils.DateFormatType.FORMAT_13);
		}
		return hourminString;
	}
    
}
