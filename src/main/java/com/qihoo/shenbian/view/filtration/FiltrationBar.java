/*
 * Builds a row of up to six filter tabs for a list screen and a drop-down popup that lists the
 * options of the tab tapped. The column definitions come from the application's cached config,
 * looked up by the use name given to init. For each column, selectValue holds the parameter string
 * and adapterSelected holds the chosen row index, or a bitmask of checked rows for the single
 * filter column. Tapping an option, or pressing the price range confirm button, rebuilds the query
 * through getFilterUrlParam and hands it with the keyword to the FiltrationClickCallback. init
 * must run before the bar is used, and when new config arrives over the event bus the tabs and
 * popup are rebuilt from it.
 */
package com.qihoo.shenbian.view.filtration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.filtration.FiltrationBarBean;
import com.qihoo.shenbian.bean.filtration.FiltrationBaseBean;
import com.qihoo.shenbian.bean.filtration.FiltrationBaseItemBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FiltrationBar extends LinearLayout{
    /**
     * Use names that init accepts; init replaces any other non-empty name with RELAX.
     */
    public static final String GROUPON = "团购";
    public static final String CATE = "美食";
    public static final String SCENIC = "景点";
    public static final String CULTURE = "文化";
    public static final String HOTEL = "酒店";
    public static final String CLOCK = "钟点房";
    public static final String RELAX = "休闲";
    public static final String SHOW = "演出";
    public static final String FEATURE = "精选";
    public static final String CRECARD = "持卡优惠";
    public static final String ACTIVITY = "活动";

    /**
     * Values of an item's local image name that setItemImage maps to bundled drawables.
     */
    private static final String IMAGE_COUPON = "filtration_coupon";
    private static final String IMAGE_NO_WAIT = "filtration_no_wait";
    private static final String IMAGE_BOOK = "filtration_book";
    private static final String IMAGE_GROUPON = "filtration_groupon";

    /**
     * Values of currentType: HAS_FILTER when the config entry names a filter column (filterNo of
     * zero or more), which brings check rows and the price range footer.
     */
    private static final int HAS_FILTER = 1;
    private static final int NO_FILTER = 0;

    private Context mContext;
    private FiltrationClickCallback callback;
    private String useName;
    private List<FiltrationBarBean> filtrationBeans;
    private List<FiltrationBaseBean> selectedBaseBean;
    /**
     * Price bounds from the config entry; the range bar runs from minValue to maxValue + 1, and
     * the top step means no upper limit.
     */
    private int maxValue, minValue;
    private int currentType;
    /**
     * Value of the column whose title field is keyword, captured as a side effect of
     * getFilterUrlParam and passed to the callback.
     */
    private String keywordValue;
    /**
     * Price part of the query: "min," when the top of the range is unlimited, otherwise "min,max",
     * e.g. "100,300".
     */
    private String selectAverageValue;
    private final String keywordField = "keyword";

    /**
     * Column index of the multi-check filter column, or -1 when there is none; it is reassigned
     * from each config entry.
     */
    private int SEEK_BAR_ITEM = -1;

    /**
     * Tab views on the bar itself, trimmed to the configured column count; popCatalogItemList
     * holds the matching tabs inside the popup, which are not trimmed.
     */
    private List<TextView> catalogItemList = new ArrayList<TextView>();
    private List<TextView> popCatalogItemList = new ArrayList<TextView>();

    private List<String> selectValue = new ArrayList<String>();//筛选项选择的值，eg:美食-排序-评价最高-9

    /**
     * Keyed by column index: the chosen row position, or for the filter column a bitmask with bit
     * j set when row j is checked.
     */
    private HashMap<Integer, Integer> adapterSelected = new HashMap<Integer, Integer>();

    private View popview;
    private ListView detailListView;
    private DetailAdapter detailAdapter;
    private PopupWindow detailPopWind;

    private View seekBarLayout;
    /**
     * Set by the confirm button so that the dismiss listener, which runs next, keeps the new
     * checks instead of rolling them back; the listener clears it again.
     */
    private boolean isConfirm = false;
    // The filter column's checks and value as last confirmed (or as the config gives them).
    private int confirmedChecks;
    private String confirmedCheckValue = "";

    public FiltrationBar(Context context) {
        super(context);
        mContext = context;
    }

    public FiltrationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setClickCallback(FiltrationClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing for an empty name. The steps run in this order because initPopWind reads
     * currentType, minValue and maxValue, which initFiltrationbar fills from the config.
     */
    public void init(String useName) {
        if (!TextUtils.isEmpty(useName)) {
            if (useName.equals(GROUPON) || useName.equals(CATE) || useName.equals(SCENIC) || useName.equals(CULTURE)
                    || useName.equals(HOTEL) || useName.equals(CLOCK) || useName.equals(RELAX) || useName.equals(SHOW)
                    || useName.equals(FEATURE) || useName.equals(CRECARD) || useName.equals(ACTIVITY)) {
                this.useName = useName;
            } else {
                // An unrecognised name falls back to RELAX so a config entry can still be looked
                // up.
                this.useName = RELAX;
            }

            inflate(mContext, R.layout.filtration_bar, this);
            initFiltrationbar(catalogItemList, this, false);

            // -1 matches no tab, so every tab starts with the down arrow.
            selectTitleItem(-1);

            initPopWind();
        }
    }

    /**
     * Collects the six tab slots of naviBar into itemList. For the bar itself it also reloads the
     * config entry for useName and sets the default selections; for the popup copy it only wires
     * visibility and clicks, reusing the columns already loaded.
     */
    private void initFiltrationbar(List<TextView> itemList, View naviBar, boolean isPopWind) {
        itemList.clear();
        TextView catalogItem1 = (TextView) naviBar.findViewById(R.id.navi_bar_first_item);
        TextView catalogItem2 = (TextView) naviBar.findViewById(R.id.navi_bar_second_item);
        TextView catalogItem3 = (TextView) naviBar.findViewById(R.id.navi_bar_third_item);
        TextView catalogItem4 = (TextView) naviBar.findViewById(R.id.navi_bar_fourth_item);
        TextView catalogItem5 = (TextView) naviBar.findViewById(R.id.navi_bar_fifth_item);
        TextView catalogItem6 = (TextView) naviBar.findViewById(R.id.navi_bar_sixth_item);

        itemList.add(catalogItem1);
        itemList.add(catalogItem2);
        itemList.add(catalogItem3);
        itemList.add(catalogItem4);
        itemList.add(catalogItem5);
        itemList.add(catalogItem6);

        if (!isPopWind) {
            // If the config has not loaded yet the method returns early; the FiltrationData event
            // calls it again later.
            filtrationBeans = QihooApplication.getInstance().getFiltrationBean();
            if (filtrationBeans == null || filtrationBeans.size() == 0) {
                return;
            }
            for (int i = 0; i < filtrationBeans.size(); i++) {
                // The first config entry with a matching use name wins; with no match,
                // selectedBaseBean keeps its previous value, which is null on a first call.
                if (useName.equals(filtrationBeans.get(i).getUse_name())) {
                    selectedBaseBean = filtrationBeans.get(i).getBase_bean();
                    maxValue = filtrationBeans.get(i).getMaxValue();
                    minValue = filtrationBeans.get(i).getMinValue();
                    SEEK_BAR_ITEM = filtrationBeans.get(i).getFilterNo();
                    if (SEEK_BAR_ITEM >= 0) {
                        currentType = HAS_FILTER;
                    } else {
                        currentType = NO_FILTER;
                    }
                    break;
                }
            }

            if (selectedBaseBean == null) {
                return;
            }
            // Drops trailing slots so the list has one view per column, e.g. four columns remove
            // the fifth and sixth slots; the dropped views stay in the layout untouched.
            int groupItemNo = selectedBaseBean.size();
            for (int i = groupItemNo; i < 6; i++) {
                itemList.remove(itemList.size() - 1);
            }
        }

        if(selectedBaseBean != null){
            setCatalogData(itemList, isPopWind);
        }
    }

    /**
     * On the bar pass it rebuilds selectValue and adapterSelected from each column's default_item
     * and sets the tab titles; on both passes it shows the tabs and attaches their click handlers.
     * Values are added in column order, so index i of selectValue matches column i.
     */
    private void setCatalogData(List<TextView> catalogItemList, boolean isPopWind) {
        if (!isPopWind) {
            selectValue.clear();
            adapterSelected.clear();
            for (int i = 0; i < selectedBaseBean.size(); i++) {
                int defaultItem = selectedBaseBean.get(i).getDefault_item();
                String defaultTitle = selectedBaseBean.get(i).getTitle_name();
                // A negative default_item means nothing is preselected: row 0 is marked, the value
                // is empty and the tab shows the column title.
                if (defaultItem >= 0) {
                    adapterSelected.put(i, defaultItem);
                    String value = "";
                    // For the filter column, default_item is a bitmask. Example: 5 (binary 101)
                    // with params a, b and c checks rows 0 and 2 and gives "a,c" once the trailing
                    // comma is cut below. This value also becomes the confirmed state that the
                    // dismiss listener restores.
                    if (i == SEEK_BAR_ITEM){
                        int checkSize = selectedBaseBean.get(i).getItems().size();
                        for (int j = 0; j < checkSize; j++) {
                            // Java masks the shift distance to five bits, so only the first 32
                            // rows get distinct flags.
                            int flag = 1 << j;
                            if (flag == (defaultItem & flag)) {
                                value += selectedBaseBean.get(i).getItems().get(j).getItem_param() + ",";
                            }
                        }
                        if(!TextUtils.isEmpty(value)){
                            value = (String) value.subSequence(0, value.length() - 1);
                        }
                        selectValue.add(value);
                        confirmedChecks = defaultItem;
                        confirmedCheckValue = value;
                        catalogItemList.get(i).setText(defaultTitle);
                    }
                    else{
                        String defaultParam = selectedBaseBean.get(i).getItems().get(defaultItem).getItem_param();
                        selectValue.add(defaultParam);
                        String defaultName = selectedBaseBean.get(i).getItems().get(defaultItem).getItem_name();
                        // Row 0 stands for the unselected choice, so the tab keeps the column
                        // title instead of the row name.
                        if (defaultItem == 0) {
                            catalogItemList.get(i).setText(defaultTitle);
                        } else {
                            catalogItemList.get(i).setText(defaultName);
                        }
                    }
                } else {
                    adapterSelected.put(i, 0);
                    selectValue.add("");
                    catalogItemList.get(i).setText(defaultTitle);
                }
            }
        }

        for (int i = 0; i < selectedBaseBean.size(); i++) {
            final int iSub = i;
            final TextView itemTv = catalogItemList.get(i);
            ((View) itemTv.getParent()).setVisibility(VISIBLE);
            itemTv.setVisibility(VISIBLE);

            itemTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the popup, tapping the tab whose options are already shown closes the
                    // popup; any other tab switches the list to that column.
                    if (isPopWind) {
                        if (iSub == detailAdapter.currentItemNo) {
                            detailPopWind.dismiss();
                        } else {
                            showSelectDetail(iSub);
                            selectTitleItem(iSub);
                        }
                    }else {
                        showSelectDetail(iSub);
                        selectTitleItem(iSub);
                    }
                }
            });
        }
    }

    /**
     * Shows the option list for one column. The price range layout is the list footer only while
     * the filter column is shown; it is removed for other columns so it does not appear under
     * their rows.
     */
    private void showSelectDetail(int selectedNaviItem) {
        if (currentType == HAS_FILTER) {
            if (selectedNaviItem == SEEK_BAR_ITEM) {
                seekBarLayout.setVisibility(VISIBLE);
                if (detailListView.getFooterViewsCount() == 0) {
                    detailListView.addFooterView(seekBarLayout);
                }

            } else {
                seekBarLayout.setVisibility(GONE);
                detailListView.removeFooterView(seekBarLayout);
            }
        }

        // Loads the column's rows before showing the popup so it opens with the right content and
        // height.
        detailAdapter.setData(currentType, selectedNaviItem);

        if (!detailPopWind.isShowing()) {
            // The negative y offset lifts the popup by the bar's height, so it opens over the bar
            // with its own copy of the tabs on top, instead of below it.
            detailPopWind.showAsDropDown(this, 0, -getHeight());
        }

        int selected = adapterSelected.get(selectedNaviItem);
        detailListView.setSelection(selected);
    }

    /**
     * Marks tab no as selected with an up arrow and every other bar tab with a down arrow; -1
     * resets them all. Only the bar's tabs change, not the popup copies.
     */
    private void selectTitleItem(int no) {
        for (int i = 0; i < catalogItemList.size(); i++) {
            TextView titleItem = catalogItemList.get(i);
            if (no == i) {
                titleItem.setSelected(true);
                Drawable arrowDrawable = getResources().getDrawable(R.drawable.filtration_arrow_up);
                arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
                titleItem.setCompoundDrawables(null, null, arrowDrawable, null);
            } else {
                titleItem.setSelected(false);
                Drawable arrowDrawable = getResources().getDrawable(R.drawable.filtration_arrow_down);
                arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
                titleItem.setCompoundDrawables(null, null, arrowDrawable, null);
            }
        }
    }

    /**
     * Builds the popup: the option list, plus the price range footer and its confirm button when a
     * filter column exists, then the dismiss handling and the popup's own tabs. It must run after
     * the config is read, since currentType and the range bounds come from it.
     */
    private void initPopWind() {
        popview = View.inflate(mContext, R.layout.filtration_select, null);
        detailListView = (ListView) popview.findViewById(R.id.popwind_navi_select);
        if (currentType == HAS_FILTER) {
            seekBarLayout = View.inflate(mContext, R.layout.filtration_rang_seekbar, null);
            final TextView rangeMin = (TextView) seekBarLayout.findViewById(R.id.range_min);
            final TextView rangeMax = (TextView) seekBarLayout.findViewById(R.id.range_max);
            LinearLayout rangeSeekContainer = (LinearLayout) seekBarLayout.findViewById(R.id.rang_seek_bar);

            RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(mContext);
            // The extra step above maxValue stands for no upper limit; e.g. bounds 0 and 500 give
            // a bar from 0 to 501.
            seekBar.setRangeValues(minValue, maxValue+1);
            // Starts with the lower bound and no upper limit, matching the bar's initial full
            // range.
            selectAverageValue = minValue + ",";
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // Keeps the two ends one step apart. Example with bounds 0 and 500: both at 0
                    // give 0 to 1, both at 500 give 499 to 500, and both at 501 reach the last
                    // branch and give 500 to 501. The adjusted numbers only feed the labels and
                    // selectAverageValue; the bar itself is not moved.
                    if(minValue.equals(maxValue)){
                        if(minValue.equals(FiltrationBar.this.minValue)){
                            maxValue++;
                        }
                        else if(maxValue.equals(FiltrationBar.this.maxValue)){
                            minValue--;
                        }
                        else{
                            minValue--;
                        }
                    }

                    String RMB = mContext.getResources().getString(R.string.RMB);
                    selectAverageValue = minValue + ",";
                    rangeMin.setText(RMB + minValue);
                    // At the top step the upper end is left out of the query, giving e.g. "100,",
                    // and the label shows no limit.
                    if(maxValue == FiltrationBar.this.maxValue + 1){
                        rangeMax.setText(mContext.getResources().getString(R.string.filtration_no_limit));
                    }else {
                        rangeMax.setText(RMB + maxValue);
                        selectAverageValue += maxValue;
                    }
                }
            });
            rangeSeekContainer.addView(seekBar);

            TextView confirm = (TextView) seekBarLayout.findViewById(R.id.seek_rang_confirm);
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the query with the current checks and price, so callback must be set
                    // by now. The checks are recorded as confirmed before dismissing, because the
                    // dismiss listener reads isConfirm.
                    callback.onItemClicked(getFilterUrlParam(), keywordValue);
                    isConfirm = true;
                    confirmedChecks = adapterSelected.get(SEEK_BAR_ITEM);
                    confirmedCheckValue = selectValue.get(SEEK_BAR_ITEM);
                    detailPopWind.dismiss();
                }
            });
            // Added hidden up front; showSelectDetail then shows or removes it for each column.
            seekBarLayout.setVisibility(GONE);
            detailListView.addFooterView(seekBarLayout);

        }

        detailAdapter = new DetailAdapter();
        detailListView.setAdapter(detailAdapter);
        // The popup is focusable and closes on outside touches; its background is fully
        // transparent, so only popview's own drawing shows.
        detailPopWind = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        detailPopWind.setFocusable(true);
        detailPopWind.setTouchable(true);
        detailPopWind.setOutsideTouchable(true);
        detailPopWind.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // A transparent area of the popup layout acts as a backdrop: tapping it closes the popup.
        View backView = popview.findViewById(R.id.pop_transparent_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailPopWind.isShowing()) {
                    detailPopWind.dismiss();
                }
            }
        });

        detailPopWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the filter column without confirming puts back the checks and value
                // last confirmed. Unconfirmed choices are thrown away.
                if(SEEK_BAR_ITEM == detailAdapter.currentItemNo){
                    if(isConfirm){
                        isConfirm = false;
                    }
                    else{
                        selectValue.set(SEEK_BAR_ITEM, confirmedCheckValue);
                        adapterSelected.put(SEEK_BAR_ITEM, confirmedChecks);
                    }
                }
                // Every dismissal resets the arrows and sets currentItemNo to -1, so the next
                // setData always sees a new column and refreshes.
                selectTitleItem(-1);
                detailAdapter.currentItemNo = -1;
            }
        });

        // Wires the popup's own tab copies with isPopWind true, reusing the columns already
        // loaded.
        initFiltrationbar(popCatalogItemList, popview, true);
    }

    /**
     * Builds "&field=value" for every column in order, then adds the price part. Example: columns
     * sort and keyword with values 9 and a keyword give "&sort=9&keyword=" followed by the encoded
     * keyword. Returns null before any config is loaded, and an empty string when there are zero
     * columns.
     */
    public String getFilterUrlParam() {
        String paramUrl;
        if (selectedBaseBean == null) {
            paramUrl = null;
        } else {
            paramUrl = "";
            for (int i = 0; i < selectedBaseBean.size(); i++) {
                String field = "&" + selectedBaseBean.get(i).getTitle_field() + "=";
                // Side effect: remembers the keyword column's value for the callback's second
                // argument.
                if(keywordField.equals(selectedBaseBean.get(i).getTitle_field()))
                    keywordValue = selectValue.get(i);

                String value;
                // The sort value is sent as is; every other value goes through the single-argument
                // URLEncoder.encode, so a comma becomes %2C.
                if("sort".equals(selectedBaseBean.get(i).getTitle_field()))
                    value = selectValue.get(i);
                else
                    value = URLEncoder.encode(selectValue.get(i));

                paramUrl += field + value;
            }
            if (currentType == HAS_FILTER) {
                if(!TextUtils.isEmpty(selectAverageValue)){
                    // The default "0," (lower bound 0 with no upper limit) is sent as an empty
                    // price, while e.g. "100,300" becomes "100%2C300".
                    if (selectAverageValue.equals("0,")){
                        paramUrl += "&price=";
                    } else {
                        paramUrl += "&price=" + URLEncoder.encode(selectAverageValue);
                    }
                }
            }
        }

        return paramUrl;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        QEventBus.getEventBus().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        QEventBus.getEventBus().register(this);
    }

    /**
     * Runs on the main thread when the filter config finishes loading, and does nothing until init
     * has set a use name. It reloads columns and defaults, builds the price footer if the filter
     * column has only now appeared, rewires the popup tabs and, if the popup is open, redraws the
     * column it was showing.
     */
    public void onEventMainThread(QihooApplication.InitLocalInfoDone.FiltrationData event) {
        if (useName != null) {
            initFiltrationbar(catalogItemList, this, false);
            // seekBarLayout is null when the popup was built before a filter column was known, so
            // the popup is rebuilt to get the footer.
            if (currentType == HAS_FILTER && seekBarLayout == null) {
                if (detailPopWind.isShowing()) {
                    detailPopWind.dismiss();
                }
                initPopWind();
            }
            // Rewires the popup tabs against the new columns; after initPopWind above this runs a
            // second time and sets the same listeners again.
            initFiltrationbar(popCatalogItemList, popview, true);
            if (detailPopWind.isShowing()) {
                int currentItemNo = detailAdapter.currentItemNo;
                showSelectDetail(currentItemNo);
                selectTitleItem(currentItemNo);
            }
        }
    }

    /**
     * Row source for the popup list. currentItemNo is the column being shown, or -1 while the
     * popup is closed. The row kind is chosen by column: single-choice rows that apply at once, or
     * check rows for the filter column that wait for the confirm button.
     */
    private class DetailAdapter extends BaseAdapter {
        private List<FiltrationBaseItemBean> detailData;
        private int type;
        public int currentItemNo = -1;

        private boolean isrefreshAim = false;

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return (detailData == null) ? 0 : detailData.size();
        }

        /**
         * The list refreshes only when the column differs from the one already shown.
         */
        public void setData(int type, int column) {
            this.type = type;
            detailData = selectedBaseBean.get(column).getItems();

            if (currentItemNo != column) {
                isrefreshAim = true;
                currentItemNo = column;
                notifyDataSetChanged();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void notifyDataSetChanged() {
            // Sizes the list before the refresh: the filter column wraps so the price footer fits,
            // a column with more than six rows gets a fixed height with a scrollbar that stays
            // visible, and shorter columns wrap their content.
            if(currentItemNo == SEEK_BAR_ITEM){
                ViewGroup.LayoutParams params = detailListView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                detailListView.setLayoutParams(params);
            }
            else if (detailData.size() > 6) {
                ViewGroup.LayoutParams params = detailListView.getLayoutParams();
                params.height = mContext.getResources().getDimensionPixelOffset(R.dimen.filtration_listview_height);
                detailListView.setLayoutParams(params);

                detailListView.setVerticalScrollBarEnabled(true);
                detailListView.setScrollbarFadingEnabled(false);
            } else {
                ViewGroup.LayoutParams params = detailListView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                detailListView.setLayoutParams(params);
            }

            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // getView passes currentItemNo rather than a row position, so the kind reflects the
            // column: 1 only for the filter column when one exists.
            return currentType == HAS_FILTER && position == SEEK_BAR_ITEM ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // For single-choice columns this is the chosen row index; for the filter column it is
            // the check mask, which that branch reads through isCheck instead.
            final int select = adapterSelected.get(currentItemNo);
            switch (getItemViewType(currentItemNo)) {
                case 0:
                    final ViewHolderCommon holderCommon;
                    // Recycled rows are reused only when they carry a common holder as their tag.
                    if (convertView != null && (ViewHolderCommon) convertView.getTag() != null) {
                        holderCommon = (ViewHolderCommon) convertView.getTag();
                    } else {
                        holderCommon = new ViewHolderCommon();
                        convertView = View.inflate(mContext, R.layout.filtration_select_common_item, null);
                        holderCommon.selectItemTv = (TextView) convertView.findViewById(R.id.navi_select_item_tv);
                        holderCommon.rightImg = (ImageView) convertView.findViewById(R.id.navi_select_item_right_img);
                        holderCommon.LeftImg =(ImageView)convertView.findViewById(R.id.filtration_item_left_img);
                        convertView.setTag(holderCommon);
                    }

                    holderCommon.selectItemTv.setText(detailData.get(position).getItem_name());
                    if (select == position) {
                        holderCommon.rightImg.setVisibility(VISIBLE);
                        holderCommon.selectItemTv.setSelected(true);
                    } else {
                        holderCommon.selectItemTv.setSelected(false);
                        holderCommon.rightImg.setVisibility(GONE);
                    }

                    final String localImage = detailData.get(position).getLocal_image();
                    final ImageView leftImage = holderCommon.LeftImg;
                    String imageUrl = detailData.get(position).getImage_url();
                    // Rows with an image URL load it through the shared image loader and fall back
                    // to the bundled local image on error; rows without a URL use the local image
                    // or hide the view.
                    if(imageUrl != null) {
                        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                setItemImage(leftImage, localImage);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                leftImage.setImageBitmap(response.getBitmap());
                            }
                        };

                        HttpManager.getInstance().getImageLoader().get(imageUrl, imageListener);
                    }else{
                        setItemImage(leftImage, localImage);
                    }

                    convertView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Without a callback the tap is ignored and the popup stays open.
                            if (callback == null || selectValue == null)
                                return;

                            int select = adapterSelected.get(currentItemNo);
                            // Tapping the row already chosen only closes the popup; a new row
                            // updates the stored index, the value and the tab text, then sends the
                            // query.
                            if (select != position) {
                            	adapterSelected.put(currentItemNo, position);
                                selectValue.set(currentItemNo, detailData.get(position).getItem_param());

                                // Row 0 is the unselected choice and restores the column title.
                                if (position == 0) {
                                    String defaultTitle = selectedBaseBean.get(currentItemNo).getTitle_name();
                                    catalogItemList.get(currentItemNo).setText(defaultTitle);
                                } else {
                                    catalogItemList.get(currentItemNo).setText(detailData.get(position).getItem_name());
                                }
                                callback.onItemClicked(getFilterUrlParam(), keywordValue);
                            }
                            detailPopWind.dismiss();
                        }
                    });
                    break;
                case 1:
                    // Filter rows always inflate a fresh view and do not set a holder as its tag.
                    final ViewHolderFilter holderFilter = new ViewHolderFilter();
                    convertView = View.inflate(mContext, R.layout.filtration_select_filter_item, null);
                    holderFilter.selectItemTv = (TextView) convertView.findViewById(R.id.navi_select_item_tv);
                    holderFilter.LeftImg =(ImageView)convertView.findViewById(R.id.filtration_item_left_img);
                    final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.filtaction_checkbox);

                    // The listener is attached before setChecked below, so setting the initial
                    // state can also run it; checkItem then sets a bit that is already set and
                    // setCheckParams rebuilds the same value.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Row taps and box taps only change adapterSelected and selectValue;
                            // nothing is sent until the confirm button, and closing without it
                            // restores the confirmed state.
                            if (isChecked) {
                                checkItem(position);
                            } else {
                                unCheckItem(position);
                            }
                            setCheckParams();
                        }
                    });

                    holderFilter.selectItemTv.setText(detailData.get(position).getItem_name());

                    if (isCheck(position)) {
                        holderFilter.selectItemTv.setSelected(true);
                        checkBox.setChecked(true);
                    } else {
                        holderFilter.selectItemTv.setSelected(false);
                        checkBox.setChecked(false);
                    }

                    final String filterLocalImage = detailData.get(position).getLocal_image();
                    final ImageView filterLeftImage = holderFilter.LeftImg;
                    String filterImageUrl = detailData.get(position).getImage_url();
                    if(filterImageUrl != null) {
                        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                setItemImage(filterLeftImage, filterLocalImage);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                filterLeftImage.setImageBitmap(response.getBitmap());
                            }
                        };

                        HttpManager.getInstance().getImageLoader().get(filterImageUrl, imageListener);
                    }else{
                        setItemImage(filterLeftImage, filterLocalImage);
                    }

                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectValue == null || detailData == null)
                                return;

                            // Toggles the row's bit first and then the box; the box's own listener
                            // then applies the same change again, which leaves the mask as it is.
                            if (isCheck(position)) {
                                unCheckItem(position);
                                checkBox.setChecked(false);
                            } else {
                                checkItem(position);
                                checkBox.setChecked(true);
                            }

                            setCheckParams();
                        }
                    });
            }

            return convertView;
        }

        /**
         * Sets bit position in the shown column's mask, e.g. mask 5 with row 1 gives 7.
         */
        private void checkItem(int position) {
            int selectedFlag = adapterSelected.get(currentItemNo);
            int flag = (int) (1 << position);
            selectedFlag = flag | selectedFlag;
            adapterSelected.put(currentItemNo, selectedFlag);
        }

        /**
         * Clears bit position, e.g. mask 7 without row 0 gives 6.
         */
        private void unCheckItem(int position) {
            int selectedFlag = adapterSelected.get(currentItemNo);
            int flag = ~(int) (1 << position);
            selectedFlag = flag & selectedFlag;
            adapterSelected.put(currentItemNo, selectedFlag);
        }

        /**
         * True when bit position is set in the shown column's mask, e.g. mask 5 has rows 0 and 2.
         */
        private boolean isCheck(int position) {
            int selectedFlag = adapterSelected.get(currentItemNo);
            int flag = (int) (1 << position);
            int checkFlag = flag & selectedFlag;

            return flag == checkFlag;
        }

        /**
         * Rebuilds the shown column's value as the params of the checked rows, joined by commas in
         * row order, e.g. "a,c" for mask 5; with no checks it is an empty string.
         */
        private void setCheckParams() {
            String value = "";
            int visibleSize = detailData.size();
            for (int i = 0; i < visibleSize; i++) {
                if(isCheck(i)){
                    value += detailData.get(i).getItem_param() + ",";
                }
            }

            if(!TextUtils.isEmpty(value)){
                value = (String) value.subSequence(0, value.length() - 1);
            }

            selectValue.set(currentItemNo, value);
        }

        /**
         * A null name hides the image, and each of the four known names shows its drawable as the
         * background; any other name leaves the view visible with whatever background it had.
         */
        private void setItemImage(ImageView imageView, String localImage){
            if(localImage != null) {
                imageView.setVisibility(VISIBLE);
                if (IMAGE_BOOK.equals(localImage)) {
                    imageView.setBackgroundResource(R.drawable.filtration_book);
                } else if (IMAGE_COUPON.equals(localImage)) {
                    imageView.setBackgroundResource(R.drawable.filtration_coupon);
                } else if (IMAGE_GROUPON.equals(localImage)) {
                    imageView.setBackgroundResource(R.drawable.filtration_groupon);
                } else if (IMAGE_NO_WAIT.equals(localImage)) {
                    imageView.setBackgroundResource(R.drawable.filtration_no_wait);
                }
            }else{
                imageView.setVisibility(GONE);
            }
        }
    }

    /**
     * Holders for the two row kinds; only the common holder is stored as a view tag for reuse.
     */
    class ViewHolderFilter {
        TextView selectItemTv;
        CheckBox checkBox;
        ImageView LeftImg;
    }

    class ViewHolderCommon {
        TextView selectItemTv;
        ImageView rightImg;
        ImageView LeftImg;
    }

    /**
     * Replaces the row 0 param of the first keyword column with keywordValue and makes it the
     * current value, so the unselected keyword choice carries this keyword in later queries. It
     * does nothing before the config is loaded and expects the column to have at least one row.
     */
    public void setDefaultKeyword(String keywordValue){
        if(selectedBaseBean != null){
            for(int i = 0; i < selectedBaseBean.size(); i++){
                String field = selectedBaseBean.get(i).getTitle_field();
                if(keywordField.equals(field)){
                    selectedBaseBean.get(i).getItems().get(0).setItem_param(keywordValue);
                    selectValue.set(i, keywordValue);
                    break;
                }
            }
        }
    }

    /**
     * Selects the keyword column's row whose name equals keywordValue and sets the tab text the
     * way setCatalogData does. The stored value is keywordValue itself, even when no row matches,
     * in which case the row index and tab keep their old state. Null or empty keywords are
     * ignored.
     */
    public void setSelectKeyword(String keywordValue){
        if(selectedBaseBean != null && keywordValue != null && !"".equals(keywordValue)){
            for(int i = 0; i < selectedBaseBean.size(); i++){
                String field = selectedBaseBean.get(i).getTitle_field();
                if(keywordField.equals(field)){
                    selectValue.set(i, keywordValue);

                    ArrayList<FiltrationBaseItemBean> items = selectedBaseBean.get(i).getItems();
                    for(int j = 0; j < items.size(); j++){
                        if(keywordValue.equals(items.get(j).getItem_name())){
                            adapterSelected.put(i, j);
                            String defaultName = selectedBaseBean.get(i).getItems().get(j).getItem_name();
                            if (j == 0) {
                                String defaultTitle = selectedBaseBean.get(i).getTitle_name();
                                catalogItemList.get(i).setText(defaultTitle);
                            } else {
                                catalogItemList.get(i).setText(defaultName);
                            }

                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * In the column whose title field equals field, selects the row whose name equals value,
     * storing that row's param and index and updating the tab text. With no matching column or row
     * nothing changes; field must be non-null once columns are loaded.
     */
    public void setDefaultValue(String field, String value){
        if(selectedBaseBean != null){
            for(int i = 0; i < selectedBaseBean.size(); i++){
                String fieldSub = selectedBaseBean.get(i).getTitle_field();
                if(field.equals(fieldSub)){
                    ArrayList<FiltrationBaseItemBean> items = selectedBaseBean.get(i).getItems();
                    for(int j = 0; j < items.size(); j++){
                        if(value.equals(items.get(j).getItem_name())){
                            selectValue.set(i, items.get(j).getItem_param());
                            adapterSelected.put(i, j);
                            String defaultName = selectedBaseBean.get(i).getItems().get(j).getItem_name();
                            if (j == 0) {
                                String defaultTitle = selectedBaseBean.get(i).getTitle_name();
                                catalogItemList.get(i).setText(defaultTitle);
                            } else {
                                catalogItemList.get(i).setText(defaultName);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Receives the full query string from getFilterUrlParam and the keyword column's value each
     * time a choice is applied.
     */
    public interface FiltrationClickCallback {
        void onItemClicked(String selectContain, String keyword);
    }
}
