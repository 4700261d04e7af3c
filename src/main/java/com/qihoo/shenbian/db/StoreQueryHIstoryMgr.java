/*
 * Keeps the store search history with the same design as the residence history: a static list of
 * queries, newest first, capped at 30 and saved as JSON through FileSaver. The static helpers each
 * start a new AsyncTask, and its doInBackground picks the action from its arguments. No arguments
 * means save only, one argument means add to the front, and a second argument of two spaces means
 * delete. Every change edits a copy and then replaces the shared reference before saving.
 */
package com.qihoo.shenbian.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.os.AsyncTask;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.msearchpublic.util.FileSaver;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺搜索记录管理类
 *   
 */
public class StoreQueryHIstoryMgr extends AsyncTask<String,Void,Void>{
    /**
     * Kept separate from the residence history file, so the two histories never mix.
     */
    private static String m_CacheFile = "Store_Query_Filter.db";
    /**
     * The list is replaced as a whole, never edited in place by tasks, and volatile publishes the
     * new reference across threads.
     */
    private static volatile List<String> m_Querys;
    private Context mcxt = null;
    private static int mMaxQuerys = 30;
    
    private StoreQueryHIstoryMgr(Context cxt) {
        mcxt = cxt;
    }
    
    /**
     * Blocking load that returns true only after a non-null list was parsed. Empty or unparsable
     * content keeps the current list.
     */
    public static boolean LoadFromFile(Context cxt) {
        boolean result = false;
        if (cxt != null) {
            FileSaver myfile = new FileSaver(cxt);
            String strJson = myfile.LoadJsonFromFile(m_CacheFile);
            if(!TextUtils.isEmpty(strJson)) {
                try {
                    Gson gson = new Gson();
                    if(strJson.length() > 0) {
                        m_Querys = gson.fromJson(strJson,new TypeToken<ArrayList<String>>() {}.getType());
                    }
                    result = m_Querys != null;
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        return result;
    }
    
    /**
     * Non-blocking variant with no result. The list is assigned whenever the thread finishes
     * parsing.
     */
    public static void LoadFromFileThread(final Context cxt) {
        if (cxt != null) {
            new Thread() {
                public void run() {
                    FileSaver myfile = new FileSaver(cxt);
                    String strJson = myfile.LoadJsonFromFile(m_CacheFile);
                    if(!TextUtils.isEmpty(strJson)) {
                        try {
                            Gson gson = new Gson();
                            if(strJson.length() > 0) {
                                m_Querys = gson.fromJson(strJson,new TypeToken<ArrayList<String>>() {}.getType());
                            }
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                }
            }.start();
        }
    }
    
    
    /**
     * Needs the constructor's context. The result is false on a null context or an exception,
     * otherwise FileSaver's own result.
     */
    private boolean SaveToFile() {
        boolean result = false;
        if (m_Querys != null && m_Querys.size() >= 0 && mcxt != null) {
            try {
                Gson gson = new Gson();
                String strJson = gson.toJson(m_Querys);
                FileSaver myfile = new FileSaver(mcxt);
                result = myfile.SaveJsonToFile(m_CacheFile, strJson);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return result;
    }
    
    /**
     * A fresh task per call, since an AsyncTask runs only once. Empty queries are ignored.
     */
    public static void AddQuery(Context cxt,String query) {
        if (!TextUtils.isEmpty(query)) {
            StoreQueryHIstoryMgr mgr = new StoreQueryHIstoryMgr(cxt);
            if (mgr != null) {
                mgr.execute(query);
            }
        }
    }
    
    public static void DeleteQuery(Context cxt,String query) {
        if (!TextUtils.isEmpty(query)) {
            StoreQueryHIstoryMgr mgr = new StoreQueryHIstoryMgr(cxt);
            if (mgr != null) {
                // The two-space extra argument marks this task as a delete.
                mgr.execute(query,"  ");
            }
        }
    }
    
    public static void ClearAllQuery(Context cxt) {
        StoreQueryHIstoryMgr mgr = new StoreQueryHIstoryMgr(cxt);
        if (mgr != null) {
            // The clear takes effect in memory at once. The task only persists the empty list.
            m_Querys = new ArrayList<String>();
            mgr.execute();
        }
    }
    
    /**
     * Returns the current list object, creating an empty one if none is loaded. Later changes
     * replace the object rather than edit it.
     */
    public static List<String> GetQuery() {
        if (m_Querys == null) {
            m_Querys  = new ArrayList<String>();
        }
        return m_Querys;
    }
    
    @Override
    protected Void doInBackground(String... params) {
        
        if (params.length < 1) {
            SaveToFile();
        } else {
            String query = params[0];
            if (!TextUtils.isEmpty(query)) {
                // Delete branch: removes the first entry equal to the query ignoring case, then
                // saves. Nothing is written when there is no match.
                if (params.length == 2 && params[1].equals("  ")) {
                    List<String> querys = m_Querys == null ? null : new ArrayList<String>(m_Querys);
                    for (int i = 0;querys != null && i < querys.size();i++) {
                        String querySrc = querys.get(i);
                        if (!TextUtils.isEmpty(querySrc) && querySrc.equalsIgnoreCase(query)) {
                            querys.remove(i);
                            m_Querys = querys;
                            SaveToFile();
                            break;
                        }
                    }
                } else {
                    // A null list is treated as empty, so the first add works before any load.
                    List<String> querys = m_Querys == null ? new ArrayList<String>() : new ArrayList<String>(m_Querys);
                    
                    for (int nindex = 0;nindex < querys.size();nindex++) {
                        String csid = querys.get(nindex);
                        // Moves a repeated query to the front instead of storing it twice. For
                        // example, "shop" already at index 5 becomes index 0.
                        if (!TextUtils.isEmpty(csid) && csid.equalsIgnoreCase(query)) {
                            querys.remove(nindex);
                            break;
                        }
                    }
    
                    int nsize = querys.size();
                    // Keeps the cap. For example, 30 entries with no duplicate drop index 29
                    // before the insert, so the size stays at 30.
                    if (nsize >= mMaxQuerys) {
                        querys.remove(nsize - 1);
                    }
                    
                    querys.add(0, query);
                    m_Querys = querys;
                    SaveToFile();
                }
            }
        }
        return null;
    }
}
