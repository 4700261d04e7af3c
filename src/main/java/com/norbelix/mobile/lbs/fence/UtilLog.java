/*
 * Static debug logger that sends each message to Logcat under one tag. While file writing is on,
 * it also appends the message with a timestamp and level to a text file on external storage. Every
 * output depends on debugEnabled, which setDebug sets and loadDebugConf turns on whenever
 * DEBUG.txt exists in the log directory. It also supplies time since boot in nanoseconds.
 */
package com.norbelix.mobile.lbs.fence;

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

public class UtilLog {

    public final static String tag = "qhfence";
    
    

    public static  long MILLI_TO_NANO = 1000000;
    @SuppressLint("NewApi")
	public static long elapsedRealtimeNanos() {
		try {

			// SystemClock.elapsedRealtimeNanos exists from API level 17; older devices get
			// milliseconds scaled by MILLI_TO_NANO, so the last six digits are zero.
			if (Build.VERSION.SDK_INT>=17) {
				return SystemClock.elapsedRealtimeNanos();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
				
		return SystemClock.elapsedRealtime()*UtilLog.MILLI_TO_NANO;
	}
	private static boolean debugEnabled = false;
	public static boolean isWriteFile = true;
	private static PrintStream logStream = null;
	private static String logDir 
		= Environment.getExternalStorageDirectory()+"/360fence";
	public static final SimpleDateFormat formatter= new SimpleDateFormat("yy-MM-dd HH-mm-ss");
	private static Date date = new Date();
	private static StringBuilder logBuilder = new StringBuilder();   
	public static void d(String content) {
		if (isDebug()) {
			Log.d(tag, content);
			print("d",tag,content);
		}
	}
	public static void i(String content) {
		if (isDebug()) {
			Log.i(tag, content);
			print("i", tag, content);
		}
	}
	public static void w(String content) {
		if (isDebug()) {
			Log.w(tag, content);
			print("w", tag, content);
		}
	}
	public static void e(String content) {
		if (isDebug()) {
			Log.e(tag, content);
			print("e", tag, content);
		}
	}
	
	/**
	 * Synchronized because the stream, date, formatter and builder are shared statics. The file
	 * opens on the first write, in append mode, named after that moment's time; on any error the
	 * stream is closed and cleared, so the next call opens a new file.
	 */
	private static synchronized void  print(String level,String tag, String content){
		if (isDebug() && isWriteFile) {
			try {
				date.setTime(System.currentTimeMillis());
				String currentTime = formatter.format(date);
				if (logStream == null) {
					File dir = new File(logDir);
					if (!dir.exists()) {
						dir.mkdir();
					}
					logStream = new PrintStream(
							new FileOutputStream(new File(
									logDir, currentTime + ".txt"), true));
				}
				logBuilder.setLength(0);
				logBuilder.append(currentTime)
						.append(" ")
						.append(level)
						.append("[").append(tag).append("]")
						.append(content);
				String logStr = logBuilder.toString();
				logStream.println(logStr);
				logStream.flush();				
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
					if (logStream != null) {
						logStream.close();
						logStream = null;
					}
					
				} catch (Exception e) {
				}
			}

		}
	}
	
	public static boolean isDebug() {
		return debugEnabled;
	}
   
	public static void loadDebugConf(){
		try {
			
			if(!debugEnabled){
				File debugFile = new File(logDir,"DEBUG.txt");
				if (debugFile.exists()) {
					debugEnabled = true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * loadDebugConf runs after the assignment, so setDebug(false) still ends with debugging on
	 * while DEBUG.txt exists.
	 */
	public static void setDebug(boolean isDebug) {
		debugEnabled = isDebug;
		loadDebugConf();
	}

}
