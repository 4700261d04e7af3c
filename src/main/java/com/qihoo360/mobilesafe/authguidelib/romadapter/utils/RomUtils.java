/*
 * Works out which vendor Android build the device runs, and answers a few device-state questions
 * for the guide library. It reads system properties through getSystemProperty and fields of
 * android.os.Build. The isXxxRom checks use these values, and getRomNameVersionPair runs the
 * checks in a fixed order to build a name/version pair. The remaining helpers are independent
 * static checks: whether an activity can be launched, whether a package is installed, whether a
 * notification listener is enabled, whether external storage can be written and read back, and
 * reading a file's bytes.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class RomUtils {
	private static final String TAG = SdkEnv.TAG;

	/**
	 * 获取最原始的厂商名和版本号
	 */
	public static Pair<String, String> getRomNameVersionPair() {
		// The checks run in a fixed order and the first one that matches wins, so moving a branch
		// changes the result on any device that satisfies more than one check.
		try {
			LogUtils.logDebug(TAG, "getRomNameVersionPair()");
			String romName = "";
			String romVer = "";
			// This inner catch keeps whatever name or version was already set before an exception,
			// so a half-filled pair can be returned.
			try {
				if (isMiuiRom()) {
					romName = "miui_" + getSystemProperty("ro.miui.ui.version.name");
					romVer = getSystemProperty("ro.miui.ui.version.code");
				} else if (isEmuiRom()) {
					String temp = getSystemProperty("ro.build.version.emui");
					if (!TextUtils.isEmpty(temp)) {
						// A value such as "A_B" gives name "A" and version "B". Without an
						// underscore, the whole value becomes the name and the version stays
						// empty.
						String[] tarray = temp.split("_");
						romName = tarray[0];
						if (tarray.length > 1)
							romVer = temp.split("_")[1];
					}

				} else if (isFuntouchRom()) {
					romName = getSystemProperty("ro.vivo.os.name");
					romVer = getSystemProperty("ro.vivo.os.version");
				} else if (isSamSungRom()) {
					romName = "samsung-" + Build.MODEL;
					String verTemp = getSystemProperty("ro.build.hidden_ver");// G9350ZHU2APKB
					if (verTemp.length() > 6) {
						// Drops the first five characters, but only when the property is longer
						// than six characters, so short values leave the version empty.
						romVer = verTemp.substring(5);
					}
				} else if (isColorRom()) {
					romName = "ColorOS";
					String ver = getSystemProperty("ro.build.version.opporom");// V2.1
					if (ver.length() > 2) {
						// With the "V2.1" form shown, the result is "2.1". A value of two
						// characters or fewer leaves the version empty.
						romVer = ver.substring(1);
					}
				} else if (isFlymeRom()) {
					romName = "Flyme";
					String ver = getSystemProperty("ro.build.display.id");// Flyme
																			// OS
																			// 4.1.1.0G
																			// Beta
					if (ver.contains(" ")) {
						String[] array = ver.split(" ");
						if (array.length >= 2)
							romVer = array[1];// 4.1.1.0G
					}
				} else if (isAmigoRom()) {
					romName = "amigo";
					if (Build.DISPLAY.contains("amigo"))
						romVer = Build.DISPLAY.substring("amigo".length(), Build.DISPLAY.length());
					else if (Build.DISPLAY.contains("Amigo"))
						romVer = Build.DISPLAY.substring("Amigo".length(), Build.DISPLAY.length());
				} else if (isLetvRom()) {
					romName = "letv";
					romVer = getSystemProperty("ro.letv.release.version");
				} else if (isKoobeeRom()) {
					romName = "koobee";
					romVer = getSystemProperty("ro.product.system.version");
				} else if (isQikuRom()) {
					romName = "qiku";
					String ver = getSystemProperty("ro.build.uiversion");
					if (!TextUtils.isEmpty(ver) && ver.contains(":")) {
						// For "x:y", the version is "y". A value with no colon leaves the version
						// empty.
						String[] array = ver.split(":");
						if (array.length >= 2)
							romVer = array[1];
					}
				} else if (isNokiaRom()) {
					romName = "nokia";
					romVer = getSystemProperty("ro.build.version.incremental");
				}
			} catch (Exception e) {
				LogUtils.logError(TAG, e.getMessage(), e);
			}
			if (SdkEnv.DEBUG)
				Log.d(TAG, "rom name " + romName + " rom version " + romVer);
			return new Pair<String, String>(romName.trim(), romVer.trim());
		} catch (Exception e) {
			LogUtils.logError(TAG, e.getMessage(), e);
			return new Pair<String, String>("", "");
		}
	}

	public static boolean isMiuiRom() {
		// With "V10", substring(1) parses to 10. A parse failure sets -1, which rejects the check
		// at once. An empty name leaves 0, so the decision falls to the fingerprint check.
		int mMiuiVer = 0;
		try {
			String version = getSystemProperty("ro.miui.ui.version.name");
			if (!TextUtils.isEmpty(version))
				mMiuiVer = Integer.parseInt(version.substring(1));
		} catch (Exception e) {
			mMiuiVer = -1;
			LogUtils.logError(TAG, "", e);
		}

		if (mMiuiVer == -1) {
			return false;
		}

		if (Build.FINGERPRINT.toLowerCase().contains("xiaomi") || Build.FINGERPRINT.toLowerCase().contains("miui")) {
			return true;
		}

		return false;
	}

	/**
	 * 是否是miui7以上,操作流程变化
	 */
	public static boolean isMiuiUpper7() {
		try {
			// Returns true when the numeric code is 5 or more. A null or non-numeric value throws
			// inside the try and gives false.
			String romVer = getSystemProperty("ro.miui.ui.version.code");
			if (Integer.valueOf(romVer) >= 5)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isQikuRom() {
		try {
			String manufacturer = getSystemProperty("ro.product.manufacturer");
			if (!TextUtils.isEmpty(manufacturer) && manufacturer.equals("360"))
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isKoobeeRom() {
		try {
			// The result is the complement of isKoobeeCooperateRom for the same brand: type "LE"
			// goes there, and any other type or a missing type comes here.
			String brand = getSystemProperty("ro.product.brand");
			String type = getSystemProperty("ro.qiku.product.type");
			if (!TextUtils.isEmpty(brand) && brand.equals("koobee")) {
				if (!TextUtils.isEmpty(type) && type.equals("LE"))
					return false;
				else
					return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public static boolean isKoobeeCooperateRom() {
		try {
			String brand = getSystemProperty("ro.product.brand");
			String type = getSystemProperty("ro.qiku.product.type");
			if (!TextUtils.isEmpty(brand) && brand.equals("koobee")) {
				if (!TextUtils.isEmpty(type) && type.equals("LE"))
					return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public static boolean isSamSungRom() {

		if (Build.BRAND.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("samsung")
				|| Build.FINGERPRINT.toLowerCase().contains("samsung"))
			return true;
		return false;
	}

	public static boolean isEmuiRom() {
		String name = getSystemProperty("ro.build.version.emui");
		if (!TextUtils.isEmpty(name))
			return true;
		return false;
	}

	public static boolean isColorRom() {
		String brand = getSystemProperty("ro.product.brand");
		// The brand is compared case-insensitively. When the version property is empty, the check
		// falls back to a different-version property that must contain "ColorOS".
		if (!TextUtils.isEmpty(brand) && "oppo".equals(brand.toLowerCase())) {
			String colorName = getSystemProperty("ro.build.version.opporom");
			if (!TextUtils.isEmpty(colorName))
				return true;
			else {
				String diffver = getSystemProperty("ro.rom.different.version");
				if (diffver != null && diffver.contains("ColorOS"))
					return true;
			}
		}
		return false;
	}

	public static boolean isLegalToJump(String pkgName, String activityName) {
		if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(activityName)) {
			// The activity is resolved by explicit component. It passes only if it is exported and
			// its application declares no permission; the activity's own permission is not
			// checked.
			PackageManager pm = SdkEnv.context.getPackageManager();
			Intent in = new Intent();
			in.setClassName(pkgName, activityName);
			ResolveInfo info = pm.resolveActivity(in, 0);
			if (info != null) {
				boolean exported = info.activityInfo.exported;
				// 没有加外部启动权限
				boolean permission = (info.activityInfo.applicationInfo.permission == null);
				if (exported && permission)
					// 正常可以启动的
					return true;
			}
		}
		return false;
	}

	public static boolean isFuntouchRom() {
		String name = getSystemProperty("ro.vivo.os.name");
		name = name.toLowerCase();
		if (name.contains("funtouch"))
			return true;
		return false;
	}

	public static boolean isFlymeRom() {
		if (Build.DISPLAY.contains("Flyme") || Build.DISPLAY.contains("flyme"))
			return true;
		return false;
	}

	public static boolean isAmigoRom() {
		if (Build.DISPLAY.contains("Amigo") || Build.DISPLAY.contains("amigo"))
			return true;
		return false;
	}

	public static boolean isNokiaRom() {
		if (Build.BRAND.contains("Nokia"))
			return true;
		return false;
	}

	public static boolean isLetvRom() {
		String brand = getSystemProperty("ro.product.brand");
		String eui = getSystemProperty("ro.letv.eui");
		// By operator precedence, the check is true when the brand contains either word, or when
		// the eui property is non-empty whatever the brand.
		if (brand != null && (brand.contains("LeEco") || brand.contains("Letv")) || (eui != null && eui.length() > 0))
			return true;
		return false;
	}

	/**
	 * get system property
	 */
	public static String getSystemProperty(String key) {
		String propertyValue = null;
		try {
			// SystemProperties is a hidden platform class, so it is called by reflection. Any
			// failure in lookup or invocation is swallowed and gives null.
			Class clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class);
			Object obj = method.invoke(clazz, key);
			if (obj != null && obj instanceof String)
				propertyValue = (String) obj;
		} catch (Exception e) {
		}

		return propertyValue;
	}

	// 获取版本号
	public static int getFlymeVersion() {
		int intVersion = -1;
		String version = Build.DISPLAY;
		if (!TextUtils.isEmpty(version) && version.toLowerCase().contains("flyme")) {
			String fullVersion = version.replaceAll(" ", "");
			try {
				String[] temVersion = fullVersion.toLowerCase().split("\\.");
				// A display string with no dot cannot give two parts, so the result is -1. A
				// non-digit in either position throws and leaves -1 or the partly computed value.
				if (temVersion.length < 2)
					intVersion = -1;
				else {
					intVersion = Integer.valueOf(temVersion[0].substring(temVersion[0].length() - 1));
					intVersion = intVersion * 10 + Integer.valueOf(temVersion[1].substring(0, 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else
			intVersion = -1;
		return intVersion;
	}

	/**
	 * 检查当前版本是否高于目标版本
	 */
	public static boolean isUpperThanVersion(String srcVer, String dstVer) {
		boolean status = false;
		String[] array1 = srcVer.split("\\.");
		String[] array2 = dstVer.split("\\.");
		// Only the shared prefix of parts is compared. Numeric parts compare as numbers, so "1.10"
		// is higher than "1.9". Non-numeric parts fall back to string order. Equal versions, or
		// "1.2.1" against "1.2", return false.
		for (int i = 0; i < array1.length && i < array2.length; i++) {
			int res;
			try {
				res = Long.valueOf(array1[i]).compareTo(Long.valueOf(array2[i]));
			} catch (NumberFormatException e) {
				res = array1[i].compareTo(array2[i]);
			}
			if (res > 0) {
				status = true;
				break;
			} else if (res < 0)
				break;
			else
				continue;
		}
		return status;
	}

	public static boolean checkApkExist(Context context, String packageName) {
		boolean result = false;
		if (packageName == null || "".equals(packageName))
			return result;
		try {
			// GET_UNINSTALLED_PACKAGES also counts packages removed with their data kept. A
			// missing package throws NameNotFoundException and leaves false.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * 检查sdcard权限
	 */
	public static boolean checkSdcardAuth() {
		// The current time in milliseconds is used both as the test file name at the storage root
		// and as its content. A read-back that matches proves that both writing and reading work.
		String curTime = "" + System.currentTimeMillis();
		String diskPath = Environment.getExternalStorageDirectory().getPath();
		diskPath = diskPath + File.separator + curTime;
		File file = new File(diskPath);
		if (file.exists())
			file.delete();
		OutputStreamWriter fw = null;
		BufferedReader reader = null;
		try {
			file.createNewFile();

			fw = new OutputStreamWriter(new FileOutputStream(file));
			fw.write(curTime);
			// Closing before reading flushes the written text to the file. The later close in
			// finally then only guards the paths that threw.
			fw.close();
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

			if (curTime.equals(reader.readLine())) {
				if (file.exists())
					file.delete();

				return true;
			}
		} catch (Exception e) {
			LogUtils.logError(TAG, e.getMessage(), e);
		} finally {
			if (fw != null)
				try {
					fw.close();
				} catch (Exception e) {
				}

			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
				}
		}
		// 写入或读回失败时删除测试文件
		if (file.exists())
			file.delete();
		return false;
	}

	/**
	 * 判断通知权限是否开启.
	 * 
	 * @return true 表示已开启，false表示未开启
	 */
	public static boolean isNotificationEnable(final Context c, final String serviceName) {
		return !TextUtils.isEmpty(serviceName) ? isSecureContain(c, "enabled_notification_listeners", serviceName)
				: false;
	}

	private static boolean isSecureContain(final Context c, final String key, final String componentName) {
		// The setting holds colon-separated component names. serviceName must match one entry
		// exactly, in the same form. An empty or missing setting gives false.
		final String services = Settings.Secure.getString(c.getApplicationContext().getContentResolver(), key);
		if (!TextUtils.isEmpty(services)) {
			String[] serviceLists = services.split(":");
			for (String service : serviceLists) {
				if (service.equals(componentName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static byte[] readFileByte(File file) {
		byte[] data = null;
		FileChannel fc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fc = fis.getChannel();
			// The buffer is sized from the channel size, cast to int. If the file cannot be opened
			// or read, the exception is printed and null is returned.
			data = new byte[(int) fc.size()];
			fc.read(ByteBuffer.wrap(data));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fc != null)
					fc.close();
			} catch (IOException e) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return data;
	}
}
