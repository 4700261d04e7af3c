/*
 * Static wrappers around SharedPreferences that open the named private preference file from the
 * application context held by AppGlobal. Each getter returns the caller's default when the key is
 * absent. Each writer opens an editor, makes its changes and calls apply, which updates memory at
 * once and writes to disk in the background. When AppGlobal has no application, getters return
 * their defaults, writers do nothing, contains returns false and getAll returns null.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.msearch.activity.AppGlobal;

import java.util.List;
import java.util.Map;

public class SpUtils {
    public static String getString(String spName,String key, String defValue){
        String result=defValue;
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            // SharedPreferences throws ClassCastException if the key holds a value of another
            // type; the same holds for every typed getter here.
            result=preference.getString(key,defValue);
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static void setString(String spName,String key, String value){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            editor.putString(key, value);
            // apply updates the in-memory copy at once, so a getter called next sees the value
            // even before the disk write finishes.
            editor.apply();
        }
    }

    public static float getFloat(String spName,String key, float defValue){
        float result=defValue;
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            result=preference.getFloat(key,defValue);
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static void setFloat(String spName,String key, float value){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    public static long getLong(String spName,String key, long defValue){
        long result=defValue;
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            result=preference.getLong(key,defValue);
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static void setLong(String spName,String key, long value){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static int getInt(String spName,String key, int defValue){
        int result=defValue;
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            result=preference.getInt(key, defValue);
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static void setInt(String spName,String key, int value){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(String spName,String key, boolean defValue){
        boolean result=defValue;
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            result=preference.getBoolean(key, defValue);
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static void setBoolean(String spName,String key, boolean value){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            editor.putBoolean(key,value);
            editor.apply();
        }
    }

    @SuppressLint("NewApi")
    public static void remove(String spName,String key){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    @SuppressLint("NewApi")
    public static void remove(String spName,List<String> keys){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            // All removals go through one editor and one apply, so they land together; a null list
            // throws when iterated.
            SharedPreferences.Editor editor=preference.edit();
            for(String key:keys){
                editor.remove(key);
            }
            editor.apply();
        }
    }

    @SuppressLint("NewApi")
    public static void clear(String spName){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            // Removes every key in this one named file only; other preference files are untouched.
            editor.clear();
            editor.apply();
        }
    }

    public static boolean contains(String spName,String key){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference==null){
            return false;
        }
        return preference.contains(key);
    }

    @SuppressLint("NewApi")
    public static void setMap(String spName,Map<String, Object> map){
        SharedPreferences preference=  getSharedPreference(spName);
        if(preference!=null){
            SharedPreferences.Editor editor=preference.edit();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key=entry.getKey();
                Object value=entry.getValue();
                if(value instanceof Boolean){
                    editor.putBoolean(key, (Boolean) value);
                }else if(value instanceof Integer){
                    editor.putInt(key, (Integer) value);
                }else if(value instanceof Long){
                    editor.putLong(key, (Long) value);
                }else if(value instanceof Float){
                    editor.putFloat(key, (Float) value);
                }else if(value instanceof String){
                    editor.putString(key, (String) value);
                }
            }
            editor.apply();
        }
    }

    public static Map<String, ?> getAll(String spName){
        SharedPreferences preference=getSharedPreference(spName);
        if(preference==null){
            return null;
        }
        // SharedPreferences documents that the returned map must not be modified.
        return preference.getAll();
    }

    private static Context getAppContext(){
        return AppGlobal.getBaseApplication();
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app; the framework caches the instance per
     * name, so looking it up on every call stays cheap.
     */
    private static SharedPreferences getSharedPreference(String spName){
        if(getAppContext()==null){
            return null;
        }
        return getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
}
