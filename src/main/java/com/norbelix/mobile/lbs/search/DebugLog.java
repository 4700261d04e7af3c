/*
 * Debug logger that, while enabled, echoes each message to standard output, to logcat under the
 * map_search tag and to a text file in the map_search directory on external storage. Logging
 * starts disabled; setEnabled turns it on, or a DEBUG.txt marker in that directory forces it on.
 * The file is opened lazily on the first write and named after that write's timestamp, so one file
 * collects every line until a write error closes it.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DebugLog
{
  private static boolean enabled = false;
  private static boolean writeToFile = true;
  
  /**
   * Shared open log file; it is null until the first write and again after a failed write, which
   * makes the next write open a fresh file under the current time.
   */
  private static PrintStream writter = null;
  private static String dirpath = Environment.getExternalStorageDirectory() + "/map_search";
 
  private static SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yy-MM-dd HH-mm-ss.SSS");
  private static Date reusedDate = new Date();
  private static StringBuilder reusedStr = new StringBuilder();
  
  public static void debug(String message){
    if(enabled){
      System.out.println(message);
      Log.d("map_search", message);
      writeLine("d", "map_search", message);
    }
  }
  

  
  /**
   * Synchronized because the date, the formatter and the builder are shared statics reused on
   * every call.
   */
  private static synchronized void writeLine(String level,String tag,String msg){
    if(enabled && writeToFile){
      try{
        long now = System.currentTimeMillis();
        reusedDate.setTime(now);
        String key = simpleTimeFormat.format(reusedDate);
        if(writter == null){
          File dir = new File(dirpath);
          if(!dir.exists()){
            dir.mkdir();
          }
          File target = new File(dirpath, key + ".txt");
          writter = new PrintStream(new FileOutputStream(target, true));
        }
        reusedStr.setLength(0);
        reusedStr.append(key)
          .append(" ").append(level).append("[").append(tag).append("]")
          .append(msg);
        String value = reusedStr.toString();
        writter.println(value);
        writter.flush();
      }
      catch(Exception e){
        try{
          e.printStackTrace();
          if(writter != null){
            writter.close();
            writter = null;
          }
        }
        catch(Exception e1){
        }
      }
    }
  }

  public static boolean isEnabled() {
    return DebugLog.enabled;
  }

  public static void setEnabled(boolean enabled) {
	  
    DebugLog.enabled = enabled;
    try{
      if(!DebugLog.enabled){//存在 DEBUG.txt 标记文件时强制开启
        File marker = new File(dirpath, "DEBUG.txt");
        if(marker.exists()){
          DebugLog.enabled = true;
        }
      }
    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }
  
}
