/*
 * Builds the filter bar shown above a map search result view and turns the user's picks into a map
 * of search parameters. setTemplate loads the filter configuration from a raw resource once and
 * selects one template, so it must run before displayFilterMenu, which inflates or reuses one
 * weighted title per menu and shifts the traffic button, region view and compass down by the bar
 * height. Tapping a title opens one of three dropdowns: a plain single-choice list, a two-column
 * nearby/business-area list, or a multi-select list that may end with a price range seek bar.
 * Picks are written back onto the FilterMenu objects or kept in the multiChecks, lastMinValue,
 * lastMaxValue and selectAverageValue fields. When a pick is confirmed, buildFilterParams merges
 * every menu into one map and passes it to onConfirmListener. menuTitleIndex ties the open
 * dropdown to its title, with -1 meaning none is open.
 */
package com.qihoo.msearch.base.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.control.ViewController;
import com.qihoo.msearch.base.filter.adapter.FilterDefaultAdapter;
import com.qihoo.msearch.base.filter.adapter.FilterFirstLevelAdapter;
import com.qihoo.msearch.base.filter.adapter.FilterMultiAdapter;
import com.qihoo.msearch.base.filter.adapter.FilterSecondLevelAdapter;
import com.qihoo.msearch.base.filter.bean.FilterConfig;
import com.qihoo.msearch.base.filter.bean.FilterFirstLevelBean;
import com.qihoo.msearch.base.filter.bean.FilterItem;
import com.qihoo.msearch.base.filter.bean.FilterMenu;
import com.qihoo.msearch.base.filter.bean.FilterMenuData;
import com.qihoo.msearch.base.filter.bean.FilterTemplate;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.view.filtration.RangeSeekBar;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterSearchResultController extends ViewController<RelativeLayout> {

    /**
     * Name of the first second-level entry in each business area; that entry has no params, so
     * choosing it filters by the whole area.
     */
    private static final String BUSINESS_AREA_DEFAULT = "全部";
    private static final String TYPE_BUSINESS = "business";
    private static final String TYPE_MULTI = "multi";
    /**
     * Height in pixels of the title bar and of one dropdown row; also used as the y offset for the
     * traffic button, region view and compass.
     */
    private int filter_head_height;
    private int filter_head_text_size;
    private ColorStateList filter_head_text_color;
    private FilterTemplate filterTemplate;
    /**
     * First-level groups of the business menu, rebuilt each time that menu opens; it stays null
     * until then, so business menus add nothing to titles or parameters before the first open.
     */
    private ArrayList<FilterFirstLevelBean> firstLevelItems;
    private LinearLayout menuHeaders;
    /**
     * Confirmed checked positions of the multi-select list, keyed by list position. One map serves
     * every multi menu, and it fills only when the price footer's confirm button is pressed.
     */
    private HashMap<Integer, Boolean> multiChecks;
    /**
     * Last range picked on the price seek bar; both stay null until the bar is first moved and are
     * reapplied when the multi menu is reopened.
     */
    private Integer lastMinValue;
    private Integer lastMaxValue;
    private int seekBarColor;
    private String template;
    private String filterJson;
    /**
     * Index in filterTemplate.menu_items of the title whose dropdown is open, or -1 when none is;
     * the dropdown item listeners use it to find the FilterMenu to update.
     */
    private int menuTitleIndex = -1;
    private List<SearchResult.Business> business;
    /**
     * First-level row currently shown in the business menu's left column; it is copied into the
     * FilterMenu only when a second-level item is chosen, so browsing groups alone changes
     * nothing.
     */
    private int firstPosOnClick;
    /**
     * Price range sent as the "price" parameter, written as "min," for no upper limit or
     * "min,max"; it is set each time the multi menu with a price footer opens.
     */
    private String selectAverageValue;
    private onConfirmListener onConfirmListener;
    private int topBarHeightInPixels;
    private int statusBarHeightPixels;
    private View mTrafficBtn;
    private View mRegionView;

    /**
     * Same value as getTemplateHeight; both return the pixel height read from
     * filtration_detail_item_height.
     */
    public int getTitleBarHeight() {
        return filter_head_height;
    }

    @Override
    protected void initAfterSetMainView(RelativeLayout mainView) {
        // Reads the sizes and colours once, when the main view is attached, so every later layout
        // pass uses fixed pixel values.
        filter_head_height = mainView.getContext().getResources().getDimensionPixelSize(R.dimen.filtration_detail_item_height);
        filter_head_text_size = mainView.getContext().getResources().getDimensionPixelSize(R.dimen.defaulttextsize);
        filter_head_text_color = mainView.getContext().getResources().getColorStateList(R.color.selector_routine_policy_textcolor);
        seekBarColor = mainView.getContext().getResources().getColor(R.color.check_green);
    }

    public void setTopBarHeightInPixels(int topBarHeightInPixels) {
        this.topBarHeightInPixels = topBarHeightInPixels;
    }

    public void setStatusBarHeightPixels(int statusBarHeightPixels) {
        this.statusBarHeightPixels = statusBarHeightPixels;
    }



    @SuppressLint("NewApi")
    public void displayFilterMenu() {
        // A header inflated by an earlier call is looked up by id and shown again rather than
        // inflated twice; this branch relies on menuHeaders still holding its title row.
        View old = mainView.findViewById(R.id.filter_title_container1);
        if (old != null) {
            old.setVisibility(View.VISIBLE);
            old.bringToFront();
            // Titles are refreshed from the menu state because picks or returnToZero may have
            // changed it while the header was hidden; child i of menuHeaders belongs to menu_items
            // i.
            int childCount = filterTemplate.menu_items.size();
            for (int i = 0; i < childCount; i++) {
                View childAt = menuHeaders.getChildAt(i);
                TextView tHeadr = (TextView) childAt.findViewById(R.id.menu_title);
                updateTitleWithSelected(filterTemplate.menu_items.get(i), tHeadr);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, filter_head_height);
            // Below API 19 the top margin is the filter row height from resources; from 19 on it
            // is the status bar plus top bar height, matching addFilterHead.
            if (Build.VERSION.SDK_INT < 19) {
                layoutParams.topMargin = (int) mainView.getContext().getResources().getDimension(R.dimen.filtration_detail_item_height);
            } else {
                layoutParams.topMargin = statusBarHeightPixels + topBarHeightInPixels;
            }
            old.setLayoutParams(layoutParams);
        } else {
            // First display: build the header, add it under the top bars, then clear the selected
            // look on every title, since menuTitleIndex starts at -1.
            View target = getFilterHeader(filterTemplate.menu_items);
            target.bringToFront();
            addFilterHead(target);
            updateMenuTitle(menuTitleIndex);
        }

        // Translation moves only the drawn position, so passing 0 later in hideFilterMenu returns
        // the views to their laid-out place.
        if(mTrafficBtn != null){
        	//向下移动的像素是相对于按钮的基准位置，但是并没有改变按钮的基准位置。
        	mTrafficBtn.setTranslationY(getTitleBarHeight());
        }
		if (mRegionView != null) {
			mRegionView.setTranslationY(getTitleBarHeight());
		}
		// 根据过滤栏高度调整指南针位置
		Point compassCoor;
		// Compass x is 7dp; y is top bar + bar height + 10dp, plus the status bar height from API
		// 19 on. For example, top bar 150, bar 120, 10dp = 30 and status bar 75 give y = 375.
		if (Build.VERSION.SDK_INT < 19) {
			compassCoor = new Point(DisplayUtils.toPixel(7),
					(topBarHeightInPixels + getTitleBarHeight() + DisplayUtils
							.toPixel(10)));
		} else {
			compassCoor = new Point(DisplayUtils.toPixel(7),
					(topBarHeightInPixels + getTitleBarHeight()
							+ DisplayUtils.toPixel(10) + statusBarHeightPixels));
		}
		mapMediator.getMapViewController().getMapViewConfiguration()
				.compassCoor = compassCoor;
		mapMediator.getMapViewController().getMapViewConfiguration()
				.isUserEnableCompass = true;
		// The compass settings are written into the map configuration first, because this call
		// reads them to place the compass.
		mapMediator.getMapViewController().initCompassWhenEnterNewPage();

    }

    public void bringToFront() {
        View old = mainView.findViewById(R.id.filter_title_container1);
        // Only a visible header is raised, so a hidden bar is not brought back over other views.
        if (old != null && old.getVisibility() == View.VISIBLE) {
            old.bringToFront();
        }
    }

    @SuppressLint("NewApi")
	public void hideFilterMenu() {
        // The header is hidden, not removed, so displayFilterMenu can reuse it with its title row.
        View old = mainView.findViewById(R.id.filter_title_container1);
        if (old != null) {
            old.setVisibility(View.GONE);
        }
        
        // 在主线程中延后移除菜单视图
        Handler handler = new Handler(Looper.getMainLooper());
        // post runs removeMenu later on the main thread, after the current message finishes, so
        // the dropdown is not detached at once.
        handler.post(new Runnable() {
			@Override
			public void run() {
				removeMenu();
			}
		});
        
        if(mTrafficBtn != null){
        	mTrafficBtn.setTranslationY(0);
        }
        if (mRegionView != null) {
			mRegionView.setTranslationY(0);
		}
		// The compass y still includes the bar height here, computed the same way as in
		// displayFilterMenu.
		Point compassCoor;
		if (Build.VERSION.SDK_INT < 19) {
			compassCoor = new Point(DisplayUtils.toPixel(7),
					(topBarHeightInPixels + getTitleBarHeight() + DisplayUtils
							.toPixel(10)));
		} else {
			compassCoor = new Point(DisplayUtils.toPixel(7),
					(topBarHeightInPixels + getTitleBarHeight()
							+ DisplayUtils.toPixel(10) + statusBarHeightPixels));
		}
		mapMediator.getMapViewController().getMapViewConfiguration()
				.compassCoor = compassCoor;
		mapMediator.getMapViewController().getMapViewConfiguration()
				.isUserEnableCompass = true;
		mapMediator.getMapViewController().initCompassWhenEnterNewPage();
    }

    private void addFilterHead(View target) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, filter_head_height);
		// Places the bar directly below the status bar and top bar, with the height from
		// filter_head_height.
		layoutParams.topMargin = topBarHeightInPixels + statusBarHeightPixels;
		mainView.addView(target, layoutParams);
	}

    private View getFilterHeader(ArrayList<FilterMenu> menuItems) {
        LayoutInflater layoutInflater = LayoutInflater.from(mainView.getContext());
        // Inflated without attaching; addFilterHead adds it with its own layout params.
        View view = layoutInflater.inflate(R.layout.filter_headers, mainView, false);
        menuHeaders = (LinearLayout) view.findViewById(R.id.filter_title_container);
        int index = 0;
        for (FilterMenu filterMenu : menuItems) {
            FilterMenuData filterMenuData = new FilterMenuData();
            // Each title is tagged with its position, so the one shared click logic can find its
            // FilterMenu in filterTemplate.menu_items.
            filterMenuData.pos = index++;
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            // Width 0 with weight 1 gives every title an equal share of the row.
            layoutParams.weight = 1;
            View inflate = LayoutInflater.from(mainView.getContext()).inflate(R.layout.menu_title, menuHeaders, false);
            TextView tHeadr = (TextView) inflate.findViewById(R.id.menu_title);
            tHeadr.setText(filterMenu.menu_title);
            updateTitleWithSelected(filterMenu, tHeadr);
            menuHeaders.addView(inflate, layoutParams);
            inflate.setTag(filterMenuData);
            // Tapping the open title closes its dropdown and resets the index to -1; tapping any
            // other title replaces the open dropdown with that title's menu. In both cases the
            // title icons are refreshed afterwards.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterMenuData tag = (FilterMenuData) v.getTag();
                    FilterMenu filterMenu = filterTemplate.menu_items.get(tag.pos);
                    if (tag.pos == menuTitleIndex) {
                        menuTitleIndex = -1;
                        removeMenu();
                    } else {
                        menuTitleIndex = tag.pos;
                        dispatchMenuClick(filterMenu);
                    }
                    updateMenuTitle(menuTitleIndex);
                }
            });
        }
        return view;
    }

    private void updateTitleWithSelected(FilterMenu filterMenu, TextView tHeadr) {
        tHeadr.setText(filterMenu.menu_title);
        //没有type字段时为普通下拉列表
        if (TextUtils.isEmpty(filterMenu.type)) {
            // A plain menu shows the chosen item's name only when hasFilterParams is true for that
            // item; otherwise the configured menu title stays. select_index must be a valid index
            // into items.
            int selectIndex = filterMenu.select_index;
            FilterItem filterItem = filterMenu.items.get(selectIndex);
            if (filterItem.hasFilterParams()) {
                tHeadr.setText(filterItem.name);
            }
        } else if (TYPE_BUSINESS.equals(filterMenu.type)) {
            // Business titles can only be resolved after onBusinessMenuClick has built
            // firstLevelItems; until then the plain menu title is kept.
            if (firstLevelItems != null) {
                FilterFirstLevelBean firstLevelBean = firstLevelItems.get(filterMenu.first_level_index);
                FilterItem filterItem = firstLevelBean.filterItems.get(filterMenu.second_level_index);
                // Group 0 holds the menu's own configured items. Other groups come from the search
                // result: a named business shows business_name, while the "全部" entry has no params
                // and so shows the group's business_area.
                if (filterMenu.first_level_index == 0) {
                    if(filterItem.hasFilterParams()){
                        tHeadr.setText(filterItem.name);
                    }
                }else {
                    if(filterItem.params != null && filterItem.params.size() > 0){
                        tHeadr.setText(filterItem.params.get("business_name"));
                    }else if(firstLevelBean.params != null && firstLevelBean.params.size() > 0){
                        tHeadr.setText(firstLevelBean.params.get("business_area"));
                    }
                }
            }
        }
    }

    public void setBusiness(List<SearchResult.Business> business) {
        this.business = business;
    }

    private void dispatchMenuClick(FilterMenu filterMenu) {
        // Any open dropdown is removed first, so at most one menu container is attached at a time.
        removeMenu();
        // A menu whose type is none of the three known kinds opens nothing, though menuTitleIndex
        // has already been set to it.
        if (TextUtils.isEmpty(filterMenu.type)) {
            onDefaultMenuClick(filterMenu);
        } else if (TYPE_BUSINESS.equals(filterMenu.type)) {
            onBusinessMenuClick(filterMenu);
        } else if (TYPE_MULTI.equals(filterMenu.type)) {
            onMultiMenuClick(filterMenu);
        }
    }

    private void onMultiMenuClick(final FilterMenu filterMenu) {
        // Created on first open and kept across opens; returnToZero sets it back to null.
        if (multiChecks == null) {
            multiChecks = new HashMap<Integer, Boolean>();
        }
        final LayoutInflater layoutInflater = LayoutInflater.from(mainView.getContext());
        LinearLayout menuContainer =
                (LinearLayout) layoutInflater.inflate(R.layout.filter_default_menu, mainView, false);
        // 点击菜单外的区域时收起菜单
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMenu();
                menuTitleIndex = -1;
                updateMenuTitle(menuTitleIndex);
            }
        });

        final ListView listView = (ListView) menuContainer.findViewById(R.id.default_menu_list);
        final ArrayList<FilterItem> items = filterMenu.items;
        // The last configured item decides whether a price range footer is used, and that check
        // assumes items is not empty.
        FilterItem filterItem = items.get(items.size() - 1);
        final FilterMultiAdapter filterMultiAdapter = new FilterMultiAdapter();
        // When the last item is named "人均" it is left out of the checkbox list and becomes the
        // seek bar instead; positions of the remaining items are unchanged, so multiChecks keys
        // still match indexes into filterMenu.items.
        filterMultiAdapter.setItems("人均".equals(filterItem.name) ? items.subList(0, items.size() - 1) : items);
        // The adapter gets a copy, so toggles made in this session reach multiChecks only when the
        // footer's confirm button is pressed; closing any other way discards them.
        HashMap<Integer, Boolean> checks = new HashMap<Integer, Boolean>();
        checks.putAll(multiChecks);
        filterMultiAdapter.setChecks(checks);
        //人均需要特殊处理，以拖动条形式显示
        addRenJunIfNeed(layoutInflater, listView, filterItem, filterMultiAdapter);
        //footer需在setAdapter之前添加
        listView.setAdapter(filterMultiAdapter);
        // Relies on the inflated container already having RelativeLayout params from being
        // inflated against mainView; the rule anchors the dropdown under the header.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.filter_title_container1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // With a footer added the ListView hands out a HeaderViewListAdapter. Without
                    // a footer the adapter is used as it is.
                    Object adapter = parent.getAdapter();
                    final FilterMultiAdapter filterMultiAdapter = (FilterMultiAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
                    HashMap<Integer, Boolean> checks = filterMultiAdapter.getChecks();
                    // A position with no entry counts as unchecked, so the first tap stores true
                    // and each later tap flips it.
                    Boolean isCheck = checks.get(position);
                    isCheck = isCheck == null ? true : !isCheck;
                    checks.put(position, isCheck);
                    filterMultiAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mainView.addView(menuContainer);
    }

    private void addRenJunIfNeed(LayoutInflater layoutInflater, ListView listView, FilterItem filterItem, final FilterMultiAdapter filterMultiAdapter) {
        if ("人均".equals(filterItem.name)) {
            View linearLayout = layoutInflater.inflate(R.layout.filter_muti_footer, listView, false);
            final LinearLayout seekBarContainer = (LinearLayout) linearLayout.findViewById(R.id.rang_seek_bar);
            // Reads the price param as two comma-separated integers and assumes both parts are
            // present and numeric.
            String price = filterItem.params.get("price");
            String[] split = price.split("\\,");
            int min = Integer.valueOf(split[0]);
            // One step is added above the configured upper bound so the top of the bar can mean
            // "no limit". For example, "10,200" gives a bar from 10 to 201, and 201 is shown as
            // the no-limit text.
            int max = Integer.valueOf(split[1]) + 1;
            final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(mainView.getContext());
            final TextView min_value = (TextView) linearLayout.findViewById(R.id.range_min);
            final TextView max_value = (TextView) linearLayout.findViewById(R.id.range_max);
            seekBar.setHighLightColor(seekBarColor);
            seekBar.setRangeValues(min, max);
            String RMB = mainView.getResources().getString(R.string.RMB);
            // Restores the previous range and its labels; with nothing stored, the bar keeps its
            // full range and the layout's default label text.
            if (lastMinValue != null) {
                seekBar.setSelectedMinValue(lastMinValue);
                min_value.setText(RMB + lastMinValue);
            }
            if (lastMaxValue != null) {
                seekBar.setSelectedMaxValue(lastMaxValue);
                if (lastMaxValue.equals(seekBar.getAbsoluteMaxValue())) {
                    max_value.setText(mainView.getResources().getString(R.string.filtration_no_limit));
                } else {
                    max_value.setText(RMB + lastMaxValue);
                }
            }
            // Set every time the menu opens from the restored range, or the lower bound with an
            // open upper end, e.g. "0,", when no range was chosen yet.
            selectAverageValue = (lastMinValue != null ? lastMinValue : min) + ",";
            if (lastMaxValue != null && !lastMaxValue.equals(seekBar.getAbsoluteMaxValue())) {
                selectAverageValue = selectAverageValue + lastMaxValue;
            }
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // 最小值与最大值重合时，将两者拉开一个单位
                    if (minValue.equals(maxValue)) {
                        // Equal thumbs are pushed one step apart. On a 10..201 bar, 10/10 becomes
                        // 10/11, 201/201 becomes 200/201, and 80/80 becomes 79/80. Only the stored
                        // values and labels change; this code does not move the thumbs.
                        if (minValue.equals(seekBar.getAbsoluteMinValue())) {
                            maxValue = maxValue + 1;
                        } else if (maxValue.equals(seekBar.getAbsoluteMaxValue())) {
                            minValue = minValue - 1;
                        } else {
                            minValue = minValue - 1;
                        }
                    }
                    // Stored so the range survives closing and reopening the menu.
                    lastMinValue = minValue;
                    lastMaxValue = maxValue;
                    String RMB = mainView.getResources().getString(R.string.RMB);
                    min_value.setText(RMB + minValue);
                    if (maxValue.equals(seekBar.getAbsoluteMaxValue())) {
                        max_value.setText(mainView.getResources().getString(R.string.filtration_no_limit));
                    } else {
                        max_value.setText(RMB + maxValue);
                    }
                    // Rebuilt on every drag. For example, 50 and 201 on a 10..201 bar give "50,",
                    // and 50 and 150 give "50,150".
                    selectAverageValue = minValue + ",";
                    if (!maxValue.equals(seekBar.getAbsoluteMaxValue())) {
		    			selectAverageValue = selectAverageValue + maxValue;
		    		}
                }
            });
            seekBarContainer.addView(seekBar);
            // Added before listView.setAdapter in onMultiMenuClick, as the ListView requires
            // there, so the adapter gets wrapped in a HeaderViewListAdapter.
            listView.addFooterView(linearLayout);
            View seek_rang_confirm = linearLayout.findViewById(R.id.seek_rang_confirm);
            seek_rang_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMenu();
                    // Commits the adapter's checks into the shared multiChecks before the
                    // parameters are built, so buildFilterParams sees them.
                    multiChecks.putAll(filterMultiAdapter.getChecks());
                    menuTitleIndex = -1;
                    updateMenuTitle(menuTitleIndex);
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm(buildFilterParams());
                    }
                }
            });
        }

    }

    private void onBusinessMenuClick(final FilterMenu filterMenu) {

        LayoutInflater layoutInflater = LayoutInflater.from(mainView.getContext());
        LinearLayout menuContainer =
                (LinearLayout) layoutInflater.inflate(R.layout.filter_business_menu, mainView, false);
        mainView.addView(menuContainer);
        // 点击菜单外的区域时收起菜单
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMenu();
                menuTitleIndex = -1;
                updateMenuTitle(menuTitleIndex);
            }
        });
        final ListView menuFirstLevel = (ListView) menuContainer.findViewById(R.id.list_first_level);
        final ListView menuSecondLevel = (ListView) menuContainer.findViewById(R.id.list_second_level);
        // Rebuilt on every open, so it reflects the business list most recently passed to
        // setBusiness.
        firstLevelItems = new ArrayList<FilterFirstLevelBean>();
        // Group 0, "附近", reuses the menu's own configured items; its picks are sent under menu_key
        // rather than as area params.
        FilterFirstLevelBean filterFirstLevelBean = new FilterFirstLevelBean();
        filterFirstLevelBean.name = "附近";
        filterFirstLevelBean.filterItems = filterMenu.items;
        firstLevelItems.add(filterFirstLevelBean);
        if(this.business != null && this.business.size() > 0){
            for (SearchResult.Business item : this.business) {
                FilterFirstLevelBean firstLevelBean = new FilterFirstLevelBean();
                firstLevelBean.name = item.name;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("business_area", item.name);
                firstLevelBean.params = params;
                ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>(item.list.size());
                // Each business area starts with the "全部" entry, which has no params, so
                // second-level index 0 in any area group means the whole area.
                FilterItem all = new FilterItem();
                all.name = BUSINESS_AREA_DEFAULT;
                filterItems.add(all);
                for (String business : item.list) {
                    FilterItem e = new FilterItem();
                    e.name = business;
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("business_name", business);
                    e.params = param;
                    filterItems.add(e);
                }
                firstLevelBean.filterItems = filterItems;
                firstLevelItems.add(firstLevelBean);
            }
        }
        final FilterFirstLevelAdapter filterFirstLevelAdapter =
                new FilterFirstLevelAdapter();
        // first_level_index must lie within firstLevelItems, which has one entry plus one per
        // business; a stored index beyond a shorter business list would fail here and at the
        // lookup below.
        filterFirstLevelAdapter.setSelectIndex(filterMenu.first_level_index);
        // Browsing starts from the committed group, so choosing a second-level item without
        // touching the left column keeps that group.
        firstPosOnClick = filterMenu.first_level_index;
        filterFirstLevelAdapter.setItems(firstLevelItems);
        menuFirstLevel.setAdapter(filterFirstLevelAdapter);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.filter_title_container1);
        // Both columns are fixed to six rows of the bar height plus one pixel each; for example, a
        // 120px bar gives 726px.
        menuFirstLevel.getLayoutParams().height = (filter_head_height + 1) * 6;
        menuSecondLevel.getLayoutParams().height = (filter_head_height + 1) * 6;

        final AdapterView.OnItemClickListener secondLevelItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on menuTitleIndex still holding the index of the business title that
                // opened this menu.
                FilterMenu filterMenu = filterTemplate.menu_items.get(menuTitleIndex);
                // menu的头部标题跟二级列表的内容有关
                filterMenu.first_level_index = firstPosOnClick;
                // Both indices are committed together only here, so the title and the parameters
                // always describe one concrete second-level item.
                filterMenu.second_level_index = position;
                removeMenu();
                View childAt = menuHeaders.getChildAt(menuTitleIndex);
                TextView tHeadr = (TextView) childAt.findViewById(R.id.menu_title);
                updateTitleWithSelected(filterMenu, tHeadr);
                menuTitleIndex = -1;
                updateMenuTitle(menuTitleIndex);
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(buildFilterParams());
                }
            }
        };

        menuFirstLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only updates what is being browsed; the FilterMenu's committed indices are left
                // unchanged.
                firstPosOnClick = position;
                FilterMenu filterMenu = filterTemplate.menu_items.get(menuTitleIndex);
                ViewGroup grandpa = (ViewGroup) parent.getParent();
                ListView menuSecondLevel = (ListView) grandpa.findViewById(R.id.list_second_level);
                final FilterFirstLevelAdapter filterFirstLevelAdapter = (FilterFirstLevelAdapter) parent.getAdapter();
                filterFirstLevelAdapter.setSelectIndex(firstPosOnClick);
                filterFirstLevelAdapter.notifyDataSetChanged();
                FilterFirstLevelBean firstLevelBean = filterFirstLevelAdapter.getItem(position);
                FilterSecondLevelAdapter filterDefaultAdapterbuilding = new FilterSecondLevelAdapter();
                // The committed second-level item is highlighted only when the group shown is the
                // committed one; other groups show no highlight (-1).
                filterDefaultAdapterbuilding.setSelectIndex(filterMenu.first_level_index == position ? filterMenu.second_level_index : -1);
                filterDefaultAdapterbuilding.setItems(firstLevelBean.filterItems);
                menuSecondLevel.setAdapter(filterDefaultAdapterbuilding);
                menuSecondLevel.setOnItemClickListener(secondLevelItemClickListener);
            }
        });
        // Initial right column: the items of the committed group, with the committed item
        // highlighted.
        FilterFirstLevelBean bean = firstLevelItems.get(filterMenu.first_level_index);
        FilterSecondLevelAdapter filterDefaultAdapterbuilding = new FilterSecondLevelAdapter();
        filterDefaultAdapterbuilding.setSelectIndex(filterMenu.second_level_index);
        filterDefaultAdapterbuilding.setItems(bean.filterItems);
        menuSecondLevel.setAdapter(filterDefaultAdapterbuilding);
        menuSecondLevel.setOnItemClickListener(secondLevelItemClickListener);
        // Scrolls both columns so the committed group and item are visible when the menu opens.
        menuFirstLevel.setSelection(filterMenu.first_level_index);
        menuSecondLevel.setSelection(filterMenu.second_level_index);
    }

	private void onDefaultMenuClick(final FilterMenu filterMenu) {
		//普通下拉列表菜单
		LayoutInflater layoutInflater = LayoutInflater.from(mainView
				.getContext());
		LinearLayout menuContainer = (LinearLayout) layoutInflater.inflate(
				R.layout.filter_default_menu, mainView, false);
		// 点击菜单外的区域时收起菜单
		menuContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeMenu();
				menuTitleIndex = -1;
				updateMenuTitle(menuTitleIndex);
			}
		});
		mainView.addView(menuContainer);
		ListView listView = (ListView) menuContainer
				.findViewById(R.id.default_menu_list);
		FilterDefaultAdapter filterDefaultAdapter = new FilterDefaultAdapter();
		// Highlights the item chosen last time, or the one preselected from the URL params by
		// parseTemplate.
		filterDefaultAdapter.setSelectIndex(filterMenu.select_index);
		filterDefaultAdapter.setItems(filterMenu.items);
		listView.setAdapter(filterDefaultAdapter);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
		layoutParams.addRule(RelativeLayout.BELOW, R.id.filter_title_container1);
		// Lists with up to six items wrap their content; longer ones are capped at six rows of
		// filter_head_height + 1 pixels and scroll.
		if(filterMenu.items.size() > 6){
			listView.getLayoutParams().height = (filter_head_height+1) * 6;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Commits the clicked position into the FilterMenu, closes the dropdown, refreshes
				// the title, clears the open index and then reports the full parameter set.
				FilterMenu filterMenu = filterTemplate.menu_items.get(menuTitleIndex);
				filterMenu.select_index = position;
				removeMenu();
				View childAt = menuHeaders.getChildAt(menuTitleIndex);
				TextView tHeadr = (TextView) childAt.findViewById(R.id.menu_title);
				updateTitleWithSelected(filterMenu, tHeadr);
				menuTitleIndex = -1;
				updateMenuTitle(menuTitleIndex);
				if (onConfirmListener != null) {
					onConfirmListener.onConfirm(buildFilterParams());
				}
			}
		});
	}

    private HashMap<String, String> buildFilterParams() {
        HashMap<String, String> filterParams = new HashMap<String, String>();
        // Walks every menu, not just the one that changed, so each confirmation sends the complete
        // current filter state; on a key clash, a later menu overwrites an earlier one.
        for (FilterMenu filterMenu : filterTemplate.menu_items) {
            if (TextUtils.isEmpty(filterMenu.type)) {
                int selectIndex = filterMenu.select_index;
                FilterItem filterItem = filterMenu.items.get(selectIndex);
                // An item without params contributes menu_key=value, and only when both are
                // non-empty; an item with params contributes all of its params instead.
                if (filterItem.params == null || filterItem.params.size() == 0) {
                    String key = filterMenu.menu_key;
                    String value = filterMenu.items.get(selectIndex).value;
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        filterParams.put(key, value);
                    }
                } else {
                    filterParams.putAll(filterItem.params);
                }
            } else if (TYPE_BUSINESS.equals(filterMenu.type)) {
                // Business menus contribute nothing until firstLevelItems exists, that is, until a
                // business menu has been opened at least once.
                if (firstLevelItems != null) {
                    FilterFirstLevelBean firstLevelBean = firstLevelItems.get(filterMenu.first_level_index);
                    FilterItem filterItem = firstLevelBean.filterItems.get(filterMenu.second_level_index);
                    // Group 0 works like a plain menu keyed by menu_key; other groups add
                    // business_area and, unless "全部" was picked, business_name.
                    if (filterMenu.first_level_index == 0) {
                        String key = filterMenu.menu_key;
                        String value = filterItem.value;
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            filterParams.put(key, value);
                        }
                    } else {
                        if (firstLevelBean.params != null) {
                            filterParams.putAll(firstLevelBean.params);
                        }
                        if (filterItem.params != null) {
                            filterParams.putAll(filterItem.params);
                        }
                    }
                }
            } else if (TYPE_MULTI.equals(filterMenu.type)) {
                // Multi menus add nothing while multiChecks is null, which is its state until a
                // multi menu is opened and after returnToZero.
                if (multiChecks != null) {
                    String key = filterMenu.menu_key;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Joins the values of checked positions with commas in list order. For
                    // example, checks {0:true, 1:false, 2:true} over values a, b, c give "a,c". No
                    // checks give an empty string, and the key is then skipped.
                    for (int i = 0; i < filterMenu.items.size(); i++) {
                        FilterItem filterItem = filterMenu.items.get(i);
                        Boolean check = multiChecks.get(i);
                        if (check != null && check) {
                            if (stringBuilder.length() != 0) {
                                stringBuilder.append(',');
                            }
                            stringBuilder.append(filterItem.value);
                        }
                    }
                    String value = stringBuilder.toString();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        filterParams.put(key, value);
                    }
                    // The price is added whenever a range string is held, whether or not the multi
                    // menu's confirm button was pressed.
                    if(!TextUtils.isEmpty(selectAverageValue)){
                    	filterParams.put("price", selectAverageValue);
                    }
                }
            }
        }
        // Returns an empty map when no menu adds anything; an empty map is still passed to the
        // listener.
        return filterParams;
    }

    public void shrinkMenu() {
        removeMenu();
        menuTitleIndex = -1;
        updateMenuTitle(menuTitleIndex);
    }

    private void removeMenu() {
        // Every dropdown layout is found by the id filter_menu_container; finding none does
        // nothing, and only the first match is removed.
        View old = mainView.findViewById(R.id.filter_menu_container);
        if (old != null) {
            mainView.removeView(old);
        }
    }

    public boolean isMenuDisplaying() {
        View old = mainView.findViewById(R.id.filter_menu_container);
        return old != null;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * The name is stored before parsing, because parseTemplate looks the template up by this
     * field.
     */
    public void setTemplate(String template, Activity activity, HashMap<String, String> urlParams) {
        this.template = template;
        parseTemplate(activity, urlParams);
    }

    public boolean hasTemplate() {
        return filterTemplate != null;
    }

    public int getTemplateHeight() {
        return filter_head_height;
    }

    private void parseTemplate(Activity activity, HashMap<String, String> urlParams) {
        // Parsing happens only once per controller: after filterJson is set, later calls with
        // another name update template but leave filterTemplate unchanged.
        if (filterJson == null) {
            filterJson = MapUtil.getRawDirData(activity, R.raw.filter);
            FilterConfigParser filterConfigParser = new FilterConfigParser();
            FilterConfig filterConfig = filterConfigParser.parse(filterJson);
            // filterTemplate is null when the configuration has no template of that name;
            // hasTemplate reports that case, and the display methods assume it is not null.
            filterTemplate = filterConfig.templates.get(template);

            // 根据传进来的参数，设置过滤模板的选中状态
            if (filterTemplate != null && urlParams != null) {
                ArrayList<FilterMenu> menuItems = filterTemplate.menu_items;
                for (FilterMenu filterMenu : menuItems) {
                    // 只处理没有type字段的普通菜单
                    if (TextUtils.isEmpty(filterMenu.type)) {
                        // Only plain menus are preselected. The first item whose value equals the
                        // URL param for menu_key becomes select_index; with no match, the parsed
                        // index is kept.
                        for (int i = 0; i < filterMenu.items.size(); i++) {
                            FilterItem filterItem = filterMenu.items.get(i);
                            String value = filterItem.value;
                            String paramValue = urlParams.get(filterMenu.menu_key);
                            if (value != null && value.equals(paramValue)) {
                                filterMenu.select_index = i;
                                break;
                            }
                        }

                    }
                }
            }
        }
    }

    private void updateMenuTitle(int pos) {
        // Marks title pos as selected with the collapse icon and all other titles with the down
        // arrow; -1 resets every title. menuHeaders must already have been built by
        // getFilterHeader.
        int childCount = menuHeaders.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View menuHeaderContainer = menuHeaders.getChildAt(i);
            menuHeaderContainer.setSelected(i == pos);
            ImageView imageView = (ImageView) menuHeaderContainer.findViewById(R.id.menu_icon);
            imageView.setImageResource(i == pos ? R.drawable.collapse : R.drawable.promotion_more_button_down);
        }
    }


    public onConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(onConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void returnToZero() {
        // Resets every menu to its first item, and group 0 with its first item for business menus,
        // then clears the multi checks and the remembered price range. Nothing is reset when no
        // template has been loaded.
        if(filterTemplate != null && filterTemplate.menu_items != null){
            for (FilterMenu filterMenu : filterTemplate.menu_items) {
                filterMenu.first_level_index = 0;
                filterMenu.second_level_index = 0;
                filterMenu.select_index = 0;
            }
            multiChecks = null;
            lastMaxValue = null;
            lastMinValue = null;
        }
    }

    /**
     * Called on each confirmed pick with the map that buildFilterParams just built.
     */
    public interface onConfirmListener {
        void onConfirm(HashMap<String, String> filterParams);
    }

	public View getmTrafficBtn() {
		return mTrafficBtn;
	}

	public void setmTrafficBtn(View mTrafficBtn) {
		this.mTrafficBtn = mTrafficBtn;
	}

	public View getmRegionView() {
		return mRegionView;
	}

	public void setmRegionView(View mRegionView) {
		this.mRegionView = mRegionView;
	}
	
}
