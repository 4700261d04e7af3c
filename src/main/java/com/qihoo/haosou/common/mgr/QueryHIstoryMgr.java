/*
 * Keeps a newest-first list of recent search queries, capped at eight, in a static list mirrored
 * to a JSON file through Gson and FileSaver. LoadFromFile fills the list on the caller's thread.
 * Add, delete and clear each start a fresh AsyncTask whose arguments select the operation.
 * doInBackground builds a modified copy, swaps it into the static field and saves the file.
 */
package com.qihoo.haosou.common.mgr;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.os.AsyncTask;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryHIstoryMgr extends AsyncTask<String, Void, Void>{
    private Context mcxt=null;
    private static String m_CacheFile="Query_Filter.db";
    /**
     * Never changed in place by the background task: each change builds a new list and swaps the
     * reference, which volatile makes visible to other threads.
     */
    private static volatile List<String> m_Querys=null;
    /**
     * Cap on stored queries, applied before each insertion.
     */
    private static int mMaxQuerys = 8;

    private QueryHIstoryMgr(Context cxt){
        mcxt = cxt;
    }

    /**
     * Replaces the list only when the file parses to a non-null list, and returns true only in
     * that case.
     */
    public static boolean LoadFromFile(Context cxt){
        boolean bclearResult = false;
        if (cxt != null){
            FileSaver myfile = new FileSaver(cxt);
            String strJson = myfile.LoadJsonFromFile(m_CacheFile);
            if (!TextUtils.isEmpty(strJson)){
                try{
                    Gson gson = new Gson();
                    if(strJson.length() > 0)
                       m_Querys = gson.fromJson(strJson, new TypeToken<ArrayList<String>>() {}.getType());
                    if (m_Querys != null)
                        bclearResult = true;
                }catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        return bclearResult;
    }

    // 是否操作成功
    private boolean SaveToFile(){
        // Stays false when there is no list or context, or when serializing or saving fails.
        boolean bclearResult =false;
        if (m_Querys != null && m_Querys.size() >=0 && mcxt != null){
            try{
               Gson gson = new Gson();
               String strJson = gson.toJson(m_Querys);
               FileSaver myfile = new FileSaver(mcxt);
               bclearResult = myfile.SaveJsonToFile(m_CacheFile,strJson);
            }catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return bclearResult;
    }

    public static void AddQuery(Context cxt,String query){
        if (TextUtils.isEmpty(query))return;
        // A new task per call, since an AsyncTask instance can execute only once. By AsyncTask's
        // rules execute must be called from the main thread.
        QueryHIstoryMgr mgr = new QueryHIstoryMgr(cxt);
        if (mgr != null)
            mgr.execute(query);
    }
    public static void DeleteQuery(Context cxt,String query){
        if (TextUtils.isEmpty(query))return;
        QueryHIstoryMgr mgr = new QueryHIstoryMgr(cxt);
        if (mgr !=null){
            // The two-space second argument is the delete marker that doInBackground checks for.
            mgr.execute(query,"  ");
        }
    }

    public static void ClearAllQuery(Context cxt){
        QueryHIstoryMgr mgr = new QueryHIstoryMgr(cxt);
        if(mgr !=null){
            // Set on the caller's thread, so GetQuery returns the empty list at once. The task,
            // started with no arguments, only saves it.
            m_Querys = new ArrayList<String>();
            mgr.execute();
        }
    }

    /**
     * Returns the live reference. Later changes swap the field, so a list held by a caller does
     * not see them.
     */
    public static List<String> GetQuery() {
        if (m_Querys == null)
            m_Querys = new ArrayList<String>();
        return m_Querys;
    }

    /**
     * With no arguments it only saves. With a query plus the marker it deletes. With a query alone
     * it moves or inserts the query at the front.
     */
    @Override
    protected Void doInBackground(String... params) {
        int nIndex = 0;
        if (params.length < 1){
            SaveToFile();
            return null;
        }
        String query = params[0];
        if (TextUtils.isEmpty(query)) return null;
        if (params.length == 2 && params[1].equals("  ")) //删除指定数据
        {
           if (m_Querys == null) return null;
           List<String> querys = new ArrayList<String>(m_Querys);
           for(int i = 0; i < querys.size(); ++i){
              String querySrc = querys.get(i);
              if (TextUtils.isEmpty(querySrc)) continue;
              if (querySrc.equalsIgnoreCase(query)){
                  // Only the first case-insensitive match is removed, and the file is rewritten
                  // only when something was removed.
                  querys.remove(i);
                  m_Querys = querys;
                  SaveToFile();
                  return null;
              }
           }
           return null;
        }
        List<String> querys = (m_Querys == null) ? new ArrayList<String>() : new ArrayList<String>(m_Querys);
        int nsize = querys.size();
        for(nIndex =0; nIndex < nsize; ++nIndex)
        {
            String csid = querys.get(nIndex);
            if (!TextUtils.isEmpty(csid) && csid.equalsIgnoreCase(query)){
                querys.remove(nIndex);
                break;
            }
        }
        nsize = querys.size();
        // Example: eight stored queries, the new one not among them, means the oldest (last) is
        // dropped and the new one goes to index 0, leaving eight. A repeated query was already
        // removed above, so it just moves to the front.
        if (nsize >= mMaxQuerys)
            querys.remove(nsize-1);
        querys.add(0,query);
        m_Querys = querys;
        SaveToFile();
        return null;
    }
}
