/*
 * Bootstraps a native location-services engine and wraps it in one static singleton. `init`
 * gathers three credentials: the API key, the signing-certificate SHA-1 and the registered
 * package. They come from the arguments, a bundled `dev.cer` resource, manifest meta-data or the
 * app's own signature. `init` then sets up paths and a `Handler`, initialises the data factory and
 * creates the native instance. The native wrappers pass that instance's handle back to native
 * code. A zero handle means the instance is not yet created or was already released by `done`, and
 * the wrappers then do nothing or return a default. Native code calls `notifyMainThread` to have
 * `runOnMainThread` run on the `Handler`'s thread.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.norbelix.mobile.lbs.datafactory.QHDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class QHAppFactory {
	/**
	 * Kernal data path
	 */
	private String dataPath = "";
	/**
	 * The path of current system SO and assets
	 */
	private String resPath = "/";
	/**
	 * The extra config
	 */
	private String custPath = "/";
	/**
	 * Temperay data cache directory
	 */
	private String cacheDataPath = "/";
	/**
	 * Write access, for effective data writing
	 */
	private String tempPath = "/";

	/**
	 * `userId` is overwritten by `DeviceUtils.getVerifyId` in `init`. `oaid` starts empty and is
	 * filled later by the background thread that `init` starts.
	 */
	private String userId = "qihoo_lbs", oaid = "";
	private String apiKey = "";
	/**
	 * Replaced by the package's `versionName` in `init`. `certSha1` below is likewise replaced by
	 * the resolved fingerprint.
	 */
	private String appVersion = "3.0.0";
	private String certSha1 = "360lbs";
	private String registeredPackage = "";
	private String quickAppPackage = "";

	private Context appContext;

	/**
	 * Public and static, so callers can toggle logging before `init`. `setDebugMode` sets it even
	 * when the native instance is absent.
	 */
	public static boolean debug = false;
	private Handler mainHandler;
	/**
	 * Zero means no native instance exists. It is set by `init` and reset to zero by `done` before
	 * release, so wrappers that check it skip native calls after release.
	 */
	private long nativeHandle = 0;

	private static String logTag;
	private static QHAppFactory instance = null;

	/**
	 * Carries one native callback pointer to the `Handler` thread. `run` hands it to native code
	 * together with the current handle.
	 */
	private static final class MainThreadTask implements Runnable {
		@SuppressWarnings("unused")
		long callbackPtr;

		public final void run() {
			// Re-checked at run time because `done` may have released the instance between posting
			// and running.
			if (instance.nativeHandle != 0) {
				runOnMainThread(instance.nativeHandle, callbackPtr);
			}
		}
	}

	private MainThreadTask mainThreadTask = new MainThreadTask();

	/**
	 * View-state codes passed to `setViewState`. `getViewState` returns 0, equal to
	 * `kViewState_Foreground`, when the instance is missing.
	 */
	public static final int kViewState_Background = 1;
	public static final int kViewState_Foreground = 0;
	public static final int kViewState_OtherView = 2;
	public static final int kViewState_ForeLock = 3;

	protected static void notifyMainThread(long cbObj) {
		// `mainHandler` is only set once `init` passes credential validation. Before that,
		// notifications are dropped.
		if (instance.mainHandler != null) {
			// Each notify posts its own MainThreadTask, so every callback pointer is delivered
			// once.
			MainThreadTask task = new MainThreadTask();
			task.callbackPtr = cbObj;

			instance.mainHandler.post(task);
		}
	}

	private QHAppFactory() {

	}

	static {
		// The library is loaded before `logTag` and `instance` are assigned. This works because
		// `loadLibrary` only logs when `debug` is on, and `debug` is false during class loading.
		loadLibrary("qhappfactory");
		logTag = QHAppFactory.class.getSimpleName();
		instance = new QHAppFactory();
	}

	/**
	 * Prefers an explicit file at `PathHelper.getLibDir()` + `/lib<name>.so`, e.g.
	 * `libqhappfactory.so` there, when that directory is non-empty and the file exists. Otherwise
	 * it falls back to `System.loadLibrary`.
	 */
	public static void loadLibrary(String libName) {
		try {
			String filePath = null;
			if (PathHelper.getLibDir().length() > 0) {
				filePath = PathHelper.getLibDir() + "/lib" + libName + ".so";
			}
			if ((filePath == null) || (!new File(filePath).exists())) {
				System.loadLibrary(libName);
				if (debug) {
					Log.d(logTag, "=======>" + libName);
				}
			} else {
				System.load(filePath);
				if (debug) {
					Log.d(logTag, "=======>" + filePath);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static Context getContext() {
		return instance.appContext;
	}

	private static boolean isMainThread() {
		// `myLooper` is null on threads without a looper, so those count as non-main.
		Looper looper = Looper.myLooper();
		return (looper != null)
				&& (looper == Looper.getMainLooper());
	}

	private static void assertMainThread() {
		if (!isMainThread())
			throw new IllegalStateException("must main thread");
	}

	public static String getDataPath() {
		return instance.dataPath;
	}

	public static String getCacheDataPath() {
		return instance.cacheDataPath;
	}

	public static String getResPath() {
		return instance.resPath;
	}

	public static String getCustPath() {
		return instance.custPath;
	}

	public static String getTempPath() {
		return instance.tempPath;
	}

	public static String getUserId() {
		return instance.userId;
	}

	public static void setOAID(String oaid) {
		DeviceUtils.setOAID(oaid);
	}

	public static String getOAID() {
		return DeviceUtils.getOAID(instance.appContext);
	}

	/**
	 * All native wrappers below go through `getSingletonInstance`, which throws before `init`. The
	 * catch turns such calls into printed no-ops.
	 */
	public static void setLogger(String dataCachePath) {
		try {
			long nativeHandle = getSingletonInstance();
			if (nativeHandle != 0)
				nativeSetLogger(nativeHandle, dataCachePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setDebugMode(boolean on) {
		try {
			// The Java flag is set first, so it takes effect even when the native instance is
			// missing and the next line throws.
			debug = on;
			long nativeHandle = getSingletonInstance();
			if (nativeHandle != 0)
				nativeSetDebugMode(nativeHandle, on);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isDebugMode() {
		try {
			long nativeHandle = getSingletonInstance();
			if (nativeHandle != 0)
				return nativeIsDebugMode(nativeHandle);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setViewState(int viewState) {
		try {
			long nativeHandle = getSingletonInstance();
			if (nativeHandle != 0)
				nativeSetViewState(nativeHandle, viewState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getViewState() {
		try {
			long nativeHandle = getSingletonInstance();
			if (nativeHandle != 0) {
				return nativeGetViewState(nativeHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns 0 both on failure and when uninitialised, which matches
			// `kViewState_Foreground`.
			return 0;
		}
		return 0;
	}

	/**
	 * Deletes depth-first, because `File.delete` only removes empty directories. It stops at the
	 * first child that fails and returns false; a path that does not exist counts as success.
	 */
	private static boolean deleteDir(File contentRoot) {
		boolean success = false;
		if (debug) {
			Log.d("AppFactory", "******delete contnet:"
					+ contentRoot.getAbsolutePath());
		}
		if (!contentRoot.exists()) {
			return true;
		} else if (contentRoot.isDirectory()) {
			String[] childrens = contentRoot.list();
			for (int i = 0; i < childrens.length; ++i) {
				success = deleteDir(new File(contentRoot, childrens[i]));
				if (!success) {
					return success;
				}
			}
		}

		success = contentRoot.delete();
		return success;
	}

	private static boolean copyAssets(Context context, String root) {
		if (debug) {
			Log.d("AppFactory", "******copy contnet from assets:" + root);
		}
		boolean result = true;
		// Copies the asset subtree `app` under `root`, so asset `app/x/y.bin` ends up at
		// `root/app/x/y.bin`.
		boolean successCopyApp = copyAssertFileOrDir(context.getAssets(), "app",
				root);
		if (!successCopyApp) {
			Log.e(logTag, "assets copy fail:#####app");
			result = false;
		}

		createNomediaFile(root);
		return result;
	}

	private static void createNomediaFile(String root) {
		File file = new File(root, ".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean copyAssertFileOrDir(AssetManager am,
			String resource, String root) {
		try {
			if (debug) {
				Log.d("AppFactory", "==>copy res to:" + root + File.separator + resource);
			}
			// `AssetManager.list` returns an empty array for a plain file, so that case is copied
			// as a single file. A non-empty listing is treated as a directory and recursed into.
			String[] listFiles = am.list(resource);
			if (listFiles.length == 0) {
				copyAssetFile(am, resource, root);
			} else {
				// The empty resource is the asset root. It gets no separator, so children are
				// listed as `name` rather than `/name`.
				if (!resource.equals("")) {
					resource = resource + File.separator;
				}
				for (int i = 0; i < listFiles.length; i++) {
					copyAssertFileOrDir(am, resource + listFiles[i], root);
				}
				// Each copied directory also receives a `.nomedia` marker.
				createNomediaFile(root + File.separator + resource);

			}
		} catch (Exception e) {
			Log.e("AppFactory", e.getMessage());
			return false;
		}

		return true;
	}

	public static void copyAssetFile(AssetManager am, String res, String root) {
		try {
			InputStream input = am.open(res);
			File file = new File(root, res);
			// Parent directories are created first because `FileOutputStream` will not create
			// them.
			file.getParentFile().mkdirs();
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			input.close();
			output.flush();
			output.close();
		} catch (Exception e) {
			Log.e("AppFactory", e.getMessage());
		}
	}

	private static String loadCer() {
		InputStream is = null;
		try {
			try {
				is = QHAppFactory.class.getResourceAsStream("dev.cer");
				if (is != null) {
					ByteArrayOutputStream outbuf = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int readlen = -1;
					while ((readlen = is.read(buf, 0, buf.length)) != -1)
						outbuf.write(buf, 0, readlen);
					is.close();
					is = null;
					// The resource text is Base64 in the URL-safe alphabet without line wrapping.
					// The decoded bytes become a string in the platform default charset.
					buf = Base64.decode(outbuf.toString(), Base64.URL_SAFE
							| Base64.NO_WRAP);
					outbuf.close();
					outbuf = null;
					return new String(buf);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	public static boolean initQuickApp(Context context, String apiKey,
			String quickAppPackage) {
		// An empty or null `quickAppPackage` returns false without calling `init`. Otherwise the
		// package is stored first, so it reaches `nativeCreateInstance`.
		if (quickAppPackage != null && quickAppPackage.length() != 0) {
			instance.quickAppPackage = quickAppPackage;
			return init(context, apiKey, null, null);
		}
		return false;
	}

	public static boolean init(Context context) {
		return init(context, null, null, null);
	}

	public static boolean init(Context context, String apiKey) {
		return init(context, apiKey, null, null);
	}

	/** The server (scheme://host[:port]) of the manifest meta-data com.qihoo.lbs.SERVER; null when not given. */
	static String server;

	/** Reads com.qihoo.lbs.SERVER, the server that the lbs services' requests go to where it is given. */
	public static void readServer(Context context) {
		try {
			// A missing meta-data bundle or package lookup failure throws here and is swallowed,
			// leaving `server` unchanged.
			String value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.qihoo.lbs.SERVER");
			if (value != null) server = value;
		} catch (Exception e) {
		}
	}

	/** url moved onto com.qihoo.lbs.SERVER, where given, unless it names this machine already (a test's own server). */
	public static String onServer(String url) {
		int start = url.indexOf("://") + 3, end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
		String authority = url.substring(start, end);
		if (server == null || authority.startsWith("127.0.0.1") || authority.startsWith("localhost")) return url;
		return server + url.substring(end);
	}

	public static boolean init(Context context, String apiKey,
			String certSha1, String registeredPackage) {
		// Runs on every call, even when already initialised, so the server meta-data is re-read
		// each time.
		readServer(context);
		if (instance.nativeHandle != 0) {
			Log.d(logTag, "already init");
			return true;
		}

		try {
			// The bundled `dev.cer` is consulted only when all three credentials are absent. It
			// must split into exactly three `;`-separated fields, in the order SHA-1, package, API
			// key; otherwise it is ignored.
			if ((apiKey == null || apiKey.length() == 0)
					&& (certSha1 == null || certSha1.length() == 0)
					&& (registeredPackage == null || registeredPackage.length() == 0)) {
				String cer = loadCer();
				if (cer != null && cer.length() > 0) {
					String items[] = cer.split(";");
					if (items != null && items.length == 3) {
						certSha1 = items[0];
						registeredPackage = items[1];
						apiKey = items[2];
						if (debug) {
							Log.d(logTag,
									"location init: [*dev*]\t"
											+ "packageName-->"
											+ registeredPackage
											+ ",SHA1-->"
											+ certSha1
											+ ",apikey-->"
											+ apiKey);
						}
					}
				}
			}
			instance.appContext = context.getApplicationContext();
			instance.userId = DeviceUtils.getVerifyId(context);

			if (debug) {
				Log.d(logTag, "appfactory init 1.1");
			}
			instance.resPath = PathHelper.getResDir(context);
			instance.custPath = PathHelper.getCustDir(context);
			// `cacheDataPath` and `tempPath` both reuse `resPath`; `dataPath` keeps its empty
			// default.
			instance.cacheDataPath = instance.resPath;
			instance.tempPath = instance.resPath;
			if (debug) {
				Log.d(logTag, "appfactory init 2");
			}
			PackageManager packageManager = context.getPackageManager();

			String regPackage = context.getPackageName();
			if (debug) {
				Log.d(logTag, "appfactory init 2.0");
			}
			PackageInfo packageInfo = packageManager.getPackageInfo(regPackage,

			0);
			instance.appVersion = packageInfo.versionName;

			// Fallback order for the key is the argument, then `dev.cer`, then the manifest `KEY`
			// meta-data entry.
			if (apiKey == null || apiKey.length() == 0) {
				ApplicationInfo ai = packageManager.getApplicationInfo(
						regPackage, PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					apiKey = ai.metaData.getString("com.qihoo.lbs.KEY");
				}
			}
			instance.apiKey = apiKey;

			if (debug) {
				Log.d(logTag, "appfactory init 2.1");
			}
			// Without a supplied fingerprint, the app's own signing certificate is hashed.
			if (certSha1 == null || certSha1.length() == 0)
				certSha1 = getCertificateSHA1Fingerprint(context);
			instance.certSha1 = certSha1;
			if (registeredPackage == null || registeredPackage.length() == 0) {
				registeredPackage = regPackage;
			}
			instance.registeredPackage = registeredPackage;
			if (debug) {
				Log.d(logTag, "appfactory init 2.2");
			}
		} catch (Exception e) {
			// Any failure above is only printed. The validation below then rejects whatever
			// credential is still missing.
			e.printStackTrace();
		}
		if (debug) {
			Log.d(logTag, "appfactory init - path:," + "datapath:"
					+ instance.dataPath + "," + "cachepath:"
					+ instance.cacheDataPath + "," + "mCustPath:"
					+ instance.custPath);
			Log.d(logTag, "appfactory init - dev:," + "SHA1:"
					+ instance.certSha1 + "," + "regpackage:"
					+ instance.registeredPackage + "," + "version:"
					+ instance.appVersion + "," + "userId:" + instance.userId
					+ "," + "oaid:" + instance.oaid);
		}

		// All three credentials must be non-empty. Otherwise `init` returns false with no
		// `Handler` and no native instance, so a later call can retry.
		if ((null == apiKey) || (0 == apiKey.length())
				|| (null == certSha1) || (0 == certSha1.length())
				|| (null == registeredPackage)
				|| (0 == registeredPackage.length())) {
			return false;
		}

		// The no-argument `Handler` binds to the calling thread's `Looper`. That thread is where
		// `notifyMainThread` callbacks run, and it must have a looper.
		instance.mainHandler = new Handler();
		if (debug) {
			Log.d(logTag, "appfactory init 3");
		}
		try {
			QHSDKHelper.helperInit(context);
		} catch (Throwable ignored) {
		}

		// The data factory is initialised before the native instance exists; `done` shuts it down
		// before release.
		QHDataFactory.getSingletonInstance().init();

		if (debug) {
			Log.d(logTag, "appfactory init 4");
		}

		// The OAID passed here is whatever `instance.oaid` holds at this moment. The thread below
		// fetches it and pushes it to the native side afterwards.
		instance.nativeHandle = nativeCreateInstance(instance.appContext,
				instance.resPath, instance.custPath, instance.cacheDataPath,
				instance.tempPath, instance.userId, instance.apiKey,
				instance.registeredPackage, instance.certSha1,
				instance.quickAppPackage, instance.appVersion, instance.oaid);

		new Thread(new Runnable() {
			@Override
			public void run() {
				instance.oaid = DeviceUtils.getOAID(instance.appContext);
				// Locks the class, the same monitor as the synchronized static `done`. This means
				// `nativeSetOaid` cannot run while `done` is releasing the handle, and it is
				// skipped once the handle is zero.
				synchronized (QHAppFactory.class) {
					if (instance.nativeHandle != 0) {
						nativeSetOaid(instance.nativeHandle, instance.oaid);
					}
				}
			}
		}).start();

		if (debug) {
			Log.d(logTag, "createInstance=" + instance.nativeHandle);
		}
		return true;
	}

	public synchronized static void done() {
		if (instance.nativeHandle != 0) {
			QHDataFactory.getSingletonInstance().done();
			// The handle is cleared before `nativeReleaseInstance` so that `nativeHandle` checks
			// elsewhere stop passing it to native code.
			long handle = instance.nativeHandle;
			instance.nativeHandle = 0;
			if (debug) {
				Log.d(logTag, "appfactory released:" + handle);
			}
			nativeReleaseInstance(handle);
		}
	}

	/**
	 * Throws rather than returning zero, so callers outside a try block fail loudly before `init`.
	 */
	public static long getSingletonInstance() {
		if (instance.nativeHandle == 0) {
			throw new RuntimeException("instance not init");
		}
		return instance.nativeHandle;
	}

	public static String getSdkVersion() {
		return "3.3.0";
	}

	private static String getOaid() {
		return DeviceUtils.getOAID(instance.appContext);
	}

	private static void requestDataToOtherPeer(String dataClassName, byte[] data) {
		if (instance == null) {
			return;
		}
	}

	private static void onCallbackRequestDataFromThisPeer(String dataClassName,
			byte[] data, byte[] result) {
		if (instance == null) {
			return;
		}
	}

	public static void requestDataFromThisPeer(String dataClassName, byte[] data) {
		if (instance.nativeHandle != 0) {
			nativeRequestData(instance.nativeHandle, dataClassName, data);
		}
	}

	public static void onCallbackRequestDataToOtherPeer(String dataClassName,
			byte[] data, byte[] result) {
		if (instance.nativeHandle != 0) {
			nativeOnCallbaclRequestData(instance.nativeHandle, dataClassName,
					data, result);
		}
	}

	/**
	 * `err_code` is handed to native code alongside the URL. Without an instance the method logs
	 * and returns null.
	 */
	public static byte[] readEntireBinary(int[] err_code, String urlStr,
			boolean bCached) {
		if (instance.nativeHandle != 0) {
			return nativeReadEntireBinary(instance.nativeHandle, err_code,
					urlStr, bCached);
		}
		Log.e(logTag, "AppFactory not init");
		return null;
	}

	private static String getCertificateSHA1Fingerprint(Context context) {
		String SHA1 = null;
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only the first signature is used. It is parsed as X.509 and its encoded form hashed with
		// SHA-1.
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(c.getEncoded());
			SHA1 = byte2HexFormatted(publicKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return SHA1;
	}

	/**
	 * Formats bytes as upper-case hex pairs joined by colons, so a 20-byte SHA-1 gives 59
	 * characters. `Integer.toHexString` sign-extends negative bytes: -1 gives `ffffffff`, trimmed
	 * to `ff`, while 10 gives `a`, padded to `0a`. Together `{10, -1}` becomes `0A:FF`.
	 */
	private static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1)
				h = "0" + h;
			if (l > 2)
				h = h.substring(l - 2, l);
			str.append(h.toUpperCase());
			if (i < (arr.length - 1))
				str.append(':');
		}
		return str.toString();
	}

	/**
	 * Returns the handle stored in `nativeHandle`. Every `long` first parameter below is that
	 * handle.
	 */
	static native long nativeCreateInstance(Context mAppContext,
			String mResPath, String mCustPath, String mCacheDataPath,
			String mTempPath, String mUserId, String mApiKey,
			String mRegisteredPackage, String mCertSha1, String mQuickAppPackage, String mAppVersion,
			String oaid);

	/**
	 * Called only from `done`, after the handle field is zeroed.
	 */
	static native void nativeReleaseInstance(long paramInt);

	static native void nativeSetDebugMode(long paramInt, boolean paramBoolean);

	static native boolean nativeIsDebugMode(long paramInt);

	static native void nativeSetViewState(long paramInt1, int paramInt2);

	static native int nativeGetViewState(long paramInt);

	static native void nativeSetLogger(long paramInt, String paramString);

	static native void nativeRequestData(long paramInt, String paramString,
			byte[] paramArrayOfByte);

	static native void nativeOnCallbaclRequestData(long paramInt,
			String paramString, byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2);

	static native byte[] nativeReadEntireBinary(long paramInt,
			int[] paramArrayOfInt, String paramString, boolean paramBoolean);

	/**
	 * Invoked from `MainThreadTask.run` on the `Handler`'s thread with the handle and the callback
	 * pointer given to `notifyMainThread`.
	 */
	static native void runOnMainThread(long paramInt1, long paramInt2);

	/**
	 * Called only from `init`'s background thread while holding the class lock.
	 */
	static native void nativeSetOaid(long paramInt, String paramString);

}
