/*
 * Gathers unrelated static helpers: a manifest flag, network type, pixel-to-dp conversion and
 * distance text, and a key:value reader for asset files. It also hands non-web links to other
 * apps, makes greyscale bitmaps, checks time of day and dates, matches phone-number patterns and
 * builds resized image addresses. A one-second double-click guard completes the set. The only
 * shared state is the introduce flag and the last click time, both static and unsynchronised.
 */
package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Boxed Boolean, unboxed by isForceDisplayIntroduce; stays false until
	 * SetForceDisplayIntroduce reads the manifest.
	 */
	private static Boolean forceDisplayIntroduce = false;
	private static long lastClickTime = 0;

	public static boolean isForceDisplayIntroduce() {
		return forceDisplayIntroduce;
	}

	public static void SetForceDisplayIntroduce( Context cxt ) {
		try {
			if ( cxt != null ) {
				PackageManager pkgMan = cxt.getPackageManager();
				ApplicationInfo applicationInfo = pkgMan.getApplicationInfo(
						cxt.getPackageName(), PackageManager.GET_META_DATA );
				if ( applicationInfo!=null ) {
					// Only a meta-data value of exactly 1 gives true. A missing key reads as 0,
					// and a null metaData bundle throws, which the Throwable catch turns into
					// false.
					forceDisplayIntroduce = (applicationInfo.metaData.getInt( "FORCE_DISPLAY_INTRODUCE" )==1)?true:false;
				}
			}
		} catch ( PackageManager.NameNotFoundException e ) {
			forceDisplayIntroduce = false;
		} catch ( Throwable e ) {
			forceDisplayIntroduce = false;
		}
	}

	/**
	 * Return codes of getNetworkState.
	 */
	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;

	/**
	 * Wi-Fi is checked first, so it wins when both networks are up. CONNECTING counts the same as
	 * CONNECTED. A null NetworkInfo for Wi-Fi would throw here; a null mobile one counts as no network.
	 */
	public static int getNetworkState(Context context) {
		int netState = NETWORN_NONE;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );         
		NetworkInfo.State state = connManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).getState();
		if ( state==NetworkInfo.State.CONNECTED || state==NetworkInfo.State.CONNECTING ) {
			netState = NETWORN_WIFI;
		} else {
			NetworkInfo mobileInfo = connManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			state = mobileInfo != null ? mobileInfo.getState() : null;
			if ( state==NetworkInfo.State.CONNECTED || state==NetworkInfo.State.CONNECTING ) {
				netState = NETWORN_MOBILE;
			}
		}
		return netState;
	}
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Divides by density relative to 160 dpi, e.g. 48 px at 480 dpi is 48 / 3 = 16 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	// 从 assets 文件中按 "key:value" 格式读取指定 key 的值
	public static String getFromAssets(Context context,String Key, String fileName) {

		if (context==null || context.getResources()==null)
		{
			return "";
		}
		AssetManager assetManager = context.getResources().getAssets();
		if (null == assetManager){
			return "";
		}

		String value = "";
		try {

			InputStreamReader inputReader = new InputStreamReader( assetManager.open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
			{
				// split(':') cuts at every colon, so a value holding ':' keeps only the part
				// before its first colon; a later line with the same key overrides an earlier one.
				// A null Key throws and is caught, giving an empty result.
				String[] paramterData = line.split(":");
				if (paramterData!=null&&paramterData.length>=2)
				{
					if (Key.equals(paramterData[0])) {
						value = paramterData[1];
					}
				}
			}
		} catch (Exception e) {
			value = "";
		}

		return value;
	}

	public static int getAndroidSDKVersion() {
		int version = 9;// 默认为9
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
		}

		return version;
	}

	/**
	 * Below 1000 the metres are truncated, e.g. 999.9 gives '999m'; from 1000 it shows kilometres
	 * with one decimal, e.g. 1530 gives '1.5km'.
	 */
	public static String getDistance(float distance) {
		String distanceStr;
		if(distance < 1000){
			int temp = (int) distance;
			distanceStr = temp + "m";
		}else{
			distance = distance / 1000;
			DecimalFormat decimalFormat=new DecimalFormat(".0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
			distanceStr = decimalFormat.format(distance) + "km";
		}
		return distanceStr;
	}

	// 交给系统处理地图或者电话
	public static boolean StartActivity(Activity activity, String url) {
		if (url.startsWith("about:") || url.startsWith("http:") || url.startsWith("https://")	|| url.startsWith("file")) {
			return false;
		}

		if (url.startsWith("intent:") || url.startsWith("content:")) {

			return true;
		}
		Intent intent = null;
		try {
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

		} catch (Exception e) {
			return false;
		}

		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Clearing component and selector makes the system resolve the intent by its action and
		// data, not by a class named inside the link.
		intent.setComponent(null);
		intent.setSelector(null);
		try {
			// Request code -1 asks for no result. A false return means this activity already
			// handles the intent, and an exception is still reported as handled.
			if (activity.startActivityIfNeeded(intent, -1)) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}

		return false;
	}


	/**
	 * 转为灰度图
	 */
	public static Bitmap convertToBlackWhite(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		// Every output pixel is fully opaque; source alpha is ignored.
		int alpha = 0xFF << 24;
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int grey = pixels[width * i + j];
				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);
				// Weighted sum of the channels, e.g. pure red (255, 0, 0) gives 76.
				grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				grey = alpha | (grey << 16) | (grey << 8) | grey;
				pixels[width * i + j] = grey;
			}
		}
		// RGB_565 has no alpha and fewer bits per channel, so fine grey steps are merged on
		// output.
		Bitmap newBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
		return newBmp;
	}

	/**
	 * 是否在范围时间内（仅针对小时和分钟）
	 *
	 * @param start 开始小时
	 * @param end 结束小时
	 */
	public static boolean inRangeTime(int start, int end) {
		boolean inrange = false;
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Minutes since midnight compared with whole hours; start 8 and end 18 give 480 to 1080,
		// so 18:00 is in range and 18:01 is not.
		int clock = hour * 60 + minute;
		int timeStart = start * 60;
		int timeEnd = end * 60;
		if (clock >= timeStart && clock <= timeEnd) {
			LogUtils.d("hotel between 8:00 and 18:00");
			inrange = true;
		} else {
			LogUtils.d("hotel out of 8:00 and 18:00");
		}

		return inrange;
	}


	public static String getNowDate() {
		Date dt = new Date();

		// Formats in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(dt);

	}

	/**
	 * 本地时间是否过期
	 *
	 * @param startDate 格式 yyyy-MM-dd
	 */
	public static boolean outOfDate(String startDate) {
		return outOfDate(startDate, getNowDate());
	}

	/**
	 * Whether the date is before nowdate, both as yyyy-MM-dd (the end date of an offer).
	 */
	public static boolean outOfDate(String startDate, String nowdate) {

		// Returns true for an empty startDate. Fields are compared year, month, then day: the
		// first field where startDate is smaller returns true, the first where it is larger stops
		// the loop, and equal dates end false. For example, a start month of 5 against a current
		// month of 6 in the same year returns true. A non-numeric field, or a nowdate with fewer
		// parts, also returns true.
		boolean time = true;

		if (!TextUtils.isEmpty(startDate)) {

			String[] dts = startDate.split("-");

			String[] rts = nowdate.split("-");

			boolean Allequal = true;

			for (int i = 0; i < dts.length; i++) {

				try {
					int dTime = Integer.parseInt(dts[i]);

					int rTime = Integer.parseInt(rts[i]);

					if (dTime - rTime >= 0) {

						if (!(dTime == rTime)) {
							//nowdate小于起始天数
							Allequal = false;
							break;

						}
						continue;
					}
					return true;
				} catch (Exception e) {
					return true;
				}
			}
			time = Allequal ? false : false;
		}
		return time;
	}

	/**
	 * 验证手机号
	 */
	public static boolean checkMobile(String mobile) {
		// Pattern.matches needs the whole string to match: an optional '+' and digits, then 1, one
		// of 3, 4, 5 or 8, and nine more digits.
		String s = "(\\+\\d+)?1[3458]\\d{9}$";
		return Pattern.matches(s, mobile);
	}

	/**
	 * 验证电话号码
	 */
	public static boolean checkPhone(String phone) {
		// Optional '+' prefix, optional 3–4 digit area code with an optional hyphen, then 7 or 8
		// digits; the whole string must match.
		String s = "(\\+\\d+)?(\\d{3,4}\\-?)?\\d{7,8}$";
		return Pattern.matches(s, phone);
	}

	public static String getClipImageUrl(String picUrl, String picType, int width, int height){
		String result = null;

		URI tempUri = null;
		try {
			tempUri = new URI(picUrl);
		} catch (URISyntaxException e) {
			LogUtils.d(e.getMessage());
		}

		if( tempUri!=null ){

			String host = tempUri.getHost();

			if( !TextUtils.isEmpty(host) ){
				String path = tempUri.getPath();

				if( !TextUtils.isEmpty(path) ){
					result = "http://"+host+"/"+ picType + "/" + width + "_" + height + "_" + path;
				}
			}
		}

		return result;
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A click within 1000 ms of the last accepted one returns true without updating the time,
		// so a run of fast clicks is timed from the first accepted click. A zero or negative gap,
		// as after the clock moves back, counts as a new click.
		if ( 0<timeD && timeD<1000 ) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
