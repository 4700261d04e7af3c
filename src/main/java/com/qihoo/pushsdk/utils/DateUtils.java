/*
 * Static helpers that convert between Date objects, epoch milliseconds and formatted strings,
 * compute calendar differences between two dates, and map dates to Chinese weekday names. The
 * match-day methods move a timestamp back one day when it falls before a divider hour and minute,
 * so those times belong to the previous match day; the divider constants supply those arguments.
 * Weekday lookups parse a fixed pattern and pass the Date to getWeekShort, which indexes DAY_NAMES
 * or DAY_NAMES1 by Calendar.DAY_OF_WEEK minus one. Parse failures are mostly caught and turned
 * into null, an empty string, -1 or the input unchanged. The only shared mutable state is the
 * static dateFormat used by getDayString(String) and getMounthDayTime.
 */
package com.qihoo.pushsdk.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String TAG = DateUtils.class.getSimpleName();

    // 年
    public static final String TYPE_YEAR = "y";
    // 月
    public static final String TYPE_MONTH = "m";
    // 日
    public static final String TYPE_DAY = "d";
    // 时
    public static final String TYPE_HOUR = "h";
    // 分
    public static final String TYPE_MINUTE = "mi";
    // 秒
    public static final String TYPE_SECOND = "s";

    /**
     * Shared formatter with the default locale, read by getDayString(String) and getMounthDayTime;
     * every other method builds its own SimpleDateFormat per call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String SHORT_HOR_LINE = "-";
    /**
     * Indexed by DAY_OF_WEEK minus one, so index 0 is Sunday because Calendar.SUNDAY is 1;
     * getWeekShort uses this long form when type is 0.
     */
    public static final String[] DAY_NAMES =
            new String[]{"星期日","星期一", "星期二","星期三", "星期四","星期五", "星期六"};
    /**
     * Short form with the same Sunday-first order, used by getWeek(long) and by getWeekShort for
     * any type other than 0.
     */
    public static final String[] DAY_NAMES1 =
            new String[]{"周日","周一", "周二","周三", "周四","周五", "周六"};
    public static final int MATCH_DATE_DIVIDER_HOUR_JCZQ = 11;//胜平负, 竞彩足球的比赛日以11:30为间隔
    public static final int MATCH_DATE_DIVIDER_HOUR_JCLQ = 16;//胜负, 竞彩篮球的比赛日以16:00为间隔
    /**
     * Passed as divMin together with one of the two divider hours as divHour to getMatchDate or
     * getMatchWeek.
     */
    public static final int MATCH_DATE_DIVIDER_MIN = 30;//比赛日分界时间的分钟数

    /**
     * 计算两个日期之间相差的指定单位的数值
     *
     * @param day1
     *            第一个日期
     * @param day2
     *            第二个日期，早于day1时结果为负数
     * @param returnType
     *            指返回类型，y:年，M:月，d:日，h:时，mi:分，s:秒
     * @return 相差的数值
     */
    public static int calInterval(Date day1, Date day2, String returnType) {
        // 获得相差数值
        int diff = 0;
        // The dates are swapped so day1 is the earlier one, making each unit difference below
        // non-negative; inverse restores the sign at the end.
        boolean inverse = false;
        if (compareDate(day1, day2) > 0) {
            Date tmp = day1;
            day1 = day2;
            day2 = tmp;
            inverse = true;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(day1);

        int y1 = c1.get(java.util.Calendar.YEAR);
        int m1 = c1.get(java.util.Calendar.MONTH); // 0~11
        // Day of year rather than day of month lets day counts across years reduce to 365 per year
        // gap plus the day-of-year difference plus one per leap year.
        int d1 = c1.get(java.util.Calendar.DAY_OF_YEAR);
        int h1 = c1.get(java.util.Calendar.HOUR_OF_DAY);
        int mi1 = c1.get(java.util.Calendar.MINUTE);
        int s1 = c1.get(java.util.Calendar.SECOND);

        c1 = Calendar.getInstance();
        c1.setTime(day2);

        int y2 = c1.get(java.util.Calendar.YEAR);
        int m2 = c1.get(java.util.Calendar.MONTH);
        int d2 = c1.get(Calendar.DAY_OF_YEAR);
        int h2 = c1.get(Calendar.HOUR_OF_DAY);
        int mi2 = c1.get(Calendar.MINUTE);
        int s2 = c1.get(Calendar.SECOND);

        // The type is trimmed and matched in either case; a null, empty or unknown type matches no
        // branch and the result is 0.
        if (cTrim(returnType).equals("Y") || cTrim(returnType).equals("y")) {
            diff = y2 - y1;
            // Only months are compared, so 2020-11 to 2022-03 gives 2 then drops to 1 because
            // month index 2 is less than 10.
            if(m2 < m1)
                diff--;
        } else if (cTrim(returnType).equals("M") || cTrim(returnType).equals("m")) {
            // Days are ignored here, so 2021-01-31 to 2021-02-01 counts as 1 month.
            diff = (y2 - y1) * 12 + (m2 - m1);
        } else if (cTrim(returnType).equals("D") || cTrim(returnType).equals("d")) {
            diff = (y2 - y1) * 365 + (d2 - d1);
            // One extra day per leap year in [y1, y2): 2019-12-31 (day 365) to 2021-01-01 (day 1)
            // gives 730 - 364 = 366, plus 1 for 2020, so 367.
            for (int i = y1; i < y2; i++) {
                if (isLeapYear(i)) {
                    diff++;
                }
            }
        } else if (cTrim(returnType).equals("H") || cTrim(returnType).equals("h")) {
            diff = (y2 - y1) * 365 + (d2 - d1);
            for (int i = y1; i < y2; i++) {
                if (isLeapYear(i)) {
                    diff++;
                }
            }
            // Hours are built from field differences, not elapsed milliseconds, so 10:59 to 11:01
            // on the same day counts as 1 hour.
            diff = diff * 24 + (h2 - h1);
        } else if(cTrim(returnType).toLowerCase(Locale.getDefault()).equals(TYPE_MINUTE)){
            diff = (y2 - y1) * 365 + (d2 - d1);
            for (int i = y1; i < y2; i++) {
                if (isLeapYear(i)) {
                    diff++;
                }
            }
            diff = diff * 24 + (h2 - h1);
            diff = diff * 60 + (mi2 - mi1);
        } else if(cTrim(returnType).equals("S") || cTrim(returnType).equals(TYPE_SECOND)){
            diff = (y2 - y1) * 365 + (d2 - d1);
            for (int i = y1; i < y2; i++) {
                if (isLeapYear(i)) {
                    diff++;
                }
            }
            diff = diff * 24 + (h2 - h1);
            diff = diff * 60 + (mi2 - mi1);
            diff = diff * 60 + (s2 - s1);
        }
        // Negated when the arguments were swapped, so a day1 later than day2 gives a negative
        // result.
        return inverse ? -diff : diff;
    }

    /**
     * <li>功能描述：比较两个日期的先后
     * @param beginDate
     * @param endDate
     * @return
     */
    private static int compareDate(Date beginDate,Date endDate){
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTime(beginDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);
        // Calendar.compareTo compares the millisecond instants, so the result is positive when
        // beginDate is later.
        return beginCalendar.compareTo(endCalendar);
    }


    private static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
        if ((year % 400 == 0) || (year % 4 == 0 && year % 100 != 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**除去前后空格
     * @param s
     * @return
     */
    public static String cTrim(String s) {
        if (s != null) {
            return s.trim();
        } else {
            // Mapping null to an empty string lets calInterval call equals on the trimmed type
            // without a null check.
            return "";
        }
    }

    /**
     * 是否为白天时间（9点到23点之前）
     */
    public static boolean isDaytime(){
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // True for hours 9 through 22; the locale argument does not change the time zone, which
        // stays the device default.
        return hour > 8 && hour < 23;
    }

    /**
     * <li>功能描述：produce match-time
     * @param curTime
     * @param divHour
     * @param divMin
     * @return
     */
    public static String getMatchDate(long curTime, int divHour, int divMin) {
        int year = 0;
        int month = 0;
        int day = 0;
        //using Calendar
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(curTime);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // 分界时间之前的时间算作前一天的比赛日
        int addDay = -1;
        if (hour >= divHour) {
            if (hour > divHour) {
                addDay = 0;
            } else if (min >= divMin) {
                addDay = 0;
            }
        }
        if (addDay < 0) {
            // Calendar.add rolls across month and year boundaries, so 2021-01-01 10:00 before an
            // 11:30 divider becomes 2020-12-31.
            c.add(Calendar.DAY_OF_MONTH, addDay);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        // Month and day are zero-padded to two digits; the year is not padded.
        return year + "-" + (month > 9 ? month : "0" + month) + "-" + (day > 9 ? day : "0" + day);
    }

    /**
     * <li>功能描述：produce match-time
     *
     * @param timeStr
     * @param divHour
     * @param divMin
     * @return
     */
    public static String getMatchDate(String timeStr, int divHour,int divMin) {
        String curDate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            // timeStr must follow yyyy-MM-dd HH:mm:ss; on ParseException the method returns an
            // empty string.
            Date date = dateFormat.parse(timeStr);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int addDay = -1;
            if (hour >= divHour) {
                if (hour > divHour) {
                    addDay = 0;
                } else if (min >= divMin) {
                    addDay = 0;
                }
            }
            // Same divider rule as the long overload; the fields are re-read after the possible
            // shift so the output reflects the moved day.
            if (addDay != 0) {
                c.add(Calendar.DAY_OF_MONTH, addDay);
            }
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            curDate = year + "-" + (month > 9 ? month : "0" + month) + "-" + (day > 9 ? day : "0" + day);
        } catch (ParseException e) {
        }
        return curDate;
    }

    /**
     * <li>功能描述：返回星期信息
     * @param timeStr
     * @param divHour
     * @param divMin
     * @return
     */
    public static String getMatchWeek(String timeStr, int divHour,int divMin) {
        String curDate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            Date date = dateFormat.parse(timeStr);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int addDay = -1;
            if (hour >= divHour) {
                if (hour > divHour) {
                    addDay = 0;
                } else if (min >= divMin) {
                    addDay = 0;
                }
            }
            if (addDay != 0) {
                c.add(Calendar.DAY_OF_MONTH, addDay);
            }
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            // Built without separators because getWeek(String) parses yyyyMMdd; the result is the
            // long name from DAY_NAMES, or an empty string when timeStr does not parse.
            curDate = year +""+ (month > 9 ? month : "0" + month) +""+ (day > 9 ? day : "0" + day);
            curDate = getWeek(curDate);
        } catch (ParseException e) {
        }
        return curDate;
    }

    /**
     * <li>功能描述：周几
     * @param dateStr
     * @return
     */
    public static String getWeekWithDate(String dateStr) {
        // Starting from the input means an unparsable string is returned unchanged.
        String week = dateStr;
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        Date dateTime = null;
        try {
            // DateFormat.parse(String) need not consume the whole text, so an input with a
            // trailing time such as 2012-10-10 01:25 still yields a weekday.
            dateTime = dateFm.parse(dateStr);
        } catch (ParseException e) {
        }
        if(null != dateTime){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
            // The names match DAY_NAMES, with case 1 as Sunday.
            switch (day_of_week) {
                case 1:
                    week = "星期日";
                    break;
                case 2:
                    week = "星期一";
                    break;
                case 3:
                    week = "星期二";
                    break;
                case 4:
                    week = "星期三";
                    break;
                case 5:
                    week = "星期四";
                    break;
                case 6:
                    week = "星期五";
                    break;
                case 7:
                    week = "星期六";
                    break;
            }
        }
        return week;
    }

    /**
     *  格式化日期new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);
     * @return
     */
    public static String getDayString(Date date){
        // Dot-separated output, for example 2012.10.10.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(date);
    }

    /**
     *  格式化当前日期new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);
     * @return
     */
    public static String getCurDate(){
        return getDayString(new Date());
    }

    public static String getCurTime(){
        // 24-hour hour and minute of the current time, for example 14:05.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date());
    }

    public static int[] getDayInt(String dateStr){
        // Defaults to the yyyy-MM-dd HH:mm pattern.
        return getDayInt(dateStr, "yyyy-MM-dd HH:mm");
    }

    /**
     * 2011-03-09 12:55
     * @param dateStr
     * @return
     */
    public static int[] getDayInt(String dateStr, String format){
        // Returns null for a null or empty string or a parse failure; otherwise 2011-03-09 12:55
        // gives {2011, 3, 9, 12, 55}, with the month converted to 1 to 12.
        Date begin = null;
        if(!TextUtils.isEmpty(dateStr)) {
            try {
                begin = new SimpleDateFormat(format, Locale.CHINESE).parse(dateStr);
            } catch (ParseException e) {
                return null;
            }
        }
        if(null != begin){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(begin);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            return new int[]{year,month,day,hour,min};
        }
        return null;
    }
    public static String getWeek(long durMs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(durMs);
        // DAY_OF_WEEK runs 1 to 7, so subtracting one gives a valid index 0 to 6 into the short
        // names.
        return DAY_NAMES1[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
    /**
     * <li>功能描述：获取周几
     * @param dateStr -- 20121010
     * @return
     */
    public static String getWeek(String dateStr) {
        Date date = null;
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        try {
            date = dateFm.parse(dateStr);
        } catch (ParseException e1) {
            // On failure the stack trace is printed and the original string is returned below.
            e1.printStackTrace();
        }
        if(null != date){
            // Type 0 selects the long names in DAY_NAMES.
            return getWeekShort(date, 0);
        }else{
            return dateStr;
        }
    }

    /**
     * <li>功能描述：获取周几
     * @param dateStr --- 2012-10-10 01:25:11
     * @return
     */
    public static String getWeek2(String dateStr){
        Date date = null;
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINESE);
        try {
            date = dateFm.parse(dateStr);
        } catch (ParseException e) {
        }
        if(null != date){
            // Type 1 selects the short names in DAY_NAMES1.
            return getWeekShort(date,1);
        }else{
            return dateStr;
        }
    }

    public static String getWeekShortText(String dateStr){
        Date date = null;
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        try {
            // Catching every Exception also covers a null input, which then returns an empty
            // string below.
            date = dateFm.parse(dateStr);
        }catch(Exception e){
        }
        if(null == date){
            // Null or empty input gives an empty string, and any other unparsable text is returned
            // as is.
            return TextUtils.isEmpty(dateStr) ? "" : dateStr;
        }else{
            return getWeekShort(date,1);
        }
    }
    /**
     * <li>功能描述：获取周几
     * @param date / type--,0 返回星期日、星期一的格式 其他返回周日、周一的格式
     * @return
     */
    public static String getWeekShort(Date date,int type) {
        String strWeek = "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int intWeek = c.get(Calendar.DAY_OF_WEEK);
        // Only type 0 gives the long form; every other value falls through to the short form.
        switch(type){
            case 0:
                strWeek = DAY_NAMES[intWeek - 1];
                break;
            default:
                strWeek = DAY_NAMES1[intWeek - 1];
                break;
        }
        return strWeek;
    }

    /**
     * <li>功能描述：获取周几
     * @param dateStr /---2012-10-10
     * @return
     */
    public static String getWeek1(String dateStr) {
        Date date = null;
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        try {
            date = dateFm.parse(dateStr);
        } catch (ParseException e1) {
        }
        if(null != date){
            // Short name from DAY_NAMES1, or the input unchanged when it does not parse as
            // yyyy-MM-dd.
            return getWeekShort(date,1);
        }else{
            return dateStr;
        }
    }

    public static Date parseStringToDate(String timeStr){
        Date date = null;
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Any exception, including one raised for a null string, yields null.
            date = dateFormater.parse(timeStr);
        } catch (Exception ex) {}
        return date;
    }

    public static Date parseShortStringToDate(String timeStr){
        Date date = null;
        // The pattern has no year, so the parsed Date falls in 1970, the default year of
        // SimpleDateFormat.
        SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm");
        try {
            date = dateFormater.parse(timeStr);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 将 yyyy-MM-dd HH:mm:ss 格式的时间拆分为日期和时间两部分
     * @param dateStr
     * @return
     */
    public static String[] getDayString(String dateStr){
        if(dateStr != null){
            try{
                Date date = dateFormat.parse(dateStr);
                // Splits the shared-format string into a date part and an hour:minute part, for
                // example 2012-10-10 01:25:11 gives 2012-10-10 and 01:25; null input or a parse
                // failure returns null.
                return new String[]{DateFormat.format("yyyy-MM-dd", date).toString(),
                        DateFormat.format("kk:mm", date).toString()};
            }catch (ParseException e){
            }
        }
        return null;
    }

    public static String getMounthDayTime(String dateStr){
        String mounthDayTime=null;
        if(dateStr != null){
            try{
                Date date = dateFormat.parse(dateStr);
                // For example 2012-10-10 01:25:11 becomes 10-10 01:25; a parse failure prints the
                // trace and leaves the result null.
                mounthDayTime = new SimpleDateFormat("MM-dd HH:mm").format(date);
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        return mounthDayTime;
    }

    private static Date parseDate(long createdAt) {
        return new Date(createdAt);
    }

    public static int hoursBetween(long t1, long t2) {
        try {
            Date date1 = parseDate(t1);
            Date date2 = parseDate(t2);
            // Formatting and re-parsing with yyyy-MM-dd HH drops minutes and seconds, so the count
            // is of hour boundaries crossed: 10:59 and 11:01 give 1.
            java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
            Date time1 = format.parse(format.format(date1));
            Date time2 = format.parse(format.format(date2));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time1);
            long timeInMillis1 = calendar.getTimeInMillis();
            calendar.setTime(time2);
            long timeInMillis2 = calendar.getTimeInMillis();
            // The long quotient truncates toward zero and is negative when t2 is earlier than t1;
            // -1 is returned if the round trip fails to parse.
            return Integer.parseInt(String.valueOf((timeInMillis2 - timeInMillis1) / (1000 * 60 * 60)));
        } catch (ParseException e) {
        }
        return -1;
    }

    public static long getInterval(String updatetime,String nowTime){

        Date updated = DateUtils.parseShortStringToDate(updatetime);
        Date curTime = DateUtils.parseShortStringToDate(nowTime);
        // Both strings are parsed as MM-dd HH:mm in the same 1970 year, and the absolute
        // difference in milliseconds is returned.
        return Math.abs(updated.getTime() - curTime.getTime());
    }

    /**
     * Parse time String to date.
     *
     * @param dateStr
     *            The date String
     * @param pattern
     *            The date format pattern.Format: yyyy-MM-dd, yyyyMMdd, yyyy-MM-dd HH:mm, yyyy-MM-dd HH:mm:ss, etc.
     */
    public static Date parse(String dateStr, String pattern) {
        Date date = null;
        try {
            // Any exception, including one raised for a null string or pattern, yields null.
            date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Format date to string .
     *
     * @param date
     *            The date.
     * @param pattern
     *            The date format pattern.Format: yyyy-MM-dd, yyyyMMdd, yyyy-MM-dd HH:mm, yyyy-MM-dd HH:mm:ss, etc.
     */
    public static String format(Date date, String pattern) {
        String dateStr = null;
        try {
            // A failed format, including one for a null date, leaves the result null.
            dateStr = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (Exception e) {
        }
        return dateStr;
    }

    public static String format(String dateStr, String srcDatePatterh, String desDatePatterh) {
        // If the source string does not parse, parse returns null and the format step then returns
        // null too.
        return format(parse(dateStr, srcDatePatterh), desDatePatterh);
    }

    public static String getSimpleDate(){
        // Uses hh, the 12-hour clock, with no AM/PM marker in the output.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
