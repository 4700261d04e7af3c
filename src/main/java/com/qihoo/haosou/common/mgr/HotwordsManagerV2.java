/*
 * Keeps an in-memory list of trending search words, fills it from a cached JSON file and from an
 * HTTPS endpoint, and pushes each new list to registered callbacks. Both loads run as tasks on one
 * single-thread executor, so they execute in submission order. update() queues the cached load
 * first and a network fetch only when the cache file is older than the refresh interval. A
 * successful fetch replaces the shared list, notifies listeners and overwrites the cache file with
 * the raw response, which later cached loads parse again with the same parser.
 */
package com.qihoo.haosou.common.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.haosou.common.query.bean.HotBean;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.common.util.FinalHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotwordsManagerV2 {

    private static final String TAG = "HotwordsManagerV2";
    /**
     * The %s is filled with DeviceUtils.getVerifyId(context) in updateByHTTPRequest, and the
     * response must match the shape parseJSONResponse expects.
     */
    public static final String HOTWORDS_API_URL = "https://mbsug.ssl.so.com/idxdata/get?wid=%s&type=hot&hotnum=10&hotinclude=key_word,hot" ;
    public static final String HOTWORDS_API_URL_5_0 = "https://mbsug.ssl.so.com/recommend/query?src=android_home_hotwords&u=%s" ;
    private static final String HOTWORDS_PERSIST_FILE = "hotwords_v2.json" ;
    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes, compared against the cache file's last-modified
     * time.
     */
    private static final int HOTWORDS_REFRESH_INTERVAL = 1000 * 60 * 5 ;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static HotwordsManagerV2 instance = new HotwordsManagerV2() ;
    /**
     * Null until a load succeeds; written on the executor thread and read by getHotwordsList from
     * any thread without locking.
     */
    private List<HotBean> mHotwordsList ;
    private volatile List<OnHotwordsUpdated> mHotwordsUpdateListener ;
    /**
     * Set and cleared inside the fetch task, so it only rejects calls made while a fetch task is
     * actually running.
     */
    private static AtomicBoolean isHTTPFetching = new AtomicBoolean(false) ;
    /**
     * One worker thread, so the cached load and the network fetch never run at the same time and
     * run in the order they were queued.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor() ;

    private HotwordsManagerV2() {

    }

    public static HotwordsManagerV2 getInstance() {
        return instance ;
    }

    /**
     * Duplicates (by equals) are ignored. The list is created on first registration, and updates
     * are only stored once it exists. CopyOnWriteArrayList lets the executor thread iterate it
     * while callers register or unregister.
     */
    public synchronized void registerHotwordsUpdateListener(OnHotwordsUpdated listener) {
        if (null != listener) {
            if (null == mHotwordsUpdateListener) {
                mHotwordsUpdateListener = new CopyOnWriteArrayList<OnHotwordsUpdated>() ;
            }
            if (mHotwordsUpdateListener.indexOf(listener) == -1) {
                mHotwordsUpdateListener.add(listener) ;
            }
        }
    }

    /**
     * Removes at most one entry, and the list object stays even when empty, so later updates are
     * still stored.
     */
    public synchronized void unregisterHotwordsUpdateListener(OnHotwordsUpdated listener) {
        if (null != mHotwordsUpdateListener && null != listener) {
            int index = mHotwordsUpdateListener.indexOf(listener) ;
            if (index != -1) {
                mHotwordsUpdateListener.remove(index) ;
            }
        }
    }

    /**
     * Runs on the executor thread and hands every listener the same list instance, in registration
     * order.
     */
    private void notifyHotwordsUpdate(List<HotBean> hotwords) {
        if (null != mHotwordsUpdateListener) {
            for (OnHotwordsUpdated update : mHotwordsUpdateListener) {
                if (null == update) {
                    continue ;
                }
                update.onUpdate(hotwords);
            }
        }
    }

    /**
     * Returns the shared instance, or null if nothing has loaded yet.
     */
    public List<HotBean> getHotwordsList() {
        return mHotwordsList ;
    }

    // Expects {"data": {"hot": [{"key_word": ..., "hot": ...}, ...]}}
    private List<HotBean> parseJSONResponse(String jsonResponse) {
        if (TextUtils.isEmpty(jsonResponse)) {
            Log.e(TAG, "HotwordsManager::parseJSONResponse, jsonResponse is empty!") ;
            return null ;
        }
        try {
            List<HotBean> hotwordsList = new ArrayList<HotBean>() ;
            JSONObject jsonObj = new JSONObject(jsonResponse) ;
            // A missing "data" or "hot" key throws, and the catch below turns that into null.
            JSONArray dataArray = jsonObj.getJSONObject("data").getJSONArray("hot") ;
            for (int i = 0; i < dataArray.length(); i++) {
                HotBean news = new HotBean() ;
                JSONObject itemObj = dataArray.getJSONObject(i) ;
                news.key_word = itemObj.getString("key_word") ;
                news.hot = itemObj.getString("hot") ;
                // The id is the array position, so three items get ids 0, 1 and 2.
                news.id = i;
                hotwordsList.add(news) ;
            }
            return hotwordsList ;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * Reads to end of stream and decodes with the platform default charset. On a read error it
     * returns whatever bytes arrived before it.
     */
    private String getDataFromStream(FileInputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] content_byte = bos.toByteArray();
        return new String(content_byte);
    }

    /**
     * Returns null when the file does not exist, because the open exception is swallowed, and also
     * when the content does not parse.
     */
    private List<HotBean> getPersistedHotWords(Context context) {
        FileInputStream inputStream = null ;
        try {
            inputStream = context.openFileInput(HOTWORDS_PERSIST_FILE) ;

            List<HotBean> hotwordsList = parseJSONResponse(getDataFromStream(inputStream)) ;
            if (null != hotwordsList) {
                return hotwordsList ;
            }
        } catch (Throwable e) {
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return null ;
    }

    /**
     * Replaces the whole file. The write also moves the last-modified time that
     * isExceedUpdateInterval measures from.
     */
    private void persistHotWords(Context context, String hotwords) {
        FileOutputStream outputStream = null ;
        try {
            outputStream = context.openFileOutput(HOTWORDS_PERSIST_FILE, Context.MODE_PRIVATE) ;
            outputStream.write(hotwords.getBytes()) ;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isExceedUpdateInterval(Context context) {
        File hotwordsPersistFile = context.getFileStreamPath(HOTWORDS_PERSIST_FILE) ;
        // File.lastModified gives 0 for a missing file, so the first run always counts as stale.
        long lastUpdateTime = hotwordsPersistFile.lastModified() ;
        // Example: a file written 240000 ms ago gives 240000 > 300000, which is false, so no fetch
        // happens.
        return System.currentTimeMillis() - lastUpdateTime > HOTWORDS_REFRESH_INTERVAL ;
    }

    public void update(Context context) {
        // Queued before the network task, so listeners get the cached list before any fresh one.
        // The staleness check runs on the caller's thread before either task starts.
        updateByPersistedData(context.getApplicationContext()) ;
        if (isExceedUpdateInterval(context.getApplicationContext())) {
            updateByHTTPRequest(context.getApplicationContext());
        }
    }

    public void updateFromLocal(Context context) {
        // Loads from disk only while nothing is held in memory.
        if(mHotwordsList == null) {
            updateByPersistedData(context.getApplicationContext());
        }
    }

    public void updateFromNet(Context context) {
        if (isExceedUpdateInterval(context.getApplicationContext())) {
            updateByHTTPRequest(context.getApplicationContext());
        }
    }

    private void updateByHTTPRequest(final Context context) {
        if (null == context || null == executorService || isHTTPFetching.get()) {
            return ;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    isHTTPFetching.set(true);
                    String hotwordsUrl = String.format(HOTWORDS_API_URL, new Object[]{DeviceUtils.getVerifyId(context)});
                    FinalHttp http = new FinalHttp();
                    // The request is sent with null parameters. Anything but a non-empty String is
                    // logged and dropped, and the finally block still clears the flag.
                    Object response = http.getSync(hotwordsUrl, null);
                    if (!(response instanceof String) || TextUtils.isEmpty((String) response)) {
                        Log.e(TAG, "Hotwords HTTP response object invalid!");
                        return;
                    }
                    String jsonResponse = (String) response;
                    List<HotBean> hotwordsList = parseJSONResponse(jsonResponse);
                    // A list that fails to parse never reaches the cache file, so the file only
                    // holds content that parsed. Nothing is stored unless the listener list
                    // exists.
                    if (null != hotwordsList && null != mHotwordsUpdateListener) {
                        mHotwordsList = hotwordsList;
                        notifyHotwordsUpdate(hotwordsList);
                        persistHotWords(context, jsonResponse);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit path, including the early return above and thrown errors.
                    isHTTPFetching.set(false);
                }
            }
        }) ;
    }

    private void updateByPersistedData(final Context context) {
        if (null == context || null == executorService) {
            return ;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<HotBean> hotwordsList = getPersistedHotWords(context) ;
                // Uses the same listener-list condition as the network path, so a cached list is
                // also ignored before the first registration.
                if (null != mHotwordsUpdateListener && null != hotwordsList) {
                    mHotwordsList = hotwordsList ;
                    notifyHotwordsUpdate(mHotwordsList);
                }
            }
        }) ;
    }

    /**
     * Called on the manager's executor thread, not the thread that registered or called update.
     */
    public interface OnHotwordsUpdated {
        public void onUpdate(List<HotBean> hotwords) ;
    }
}
