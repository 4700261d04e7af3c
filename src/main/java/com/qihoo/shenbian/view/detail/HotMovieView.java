/*
 * Shows a cinema's hot movies as a horizontal poster list and, for the selected movie, its name,
 * rating, day tabs and show grid. The constructor turns every kept item of every movie group into
 * a HotMovie and picks selectedIndex from the "nm" entry of the poi's parameter map. When the
 * poster list is bound, it is padded, a delayed task scrolls to the selected poster and clicks it,
 * and that click fills the name, rating and tabs. Each tab click then switches between the show
 * grid and the empty message. The callbacks find sibling views through holder by the ids on the
 * other extras, so they rely on getViewExtras having created all of them.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian.adapter.HorizontalListAdapter;
import com.qihoo.shenbian.adapter.nativedetail.MovieAdapter;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.ListRecyclerView;
import com.qihoo.shenbian.view.NoScrollGridView;
import com.qihoo.shenbian.view.VariLengthTab;

import java.util.ArrayList;
import java.util.List;

public class HotMovieView extends AbstactListViewItem {

    private ViewExtra nameExtra;
    private ViewExtra ratingExtra;
    private ViewExtra movieGridsExtra;
    private ViewExtra hintExtra;
    private ViewExtra exceptionExtra;
    private ViewExtra exceptionLayoutExtra;
    private ViewExtra moviesExtra;
    private ViewExtra tabsExtra;

    /**
     * Formatted with the movie's dur and the time line's reservedMin, so 120 and 30 give "提示:
     * 时长120分钟, 电影开场前30分钟关闭在线售票".
     */
    public static String NORMAL_HINT = "提示: 时长%s分钟, 电影开场前%s分钟关闭在线售票";
    public static String RATING_UNIT = "分";

    /**
     * Copied from the poi's getX and getY and passed unchanged to every MovieAdapter built for a
     * show grid.
     */
    private String x;
    private String y;
    
    private List<HotMovie> movies;
    /**
     * Holds the list this view last padded, so a second update of the same list does not pad it
     * again.
     */
    private List<HotMovie> paddedMovies;
    /**
     * Index into movies of the poster to select first. It stays 0 when there is no parameter map,
     * no nm value or no match.
     */
    private int selectedIndex = 0;

    public HotMovieView( DefaultListBean.Poi poi, Context context ){
        super( context );
        this.x = poi.getX();
        this.y = poi.getY();
        
        // Starts empty so a poi without detail gives an empty movies list.
        List<DefaultListBean.Poi.Detail.HotDetailMovies> hotDetailMovies = new ArrayList<>();
        if (poi.getDetail() != null) {
            hotDetailMovies = poi.getDetail().getMovies();
        }
        boolean containParam = false;
        if (poi.getParamMap() != null) {
            containParam = true;
        }
        movies = new ArrayList<>();
        // Null groups, groups without items and null items are skipped. index counts only the
        // items kept and restarts at 0 for each group, and when several items match, the last one
        // wins.
        for (DefaultListBean.Poi.Detail.HotDetailMovies hotDetailMovie : hotDetailMovies) {
            if (hotDetailMovie == null) continue;
            if (hotDetailMovie.getItems() == null) continue;
            int index = 0;
            for (DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems items : hotDetailMovie.getItems()) {
                if (items != null) {
                    HotMovie hotMovie = new HotMovie(items);
                    movies.add(hotMovie);
                    if (!containParam) {
                        // 如果参数不包含选定的movie，则默认选定第一个
                        index++;
                        continue;
                    }
                    // If nm equals the third kept item's nm, selectedIndex becomes 2.
                    String movieName = (String) poi.getParamMap().get("nm");
                    if (!TextUtils.isEmpty(movieName)) {
                        if (movieName.equals(hotMovie.nm)) {
                            selectedIndex = index;
                        }
                    }
                    index++;
                }
            }
        }

        setViewParams();
    }
    
    public List<HotMovie> getMovies() {
        return movies;
    }

    public void setMovies( List<HotMovie> movies ){
        this.movies = movies;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getViewType() {
        return 9;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_movie_tickets;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // All eight extras start visible; the tab listener later switches the grid, hint and empty
        // views on and off.
        List<ViewExtra> viewExtras = new ArrayList<>();
        addNameExtra(viewExtras);
        addRatingExtra(viewExtras);
        addMovieGridsExtra(viewExtras);
        addHintExtra(viewExtras);
        addExceptionLayoutExtra(viewExtras);
        addExceptionExtra(viewExtras);
        addTabsExtra(viewExtras);
        addMoviesExtra(viewExtras);
        return viewExtras;
    }

    public void addNameExtra( List<ViewExtra> viewExtras ){
        nameExtra = new ViewExtra(){};
        nameExtra.setResId( R.id.detail_select_movie_title).setVisible(true);
        viewExtras.add(nameExtra);
    }

    public void addRatingExtra( List<ViewExtra> viewExtras ){
        ratingExtra = new ViewExtra(){};
        ratingExtra.setResId( R.id.detail_select_movie_rating).setVisible(true);
        viewExtras.add(ratingExtra);
    }

    public void addMovieGridsExtra( List<ViewExtra> viewExtras ){
        movieGridsExtra = new ViewExtra(){};
        movieGridsExtra.setResId( R.id.detail_select_movie_grid).setVisible(true);
        viewExtras.add(movieGridsExtra);
    }

    public void addHintExtra( List<ViewExtra> viewExtras ){
        hintExtra = new ViewExtra(){};
        hintExtra.setResId( R.id.detail_select_movie_hint).setVisible(true);
        viewExtras.add(hintExtra);
    }

    public void addExceptionExtra( List<ViewExtra> viewExtras ){
        exceptionExtra = new ViewExtra(){};
        exceptionExtra.setResId( R.id.movie_empty).setVisible(true);
        viewExtras.add(exceptionExtra);
    }

    public void addExceptionLayoutExtra( List<ViewExtra> viewExtras ){
        exceptionLayoutExtra = new ViewExtra(){};
        exceptionLayoutExtra.setResId( R.id.movie_empty_layout).setVisible(true);
        viewExtras.add(exceptionLayoutExtra);
    }


    public void addTabsExtra( List<ViewExtra> viewExtras ){
        tabsExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                ((VariLengthTab)view).setOnItemClickListener(new VariLengthTab.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, List<?> shows, Object simpleHint, boolean started) {
                        // 固定样式
                        View exceptionLayout = holder.getView(exceptionLayoutExtra.getResId());
                        // These views are looked up at click time through holder, using the ids
                        // set on the sibling extras.
                        NoScrollGridView movieGrids = (NoScrollGridView) holder.getView(movieGridsExtra.getResId());
                        TextView hint = (TextView) holder.getView(hintExtra.getResId());
                        TextView exception = (TextView) holder.getView(exceptionExtra.getResId());
                        // 具体数据获取
                        if (shows != null && shows.size() > 0) {
                            // 有电影情况
                            exceptionLayout.setVisibility(View.GONE);
                            // A non-empty shows list shows the grid and hint and hides the empty
                            // layout. When simpleHint is null, the hint keeps its previous text.
                            movieGrids.setVisibility(View.VISIBLE);
                            hint.setVisibility(View.VISIBLE);
                            MovieAdapter adapter = new MovieAdapter(context, (List<HotMovie.TimeLine.Show>) shows, x, y);
                            movieGrids.setAdapter(adapter);
                            if (simpleHint != null) {
                                hint.setText(simpleHint.toString());
                            }
                        } else {
                            // 没电影情况
                            exceptionLayout.setVisibility(View.VISIBLE);
                            movieGrids.setVisibility(View.GONE);
                            hint.setVisibility(View.GONE);
                            exception.setVisibility(View.VISIBLE);
                            // With no shows, started true gives detail_movie_empty and false gives
                            // detail_movie_unshowed.
                            if (started) {
                                exception.setText(context.getResources().getString(R.string.detail_movie_empty));
                            } else {
                                exception.setText(context.getResources().getString(R.string.detail_movie_unshowed));
                            }
                        }
                    }
                });
            }
        };
        tabsExtra.setResId( R.id.detail_select_movie_tabs).setVisible(true);
        viewExtras.add(tabsExtra);
    }

    public void addMoviesExtra( List<ViewExtra> viewExtras ){
        moviesExtra = new ViewExtra(){
            // iData calls getMovies on every request instead of keeping a copy, so once update has
            // padded the list the adapter and getItemUrl see the padded list.
            HorizontalListAdapter.IData iData = new HorizontalListAdapter.IData() {
                @Override
                public int getEmptyPaddingCount() {
                    return 3;
                }

                @Override
                public List<? extends Object> getListData() {
                    return getMovies();
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_movie_horizontal_list;
                }

                @Override
                public int getImageViewId() {
                    return R.id.horizontal_item_movie_image;
                }

                @Override
                public int getMaskViewId() {
                    return R.id.horizontal_item_movie_framelayout;
                }

                @Override
                public String getItemUrl(int position) {
                    // Casts the entry at that position to HotMovie and returns its img as the
                    // image URL.
                    return ((HotMovie)getMovies().get(position)).img;
                }

                @Override
                public int getClickedBackgroundResource() {
                    return R.drawable.movie_board_patch;
                }
            };
            @Override
            public void update(View view) {
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ((ListRecyclerView)view).setLayoutManager( linearLayoutManager );
                List<HotMovie> movies = new ArrayList<>();
                // The first movie is appended three more times and stored back, so 5 movies become
                // 8. A list that was already padded this way is left as it is.
                if (getMovies() != null && getMovies().size() > 0 && getMovies() != paddedMovies) {
                    HotMovie movie = getMovies().get(0);
                    movies.addAll(getMovies());
                    movies.add(movie);
                    movies.add(movie);
                    movies.add(movie);
                    // setMovies replaces the field. Padding only appends, so getSelectedIndex
                    // still points at the same poster.
                    setMovies(movies);
                    paddedMovies = movies;
                }
                final ListRecyclerView moviesView = (ListRecyclerView) view;
                // Sibling views are captured once per update so the click listener below can fill
                // them.
                final VariLengthTab tabsView = (VariLengthTab) holder.getView(tabsExtra.getResId());
                final TextView nameView = (TextView) holder.getView(nameExtra.getResId());
                final TextView ratingView = (TextView) holder.getView(ratingExtra.getResId());
                final HorizontalListAdapter adapter = new HorizontalListAdapter(context, iData);
                moviesView.setAdapter(adapter);
                adapter.setOnItemClickLitener(new HorizontalListAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        // Scrolls the clicked poster toward the left edge, leaving
                        // module_small_padding: a poster at x=300 with a 20px padding scrolls by
                        // 280. If view is null, location stays {0,0} and the list scrolls back by
                        // the padding.
                        int offset = context.getResources().getDimensionPixelSize(R.dimen.module_small_padding);
                        int[] location = new int[2];
                        if (view != null) {
                            view.getLocationOnScreen(location);
                        }
                        moviesView.scrollBy(location[0] - offset, 0);
                        if (data != null) {
                            HotMovie movie = (HotMovie) data;
                            nameView.setText(movie.nm);
                            ratingView.setText(String.valueOf(movie.sc) + RATING_UNIT);

                            // Old tabs are removed before the early return, so a movie without
                            // time lines leaves the tab row empty.
                            tabsView.removeAllViews();
                            if (movie.timeLines == null || movie.timeLines.size() == 0) {
                                return;
                            }
                            // Adds one tab for each non-null time line with its label, its shows,
                            // the formatted hint and the result of movieShowed against the movie's
                            // rt.
                            for (int i = 0; i < movie.timeLines.size(); i ++) {
                                HotMovie.TimeLine timeLine = movie.timeLines.get(i);
                                if (timeLine != null) {
                                    String t = timeLine.label;
                                    List<HotMovie.TimeLine.Show> shows = timeLine.shows;
                                    String hint = String.format(NORMAL_HINT, movie.dur, timeLine.reservedMin);
                                    boolean timeUp = timeLine.movieShowed(movie.rt);
                                    tabsView.addNewTab(t, shows, hint, timeUp);
                                }
                            }
                            // HotMovie.selectedIndex is only ever 0 here, so 0 is passed to
                            // refresh.
                            tabsView.refresh(movie.selectedIndex);
                            tabsView.observe();
                        }
                    }
                });
                // Runs 100 ms later on the main looper. The list scrolls by one screen width plus
                // detail_movie_scroll_extra for every full 4 posters before the selected one. With
                // selectedIndex 9, a 1080px screen and a 16px extra, pos is 2 and the scroll is
                // 2192px; indices 0 to 3 do not scroll. adapter.click is then called with
                // selectedIndex.
                new Handler(QihooApplication.getInstance().getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pos = getSelectedIndex() / 4;
                        int width = UrlConfig.getScreenWidth(context);
                        int offset = context.getResources().getDimensionPixelSize(R.dimen.detail_movie_scroll_extra);
                        int raw = (width + offset) * pos;
                        moviesView.scrollBy(raw, 0);
                        adapter.click(getSelectedIndex());

                    }
                }, 100);
            }
        };
        moviesExtra.setResId( R.id.detail_movie_horizontal_list).setVisible(true);
        viewExtras.add(moviesExtra);
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }

    /**
     * Non-static inner class, so instances are created only through a HotMovieView, as its
     * constructor does.
     */
    public class HotMovie {
        private int dur;
        private String img;
        private String nm;
        private float sc;
        private String rt;
        private List<TimeLine> timeLines;
        private int selectedIndex = 0;

        /**
         * Copies the item's fields and wraps each non-null time line. timeLines starts as an empty
         * list, so it is never null even when the item has no timeline.
         */
        public HotMovie(DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems items) {
            this.dur = items.getDur();
            this.img = items.getImg();
            this.nm = items.getNm();
            this.sc = items.getSc();
            this.rt = items.getRt();
            this.timeLines = new ArrayList<>();
            if (items.getTimeline() != null) {
                for (DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine t : items.getTimeline()) {
                    if (t != null) {
                        timeLines.add(new TimeLine(t));
                    }
                }
            }
        }
        public class TimeLine {
            private String label;
            private int reservedMin;
            private String dt;
            private List<Show> shows;

            /**
             * shows starts empty and only non-null entries are wrapped, so it is never null.
             */
            public TimeLine(DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine items) {
                this.label = items.getLabel();
                this.reservedMin = items.getReservedMin();
                this.dt = items.getDt();
                this.shows = new ArrayList<>();
                if (items.getShows() != null) {
                    for (DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine.DetailMoviesItemsTimeLineShows s : items.getShows()) {
                        if (s != null) {
                            shows.add(new Show(s));
                        }
                    }
                }
            }

            //  按"-"分段逐段比较dt与rt，某段dt更大、无法解析或缺少日期时返回true
            public boolean movieShowed( String rt ){
                // dt "3-10" against rt "3-9" compares 3 with 3, then 10 with 9, and returns true;
                // against "3-12" it returns false. A smaller earlier segment does not end the
                // loop: "1-9" against "2-1" returns true. An rt with fewer segments than dt throws
                // inside the try and so returns true. Extra rt segments are ignored.
                if (!TextUtils.isEmpty(dt) && !TextUtils.isEmpty(rt)) {
                    String[] arrayDt = dt.split("-");
                    String[] arrayRt = rt.split("-");
                    for ( int i = 0; i < arrayDt.length; i++ ){
                        try {
                            int ti = Integer.parseInt(arrayDt[i]);
                            int ri = Integer.parseInt(arrayRt[i]);
                            // 不大于0表示应该查看下一个字段
                            if ( ti-ri > 0 ) return true;
                        }catch (Exception e){
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            public class Show {
                private int online_seat;
                private String start_time;
                private String ver;
                private int price;
                private int isonline;
                private String url;
                public Show(DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine.DetailMoviesItemsTimeLineShows items) {
                    this.online_seat = items.getOnline_seat();
                    this.start_time = items.getStart_time();
                    this.ver = items.getVer();
                    this.price = items.getPrice();
                    this.isonline = items.getIsonline();
                    this.url = items.getUrl();
                }
                public String getStart_time() {
                    return start_time;
                }

                public String getVer() {
                    return ver;
                }

                public int getPrice() {
                    return price;
                }

                /**
                 * Only isonline equal to 1 counts as online; 0 or any other value gives false.
                 */
                public boolean isOnline() {
                    if (isonline == 1) {
                        return true;
                    }
                    return false;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
