/*
 * Fetches the life-service banner over HTTP with Volley, parses it with Gson into a
 * BannerTypeCard, stores it on the application singleton, caches the raw JSON in a file and posts
 * a BannerDataReset event so listeners know to refresh. A network error only posts the event,
 * while a parse error first reloads the last cached banner file through LoadBannerConfig. Separate
 * loaders read the life-service or sort JSON and the filtration list from a saved file, falling
 * back to bundled raw resources when the file is empty or cannot be parsed. Results are never
 * returned; they are published through setters on QihooApplication.
 */
package com.qihoo.shenbian.manager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.shenbian.bean.BannerTypeCard;
import com.qihoo.shenbian.bean.LifeServiceBean;
import com.qihoo.shenbian.bean.filtration.FiltrationBarBean;
import com.qihoo.shenbian.bean.gson.SortBean;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.shenbian.properties.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NetConfigMgr {
    /**
     * Used only by loadDataFromJSON to build its FileSaver; the other methods use the application
     * instance instead.
     */
    private Context mContext;

    //地铁
    private static final String SUBWAY = "subway";
    //外卖
    private static final String ONEBOX = "onebox_waimai";
    //出行
    private static final String GOOUT = "出行";


    public NetConfigMgr(Context context) {
        this.mContext = context;
    }

    //获取卡片数据
    public void requestBannerData() {
        // An empty URL means no request is sent and no reset event is posted.
        String url = UrlConfig.getLifeServiceBannerUrl();
        if (!TextUtils.isEmpty(url)) {
            startPullData(url,"banner_lifeservice");
        }
    }

    /**
     * The from tag names the data source; only "banner_lifeservice" leads to storing, caching or
     * events, so any other tag is fetched and parsed with no lasting effect.
     */
    private void startPullData(String url,final String from) {
        StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String rootObject) {
                // An empty body is only logged: no event is posted and the cache is left
                // untouched.
                if (!TextUtils.isEmpty(rootObject)) {
                    parseBannerData(rootObject,from);
                } else {
                    LogUtils.e("Banner", "requestBannerData error!!! empty response");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e("Banner", "requestCardData error!!! " + error.getMessage());
                // The event is posted even on failure, so listeners get a signal whether or not
                // new data arrived.
                if (from.equals("banner_lifeservice")) {
                    QEventBus.getEventBus().post(new ApplicationEvents.BannerDataReset("banner_lifeservice"));
                }
            }
        });
        // The request is asynchronous; this method returns before either callback runs.
        HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void parseBannerData(String rootString,String from) {
        LogUtils.i("Banner", "parseBannerData.....");
        if (!TextUtils.isEmpty(rootString)) {
            Gson gson = new Gson();
            BannerTypeCard result;
            try {
                result = gson.fromJson(rootString, new TypeToken<BannerTypeCard>() {
                }.getType());
                // A null parse result returns silently, with no event and no cache write.
                if (result == null) {
                    return;
                }
            } catch (Exception e) {
                LogUtils.e("card", "parseBannerData error!!!" + e.getMessage());
                // Reloading the cached file before posting the event means the application already
                // holds the cached banner, if one exists, when listeners react.
                LoadBannerConfig(from);
                if (from.equals("banner_lifeservice")) {
                    QEventBus.getEventBus().post(new ApplicationEvents.BannerDataReset("banner_lifeservice"));
                }
                return;
            }

            // The file is written only after a successful parse, so a malformed response never
            // overwrites the cached copy.
            FileSaver coffile = new FileSaver(QihooApplication.getInstance());
            if (from.equals("banner_lifeservice")) {
                QihooApplication.getInstance().setLifeServiceBanner(result);
                QEventBus.getEventBus().post(new ApplicationEvents.BannerDataReset("banner_lifeservice"));
                coffile.SaveJsonToFile("lifeservice_banner.json", rootString);
            }
        }
    }


    /**
     * For any tag other than "banner_lifeservice", sJson stays null, Gson returns null for null
     * input and the method returns without changing anything.
     */
    public void LoadBannerConfig(String from) {
        FileSaver coffile = new FileSaver(QihooApplication.getInstance());
        String sJson = null;
        if (from.equals("banner_lifeservice")) {
            sJson = coffile.LoadJsonFromFile("lifeservice_banner.json");
            if (TextUtils.isEmpty(sJson)) {
                return;
            }
        }

        Gson gson = new Gson();
        BannerTypeCard result = null;
        try {
            result = gson.fromJson(sJson, new TypeToken<BannerTypeCard>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (result == null) {
            return;
        }

        if (from.equals("banner_lifeservice")) {
            QihooApplication.getInstance().setLifeServiceBanner(result);
        }
    }

    //读取已保存的json数据，没有则使用本地默认数据
    public void loadDataFromJSON(String path) {
        // Records whether the bundled resource was already used, so a parse failure does not retry
        // the same resource.
        boolean isLocal = false;
        FileSaver mFileSaver = new FileSaver(mContext);
        if (mFileSaver != null) {
            try {
                String oldJSON = mFileSaver.LoadJsonFromFile(path);
                if (TextUtils.isEmpty(oldJSON)) {
                    oldJSON = getLocalData(path);
                    isLocal = true;
                }
                Gson gson = new Gson();
                // The path picks the bean type: "lifeservice.json" gives a LifeServiceBean, and
                // any other path is parsed as sort data.
                if (path.equals("lifeservice.json")) {
                    LifeServiceBean mLifeServiceBean = gson.fromJson(oldJSON, new TypeToken<LifeServiceBean>() {
                    }.getType());
                    QihooApplication.getInstance().setLifeServiceBean(mLifeServiceBean);
                } else {
                    SortBean mOriginSortBean = gson.fromJson(oldJSON, new TypeToken<com.qihoo.shenbian.bean.gson.SortBean>() {
                    }.getType());
                    QihooApplication.getInstance().setOriginSortBean(mOriginSortBean);
                    // Two separate objects are stored, the parsed original and a clone of it; if
                    // parsing gave null, this line throws and the catch falls back to the bundled
                    // resource.
                    SortBean mSortBean = (SortBean) mOriginSortBean.clone();
                    QihooApplication.getInstance().setSortBean(mSortBean);
                }
            } catch (Exception e) {
                LogUtils.e(e);
                if(!isLocal) {
                    LoadLocalData(path);
                }
            }
        }
    }

    /**
     * Copies the raw resource byte by byte until read returns -1, then decodes it with the
     * platform default charset; an IOException yields an empty string.
     */
    private String getLocalData(String path) {
        int ctr;
        InputStream inputStream = null;
        if (path.equals("lifeservice.json")) {
            inputStream = QihooApplication.getInstance().getResources().openRawResource(R.raw.lifeservice);
        } else {
            inputStream = QihooApplication.getInstance().getResources().openRawResource(R.raw.sort_default);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String localFile = "";
        try {
            ctr = inputStream.read();
            while (ctr != -1) {
                byteArrayOutputStream.write(ctr);
                ctr = inputStream.read();
            }
            localFile = byteArrayOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return localFile;
    }

    /**
     * Unlike loadDataFromJSON, it skips the saved file and swallows every exception silently; a
     * null parse result of the life-service data is still passed to the setter.
     */
    public void LoadLocalData(String path) {
        String sJson = getLocalData(path);
        Gson gson = new Gson();

        try {
            if(path.equals("lifeservice.json")) {
                LifeServiceBean mOriginLifeServiceBean = gson.fromJson(sJson, new TypeToken<LifeServiceBean>() {
                }.getType());
                QihooApplication.getInstance().setLifeServiceBean(mOriginLifeServiceBean);
            } else {
                SortBean mOriginSortBean = gson.fromJson(sJson, new TypeToken<com.qihoo.shenbian.bean.gson.SortBean>() {
                }.getType());
                QihooApplication.getInstance().setOriginSortBean(mOriginSortBean);
                SortBean mSortBean = (SortBean) mOriginSortBean.clone();
                QihooApplication.getInstance().setSortBean(mSortBean);
            }
        }catch (Exception e) {
        }
    }


    /**
     * Same pattern as loadDataFromJSON for the filtration list: the saved "filtrtion.json" comes
     * first, then the bundled default.
     */
    public void LoadFiltrationConfig() {
        boolean isLocal = false;
        try {
            FileSaver coffile = new FileSaver(QihooApplication.getInstance());
            String sJson = coffile.LoadJsonFromFile("filtrtion.json");
            if (TextUtils.isEmpty(sJson)) {
                sJson = getLocalFiltrationFile();
                isLocal = true;
            }

            Gson gson = new Gson();
            List<FiltrationBarBean> result = gson.fromJson(sJson, new TypeToken<List<FiltrationBarBean>>() {
            }.getType());
            // A null result leaves the previously set filtration list in place.
            if (result != null) {
                QihooApplication.getInstance().setFiltrationBean(result);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            if(!isLocal) {
                LoadLocalFiltrationConfig();
            }
        }
    }

    /**
     * Reads the bundled filtration default byte by byte; an IOException gives an empty string,
     * which Gson parses to null.
     */
    private String getLocalFiltrationFile() {
        int ctr;
        InputStream inputStream = QihooApplication.getInstance().getResources().openRawResource(R.raw.filtration_default);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String localFile = "";
        try {
            ctr = inputStream.read();
            while (ctr != -1) {
                byteArrayOutputStream.write(ctr);
                ctr = inputStream.read();
            }
            localFile = byteArrayOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return localFile;
    }
    /**
     * Parses only the bundled default; on a parse error or a null result the application's list is
     * left unchanged.
     */
    public void LoadLocalFiltrationConfig() {
        String sJson = getLocalFiltrationFile();
        Gson gson = new Gson();
        List<FiltrationBarBean> result = null;
        try {
            result = gson.fromJson(sJson, new TypeToken<List<FiltrationBarBean>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (result != null) {
            QihooApplication.getInstance().setFiltrationBean(result);
        }
    }
}
