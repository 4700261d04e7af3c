/*
 * Loads a list of trending search words, parses it into NewsBean entries and publishes it as a
 * sticky OnHotwordsUpdated event on QEventBus. Callers go through the singleton's update methods.
 * The cached JSON file, or the built-in default when that file can't be read or parsed, is posted
 * first. A network fetch runs only when the cached file is older than the refresh interval. Every
 * read, fetch and write runs on one background thread, so tasks run in the order they were queued.
 * Lock files in the cache directory coordinate file access and fetches with other processes.
 */
package com.qihoo.haosou.common.mgr;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.query.bean.NewsBean;
import com.qihoo.haosou.common.util.FinalHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotwordsManager {
    /**
     * Age in milliseconds (five minutes) after which the cached file counts as stale.
     */
    private static final int HOTWORDS_REFRESH_INTERVAL = 300000;

    private static final String HOTWORDS_PERSIST_FILE = "hotwords.json";
    private static final String HOTWORDS_LOCK_FILE = "hotwords.lock";
    private static final String HOTWORDS_HTTP_REQ_LOCK_FILE = "hotwords_http.lock";
    /**
     * Shared by all callers; it is read before a fetch task is queued and is true only while such
     * a task is running, so extra requests are dropped.
     */
    private static AtomicBoolean isHTTPFetching = new AtomicBoolean(false);

    private static final String HOTWORDS_API_URL = "http://m.so.com/mhtml/app_index/app_news.json?src=msearch_app_index_hotwords";

    /**
     * Fallback JSON in the same shape the parser expects, used when the cache file is missing or
     * unreadable.
     */
    private static final String DEFAULT_HOTWORDS = "{\"timestamp\":\"195110\",\"data\":[{\"title\":\"爸爸去哪\",\"search_word\":\"爸爸去哪\",\"n\":20560,\"recordTime\":\"2014-01-06 12:01:26\",\"stats\":\"new\"},{\"title\":\"盘点五大网络爽文\",\"search_word\":\"小说\",\"n\":8490,\"recordTime\":\"2014-01-06 18:15:00\",\"stats\":\"\"},{\"title\":\"最新黄金价格\",\"search_word\":\"黄金价格\",\"n\":6120,\"recordTime\":\"2014-01-06 18:13:12\",\"stats\":\"\"},{\"title\":\"汽车违章查询\",\"search_word\":\"查违章\",\"n\":14626,\"recordTime\":\"2014-01-06 12:03:33\",\"stats\":\"\"},{\"title\":\"手机斗地主\",\"search_word\":\"手机斗地主\",\"n\":15265,\"recordTime\":\"2014-01-06 12:02:51\",\"stats\":\"new\"},{\"title\":\"双色球开奖结果\",\"search_word\":\"双色球\",\"n\":9190,\"recordTime\":\"2014-01-06 12:00:15\",\"stats\":\"\"}]}";

    private static HotwordsManager instance = new HotwordsManager();
    private HotwordsManager(){}

    private ExecutorService executorService;
    {
        // A single worker thread runs the cache reads and network fetches one at a time, in the
        // order they were queued.
        executorService = Executors.newSingleThreadExecutor();
    }

    public static HotwordsManager getInstance(){
        return instance;
    }

    /**
     * Returns null for empty input or on any error, including a missing key in any element, so
     * callers never get a partial list.
     */
    private List<NewsBean> parseJSONResponse(String hotws_json){
        if(TextUtils.isEmpty(hotws_json))
            return null;
        try {
            List<NewsBean> hotwordsList = new ArrayList<NewsBean>();
            JSONObject resultObject = new JSONObject(hotws_json);
            JSONArray tokenArray = resultObject.getJSONArray("data");
            for (int i=0; i<tokenArray.length(); i++){
                NewsBean hotwordsBean = new NewsBean();
                JSONObject hotwordsObj = tokenArray.getJSONObject(i);
                hotwordsBean.titleString = hotwordsObj.getString("title");
                hotwordsBean.recordTime = hotwordsObj.getString("recordTime");
                // The search_word value, not a URL, is stored in urlString.
                hotwordsBean.urlString = hotwordsObj.getString("search_word");
                String stats = hotwordsObj.getString("stats").trim();
                // Only the exact trimmed values new and hot set a flag; any other value, such as
                // an empty string, leaves both flags false.
                if (stats.equals("new")) {
                    hotwordsBean.isNew = true;
                } else if (stats.equals("hot")) {
                    hotwordsBean.isHot = true;
                }
                hotwordsBean.peopleNum = hotwordsObj.getInt("n");
                hotwordsList.add(hotwordsBean);
            }
            return hotwordsList;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Copies the stream in 1024-byte chunks; if a read fails, the bytes read so far are still
     * returned.
     */
    private String getDataFromStream(FileInputStream inStream){
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while( (len = inStream.read(buffer)) != -1 ){
                outSteam.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = outSteam.toByteArray();
        // Decodes with the platform default charset.
        String json = new String(data);
        return json;
    }

    /**
     * Returns the parsed cache file, or the parsed default list if opening, reading or parsing the
     * file fails.
     */
    private List<NewsBean> getPersistedHotWords(Context context){
        RandomAccessFile lockAccessFile = null;
        FileLock globalLock = null;
        FileInputStream fileInputStream = null;
        try {
            lockAccessFile = new RandomAccessFile(new File(context.getCacheDir(), HOTWORDS_LOCK_FILE), "rw");
            // Blocking exclusive lock over the whole lock file; this waits until a writer in
            // another process has released it, so a half-written file is not read.
            globalLock = lockAccessFile.getChannel().lock(0, Long.MAX_VALUE, false);
            if(globalLock != null) {
                if(!globalLock.isValid()) {
                }
            }
            if(globalLock != null) {
                // The data file lives in the app's internal files directory, while the lock file
                // is in the cache directory.
                fileInputStream = context.openFileInput(HOTWORDS_PERSIST_FILE);
                String token_json = getDataFromStream(fileInputStream);
                List<NewsBean> hotwordsList = parseJSONResponse(token_json);
                if(hotwordsList != null)
                    return hotwordsList;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            //解除锁定状态
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (globalLock != null) {
                    globalLock.release();
                }

                if (lockAccessFile != null) {
                    lockAccessFile.close();
                }
                context.deleteFile(HOTWORDS_LOCK_FILE);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
        //本地缓存不可用时使用默认热词
        return parseJSONResponse(DEFAULT_HOTWORDS);
    }

    /**
     * Writes are best effort: if the lock is busy or any step throws, the file is left unchanged
     * and nothing is reported.
     */
    private void persistHotWords(Context context, String hotws_json){
        RandomAccessFile lockAccessFile = null;
        FileLock globalLock = null;
        boolean needSaveJsonFile = true;
        FileOutputStream fileOutputStream = null;
        try {
            lockAccessFile = new RandomAccessFile(new File(context.getCacheDir(), HOTWORDS_LOCK_FILE), "rw");
            // Unlike the reader, tryLock does not wait; it returns null when another process holds
            // the lock, which skips the write.
            globalLock = lockAccessFile.getChannel().tryLock(0, Long.MAX_VALUE, false);
            if(globalLock ==null || !globalLock.isValid()) {
                needSaveJsonFile = false;
            }

            if(needSaveJsonFile) {
                // MODE_PRIVATE replaces any previous content, so the file always holds one
                // complete JSON response.
                fileOutputStream = context.openFileOutput(HOTWORDS_PERSIST_FILE, Context.MODE_PRIVATE);
                fileOutputStream.write(hotws_json.getBytes());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            //解除锁定状态
            try {
                if(needSaveJsonFile) {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
                if (globalLock != null) {
                    globalLock.release();
                }

                if (lockAccessFile != null) {
                    lockAccessFile.close();
                }
                context.deleteFile(HOTWORDS_LOCK_FILE);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * A missing file has lastModified of 0, so it always counts as stale. Example: a file written
     * 240000 ms ago gives 240000, which is not above 300000, so this returns false.
     */
    private boolean isExceedUpdateInterval(Context context){
        File hotwordsFile = context.getFileStreamPath(HOTWORDS_PERSIST_FILE);
        long lastUpdateTime = hotwordsFile.lastModified();
        if((System.currentTimeMillis() - lastUpdateTime) > HOTWORDS_REFRESH_INTERVAL){
            return true;
        }
        return false;
    }

    /**
     * The cache read is queued before the fetch on the single thread, so fresh network data posted
     * later replaces the cached sticky event.
     */
    public void update(Context context){
        //已有粘性事件时不再读取本地缓存
        if(QEventBus.getEventBus().getStickyEvent(OnHotwordsUpdated.class) == null){
            updateByPersistedData(context.getApplicationContext());
        }

        //只有在缓存过期的情况下才向服务器发起网络请求，否则不需要
        if(isExceedUpdateInterval(context.getApplicationContext())) {
            updateByHTTPRequest(context.getApplicationContext());
        }
    }

    /**
     * Same cache step as update, without any network request.
     */
    public void updateFromLocal(Context context) {
        if(QEventBus.getEventBus().getStickyEvent(OnHotwordsUpdated.class) == null){
            updateByPersistedData(context.getApplicationContext());
        }

    }

    /**
     * Same network step as update, without reading the cache.
     */
    public void updateFromNet(Context context) {
        if(isExceedUpdateInterval(context.getApplicationContext())) {
            updateByHTTPRequest(context.getApplicationContext());
        }
    }

    /**
     * Sticky event: later subscribers receive the last posted list, and its presence tells the
     * update methods that the cache has already been loaded.
     */
    public static class OnHotwordsUpdated {
        public OnHotwordsUpdated(List<NewsBean> hotwordsList) {
            this.hotwordsList = hotwordsList;
        }

        public List<NewsBean> hotwordsList;
    }

    private void updateByHTTPRequest(final Context context){
        if(context == null || executorService == null)
            return;
        // The flag is set only inside the task, so two calls made before the first task starts can
        // both queue a fetch; the cross-process lock below is the second guard.
        if(isHTTPFetching.get())
            return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile lockAccessFile = null;
                FileLock globalLock = null;
                try {
                    isHTTPFetching.set(true);
                    lockAccessFile = new RandomAccessFile(new File(context.getCacheDir(), HOTWORDS_HTTP_REQ_LOCK_FILE), "rw");
                    // Non-blocking, so if another process is already fetching, this task skips the
                    // request.
                    globalLock = lockAccessFile.getChannel().tryLock(0, Long.MAX_VALUE, false);
                    if (globalLock != null && globalLock.isValid()) {
                        Object response = new FinalHttp().getSync(HOTWORDS_API_URL, null);
                        // Only a non-empty String response is used; any other result type or an
                        // exception ends the task with nothing posted.
                        if(response instanceof String && !TextUtils.isEmpty((String)response)) {
                            String hotwords_json = (String) response;

                            List<NewsBean> hotwordsList = parseJSONResponse(hotwords_json);
                            if (hotwordsList != null) {
                                //解析成功后刷新UI并写入缓存文件
                                QEventBus.getEventBus().postSticky(new HotwordsManager.OnHotwordsUpdated(hotwordsList));

                                persistHotWords(context, hotwords_json);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    //解除锁定状态
                    try {
                        if (globalLock != null) {
                            globalLock.release();
                        }

                        if (lockAccessFile != null) {
                            lockAccessFile.close();
                        }
                        context.deleteFile(HOTWORDS_HTTP_REQ_LOCK_FILE);
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }
                    // Reset in finally so a failed request does not block later fetches.
                    isHTTPFetching.set(false);
                }
            }
        });
    }

    /**
     * Always posts a result, which is the default list when there is no usable cache, so
     * subscribers receive a list even on first run.
     */
    private void updateByPersistedData(final Context context){
        if(context == null || executorService == null)
            return;

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<NewsBean> hotwordsList = getPersistedHotWords(context);
                QEventBus.getEventBus().postSticky(new OnHotwordsUpdated(hotwordsList));
            }
        });

    }


}
