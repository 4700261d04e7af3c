/*
 * Keeps the residence search history: a list of query strings, newest first, capped at 30 entries,
 * saved as a JSON array through FileSaver. Callers load it once with LoadFromFile or
 * LoadFromFileThread, read it with GetQuery, and change it with AddQuery, DeleteQuery or
 * ClearAllQuery. Each change starts a fresh AsyncTask whose doInBackground edits a copy of the
 * shared static list, swaps the copy in and writes the file. The second task argument selects the
 * action: none means save only, one means add, and a two-space marker means delete.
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
 * 小区搜索记录管理类
 *   
 */
public class ResidenceQueryHIstoryMgr extends AsyncTask<String,Void,Void>{
    private static String m_CacheFile = "Residence_Store_Query_Filter.db";
    /**
     * Shared by every instance and thread. Background tasks replace it with a new list instead of
     * editing it in place, and volatile lets other threads see the newest reference.
     */
    private static volatile List<String> m_Querys;
    private Context mcxt = null;
    /**
     * Upper bound on stored entries, enforced only when a query is added.
     */
    private static int mMaxQuerys = 30;
    
    /**
     * Only the static helpers build instances, and each instance is executed once.
     */
    private ResidenceQueryHIstoryMgr(Context cxt) {
        mcxt = cxt;
    }
    
    /**
     * Reads synchronously on the calling thread. Returns true only when the file holds JSON that
     * parses to a non-null list. On empty content or a parse error the list is left unchanged and
     * false is returned.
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
     * Same parse as LoadFromFile but on a new thread with no result. The field is assigned
     * whenever parsing finishes.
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
     * Writes the list to disk using the context given to the constructor. Returns false when the
     * context is null or serialisation or writing throws.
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
     * Builds a new task on every call because an AsyncTask instance can be executed only once.
     * Empty or null queries are dropped before any work starts.
     */
    public static void AddQuery(Context cxt,String query) {
        if (!TextUtils.isEmpty(query)) {
            ResidenceQueryHIstoryMgr mgr = new ResidenceQueryHIstoryMgr(cxt);
            if (mgr != null) {
                mgr.execute(query);
            }
        }
    }
    
    public static void DeleteQuery(Context cxt,String query) {
        if (!TextUtils.isEmpty(query)) {
            ResidenceQueryHIstoryMgr mgr = new ResidenceQueryHIstoryMgr(cxt);
            if (mgr != null) {
                // The two-space second argument is the marker doInBackground reads as a delete
                // request.
                mgr.execute(query,"  ");
            }
        }
    }
    
    public static void ClearAllQuery(Context cxt) {
        ResidenceQueryHIstoryMgr mgr = new ResidenceQueryHIstoryMgr(cxt);
        if (mgr != null) {
            // Emptied on the calling thread at once, so GetQuery returns an empty list before the
            // file is written. The argument-less execute then only saves.
            m_Querys = new ArrayList<>();
            mgr.execute();
        }
    }
    
    /**
     * Creates an empty list lazily and returns the current list object. Later adds and deletes
     * swap in a new list, so a reference kept from here will not show them.
     */
    public static List<String> GetQuery() {
        if (m_Querys == null) {
            m_Querys  = new ArrayList<>();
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
                if (params.length == 2 && params[1].equals("  ")) {
                    // The copy is edited and published only when a match is found. With no match,
                    // neither the field nor the file changes.
                    List<String> querys = m_Querys == null ? null : new ArrayList<>(m_Querys);
                    for (int i = 0;querys != null && i < querys.size();i++) {
                        String querySrc = querys.get(i);
                        // Matching ignores case, and only the first matching entry is removed.
                        if (!TextUtils.isEmpty(querySrc) && querySrc.equalsIgnoreCase(query)) {
                            querys.remove(i);
                            m_Querys = querys;
                            SaveToFile();
                            break;
                        }
                    }
                } else {
                    if (m_Querys == null) {
                        m_Querys  = new ArrayList<>();
                    }
                    
                    List<String> querys = new ArrayList<>(m_Querys);
                    for (int nindex = 0;nindex < querys.size();nindex++) {
                        String csid = querys.get(nindex);
                        // Removes an earlier case-insensitive copy so the query moves to the
                        // front. For example, with "Abc" at index 3, adding "abc" drops index 3
                        // and inserts "abc" at index 0.
                        if (!TextUtils.isEmpty(csid) && csid.equalsIgnoreCase(query)) {
                            querys.remove(nindex);
                            break;
                        }
                    }
    
                    int nsize = querys.size();
                    // Drops the oldest entry at the tail to make room. For example, 30 entries
                    // plus a new query: remove index 29, leaving 29, then insert, giving 30. If a
                    // duplicate was removed first, the size is already 29 and nothing is trimmed.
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
