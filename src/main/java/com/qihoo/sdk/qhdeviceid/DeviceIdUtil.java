/*
 * Gathers device identifiers (Android ID, telephony IDs, serial number, Wi‑Fi MAC), derives hashes
 * and checksums from them, and posts a JSON payload over HTTP. buildUploadData assembles the JSON
 * from QHDevice.getDeviceId lookups, build and package info, and the elapsed time and status code
 * that the previous postDeviceData call cached under "lnt" and "lsc". postDeviceData sends that
 * JSON through openHttpConnection and reads the reply with readStreamToString.
 * getDeviceFingerprint picks one identifier by SDK level and appends its MD5 and CRC-16. The
 * static packageInfo and packageManager fields are lazy caches shared by the version and
 * permission helpers.
 */
package com.qihoo.sdk.qhdeviceid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

class DeviceIdUtil {

	private static final String LOG_TAG = "QHDevice";
	/**
	 * Core size zero, at most one thread and an unbounded queue, so submitted tasks run one at a
	 * time in submission order, and the idle worker exits at once because keep-alive is zero.
	 */
	protected static ExecutorService executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Filled by whichever of getVersionName or getVersionCode runs first, and only assigned while
	 * null, so it is not refreshed for the life of the process.
	 */
	private static PackageInfo packageInfo;
	/**
	 * Set lazily by hasPermission and overwritten by the version getters; all of them take it from
	 * the caller's context.
	 */
	private static PackageManager packageManager;
	/**
	 * True when param is empty or is a substring of containData; false when containData is null
	 * and param is not empty. The match is by substring, so "000000000000000" is found in the
	 * comma list, and so is any fragment such as "00:00".
	 */
	private static Boolean isEmptyOrContained(String param, String containData) {
		if (TextUtils.isEmpty(param)) {
			return true;
		}else if (containData != null) {
			return containData.contains(param);
		}
		return false;
	}
	
	/**
	 * Reads the hidden SystemProperties.get("ro.serialno") by reflection; the class object passed
	 * as receiver is ignored because the method is static, and any failure leaves serial as "".
	 */
	protected static String getSerialNumber() {
		String serial = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Throwable e) {
		}

		// An empty or null first result falls back, on API 26 and later, to Build.getSerial by
		// reflection; invoke(null) suits a static method, and a thrown error keeps the earlier
		// value, so the result can be "" or null.
		if (TextUtils.isEmpty(serial)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					Class<?> clazz = Class.forName("android.os.Build");
					if (clazz != null) {
						Method get_serial = clazz.getMethod("getSerial");
						if (get_serial != null) {
							get_serial.setAccessible(true);
							serial = (String) get_serial.invoke(null);
						}
					}
				} catch (Throwable e) {
				}
			}
		}
		return serial;
	}

	protected static String getAndroidId(Context context) {
		// ANDROID_ID is looked up through Settings.System first, and through Settings.Secure only
		// when that comes back empty; the result may still be null.
		String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(android_id)) {
			android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return android_id;
	}

	/**
	 * Returns "" without READ_PHONE_STATE, for a negative slot, or when the reflective
	 * getDeviceId(int) call fails or yields a non-String.
	 */
	private static String getDeviceIdBySlot(Context context, int slot) {
		String imei = "";
		if (!QHDevice.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
			logDebug(LOG_TAG, "getDeviceId  slotIndex READ_PHONE_STATE  is  disable", null);
			return imei;
		}
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Object obj = null;
			Class<?> telephonyClass = telephony.getClass();
			Method m = telephonyClass.getMethod("getDeviceId", int.class);
			if (slot >= 0) {
				obj = m.invoke(telephony, slot);
			}
			if (obj != null && obj instanceof String) {
				imei = (String) obj;
				return imei;
			}
		} catch (Throwable t) {
			logDebug(LOG_TAG, "", t);
		}
		return imei;
	}

	/**
	 * Returns the body on HTTP 200, "" on any other status, and null on an exception. The finally
	 * block also runs on the early null return, so every attempt caches its elapsed milliseconds
	 * as "lnt" and a status as "lsc", and buildUploadData reports them on the next upload.
	 */
	protected static String postDeviceData(Context context, JSONObject data) {
		long start = System.currentTimeMillis();
		InputStream is = null;
		String result = "";
		HttpURLConnection con = null;
		// 600 stays in place when no response code was read; a timeout changes it to 610 and an
		// unknown host to 611 before it is cached.
		int responseCode = 600;
		try {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("appkey", QHDevice.appKey);
			headers.put("sdkVersion", "2.6.3_1");
			headers.put("osType", "1");
			headers.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
			String postData = data.toString();
			con = openHttpConnection(QHDevice.nidUrl, "POST", postData.getBytes(), headers, null);
			responseCode = con.getResponseCode();
			logDebug(LOG_TAG, "request:" + postData + " responseCode: " + responseCode, null);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
				// The stream is closed in the finally block, not by readStreamToString.
				result = readStreamToString(is, "UTF-8");
				logDebug(LOG_TAG, "response: " + result, null);
			}
		} catch (Exception e) {
			if (e instanceof SocketTimeoutException) {
				responseCode = 610;
			} else if (e instanceof UnknownHostException) {
				responseCode = 611;
			}
			return null;
		} finally {
			closeQuietly(is);
			if (con != null) {
				con.disconnect();
			}
			FileUtils2.putCacheValue(context, "lnt", System.currentTimeMillis() - start);
			FileUtils2.putCacheValue(context, "lsc", responseCode);
		}
		return result;
	}

	/**
	 * Returns null for a null stream or a read error; a null charset defaults to UTF-8. Bytes are
	 * copied through a 5 KB buffer until read returns -1.
	 */
	private static String readStreamToString(InputStream is, String charsetName) {
		String result = null;
		if (is == null) {
			return result;
		}
		if (charsetName == null) {
			charsetName = "UTF-8";
		}
		ByteArrayOutputStream os = null;
		byte[] buffer = null;
		try {
			int steps = 0;
			os = new ByteArrayOutputStream();
			buffer = new byte[5 * 1024];
			while ((steps = is.read(buffer)) != -1) {
				os.write(buffer, 0, steps);
			}
			result = os.toString(charsetName);
		} catch (Throwable e) {
			logDebug(LOG_TAG, "", e);
		} finally {
			closeQuietly(os);
		}
		return result;
	}

	/**
	 * Appends chunks until read returns a negative count; the reader is left open for the caller
	 * to close.
	 */
	private static String readAllChars(Reader reader) throws Exception {
		StringBuilder sb = new StringBuilder();
		char buf[] = new char[4096];
		int r = reader.read(buf);
		while (r >= 0) {
			sb.append(buf, 0, r);
			r = reader.read(buf);
		}
		return sb.toString();
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, padded with a leading zero below 16, so
	 * 0x0A gives "0a" and the result is 32 characters. Any error, including a null input, yields
	 * "md5error".
	 */
	protected static String md5Hex(String org) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(org.getBytes("UTF-8"));
			byte[] b = md.digest();
			int size = b.length;
			StringBuilder h = new StringBuilder(size * 2);
			for (int i = 0; i < size; i++) {
				int u = b[i] & 255;
				if (u < 16) {
					h.append("0");
				}
				h.append(Integer.toHexString(u));
			}
			md5 = h.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			md5 = "md5error";
		}
		return md5;
	}

	/**
	 * Reflected CRC-16 with polynomial 0xA001 and initial value 0xFFFF. The hex output is not
	 * zero-padded, so a CRC of 0x0ABC gives "abc", and an empty array gives "ffff".
	 */
	public static String crc16Hex(byte[] wc) {
		final int polynomial = 0xA001;
		int crc = 0xFFFF;
		for (byte wc1 : wc) {
			crc = crc ^ (wc1 & 0xff);
			for (int j = 0; j < 8; ++j) {
				if ((crc & 1) != 0) {
					crc = (crc >>> 1) ^ polynomial;
				} else {
					crc = crc >>> 1;
				}
			}
		}
		return Integer.toHexString(crc & 0xffff);
	}

	/**
	 * All request properties and the method are set before getOutputStream, because a connection
	 * cannot change them once it is connected. With a body, the request is sent here; without one,
	 * connecting waits for the caller's first getResponseCode. Redirects are not followed, so a
	 * 3xx reaches the caller as a non-200 status.
	 */
	protected static HttpURLConnection openHttpConnection(String urlString, String method, byte[] requestBodyData, Map<String, String> headers, String contentType) throws Exception {
		long len = 0;
		HttpURLConnection conn = null;
		URL url = null;
		url = new URL(urlString);
		conn = (HttpURLConnection) url.openConnection();
		if (!TextUtils.isEmpty(contentType)) {
			conn.setRequestProperty("Content-Type", contentType);
		} else {
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		}
		// Below API 19 keep-alive is turned off, so each request uses a fresh socket.
		if (Build.VERSION.SDK_INT < 19) {
			conn.setRequestProperty("Connection", "close");
		}

		// addRequestProperty adds a header rather than replacing one, so a name given twice is
		// sent with both values.
		if (headers != null && headers.size() > 0) {
			Set<Entry<String, String>> entrySet = headers.entrySet();
			for (Entry<String, String> entry : entrySet) {
				String headerName = entry.getKey();
				conn.addRequestProperty(headerName, entry.getValue());
			}
		}
		conn.setConnectTimeout(45000);
		conn.setReadTimeout(60000);
		conn.setAllowUserInteraction(false);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		if (requestBodyData != null) {
			len = requestBodyData.length;
			// The long overload of setFixedLengthStreamingMode exists only from API 19; older
			// levels use the int one, which requires the body length to fit in an int.
			if (Build.VERSION.SDK_INT >= 19) {
				conn.setFixedLengthStreamingMode(len);
			} else {
				conn.setFixedLengthStreamingMode((int) len);
			}
			conn.setRequestProperty("Content-Length", String.valueOf(len));
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(requestBodyData);
			out.flush();
			out.close();
		}
		return conn;
	}

	/**
	 * Android ID comes first and is added without any check. Each value from the manager is split
	 * on commas, and empty or already-listed parts are skipped. Example: Android ID "z" with
	 * {"a":"x,,y","b":"y"} gives [z, x, y].
	 */
	protected static ArrayList<String> buildIdList(Context context, DeviceIdManager manager) {
		ArrayList<String> idList = new ArrayList<String>();
		
		String android_id = getAndroidId(context);
		idList.add(android_id);
		
		Map<String, String> ids = manager.getAllDeviceIds();
		Iterator<String> keys = ids.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = ids.get(key);
			String[] vs = value.split(",");
			for (String v : vs) {
				if (!TextUtils.isEmpty(v) && !idList.contains(v)) {
					idList.add(v);
				}
			}
		}
		return idList;
	}

	/**
	 * Returns null if any step throws, so callers must check before posting. Identifier type 1
	 * fills "aids", 4 fills "m1s", 3 fills "mid", 2 fills "sid" and 21 fills "m2".
	 */
	protected static JSONObject buildUploadData(Context context, String appkey) {
		logDebug(LOG_TAG, "createUploadData: appkey " + appkey, null);
		JSONObject json = new JSONObject();
		try {
			String imeis = QHDevice.getDeviceId(context, 1);
			String imsis = QHDevice.getDeviceId(context, 4);
			String nid = QHDevice.getDeviceId(context, 3);
			String iccid = QHDevice.getDeviceId(context, 2);
			String m2 = QHDevice.getDeviceId(context, 21);
			if (!TextUtils.isEmpty(imeis)) {
				try {
					// Comma lists become JSON arrays, e.g. "a,b" gives ["a","b"]; String.split
					// drops trailing empty parts.
					String[] vs = imeis.split(",");
					if (vs != null && vs.length > 0) {
						JSONArray array = new JSONArray();
						for (String a : vs) {
							array.put(a);
						}
						json.put("aids", array);
					}
				} catch (Throwable t) {
				}
			}
			if (!TextUtils.isEmpty(imsis)) {
				try {
					String[] vs = imsis.split(",");
					if (vs != null && vs.length > 0) {
						JSONArray array = new JSONArray();
						for (String a : vs) {
							array.put(a);
						}
						json.put("m1s", array);
					}
				} catch (Throwable t) {
				}
			}
			if (!TextUtils.isEmpty(iccid)) {
				json.put("sid", iccid);
			}
			if (!TextUtils.isEmpty(nid)) {
				json.put("mid", nid);
			}
			json.put("appkey", appkey);
			json.put("sdkVersion", "2.6.3_1");
			json.put("osType", 1);
			json.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
			json.put("osVerName", Build.VERSION.RELEASE);

			// In org.json, putting a null value removes the key, so a null m2 is simply left out
			// of the payload.
			json.put("m2", m2);
			json.put("br", Build.BRAND);
			json.put("mo", Build.MODEL);
			json.put("iw", 0);
			// 上次nid请求耗时
			long lnt = FileUtils2.getCacheLong(context, "lnt", -1);
			// 上次nid请求结果码
			long lsc = FileUtils2.getCacheLong(context, "lsc", -1);
			// The -1 default means nothing has been cached yet, so only values from a completed
			// earlier post are sent.
			if (lnt > -1) {
				json.put("lnt", lnt);
			}
			if (lsc > -1) {
				json.put("lsc", lsc);
			}
			// app的版本
			json.put("vc", getVersionCode(context));
			// app的版本名称
			json.put("vn", getVersionName(context));
			// 包名
			json.put("pa", context.getPackageName());

			// dcvr is the CRC32 of "nid=" followed by nid and the dct timestamp. A null nid is
			// concatenated as "null", so with nid "abc" and dct 1000 the checksummed text is
			// "nid=abc1000".
			long dct = System.currentTimeMillis();
			json.put("dct", dct);
			CRC32 crc32 = new CRC32();
			crc32.update(("nid=" + nid + dct).getBytes());
			long dcv = crc32.getValue();
			json.put("dcvr", dcv);
		} catch (Throwable e) {
			logDebug(LOG_TAG, "", e);
			json = null;
		}

		return json;
	}

	/**
	 * Null is ignored and a failing close is only logged, so this can run in finally blocks
	 * without masking the original outcome.
	 */
	protected static void closeQuietly(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (Throwable e) {
				logDebug(LOG_TAG, "", null);
			}
		}
	}

	/**
	 * Logging runs only when QHDevice.debugEnabled is set; the tag is prefixed, giving
	 * "QHDevice_QHDevice" for this class.
	 */
	protected static void logDebug(String tag, String msg, Throwable tr) {
		if (QHDevice.debugEnabled) {
			Log.d("QHDevice_" + tag, msg, tr);
		}
	}

	/**
	 * 获取手机的Mac地址
	 */
	protected static String getMacAddress(Context ctx) {

		// On API 23 and later, the hardware address of the wlan0 interface is tried first, with
		// each byte formatted as "%02X:" and the trailing colon removed, e.g. {0x1A, 0x2B} gives
		// "1A:2B". A missing interface or a null address moves on to the sysfs reads.
		String macSerial = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (nif.getName().equalsIgnoreCase("wlan0")) {
						byte[] macBytes = nif.getHardwareAddress();
						if (macBytes == null) {
						} else {
							StringBuilder res1 = new StringBuilder();
							for (byte b : macBytes) {
								res1.append(String.format("%02X:", b));
							}

							if (res1.length() > 0) {
								res1.deleteCharAt(res1.length() - 1);
							}
							return res1.toString();
						}

					}
				}
			} catch (Exception ex) {
			}
			String str = "";
			String macSerial2 = "";
			InputStreamReader ir = null;
			LineNumberReader input = null;
			try {
				// Only the first line of the command's output is used, and it is accepted only if
				// it contains a colon.
				Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
				ir = new InputStreamReader(pp.getInputStream());
				input = new LineNumberReader(ir);
				for (; null != str;) {
					str = input.readLine();
					if (str != null) {
						macSerial2 = str.trim();// 去空格
						break;
					}
				}
			} catch (Exception e) {
			} finally {
				closeQuietly(input);
				closeQuietly(ir);
			}
			macSerial = macSerial2;
			if (QHDevice.debugEnabled) {
				logDebug(LOG_TAG, "macSerial方案二:" + macSerial, null);
			}
			if (!macSerial.contains(":")) {
				macSerial = "";
			}
			if (!TextUtils.isEmpty(macSerial)) {
				return macSerial;
			}
			// macSerial is always "" here, because any non-empty value has already been returned.
			if ("".equals(macSerial)) {
				try {
					// Keeps the first 17 characters of the uppercased eth0 address, which is the
					// length of "AA:BB:CC:DD:EE:FF"; shorter text throws and leaves "".
					macSerial = readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
				} catch (Exception e) {
				}
			}

			logDebug(LOG_TAG, "macSerial方案三:" + macSerial, null);
			if (!macSerial.contains(":")) {
				macSerial = "";
			}

			if (!TextUtils.isEmpty(macSerial)) {
				return macSerial;
			}
		}

		// Below API 23 this is the only source; on later levels it is reached only after every
		// earlier read came up empty. "02:00:00:00:00:00" and null are both turned into "".
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			macSerial = "";
		} else {
			WifiInfo info = wifi.getConnectionInfo();
			if (info == null) {
				macSerial = "";
			} else {
				macSerial = info.getMacAddress();
				if (macSerial == null) {
					macSerial = "";
				}
				if (macSerial.equals("02:00:00:00:00:00")) {
					macSerial = "";
				}
			}
		}
		return macSerial;
	}

	/**
	 * The PackageManager from the first context is cached and reused for later calls. Any error
	 * gives false.
	 */
	public static boolean hasPermission(Context mContext, String permission) {
		try {
			if (null == packageManager) {
				packageManager = mContext.getPackageManager();
			}
			if (packageManager.checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (Throwable t) {
			return false;
		}
		return false;
	}
	
	/**
	 * True when the path is already a directory or mkdirs creates it; false when a file already
	 * sits at the path or creation fails.
	 */
	protected static boolean ensureDirectory(String filePath) {
		File fp = new File(filePath);
		if (fp.isDirectory()) {
			return true;
		}
		if (!fp.exists()) {
			return fp.mkdirs();
		}
		return false;
	}

	/**
	 * XOR with the repeating key "KEY", so applying it twice restores the input; for example 'A'
	 * (0x41) ^ 'K' (0x4B) gives 0x0A.
	 */
	protected static String xorCipher(String source) {
		char[] code = new char[] { 'K', 'E', 'Y' };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length(); i++) {
			sb.append((char) (source.charAt(i) ^ code[i % code.length]));
		}
		return sb.toString();
	}

	protected static Set<String> getImeiSet(Context context) {
		// TreeSet keeps entries sorted and drops duplicates, so the same IMEI reported by both
		// slots appears once. Without READ_PHONE_STATE the set is empty.
		Set<String> imeis = new TreeSet<String>();
		if (!QHDevice.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
			return imeis;
		}
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Below API 26 the default getDeviceId is added first; for API 21–25 the else branch
			// then adds slots 0 and 1 through reflection.
			if (Build.VERSION.SDK_INT < 26) {
				String imei = telephony.getDeviceId();
				if (!TextUtils.isEmpty(imei)) {
					imeis.add(imei);
				}
			}
			if (Build.VERSION.SDK_INT >= 26) {
				// From API 26, a phone count of zero returns the set empty. A multi-slot phone
				// reads IMEI for slots 0 and 1 plus the MEID, and a single-slot phone reads the
				// default IMEI and MEID.
				int count = telephony.getPhoneCount();
				if (count < 1) {
					return imeis;
				} else if (count > 1) {
					String imei1 = telephony.getImei(0);
					String imei2 = telephony.getImei(1);
					String meid = telephony.getMeid();
					if (!TextUtils.isEmpty(imei1)) {
						imeis.add(imei1);
					}
					if (!TextUtils.isEmpty(imei2)) {
						imeis.add(imei2);
					}
					if (!TextUtils.isEmpty(meid)) {
						imeis.add(meid);
					}
				} else {
					String imei = telephony.getImei();
					String meid = telephony.getMeid();
					if (!TextUtils.isEmpty(imei)) {
						imeis.add(imei);
					}
					if (!TextUtils.isEmpty(meid)) {
						imeis.add(meid);
					}
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				} else {
					String imei1 = getDeviceIdBySlot(context, 0);
					String imei2 = getDeviceIdBySlot(context, 1);
					if (!TextUtils.isEmpty(imei1)) {
						imeis.add(imei1);
					}
					if (!TextUtils.isEmpty(imei2)) {
						imeis.add(imei2);
					}
				}
			}
			logDebug(LOG_TAG, "imeis " + imeis.toString(), null);
		} catch (Throwable t) {
			logDebug(LOG_TAG, "", t);
		}
		return imeis;
	}

	/**
	 * Off the main thread, up to cacheTime/2 + 1 attempts are made, with a 2-second sleep after
	 * each empty result, the last one included. Example: cacheTime 5 gives openRetry 2, so 3 calls
	 * and about 6 s. On the main thread there is exactly one attempt and no sleep.
	 */
	protected static String getDeviceIdWithRetry(Context ctx) {
		String deviceId;
		int tries = 0;
		int openRetry = QHDevice.cacheTime / 2;
		boolean isMain = Looper.myLooper() == Looper.getMainLooper();
		do {
			deviceId = getPhoneDeviceId(ctx);
			tries++;
			if (TextUtils.isEmpty(deviceId) && openRetry > 0 && !isMain) {
				try {
					Thread.sleep(2000);
					logDebug(LOG_TAG, "sleep 2000 毫秒", null);
				} catch (Throwable e) {
				}
			}
		} while (TextUtils.isEmpty(deviceId) && tries <= openRetry && !isMain);
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * Exceptions from opening or reading the file reach the caller, which in getMacAddress treats
	 * them as no address.
	 */
	private static String readFileText(String path) throws Exception {
		String text = null;
		FileReader fileReader = new FileReader(path);
		text = readAllChars(fileReader);
		fileReader.close();

		return text;
	}

	/**
	 * The value is computed only when the "M2" cache entry is empty, so later changes to the
	 * identifiers do not alter it. It is the MD5 of device ID + Android ID + serial, with null
	 * parts concatenated as "null". Off the main thread this can block through the retry sleeps,
	 * and any error gives "".
	 */
	protected static String getOrCreateM2Id(Context context) {
		String m2 = "";
		try {
			m2 = FileUtils2.getCacheString(context, "M2", "");
			if (TextUtils.isEmpty(m2)) {
				String deviceId = getDeviceIdWithRetry(context);
				String androidId = getAndroidId(context);
				String serialNumber = getSerialNumber();
				m2 = md5Hex(deviceId + androidId + serialNumber);
				FileUtils2.putCacheValue(context, "M2", m2);
			}
		} catch (Throwable e) {
			m2 = "";
		}
		return m2;
	}

	protected static String getVersionName(Context context) {
		String pkgVersionName = "";
		try {
	        // Shares the packageInfo cache with getVersionCode; a null or empty versionName
	        // becomes "".
	        if (packageInfo == null) {
	      	  packageManager = context.getPackageManager();
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	        }
			pkgVersionName = packageInfo.versionName;
			if (pkgVersionName == null || pkgVersionName.length() <= 0) {
				pkgVersionName = "";
			}
		} catch (Throwable e) {
			DeviceIdUtil.logDebug(LOG_TAG, "", e);
		}
		return pkgVersionName;
	}

	protected static int getVersionCode(Context context) {
		int versionCode = 0;
		// A null context, or a failed lookup, gives 0.
		if (context != null) {
			try {
		        if (packageInfo == null) {
		      	  packageManager = context.getPackageManager();
		            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		        }
				versionCode = packageInfo.versionCode;
			} catch (Throwable e) {
				DeviceIdUtil.logDebug(LOG_TAG, "", e);
			}
		}
		return versionCode;
	}
	
	/**
	 * Needs both the INTERNET permission and an active network that reports itself available;
	 * every failure path logs and returns false.
	 */
	static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		try {
			Context appContext = context.getApplicationContext();
			if (hasPermission(appContext, Manifest.permission.INTERNET)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if ((networkInfo != null) && (networkInfo.isAvailable())) {
					available = true;
				} else {
					DeviceIdUtil.logDebug(LOG_TAG, "Network error", null);
				}
			} else {
				DeviceIdUtil.logDebug(LOG_TAG, "lost----> " + Manifest.permission.INTERNET, null);
			}
		} catch (Throwable e) {
			DeviceIdUtil.logDebug(LOG_TAG, "", e);
		}
		return available;
	}

	/**
	 * Below API 23 the chain is telephony device ID, then Android ID, then MAC address. From 23 to
	 * 25 it starts at Android ID, and from 26 only MAC is tried. "F" is used when every source is
	 * empty or found in the exclusion list.
	 */
	public static String getDeviceFingerprint(Context aContext) {
		String deviceId = "";
		String head = "F";
		int version = Build.VERSION.SDK_INT;
		try {
			if (version < 23) {
				deviceId = getDeviceIdWithRetry(aContext);
				if (isEmptyOrContained(deviceId, "02:00:00:00:00:00,00:00:00:00:00:00,000000000000000")) {
					deviceId = getAndroidId(aContext);
					if (isEmptyOrContained(deviceId, "02:00:00:00:00:00,00:00:00:00:00:00,000000000000000")) {
						deviceId = getMacAddress(aContext);
						if (isEmptyOrContained(deviceId, "02:00:00:00:00:00,00:00:00:00:00:00,000000000000000")) {
							deviceId = head;
						}
					}
				}
			} else if (version >= 23 && version < 26) {
				deviceId = getAndroidId(aContext);
				if (isEmptyOrContained(deviceId, "02:00:00:00:00:00,00:00:00:00:00:00,000000000000000")) {
					deviceId = getMacAddress(aContext);
					if (isEmptyOrContained(deviceId, "02:00:00:00:00:00,00:00:00:00:00:00,000000000000000")) {
						deviceId = head;
					}
				}
			} else if (version >= 26) {
				deviceId = getMacAddress(aContext);
				if (isEmptyOrContained(deviceId, "02:00:00:00:00:00,00:00:00:00:00:00,000000000000000")) {
					deviceId = head;
				}
			}
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = head;
			}
			// The result is id + md5(id) + crc16(id + md5), uppercased. For "F" that is "F", then
			// 32 hex digits, then one to four more, because crc16Hex is not padded. Any exception
			// returns "".
			String md5execute = md5Hex(deviceId);
			StringBuilder builder = new StringBuilder();
			builder.append(deviceId).append(md5execute).append(crc16Hex((deviceId + md5execute).getBytes()));
			return builder.toString().toUpperCase();
		} catch (Throwable t) {
			logDebug(LOG_TAG, "", t);
		}
		return "";
	}

	/**
	 * Without READ_PHONE_STATE, or when the manager is null, getDeviceId returns null, or a call
	 * throws, the result is "". getDeviceId is called twice, once for the null check and once for
	 * the value.
	 */
	private static String getPhoneDeviceId(Context context) {
		String deviceId = "";
		if (!QHDevice.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
			logDebug(LOG_TAG, "getDeviceId READ_PHONE_STATE  is  disable", null);
			return deviceId;
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				deviceId = "";
			} else if (telephonyManager.getDeviceId() == null) {
				deviceId = "";
			} else {
				deviceId = telephonyManager.getDeviceId();
			}
		} catch (Throwable e) {
		}
		return deviceId;
	}
}
