/*
 * Feeds a list of place rows for either a search screen or a history screen. In history mode
 * getCount pages through poiList, PAGE_SIZE rows at a time plus the oftenCount rows at the front;
 * in search mode every row is shown. Distances are worked out one page at a time by calPageDist
 * into poiDist. needRequestPage tells the caller to fetch more remote results until the total
 * arrives, and after that reveals local pages through morePage. setData must run first, since it
 * creates poiDist, which calPageDist and getView read.
 */
package com.qihoo.msearch.base.adapter;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.FlowLayout;
import com.qihoo.msearch.view.NonScrollableGridView;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Number of rows revealed per local page in history mode; also the divisor in getContentPage.
     */
    public static final int PAGE_SIZE = 20; //本地每页大小   
    private List<SearchHistoryItem> poiList;//搜索结果,常用地点,我的位置,poi
    /**
     * poiDist must stay index-aligned with poiList: calPageDist appends in order from
     * poiDist.size(), so a gap or reordering shifts distances onto the wrong rows.
     */
    private List<String> poiDist;//搜索结果到我的地理距离(注意:poiDist和poiList是一一对应的Index)   
    private String keyword;//搜索关键字   

    private LatLng myCoodinate;//我的坐标    
    private OnItemClickListener onItemClk;

    private OnItemLongClickListener onItemLongClk;

    private AdapterView.OnItemClickListener onSubItemClk;

    private int totalCount = 0;//所有的结果加起来的总数量(poiList size could be regarded as localCount)   
    private int oftenCount = 0;//常用地址数量(就是在总结果之前,额外加的)    
    private int pageIndex = 0;// 默认是0,每次再滑到底刷新,pageIndex++,就可以显示更多了  
  
    private boolean isHistory;//是 历史界面,还是搜索本界面
	/**
	 * Set to true by needRequestPage once poiList holds totalCount plus oftenCount items; it is
	 * public, so callers may also set it.
	 */
	public boolean isRequestToEnd = false;//所有的请求都结束
    private boolean isSort = false;//是另一个界面跳转过来的，标志有一条完全公交
    /**
     * Read by go2Here and go2Confirm: when set, the confirm button shows and the go-here button
     * hides.
     */
    public boolean setSAndE;//是否为起终点设置界面
    /**
     * Only hides the go-here button in go2Here; it does not affect go2Confirm.
     */
    public boolean setHorC; //是起点还是终点
    
    public OnGo2HereClickListener onGo2HereClickListener = null;

    public void setOnGo2HereClickListener(OnGo2HereClickListener onGo2HereClickListener) {
        this.onGo2HereClickListener = onGo2HereClickListener;
    }

    public OnGo2ConfirmClickListener onGo2ConfirmClickListener = null;

    public void setOnGo2ConfirmClickListener(OnGo2ConfirmClickListener onGo2ConfirmClickListener) {
        this.onGo2ConfirmClickListener = onGo2ConfirmClickListener;
    }

    public void setOftenCount(int oftenCount) {
        this.oftenCount = oftenCount;
    }

    public int getOftenCount() {
        return oftenCount;
    }

    /**
     * Replaces the list by reference and resets poiDist. pageIndex is not reset here, so the first
     * distance slice covers every row up to getCount() for the current page.
     */
    public void setData(String keyword, LatLng myCoodinate, List<SearchHistoryItem> poilist) {
        this.keyword = keyword;
        this.myCoodinate = myCoodinate;
        this.poiList = poilist;
        // A new list is needed because calPageDist resumes at poiDist.size(); leftover entries
        // from an earlier list would make it skip the new rows.
        poiDist = new ArrayList<String>();
        calPageDist();
    }

    /**
     * Does nothing until setData has supplied a list. Appended rows get distances only up to
     * getCount(), so in history mode rows past the current page wait for morePage.
     */
    public void addData(List<SearchHistoryItem> poilist) {
        if (poiList != null) {
            poiList.addAll(poilist);
            calPageDist();
        }
    }

    /**
     * Appends distances for rows [poiDist.size(), getCount()). Example: history mode, oftenCount 2,
     * pageIndex 1, 50 items, with the first page already done, gives rows 22 to 41. Starting at
     * poiDist.size() keeps every entry at the index of its row.
     */
    protected void calPageDist() {
        int min = poiDist.size();
        int max = getCount();
        // Both bounds are needed: in search mode getCount() equals poiList.size(), so every row is
        // measured; in history mode the loop stops at the end of the current page.
        for (int j = min; j < poiList.size() && j < max; j++) {
            SearchHistoryItem item = poiList.get(j);
            SearchResult.PoiInfo poiinfo = item.poiInfo;
            LatLng latlng = MapUtil.getLatLng(poiinfo);
            String dist = MapUtil.calDist(myCoodinate, latlng);
            poiDist.add(dist);
        }
    }

    /**
     * Returns true while the caller should fetch another remote page. Example: totalCount 45,
     * oftenCount 2, 22 rows held gives true; 47 rows held sets isRequestToEnd and returns false.
     * Once that flag is set, each call returns false and reveals one more local page if needMore()
     * says rows are hidden. With poiList still null and the flag clear, it returns false.
     */
    public boolean needRequestPage() {
        boolean needRequest = false;
        if (isRequestToEnd) {
            if (needMore()) {
                morePage();
            }
        } else {
            if (poiList != null) {
                // totalCount > 0 keeps a total that was never set (still 0) from ending the remote
                // requests.
                if (poiList.size() == (totalCount + oftenCount) && totalCount > 0) {
                    isRequestToEnd = true;
                } else {
                    needRequest = true;
                }
            }
        }
        return needRequest;
    }

    public void setTotalCount(int tc) {
        this.totalCount = tc;
    }

    public List<SearchHistoryItem> getPoiList() {
        return poiList;
    }

    public void setSort(boolean isSort) {//判断是否跳转过来的
        this.isSort = isSort;
    }

    /**
     * Checks only the first row, by comparing its name with the fixed label.
     */
    public boolean hasMyPosition() {
        if (poiList != null && !poiList.isEmpty()) {
            if (poiList.get(0).poiInfo.name.equals("我的位置")) {
                return true;
            }
        }
        return false;
    }

    public int getContentCount() {
        return poiList == null ? 0 : poiList.size();
    }

    /**
     * Uses integer division, so 45 rows give 2 and a partly filled page is not counted.
     */
    public int getContentPage() {
        return poiList == null ? 0 : poiList.size() / PAGE_SIZE;
    }

    /**
     * Number of rows before the current page, capped at the content size. Example: oftenCount 2
     * and pageIndex 1 give min(size, 22); on page 0 it is 0.
     */
    public int getPreCount() {
        int min = 0;
        if (pageIndex > 0) {
            int contentCount = getContentCount();
            int wantedCount = pageIndex * PAGE_SIZE + oftenCount;//every single item must add fix-pre-count
            min = Math.min(contentCount, wantedCount);
        }
        return min;
    }

    /**
     * In history mode it grows by PAGE_SIZE per page. Example: 50 rows with oftenCount 2 give 22
     * at pageIndex 0, 42 at 1, and min(50, 62) = 50 at 2.
     */
    @Override
    public int getCount() {
        int max = 0;
        if (isHistory) {
            int contentCount = getContentCount();
            int wantedCount = (pageIndex + 1) * PAGE_SIZE + oftenCount;//every single item must add fix-pre-count
            max = Math.min(contentCount, wantedCount);
        } else {
            max = poiList != null ? poiList.size() : 0;
        }
        return max;
    }

    @Override
    public Object getItem(int position) {
        // Indexes poiList directly, so position must be below the list size.
        return poiList.get(position);
    }

    /**
     * In search mode getCount() already equals the content count, so this is always false there.
     */
    public boolean needMore() {
        return getCount() < getContentCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * calPageDist runs before the refresh so the newly revealed rows already have distances when
     * their views are built; the refresh itself runs inside a Runnable handed to
     * DataMgrUtils.setMainLooper.
     */
    public void morePage() {
        pageIndex++;//分页自加1
        calPageDist();
        DataMgrUtils.setMainLooper(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }
        );
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * R.id.ll_goto may be absent from the row layout. The listener captures this row's poiInfo, so
     * the callback receives the place that was tapped.
     */
    protected void go2Here(View convertView, final SearchResult.PoiInfo poiInfo, int main_cat_new) {
        View ll_goto = convertView.findViewById(R.id.ll_goto);
        if (ll_goto != null) {
            ll_goto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (onGo2HereClickListener != null) {
						onGo2HereClickListener.onGo2HereClick(poiInfo);
					}
				}
			});
            // Categories 239 and 240 always hide the button; any other category hides it only when
            // either mode flag is set.
            switch (main_cat_new) {
                case 239:
                case 240:
                    ll_goto.setVisibility(View.GONE);
                    break;
                default:
                    // The non-short-circuit | binds tighter than ?:, so this reads (setHorC |
                    // setSAndE) ? GONE : VISIBLE.
                    ll_goto.setVisibility(setHorC|setSAndE?View.GONE:View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The confirm button appears only when setSAndE is set; the listener passes this row's poiInfo
     * to onGo2ConfirmClickListener if one is set.
     */
    protected void go2Confirm(View convertView,final SearchResult.PoiInfo poiInfo, int main_cat_new) {
        View ll_confirm = convertView.findViewById(R.id.ll_confirm);
        if (ll_confirm != null) {
            ll_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (onGo2ConfirmClickListener != null) {
						onGo2ConfirmClickListener.onGo2ConfirmClick(poiInfo);
					}
				}
			});
            if (setSAndE) {
            	ll_confirm.setVisibility(View.VISIBLE);
			}else{
				ll_confirm.setVisibility(View.GONE);
			}
        }
    }

    /**
     * Groups buslines by name in insertion order and adds one text chip per distinct name; a
     * repeated name only adds its id and cityCode to that name's list. Example: lines named A, A,
     * B give two chips. The container is cleared first so that calling this twice on a row does
     * not duplicate chips.
     */
    protected void addBusline(SearchResult.PoiInfo poiInfo, View convertView) {
        if (poiInfo.busline != null && poiInfo.busline.size() > 0) {
            FlowLayout poi_busline = (FlowLayout) convertView.findViewById(R.id.poi_busline);
            List<SearchResult.Busline> listBusline = poiInfo.busline;
            HashMap<String, List<PoiInfoBaseViewHolder.BuslineParam>> mapBusline = new LinkedHashMap<String, List<PoiInfoBaseViewHolder.BuslineParam>>();
            int padding = DisplayUtils.toPixel(3);
            poi_busline.removeAllViews();
            for (int i = 0; i < listBusline.size(); i++) {
                SearchResult.Busline busline = listBusline.get(i);
                String name = busline.name;
                PoiInfoBaseViewHolder.BuslineParam buslineInfo = new PoiInfoBaseViewHolder.BuslineParam();
                buslineInfo.pid = busline.id;
                buslineInfo.cityCode = poiInfo.cityCode;

                if (mapBusline.containsKey(name)) {
                    List<PoiInfoBaseViewHolder.BuslineParam> listInfo = mapBusline.get(name);
                    listInfo.add(buslineInfo);
                } else {
                    List<PoiInfoBaseViewHolder.BuslineParam> listInfo = new ArrayList<PoiInfoBaseViewHolder.BuslineParam>();
                    listInfo.add(buslineInfo);
                    mapBusline.put(name, listInfo);
                    //动态添加布局
                    ViewGroup group = (ViewGroup) LayoutInflater.from(convertView.getContext()).inflate(R.layout.item_view_sug_busline, null);
                    TextView tv_bus = (TextView) group.findViewById(R.id.tv_bus);
                    tv_bus.setText(name);
                    tv_bus.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tv_bus.setPadding(padding, padding, padding, padding);
                    poi_busline.addView(group);
                }
            }
        }
    }

    /**
     * A new row view is inflated on every call and the passed convertView is ignored, so nothing
     * from a previous binding carries over. flag records which layout was picked and later selects
     * the icon.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchHistoryItem poiItem = poiList.get(position);
        final SearchResult.PoiInfo poiInfo = poiItem.poiInfo;
        // Category number parsed from cat_new; the numeric case labels below are compared against
        // it.
        int main_cat_new = StringUtils.toInt(poiInfo.cat_new);
        int flag = 0;

        // Layout choice, in order: type 3 gives two lines (flag 2); buslines give the bus layout
        // (flag 3); children on the search screen give the child-suggest layout (flag 0); address
        // and pid both set give two lines (flag 2); anything else gives a single line (flag 1).
        if (poiItem.type == 3) {//在常用地址项,使用两行内容的模板
            flag = 2;
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_ex_two_lines, null);
        } else {
        	 if (poiInfo.busline != null && poiInfo.busline.size() > 0) {
                 flag = 3;
                 convertView = LayoutInflater.from(parent.getContext())
                         .inflate(R.layout.search_result_item_ex_bus_lines, null);
             } else if (poiInfo.children != null && poiInfo.children.size() > 0 && !isHistory) {//children仅在搜索中显示,历史中不显示这些
                 flag = 0;
                 convertView = LayoutInflater.from(parent.getContext())
                         .inflate(R.layout.search_result_item_ex_two_lines_child_suggests, null);
             } else if (!TextUtils.isEmpty(poiInfo.address) && !TextUtils.isEmpty(poiInfo.pid)) {
                 flag = 2;
                 convertView = LayoutInflater.from(parent.getContext())
                         .inflate(R.layout.search_result_item_ex_two_lines, null);
             } else {
                 flag = 1;
                 convertView = LayoutInflater.from(parent.getContext())
                         .inflate(R.layout.search_result_item_ex_single_line, null);
             }
		}
        go2Here(convertView, poiInfo, main_cat_new);//设置该地址
        
        go2Confirm(convertView, poiInfo, main_cat_new);
        //设置为起始点
        
        //1行显示长标题,2行显示短标题
        TextView main_title = (TextView) convertView.findViewById(R.id.main_title);//地址
        TextView sub_title = (TextView) convertView.findViewById(R.id.sub_title);//地址的details(省份,社区,路名,门牌号)
        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_search);//设置iconimage

        if (iv_icon != null) {//不为null
        			
            // On the search screen with isSort set, the first row gets the history icon, and the
            // flag-based icon switch below is skipped for it.
            if (isHistory == false && isSort == true && position == 0) {
                iv_icon.setImageResource(R.drawable.ic_lishi);
                switch (main_cat_new) {
                    case 182:
                    case 184:
                        addBusline(poiInfo, convertView);
                        break;
                    case 239:
                    case 240:
                        if (sub_title != null) {
                            sub_title.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        if (sub_title != null) {
                            sub_title.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } else {
                switch (flag) {
                    case 0://mixed top one site and new one
                    case 2://timed history or pid site
                        switch (main_cat_new) {
                            case 182:
                                iv_icon.setImageResource(R.drawable.ic_ditie);
                                sub_title.setVisibility(View.GONE);
                                break;
                            case 184:
                                iv_icon.setImageResource(R.drawable.ic_gongjiao);
                                sub_title.setVisibility(View.GONE);
                                break;
                            case 239:
                            case 240:
                                iv_icon.setImageResource(R.drawable.ic_huancheng);
                                sub_title.setVisibility(View.GONE);
                                break;
                            default:
                                iv_icon.setImageResource(R.drawable.ic_juli);
                                sub_title.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                    case 1://no site
                        iv_icon.setImageResource(R.drawable.sousuo);
                        break;
                    case 3://busline
                        switch (main_cat_new) {
                            case 182:
                                iv_icon.setImageResource(R.drawable.ic_ditie);
                                break;
                            case 184:
                                iv_icon.setImageResource(R.drawable.ic_gongjiao);
                                break;
                            default:
                                break;
                        }
                        addBusline(poiInfo, convertView);
                        break;
                    default:
                        break;
                }
            }

        }
        // Runs after the switches above, so type-3 rows always end up with this icon.
        if (poiItem.type == 3) {//常用地址项
            iv_icon.setImageResource(R.drawable.ic_often2);
        }

        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        if (tv_distance != null) {
            String dist = "";
            // Rows not yet measured by calPageDist have no entry, so their distance view stays
            // hidden.
            if (position < poiDist.size()) {//此属性仅用于poiList中数据
                dist = poiDist.get(position);
            }
            if (TextUtils.isEmpty(dist)) {//不填个数据,就不显示这个View
                tv_distance.setVisibility(View.GONE);
            } else {//填点数据,就显示个这个View
                tv_distance.setText(dist);
                tv_distance.setVisibility(View.VISIBLE);
            }

        }

        // Only the first occurrence of keyword is highlighted; the length check keeps an empty
        // keyword from producing a zero-width span.
        int start = poiInfo.name.indexOf(keyword);

        //highlight text
        if (start != -1 && keyword.length() != 0) {
            SpannableStringBuilder style = new SpannableStringBuilder(poiInfo.name);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
                    start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            main_title.setText(style);
        } else {
            main_title.setText(poiInfo.name);
        }
        // The span still colours the matched range, because a span overrides the base text colour
        // inside its range.
        main_title.setTextColor(Color.BLACK);

        // The category name, when present, is prefixed to the address with a separating space.
        String cat_new_name = "";
        if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
            cat_new_name = poiInfo.cat_new_name + " ";
        }

        if (poiInfo.children != null && poiInfo.children.size() > 0 && !isHistory) {//是历史,就不显示这些了
            if (sub_title != null) {
                sub_title.setText(cat_new_name + poiInfo.address);
            }
        } else {
            if (sub_title != null) {
                sub_title.setText(cat_new_name + poiInfo.address);
            }
        }

        // The listener fields are read at click time, so listeners set after binding still take
        // effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClk != null) {
                    onItemClk.onClick(position, poiItem);
                }
            }
        }
        );

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClk != null) {
                    onItemLongClk.onClick(position);
                }
                // A history row (other than type 3) asks to delete it, so the long press is
                // consumed and the normal click does not fire after it; other rows let it fire.
                return onItemLongClk != null && isHistory && poiItem.type != 3;
            }
        }
        );
        // Matches the layout choice above, where only this case inflates the layout that holds
        // R.id.gV; each binding builds a new child adapter.
        if (poiInfo.children != null && poiInfo.children.size() > 0 && !isHistory) {
            GridViewBaseAdapter adapter = new GridViewBaseAdapter();
            adapter.setParentPoi(poiInfo);
            adapter.setData(poiInfo.children);
            NonScrollableGridView gridView = (NonScrollableGridView) convertView.findViewById(R.id.gV);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(onSubItemClk);//设置相被点击效果
        }
        return convertView;
    }

    /**
     * Grid of child sub-place names shown under a search row. setData copies the list, so later
     * changes to the caller's list do not reach the grid.
     */
    public static class GridViewBaseAdapter extends BaseAdapter {

        List<SearchResult.SubPoi> childrenLst = null;

        SearchResult.PoiInfo parentPoi;

        public SearchResult.PoiInfo getParentPoi() {
            return parentPoi;
        }

        public void setParentPoi(SearchResult.PoiInfo parentPoi) {
            this.parentPoi = parentPoi;
        }

        public void setData(List<SearchResult.SubPoi> child) {
            childrenLst = new ArrayList<SearchResult.SubPoi>(child);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (childrenLst != null && childrenLst.size() > 0) ? childrenLst.size() : 0;
        }

        @Override
        public SearchResult.SubPoi getItem(int position) {
            // Returns null when there are no children, and getView then leaves the cell text
            // unset.
            return (childrenLst != null && childrenLst.size() > 0) ? childrenLst.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Unlike the outer adapter, this one reuses convertView and inflates only when none is
            // given; each cell gets the height returned by DisplayUtils.toPixel(30).
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_suggest_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(30)));
            }
            SearchResult.SubPoi sPOI = getItem(position);
            if (sPOI != null) {
                TextView gTv = (TextView) convertView.findViewById(R.id.gTv);
                gTv.setText(sPOI.name);
            }
            return convertView;
        }
    }

    /**
     * Ignores null, and swallows the IllegalStateException that DataSetObservable throws for an
     * observer that is not registered, so unregistering twice does nothing.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            try {
                super.unregisterDataSetObserver(observer);
            } catch (IllegalStateException ex) {
            }
        }
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClk = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClk) {
        this.onItemLongClk = onItemLongClk;
    }

    public void setOnSubItemClickListener(AdapterView.OnItemClickListener l) {
        this.onSubItemClk = l;
    }

    /**
     * Receives the row position and its item for a normal tap.
     */
    public interface OnItemClickListener {

        public abstract void onClick(int pos, SearchHistoryItem poiItem);
    }

    /**
     * Receives only the position, on a long press.
     */
    public interface OnItemLongClickListener {

        public abstract void onClick(int pos);
    }
	
	public interface OnGo2HereClickListener {
		void onGo2HereClick(SearchResult.PoiInfo poiInfo);
	}
	
	public interface OnGo2ConfirmClickListener {
		public abstract void onGo2ConfirmClick(SearchResult.PoiInfo poiItem);
	}
}
