/*
 * Debug logger for fence code. When enabled, each line goes to logcat under tag geofence and is
 * appended to a text file in a fencelog folder on external storage. Output stays off until
 * setEnabled turns it on.
 */
package com.norbelix.mobile.lbs.fence;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final class FenceLogger {

  private static boolean enabled = false;   
  private static boolean fileOutput = true; 
  
  private static PrintStream writer = null;
  
  private static String logDir = Environment.getExternalStorageDirectory()+"/fencelog";
  private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yy-MM-dd HH-mm-ss");
 
  private static Date now = new Date();
  
  private static StringBuilder lineBuffer = new StringBuilder();
 
  public static void log(String line) {
    if (enabled) {
      
      Log.d("geofence", line);
      writeLine("d", "geofence", line);
    }
  }


  private static synchronized void writeLine(String level, String tag, String msg) {
    if (enabled && fileOutput) {
      try {
        // Each line is stamped with the current time, in the same format used for file names.
        now.setTime(System.currentTimeMillis());
        String fileName = fileNameFormat.format(now);

        if (writer == null) {
          File dirFile = new File(logDir);
          if (!dirFile.exists()) {
            dirFile.mkdir();
          }
          
          // The stream opens once and keeps the name stamped at the first write, so later lines
          // share that file. After a write error it is closed, and the next line starts a new
          // file.
          writer = new PrintStream(new FileOutputStream(new File(logDir, fileName + ".txt"), true));
        }

        lineBuffer.setLength(0);
        lineBuffer.append(fileName).append(" ").append(level).append("[").append(tag).append("]")
            .append(msg);
        String line = lineBuffer.toString();

        writer.println(line);
        writer.flush();

      } catch (Exception e) {
        try {
          e.printStackTrace();
          if (null != writer) {
            writer.close();
            writer = null;
          }
        } catch (Exception ignore) {
        }
      }
    }
  }

  public static void setEnabled(boolean _enabled) {
    FenceLogger.enabled = _enabled;
    try{
    	// Disabling is overridden while a DEBUG.txt file exists in the log folder.
    	if(!FenceLogger.enabled){
    		File dirFile = new File(logDir,"DEBUG.txt");
    		if(dirFile.exists()){
    		 FenceLogger.enabled = true;
    		}
    	}
    	
    }catch (Throwable e) {
        e.printStackTrace();
      }
  }
}
