/*
 * Provides a boot-relative nanosecond clock and debug logging that goes both to the Android log
 * and to an appended text file. Every log call does nothing until debugging is on, which setDebug
 * or a DEBUG.txt file in the log directory turns on.
 */
package com.norbelix.mobile.lbs.location.ap;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	public static final String tag = "qhlocation";

	public static long MILLI_TO_NANO = 1000000L;

	/**
	 * SimpleDateFormat keeps internal state; it is used only inside the synchronized print.
	 */
	public static final SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH-mm-ss");

	@SuppressLint("NewApi")
	public static long elapsedRealtimeNanos() {
		if (Build.VERSION.SDK_INT >= 17) {
			try {
				return SystemClock.elapsedRealtimeNanos();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Fallback has only millisecond resolution, scaled up to nanoseconds.
		return SystemClock.elapsedRealtime() * MILLI_TO_NANO;
	}

	private static boolean debugEnabled = false;

	public static boolean isWriteFile = true;
	
	private static PrintStream logStream = null;
	private static String logDir = Environment.getExternalStorageDirectory() + "/360location";
	private static Date logDate = new Date();
	private static StringBuilder logBuilder = new StringBuilder();
	
	public static void d(String str) {
		if (isDebug()) {
			Log.d(tag, str);
			print("d", tag, str);
		}
	}

	public static void i(String str) {
		if (isDebug()) {
			Log.i(tag, str);
			print("i", tag, str);
		}
	}

	public static void w(String str) {
		if (isDebug()) {
			Log.w(tag, str);
			print("w", tag, str);
		}
	}

	public static void e(String str) {
		if (isDebug()) {
			Log.e(tag, str);
			print("e", tag, str);
		}
	}

	/**
	 * Opens the file lazily, named by the time of the first write, and appends; on any error the
	 * stream is closed and cleared, so the next call opens a new file.
	 */
	private synchronized static void print(String level, String tagStr, String string) {
		if (Util.isDebug() && isWriteFile) {
			try {
				logDate.setTime(System.currentTimeMillis());
				String logTime = formatter.format(logDate);
				if (logStream == null) {
					File dir = new File(logDir);
					if (!dir.exists()) {
						dir.mkdir();
					}
					logStream = new PrintStream(new FileOutputStream(new File(logDir, logTime + ".txt"), true));
				}

				// One shared builder is reused, which relies on this method being synchronized.
				logBuilder.setLength(0);
				logBuilder.append(logTime).append(" ").append(level).append("[").append(tagStr).append("]")
						.append(string);
				String logString = logBuilder.toString();
				logStream.println(logString);
				logStream.flush();
			} catch (Exception e) {
				try {
					e.printStackTrace();
					if (logStream != null) {
						logStream.close();
						logStream = null;
					}
				} catch (Exception e1) {
				}
			}
		}
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	/**
	 * Can only switch debugging on: an existing DEBUG.txt enables it, while a missing file leaves
	 * the current state.
	 */
	public static void loadDebugConf() {
		try {
			if (!debugEnabled) {
				File debugFile = new File(logDir, "DEBUG.txt");
				if (debugFile.exists()) {
					debugEnabled = true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calling with false still ends up enabled when DEBUG.txt exists, because loadDebugConf runs
	 * right after.
	 */
	public static void setDebug(boolean isDebug) {
		Util.debugEnabled = isDebug;
		loadDebugConf();
	}
}
