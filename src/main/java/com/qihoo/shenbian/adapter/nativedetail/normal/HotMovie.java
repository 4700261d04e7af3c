/*
 * Decides whether a POI detail page gets a movie ticketing section. shouldAddModule prunes the
 * detail's movie list in place, keeping only groups that are non-null and have at least one item,
 * and the module is shown only if some group survives. getModuleData returns the whole POI rather
 * than the detail, which matches the Poi cast in createContentView, and the title row carries a
 * seat icon.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.HotMovieView;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

import java.util.ArrayList;
import java.util.List;

public class HotMovie extends DetailModule {
    private static String HOT_MOVIE = "选座购票";

    public HotMovie(DefaultListBean.Poi data) {
        super(HOT_MOVIE, data);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null) {
            return false;
        }
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        if (poi.getDetail() == null) {
            return false;
        }

        DefaultListBean.Poi.Detail detail = poi.getDetail();

        if (detail.getMovies() == null || detail.getMovies().isEmpty()) {
            return false;
        }

        // The filtered list replaces the original through setMovies, so later calls see only
        // usable groups and reach the same answer.
        List<DefaultListBean.Poi.Detail.HotDetailMovies> hotMovies = new ArrayList<>();

        for (DefaultListBean.Poi.Detail.HotDetailMovies movies : detail.getMovies()) {
            if (movies != null && movies.getItems() != null && !movies.getItems().isEmpty()) {
                hotMovies.add(movies);
            }
        }

        detail.setMovies(hotMovies);

        // Example: of three groups, one null and one with an empty item list, one survives and the
        // result is true; if all three fail, the list is empty and the result is false.
        if (detail.getMovies().isEmpty()) {
            return false;
        }

        return true;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new HotMovieView((DefaultListBean.Poi) data, context);
    }


    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(HOT_MOVIE, R.drawable.movie_seat, context);
    }

    @Override
    public String getModuleName() {
        return HOT_MOVIE;
    }

    @Override
    public Object getModuleData() {
        return shouldAddModule() ? data : null;
    }
}
