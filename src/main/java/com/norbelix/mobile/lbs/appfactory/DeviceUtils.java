/*
 * Static helpers that read device identifiers and build properties. getVerifyId returns a stable
 * id from one of three places: an in-memory static field, then the default shared preferences, and
 * only then a fresh MD5 from getDeviceM2 over the IMEI, the Android id and the serial, which it
 * writes back to preferences. getOAID binds to a service through IQOSService, waits up to two
 * seconds on a latch for the callback, and caches the result in static fields. setOAID can also
 * fill those fields, but only before the first lookup completes. The remaining methods are
 * independent reads of telephony, Build, system properties, network interfaces and resources, and
 * most of them map null or errors to an empty string.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {
	public static final String MIUI_PROP = "ro.miui.ui.version.name";
	public static final String emotion_ui = "ro.build.version.emui";
	public static final String smartisan_ui = "ro.smartisan.version";

	// 获取安卓设备唯一标识
	@SuppressLint("NewApi")
	public static String getVerifyId(Context context) {
		// cachedVerifyId is static, so this cache lasts for the process; the "verify_Id"
		// preference makes the value survive restarts.
		if (!TextUtils.isEmpty(cachedVerifyId))
			return cachedVerifyId;

		if (context == null)
			return "";

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		cachedVerifyId = sp.getString("verify_Id", "");
		if (!TextUtils.isEmpty(cachedVerifyId))
			return cachedVerifyId;

		// Once generated, the id is persisted so later runs reuse it even if the IMEI or serial
		// later becomes unreadable, which would change the hash.
		cachedVerifyId = getDeviceM2(context);
		// apply writes asynchronously, while commit, used on older API levels, blocks until the
		// write is done.
		if (Build.VERSION.SDK_INT >= 9) {
			sp.edit().putString("verify_Id", cachedVerifyId).apply();
		} else {
			sp.edit().putString("verify_Id", cachedVerifyId).commit();
		}

		return cachedVerifyId;
	}

	private static String cachedVerifyId = "";

	/**
	 * m2 generator
	 */
	public static String getDeviceM2(Context context) {
		if (context == null)
			return "";

		StringBuilder sb = new StringBuilder();
		// Each helper falls back to an empty string on failure, so the hash covers whichever of
		// the three parts could be read.
		sb.append(getImei(context)).append(getAndroidId(context))
				.append(getSerialNumber());

		return md5(sb.toString());
	}

	/**
	 * Overrides take effect only until getOAID has finished one bind attempt; after that oaidFixed
	 * makes this a no-op.
	 */
	public static void setOAID(String oaid) {
		if (!oaidFixed) {
			cachedOaid = oaid;
		}
	}

	/**
	 * get oaid, the oaid will be cached after successful obtained.
	 */
	public static String getOAID(Context context) {
		// A non-empty cache short-circuits, but an empty cache, even after a finished attempt,
		// leads to a new bind.
		if (cachedOaid != null && cachedOaid.length() > 0) {
			return cachedOaid;
		}

		if (context == null) {
			return "";
		}
		final String packageName = context.getPackageName();

		// A one-element array lets the anonymous callback, which can capture only effectively
		// final locals, hand its result back to this thread.
		final String[] oaidHolder = { "" };
		final CountDownLatch latch = new CountDownLatch(1);
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName componentName,
					IBinder iBinder) {
				IQOSService iqosService = IQOSService.Stub
						.asInterface(iBinder);
				try {
					// The latch is counted down only on success, so a service that is not ready or
					// throws leaves the caller waiting out the full timeout.
					if (iqosService.isServiceReady()) {
						oaidHolder[0] = iqosService.getOAID();
						latch.countDown();
						Log.i("DeviceUtils1", "oaid ********** " + oaidHolder[0]
								+ " **********");
					} else {
						Log.e("DeviceUtils1", "oaid error " + packageName + "IQOSService not ready");
					}
				} catch (Throwable e) {
					Log.e("DeviceUtils1", "oaid error " + packageName + e.getMessage());
				}
			}

			@Override
			public final void onServiceDisconnected(ComponentName componentName) {
			}
		};

		try {
			// The intent is restricted to this app's own package, so the bind succeeds only if
			// that package provides the service.
			Intent intent = new Intent("com.qihoo360.qos.QosService");
			intent.setPackage(packageName);
			Log.i("DeviceUtils1", "oaid bindService ** start ** " + packageName);
			if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
				Log.i("DeviceUtils1", "oaid bindService ** error ** " + packageName);
				return "";
			}
			// await returns after 2000 ms even if the callback never ran; the holder then still
			// holds "" and that empty value is what gets cached.
			latch.await(2000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Log.e("DeviceUtils1", "oaid error " + packageName + e.getMessage());
		} finally {
			// Unbinding in finally releases the connection after every attempt, whether or not an
			// id was obtained.
			context.unbindService(conn);
		}

		cachedOaid = oaidHolder[0];
		oaidFixed = true;
		return cachedOaid;
	}

	private static String cachedOaid = "";
	private static boolean oaidFixed = false;

	public static final String getImei(Context context) {
		if (context == null)
			return "";

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null)
			return "";
		try {
			// getDeviceId can throw, for example when phone-state permission is missing; the catch
			// turns that into an empty string.
			if (!TextUtils.isEmpty(telephonyManager.getDeviceId())) {
				return telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			Log.e("DeviceUtils1", e.getMessage());
		}

		return "";
	}

	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.System.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			return androidId;
		} catch (Throwable ignored) {
		}
		return androidId;
	}

	/**
	 * 获取硬件序列号
	 */
	private static String getSerialNumber() {
		String serialNumber = null;
		try {
			// SystemProperties is not in the public SDK, so its static get(key, default) is
			// reached by reflection; the target passed to invoke is ignored for a static method.
			Class c = Class.forName("android.os.SystemProperties");
			if (c != null) {
				java.lang.reflect.Method getter = c.getMethod("get", new Class[] { String.class,
						String.class });
				if (getter != null) {
					serialNumber = (String) getter.invoke(c, new Object[] { "ro.serialno", "" });
				}
			}
		} catch (Exception ex) {
			Log.e("DeviceUtils1", ex.getMessage());
		}
		if (serialNumber == null) {
			serialNumber = "";
		}
		return serialNumber;
	}

	/**
	 * MD5生成器
	 */
	public static String md5(String plainText) {
		String str = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			// Bytes are signed, so 256 is added to map them to 0..255, and a leading zero keeps
			// two hex digits per byte: -5 gives 251, "fb"; 10 gives "0a".
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			str = buf.toString();
		} catch (Exception e) {
		}
		return str;
	}

	public static String getMimeType(String filename) {
		String mimeType = "application/octet-stream";
		// The last dot decides the extension, so "a.tar.gz" looks up "gz"; a name with no dot
		// keeps the octet-stream default.
		int indexOfDot = filename.lastIndexOf(".");
		if (indexOfDot != -1) {
			String extension = filename.substring(indexOfDot + 1);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}

	public static String getPhoneNumber(Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();

	}

	/**
	 * 获取设备id
	 */
	public static String getDeciceId(Context context) {
		if (context == null)
			return "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		try {
			// The result is the device id followed by the subscriber id; "unknown" appears only
			// when both are empty.
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			Log.e("DeviceUtils", e.getMessage());
			return "";
		}

		// This call sits outside the try, so an exception from it reaches the caller instead of
		// becoming "".
		String subscriberId = telephonyManager.getSubscriberId();
		if (TextUtils.isEmpty(deviceId))
			deviceId = "";
		if (TextUtils.isEmpty(subscriberId))
			subscriberId = "";
		deviceId = deviceId + subscriberId;
		if (TextUtils.isEmpty(deviceId))
			deviceId = "unknown";
		return deviceId;
	}

	public static String getFingerPrint() {
		String str = Build.FINGERPRINT;
		if (TextUtils.isEmpty(str))
			str = "";
		// Spaces are stripped, so a model "Pixel 4" is returned as "Pixel4"; the four getters
		// below do the same.
		str = str.replaceAll(" ", "");
		return str;
	}

	public static String getModel() {
		String str = Build.MODEL;
		if (TextUtils.isEmpty(str))
			str = "";
		str = str.replaceAll(" ", "");
		return str;
	}

	public static String getProduct() {
		String str = Build.PRODUCT;
		if (TextUtils.isEmpty(str))
			str = "";
		str = str.replaceAll(" ", "");
		return str;
	}

	public static String getManufacturer() {
		String str = Build.MANUFACTURER;
		if (TextUtils.isEmpty(str))
			str = "";
		str = str.replaceAll(" ", "");
		return str;
	}

	public static String getSDKVersion() {
		String str = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(str))
			str = "";
		str = str.replaceAll(" ", "");
		return str;
	}

	/**
	 * 获取网络类型
	 */
	public static String getNetworkType(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		// The raw TelephonyManager network-type constant is returned as a decimal string, not a
		// name.
		return "" + networkType;
	}

	public static String getSystemProperty(String propName) {
		String line = "";
		BufferedReader input = null;
		try {
			// Runs the getprop command and keeps only the first output line; the result is null on
			// IOException or when the command prints nothing.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e("DeviceUtils", "Unable to read sysprop " + ex.getMessage());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e("DeviceUtils", "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	public static boolean isMeizuM9() {
		// Both checks are case-insensitive substring tests on the space-stripped Build values.
		return getProduct().toLowerCase().contains("meizu_m9")
				&& getModel().toLowerCase().contains("m9");
	}

	public static boolean isMeizuMX() {
		return getProduct().toLowerCase().contains("meizu_mx");
	}

	public static int getStatusBarHeight(Context context) {
		Class<?> dimenClass = null;

		Object dimens = null;

		Field field = null;

		// sbar stays 100 when any reflective step fails, so callers always get a positive height.
		int heightResId = 0, sbar = 100;

		try {

			// The internal dimen class is read by reflection; its field holds a resource id, which
			// is then resolved to pixels for the current density.
			dimenClass = Class.forName("com.android.internal.R$dimen");

			dimens = dimenClass.newInstance();

			field = dimenClass.getField("status_bar_height");

			heightResId = Integer.parseInt(field.get(dimens).toString());

			sbar = context.getResources().getDimensionPixelSize(heightResId);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return sbar;
	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address in enumeration order, which may be IPv4 or
			// IPv6, or null if none exists.
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("DeviceUtils", ex.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * check if the speicified phone number is valid.
	 */
	public static final boolean isPhoneNumberValid(String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			// matches needs the whole string to fit, so optional leading whitespace then exactly
			// 11 digits: "  13800000000" passes, while a trailing space or 12 digits fails.
			if (phoneNumber.matches("\\s*[0-9]{11}"))
				return true;
		}
		return false;
	}

}
