/*
 * Shows one promotion poster in a detail list: its image, its title, and its start and end dates
 * with fixed prefixes. The constructor copies the poster's fields. getViewExtras registers one
 * extra per view, in the order photo, title, start, end. A tap gathers every poster from the
 * shared detail context into a Gson-serialised gallery. It then launches the installed "atlas"
 * plugin through a deep link, pointing it at this poster's index.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo.msearch.map.R;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.shenbian._public.jump.OpenAppUtils;
import com.qihoo.shenbian.adapter.DetailAdapter;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.ResultListImageBean;
import com.qihoo.shenbian.properties.Config;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.MaskImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会员活动
 */
public class PosterViewItem extends AbstactListViewItem {

    private String title;
    private String startDate, endDate;
    private String url;
    private int index;

    /**
     * Static and non-final, so the prefixes are shared by every instance and any change affects
     * all posters.
     */
    public static String startPre = "开始日期: ", endPre = "截止日期: ";

    public String getStartDate() {
        return startPre + startDate;
    }

    public String getEndDate() {
        return endPre + endDate;
    }

    private ViewExtra photoExtra;
    private ViewExtra titleExtra;
    private ViewExtra startExtra;
    private ViewExtra endExtra;

    /**
     * Deep link handed to OpenAppUtils when the plugin is present.
     */
    public static final String APP_URL = "qatlas://home/from=360map";

    /**
     * index is this poster's position, and it is sent as the id query value in URL_PARAM when the
     * poster is tapped.
     */
    public PosterViewItem(DefaultListBean.Poi.Detail.Promotion.Poster poster, int index, Context _context) {

        super(_context, true);

        title = poster.getTitle();
        startDate = poster.getStart_date();
        endDate = poster.getEnd_date();
        url = poster.getSrc();
        this.index = index;

        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_poster_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        addPhotoExtra(viewExtras);
        addTitleExtra(viewExtras);
        addStartExtra(viewExtras);
        addEndExtra(viewExtras);

        return viewExtras;
    }

    public void addPhotoExtra(List<ViewExtra> viewExtras) {

        photoExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // The view bound to poster_photo must be a MaskImageView or the cast fails.
                loadImage(url, (MaskImageView) view);
            }
        };
        photoExtra.setResId(R.id.poster_photo).setVisible(true);
        viewExtras.add(photoExtra);
    }

    public void addTitleExtra(List<ViewExtra> viewExtras) {
        titleExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(title, view);
            }
        };
        titleExtra.setResId(R.id.poster_title).setVisible(true);
        viewExtras.add(titleExtra);
    }

    public void addStartExtra(List<ViewExtra> viewExtras) {
        startExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(getStartDate(), view);
            }
        };
        startExtra.setResId(R.id.poster_start).setVisible(true);
        viewExtras.add(startExtra);
    }

    public void addEndExtra(List<ViewExtra> viewExtras) {
        endExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(getEndDate(), view);
            }
        };
        endExtra.setResId(R.id.poster_end).setVisible(true);
        viewExtras.add(endExtra);
    }

    @Override
    public int getViewType() {
        return 14;
    }

    @Override
    public void onClick() {
        Gson gson = new Gson();
        ResultListImageBean jsonData = new ResultListImageBean();
        try {
            // contextInfo must be a DetailContextInfo with a non-null posters list. Otherwise the
            // exception is caught below and the click returns without launching anything.
            List<DefaultListBean.Poi.Detail.Promotion.Poster> posters = ((DetailAdapter.DetailContextInfo) contextInfo).posters;
            jsonData.setCount(posters.size());
            ArrayList<ResultListImageBean.ResultListItem> datas = new ArrayList<ResultListImageBean.ResultListItem>();
            int i = 0;
            for (DefaultListBean.Poi.Detail.Promotion.Poster posterItem : posters) {
                // Inner-class instance creation: each item is tied to this jsonData instance.
                ResultListImageBean.ResultListItem data = jsonData.new ResultListItem();
                data.setImg_url(posterItem.getSrc());
                data.setTitle(posterItem.getTitle());
                // Ids are 0-based positions in posters order, so three posters get ids "0", "1"
                // and "2".
                data.setId(String.valueOf(i));
                datas.add(data);
                i++;
            }
            jsonData.setData(datas);
        } catch (Exception e) {
            // Any failure while building the gallery abandons the click silently.
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("CMD_TYPE", "init;start");
        param.put("LOAD_PATH", Config.SAVE_FILE_PATH);
        // Example: a poster built with index 2 sends a URL ending in id=2.
        param.put("URL_PARAM", "http://shenbian.haosou.com/?mdname=normal&mdtype=json&id=" + index);
        // The whole gallery (count plus image URL and title per poster) travels as one JSON
        // string.
        param.put("RELATE_PARAM", gson.toJson(jsonData));

        // If the plugin is not installed, the click has no visible effect.
        final boolean isPluginExist = PluginManager.getInstance().isInstalled("atlas");

        if (isPluginExist) {
            OpenAppUtils apputils = new OpenAppUtils();
            apputils.openApp(context, APP_URL, param);
        }
    }
}
