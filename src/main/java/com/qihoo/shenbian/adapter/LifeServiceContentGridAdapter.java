/*
 * Feeds a grid of life-service entries. setLifeContents filters out "charge" entries when
 * Constant.mIsMobileSafeExist is false and then refreshes the grid. getView binds each entry's
 * name and icon, loading a remote image or falling back to a bundled drawable found by name. A
 * click dispatches on the entry's handler: "charge" runs ChargeHelper, "city" and "city_name"
 * append the encoded agreed city, and "didi" either launches a plugin activity or appends real
 * coordinates. Afterwards, entries with a nonzero id get a city code and QToken wrapping, the URL
 * is posted as a LoadUrl event, and the click is counted.
 */
package com.qihoo.shenbian.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.aidl.location.AgreedPosition;
import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.shenbian.bean.LifeServiceBean;
import com.qihoo.shenbian.bean.LifeServiceBean.LifeService.LifeContent;
import com.qihoo.shenbian.properties.Constant;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.util.ChargeHelper;
import com.qihoo.shenbian.view.FadeInImageListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 生活服务页面 罗列的生活服务类型
 */
public class LifeServiceContentGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The empty default lets getCount return 0 before any data arrives. setLifeContents replaces
     * it with the caller's list.
     */
    private List<LifeContent> lifeContents = new ArrayList<LifeContent>();

    public LifeServiceContentGridAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setLifeContents(List<LifeServiceBean.LifeService.LifeContent> lifeContents) {
        // The caller's list object is kept and filtered in place through the iterator, so the
        // caller's list loses the same entries and must support remove.
        this.lifeContents = lifeContents;

        Iterator<LifeServiceBean.LifeService.LifeContent> iterator = lifeContents.iterator();
        while (iterator.hasNext()) {
            LifeServiceBean.LifeService.LifeContent mLifeContent = iterator.next();
            // 过滤掉手机安全
            String handler = mLifeContent.getHandler();
            // An entry is removed only when the flag is false and its handler is exactly "charge".
            // Entries with a null or empty handler always stay.
            if (!Constant.mIsMobileSafeExist && !TextUtils.isEmpty(handler) && handler.equals("charge")) {
                iterator.remove();
            }
        }

        // Refreshing after filtering keeps removed entries out of the grid.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lifeContents.size();
    }

    @Override
    public LifeContent getItem(int position) {
        return lifeContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A holder is created on every call, but for a recycled view it is replaced by the one
        // cached in the view's tag.
        LifeServiceGridViewHolder lifeServiceGridViewHolder =new LifeServiceGridViewHolder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lifeservice_content, null);
            lifeServiceGridViewHolder.rootView = view;

            lifeServiceGridViewHolder.mMainImageView = (ImageView) view.findViewById(R.id.item_lifeservice_image);
            lifeServiceGridViewHolder.mLifeServiceGridTextView  = (TextView)view.findViewById(R.id.item_lifeservice_name);
            view.setTag(lifeServiceGridViewHolder);
        } else {
            lifeServiceGridViewHolder = (LifeServiceGridViewHolder) view.getTag();
        }
        final LifeServiceBean.LifeService.LifeContent lifeContent = getItem(position);
        if (lifeContent != null) {
            String type = lifeContent.getType();
            if (!TextUtils.isEmpty(type)) {
                lifeServiceGridViewHolder.mLifeServiceGridTextView.setText(type);
            } else {
                // An empty type hides the label instead of showing blank text.
                lifeServiceGridViewHolder.mLifeServiceGridTextView.setVisibility(View.GONE);
            }

            ImageLoader mImageLoader = HttpManager.getInstance().getImageLoader();
            String mImgUrl = lifeContent.getImg_url();
            // The image view is tagged with the URL it should display, and the same URL is given
            // to the listener below.
            lifeServiceGridViewHolder.mMainImageView.setTag(mImgUrl);
            if (mImageLoader != null && !TextUtils.isEmpty(mImgUrl)) {
                mImageLoader.get(mImgUrl, new FadeInImageListener(lifeServiceGridViewHolder.mMainImageView, QihooApplication.getInstance(), ScaleType.FIT_XY, true, R.drawable.default_download, mImgUrl), 0, 0);
            } else {
                // This fallback runs when there is no loader or no image URL. getIdentifier
                // returns 0 for an unknown name, in which case the image is left untouched.
                String iconName = lifeContent.getImg_name();
                if (!TextUtils.isEmpty(iconName)) {
                    LogUtils.d("lifeContent  getImg_name() :" + lifeContent.getImg_name());
                    int resId;
                    try {
                        String defPackage = QihooApplication.getInstance().getPackageName();
                        resId = QihooApplication.getInstance().getResources().getIdentifier(iconName, "drawable", defPackage);
                        LogUtils.d("lifeContent  resId :" + resId);
                        if (resId > 0) {
                            lifeServiceGridViewHolder.mMainImageView.setImageResource(resId);
                        }
                    } catch (Exception e) {
                    	 // If the resource lookup throws, the placeholder drawable is shown
                    	 // instead.
                    	 lifeServiceGridViewHolder.mMainImageView.setImageResource(R.drawable.default_download);
                        LogUtils.e(e.getMessage());
                    }

                }
            }
        }

        lifeServiceGridViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read fresh on each click, and the handler branches below may append
                // parameters to it.
                String destUrl = lifeContent.getDest_url();

                String type = lifeContent.getType();
                // The id is parsed as an int, and only a nonzero id later adds the city code and
                // QToken wrapping.
                int tempId = Integer.valueOf(lifeContent.getId());

                String handler = lifeContent.getHandler();

                if (!TextUtils.isEmpty(handler)) {
                    if (handler.equals("charge")) {
                        //手机安全插件
                        ChargeHelper helper = ChargeHelper.getInstance(LifeServiceContentGridAdapter.this.mContext);
                        helper.charge();

                        if (!TextUtils.isEmpty(lifeContent.getCount_name())) {
                            UrlCount.functionCount(lifeContent.getCount_name());
                        }

                        // The charge path returns here, so no URL is loaded for it.
                        return;
                    } else if (handler.equals("city")) {
                        String city = "";
                        try {
                            // A null city name is encoded as an empty string.
                            String agreedCity = AgreedPosition.getInstance().getCityname();
                            // For example, this produces "city=" plus the UTF-8 encoded agreed
                            // city name, merged in through UrlCount.mergeParams only when destUrl
                            // is non-empty.
                            city = URLEncoder.encode(agreedCity == null ? "" : agreedCity, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.d(e.toString());
                        }
                        if (!TextUtils.isEmpty(destUrl)) {
                            String praramString = "city=" + city;
                            destUrl = UrlCount.mergeParams(destUrl, praramString);
                        }
                    } else if (handler.equals("city_name")) {
                        String cityname = "";
                        try {
                            String agreeCityName = AgreedPosition.getInstance().getCityname();
                            if (!TextUtils.isEmpty(agreeCityName)) {
                                // 城市名统一以“市”结尾
                                cityname = agreeCityName.contains("市") ? agreeCityName : agreeCityName + "市";
                            }
                            cityname = URLEncoder.encode(cityname, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.d(e.toString());
                        }
                        if (!TextUtils.isEmpty(destUrl)) {
                            String praramString = "city_name=" + cityname;
                            destUrl = UrlCount.mergeParams(destUrl, praramString);
                        }
                    } else if (handler.equals("didi")) {
                        // The real position's X is passed as longitude and its Y as latitude, both
                        // to the plugin and in the web URL.
                        String fromlng = RealPosition.getInstance().getX();
                        String fromlat = RealPosition.getInstance().getY();

                        boolean didi_plugin_installed = false;
                        try {
                            // 检查扩展是否安装
                            didi_plugin_installed = PluginManager.getInstance().isInstalled("diditaxi");
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                        }

                        // The plugin is launched only when the WeChat package and the plugin are
                        // both present. If launching or parsing the coordinates throws, control
                        // falls through to the shared code below with destUrl unchanged.
                        if (DeviceUtils.checkApp(mContext, "com.tencent.mm") && didi_plugin_installed) {
                            // 已安装微信和插件时直接打开插件，失败则继续走网页
                            try {
                                Intent intent = new Intent("splash");
                                intent.setClassName("com.qihoo.didiplugin", "com.qihoo.didiplugin.SplashActivity");
                                intent.putExtra("longitude", Double.valueOf(fromlng));
                                intent.putExtra("latitude", Double.valueOf(fromlat));
                                if (!TextUtils.isEmpty(lifeContent.getCount_name())) {
                                    UrlCount.functionCount(lifeContent.getCount_name());
                                }
                                mContext.startActivity(intent);
                                return;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        } else {
                            // The web route appends fromlat, fromlng, the current milliseconds as
                            // d, and the encoded real city, using plain "&" concatenation. An
                            // empty destUrl returns at once, with nothing loaded or counted.
                            long d = System.currentTimeMillis();
                            String city = "";
                            try {
                                String realCity = RealPosition.getInstance().getCityname();
                                city = URLEncoder.encode(realCity == null ? "" : realCity, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                LogUtils.d(e.toString());
                            }

                            if (!TextUtils.isEmpty(destUrl)) {
                                StringBuffer sb = new StringBuffer(destUrl);
                                destUrl = sb.append("&fromlat=").append(fromlat).append("&fromlng=").append(fromlng).append("&d=").append(d).append("&city=").append(city).toString();
                            } else {
                                return;
                            }
                        }
                    }
                }

                // This default city code is kept when the city map is null or does not contain the
                // agreed city.
                String cityCode = "110000";
                if (Constant.cityMap != null) {
                    String cityTemp = AgreedPosition.getInstance().getCityname();
                    // A null agreed city name is treated as empty and keeps the default code.
                    cityTemp = cityTemp == null ? "" : cityTemp.replace("市", "");
                    if (Constant.cityMap.containsKey(cityTemp)) {
                        cityCode = Constant.cityMap.get(cityTemp);
                    }
                }

                // For a nonzero id, "&citycode=<code>" is merged first, and then the whole URL is
                // wrapped by UrlConfig.getQTokenUrl for that id.
                if (tempId != 0) {
                    String param = "&citycode=" + cityCode;
                    if (!TextUtils.isEmpty(param)) {
                        destUrl = UrlCount.mergeParams(destUrl, param);
                    }
                    destUrl = UrlConfig.getQTokenUrl(tempId, destUrl);
                }
                // Only a non-empty URL is posted and counted, and the count is taken after
                // posting.
                if (!TextUtils.isEmpty(destUrl)) {
                    LogUtils.d("QToken destUrl:" + destUrl);
                    QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(destUrl, true, type, false));

                    if (!TextUtils.isEmpty(lifeContent.getCount_name())) {
                        UrlCount.functionCount(lifeContent.getCount_name());
                    }
                }

            }
        });

        return view;
    }

    /**
     * Cached in the row view's tag so that recycled rows skip findViewById.
     */
    class LifeServiceGridViewHolder{
    	View rootView;
    	ImageView mMainImageView;
    	TextView mLifeServiceGridTextView;
    }

}
