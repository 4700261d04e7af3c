/*
 * Shows favorite places page by page: only the first (pageIndex + 1) * PAGE_SIZE rows of the
 * backing list are exposed through getCount. setData resets paging, addData appends rows fetched
 * later, and morePage reveals the next page. Each of these calls calPageDist, so poiDist holds one
 * formatted distance per shown row, indexed like favoritesItems. In edit mode, a tap opens a label
 * dialog that sends the new alias through FavoriteSyn; on errno "0" the alias is written to the
 * item, to HistoryManager and to this list. Checked rows are kept as item ids in checkList, apart
 * from the row views, so the state survives view recycling.
 */
package com.qihoo.msearch.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomLabelDialog;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
    /**
     * Origin for every distance in poiDist; replaced only by setData.
     */
    private LatLng myCoodinate;
    /**
     * The same list instance passed to setData and returned by getItems, so changes made by either
     * side are shared; null until setData runs.
     */
    private LinkedList<FavoritesItem> favoritesItems;
    /**
     * Distance strings by row index; entries are appended by calPageDist and removed by
     * removeCheckedData at the same index as the row, keeping both lists aligned.
     */
    private List<String> poiDist;
    private boolean isEdit = false;
    /**
     * Ids of checked rows; updateCheckedList never adds the same id twice.
     */
    private List<String> checkList = new ArrayList<String>();
    /**
     * Row drawn with the pressed background; -1 means no row.
     */
    private int defaultSelection = -1;
    /**
     * Number of extra pages revealed beyond the first; 0 after setData.
     */
    private int pageIndex = 0;
    /**
     * Total reported for the server list, compared by needRequestPage with the loaded size to
     * detect the end.
     */
    private int totalCount = 0;
    public final static int PAGE_SIZE = 20;
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN on any row, recorded by the touch
     * listener and passed to the long-click listener.
     */
    private float eventDownX = 0;
    private float eventDownY = 0;
    public boolean isRequestToEnd = false; // 请求是否到末尾

    private OnCheckClickListener onCheckClickListener = null;
    private OnHereClickListener onHereClickListener = null;
    private OnItemClickListener onItemListener = null;
    private OnItemLongClickListener onItemLongListener = null;

    public LinkedList<FavoritesItem> getItems() {
        return favoritesItems;
    }

    /**
     * Goes back to the first page and drops all cached distances, because the old poiDist entries
     * would not line up with a new list; calPageDist then fills rows 0 to 19.
     */
    public void setData(LatLng myCoodinate, LinkedList<FavoritesItem> favoritesItems) {
        this.pageIndex = 0;
        this.myCoodinate = myCoodinate;
        this.favoritesItems = favoritesItems;
        poiDist = new ArrayList<String>();
        calPageDist();
    }

    /**
     * Ignored before setData. With 15 rows on page 0 and 10 more added, getCount becomes min(25,
     * 20) = 20 and calPageDist fills indexes 15 to 19 only.
     */
    public void addData(List<FavoritesItem> favoritesItems) {
        if (this.favoritesItems != null) {
            this.favoritesItems.addAll(favoritesItems);
            calPageDist();
        }
    }

    /**
     * Matches on hash_id (TextUtils.equals treats two nulls as equal) and keeps the row's
     * position; with no match nothing changes and no redraw happens.
     */
    public void updateData(FavoritesItem item) {
        int index = -1;
        for (int i = 0; i < favoritesItems.size(); i++) {
            FavoritesItem selItem = favoritesItems.get(i);
            if (TextUtils.equals(selItem.hash_id, item.hash_id)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            favoritesItems.set(index, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends distances for indexes in [getPreCount, getCount). Example: pageIndex 1 with 35 items
     * computes indexes 20..34. Indexes that already have a distance are skipped, so calling it
     * again for the same page only fills in rows added since.
     */
    protected void calPageDist() {
        int minIndex = Math.max(getPreCount(), poiDist.size());
        int maxIndex = getCount();
        for (int j = minIndex; j < favoritesItems.size() && j < maxIndex; j++) {
            FavoritesItem item = favoritesItems.get(j);
            LatLng latlng = MapUtil.getLatLng(item.poiInfo);
            String dist = MapUtil.calDist(myCoodinate, latlng);
            poiDist.add(dist);
        }
    }

    /**
     * Linear search on id, unlike updateData, which matches hash_id; returns -1 if absent. Each
     * item's id is dereferenced, so every row is expected to carry a non-null id.
     */
    protected int indexOfFavorite(LinkedList<FavoritesItem> favoritesItems, String id) {
        for (int i = 0; i < favoritesItems.size(); i++) {
            FavoritesItem item = favoritesItems.get(i);
            if (item.id.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Replaces by position after an alias edit; positions at or beyond the visible count are
     * ignored.
     */
    public void updateCheckedData(int position, FavoritesItem favorite) {
        if (position < getCount()) {
            favoritesItems.set(position, favorite);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the row and its cached distance at the same index; this does not call
     * notifyDataSetChanged.
     */
    public void removeCheckedData(String id) {
        int index = indexOfFavorite(favoritesItems, id);
        if (index != -1) {
            favoritesItems.remove(index);
            poiDist.remove(index);
        }
    }

    /**
     * Removes the row for each checked id but leaves checkList itself as it is; clearCheckedList
     * empties it separately.
     */
    public void clearCheckedData() {
        for (int i = 0; i < checkList.size(); i++) {
            String id = checkList.get(i);
            removeCheckedData(id);
        }
    }

    /**
     * Adding or removing an id is idempotent, yet the check listener is notified on every call,
     * even when checkList did not change.
     */
    public void updateCheckedList(boolean check, String id) {
        if (check) {
            if (!checkList.contains(id)) {
                checkList.add(id);
            }
        } else {
            if (checkList.contains(id)) {
                checkList.remove(id);
            }
        }

        if (onCheckClickListener != null) {
            onCheckClickListener.onCheckClickListener();
        }
    }

    public void clearCheckedList() {
        checkList.clear();
    }

    public List<String> getCheckedList() {
        return checkList;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Redraws only on a real change, since getView switches the layouts and the title content on
     * isEdit.
     */
    public void setEdit(boolean isEdit) {
        if (this.isEdit != isEdit) {
            this.isEdit = isEdit;
            notifyDataSetChanged();
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getContentPage() {
        // Counts full pages by integer division: 45 items give 2.
        return null == favoritesItems ? 0 : favoritesItems.size() / PAGE_SIZE;
    }

    /**
     * Chooses between local and server paging. Once the end flag is set, it reveals another local
     * page while loaded rows are still hidden and returns false. Otherwise it sets the flag when
     * the loaded size equals a positive totalCount, or returns true so the caller fetches more.
     * Example: totalCount 45, 45 loaded, pageIndex 0 sets the flag; the next two calls reveal
     * pages 1 and 2.
     */
    public boolean needRequestPage() {
        boolean needRequest = false;
        if (this.isRequestToEnd) {
            if (needMore()) {
                morePage();
            }
        } else {
            if (null != favoritesItems) {
                if (favoritesItems.size() == totalCount && totalCount > 0) {
                    this.isRequestToEnd = true;
                } else {
                    needRequest = true;
                }
            }
        }
        return needRequest;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getContentCount() {
        return null == favoritesItems ? 0 : favoritesItems.size();
    }

    @Override
    public int getCount() {
        int contentCount = getContentCount();
        // Caps visible rows at the revealed pages: pageIndex 1 with 35 items gives min(35, 40) =
        // 35.
        int wantedCount = (pageIndex + 1) * PAGE_SIZE;
        return Math.min(contentCount, wantedCount);
    }

    /**
     * Rows on the pages before the current one, which calPageDist skips; 0 on the first page.
     */
    public int getPreCount() {
        if (pageIndex > 0) {
            int contentCount = getContentCount();
            int wantedCount = pageIndex * PAGE_SIZE;
            return Math.min(contentCount, wantedCount);
        }
        return 0;
    }

    @Override
    public FavoritesItem getItem(int position) {
        // Positions index the full list directly, because the visible rows are always a prefix of
        // it.
        return favoritesItems.get(position);
    }

    public boolean needMore() {
        // True while loaded rows are still hidden behind the page limit.
        return getCount() < getContentCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void morePage() {
        // The new page needs distances before the redraw, so calPageDist runs first and fills rows
        // from getPreCount onward.
        pageIndex++;
        calPageDist();
        notifyDataSetChanged();
    }

    /**
     * Pass -1 to clear the highlight.
     */
    public void setSelectPosition(int position) {
        defaultSelection = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FavoritesItem item = getItem(position);
        final SearchResult.PoiInfo poiInfo = item.poiInfo;

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.search_favorite_item_ex_three_lines, null);
            viewHolder = new ViewHolder();
            viewHolder.main_title = (TextView) convertView.findViewById(R.id.main_title);
            viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
            viewHolder.time_title = (TextView) convertView.findViewById(R.id.time_title);
            viewHolder.ll_goto = convertView.findViewById(R.id.ll_goto);
            viewHolder.ll_view1 = convertView.findViewById(R.id.ll_view1);
            viewHolder.ll_view2 = convertView.findViewById(R.id.ll_view2);
            viewHolder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
            viewHolder.ll_main1 = convertView.findViewById(R.id.ll_main1);
            viewHolder.ll_main2 = convertView.findViewById(R.id.ll_main2);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on each bind because row views are recycled; each closure
        // captures this call's position and item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a tap opens the alias dialog and highlights the row; the dialog
                // callback resets the selection to -1.
                if (isEdit) {
                    showLabelDialog(view.getContext(), position, item);
                    setSelectPosition(position);
                } else {
                    if (FavoritesAdapter.this.onItemListener != null) {
                        onItemListener.onItemClickListener(position, item);
                    }
                }
            }
        });

        viewHolder.ll_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHereClickListener != null) {
                    onHereClickListener.onHereClickListener(position, item);
                }
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongListener != null) {
                    onItemLongListener.OnLongClickListener(v, eventDownX, eventDownY, position,
                            item);
                }
                return true;
            }
        });

        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        eventDownX = event.getRawX();
                        eventDownY = event.getRawY();
                        break;
                }
                // Returns false so the event still reaches click and long-click handling; this
                // listener only records the press point.
                return false;
            }
        });

        // Edit mode shows the place name and the alias in separate views; otherwise setSpan merges
        // both into main_title.
        if (isEdit) {
            viewHolder.main_title.setText(poiInfo.name);
            if (TextUtils.isEmpty(item.poiAlias)) {
                // Shown in dark gray when there is no alias; a real alias uses the accent color.
                viewHolder.tv_title.setText("无");
                viewHolder.tv_title.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHolder.tv_title.setText(item.poiAlias);
                viewHolder.tv_title.setTextColor(convertView.getContext().getResources()
                        .getColor(R.color.default_map_margin_color));
            }
        } else {
            setSpan(viewHolder.main_title, item.poiAlias, poiInfo.name);
        }

        String address = poiInfo.address;
        // Either check blanks the address; the second one tests the raw poiInfo.address, so it
        // applies whether or not the first one matched.
        if (MapUtil.isBadAddress(convertView.getContext(), address)) {
            address = "";
        }

        if (MapUtil.isNullAddress(poiInfo.address)) {
            address = "";
        }

        String dist = "";
        // A row with no cached distance shows only the address.
        if (position < poiDist.size()) {
            dist = poiDist.get(position);
        }

        if (TextUtils.isEmpty(dist)) {
            viewHolder.sub_title.setText(address);
        } else {
            viewHolder.sub_title.setText(dist + "  " + address);
        }

        viewHolder.time_title.setText("收藏时间: " + item.poiDate);

        if (isEdit) {
            viewHolder.ll_main1.setVisibility(View.GONE);
            viewHolder.ll_main2.setVisibility(View.VISIBLE);
            viewHolder.ll_view1.setVisibility(View.GONE);
            viewHolder.ll_view2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_main1.setVisibility(View.VISIBLE);
            viewHolder.ll_main2.setVisibility(View.GONE);
            viewHolder.ll_view1.setVisibility(View.VISIBLE);
            viewHolder.ll_view2.setVisibility(View.GONE);
        }

        // Detaches the old listener first: otherwise setChecked on a recycled view would fire the
        // previous row's listener and change checkList for the wrong id.
        viewHolder.cb_check.setOnCheckedChangeListener(null);
        if (checkList.contains(item.id)) {
            viewHolder.cb_check.setChecked(true);
        } else {
            viewHolder.cb_check.setChecked(false);
        }

        viewHolder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCheckedList(isChecked, item.id);
            }
        });

        // Only the row stored by setSelectPosition gets the pressed background; every other row is
        // reset, which clears leftovers on recycled views.
        if (position == defaultSelection) {
            convertView.setBackgroundResource(R.drawable.selector_history_pressed);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_routine_history);
        }
        return convertView;
    }

    /**
     * Opens the dialog prefilled with the current alias. Closing it in any way clears the
     * highlight, and only a confirmed, changed name is sent. A successful response is parsed into
     * FavoriteMsg: errno "0" applies the alias to the item, to the HistoryManager entry at the
     * same position, and to this list, while any other errno shows errmsg. Parse errors are only
     * printed.
     */
    private void showLabelDialog(final Context context, final int position, final FavoritesItem item) {
        CustomLabelDialog customLabelDialog = new CustomLabelDialog(context, item.poiAlias,
                new CustomLabelDialog.OnCallback() {
                    @Override
                    public void onClick(boolean confirm, final String labelName) {
                        setSelectPosition(-1);
                        if (confirm && !TextUtils.equals(item.poiAlias, labelName)) {
                            FavoriteSyn.Instance().editFavoriteAlias(item.id, labelName,
                                    new HttpXUtils3.OnCallback() {
                                        @Override
                                        public void onSuccess(String content) {
                                            try {
                                                MyFavorite.FavoriteMsg ret = new Gson().fromJson(content,
                                                        MyFavorite.FavoriteMsg.class);
                                                if (ret != null) {
                                                    if (TextUtils.equals(ret.errno, "0")) {
                                                        item.poiAlias = labelName;
                                                        HistoryManager.getHistoryManager()
                                                                .updateFavoritesItem(position, item);
                                                        updateCheckedData(position, item);
                                                    } else {
                                                        ToastUtils.show(context, ret.errmsg);
                                                    }
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            ToastLogs.show(context, msg);
                                        }
                                    });
                        }
                    }
                });
        customLabelDialog.show();
    }

    /**
     * Shows "alias name" with the alias colored: alias "Home" and name "Park" give "Home Park"
     * with characters 0 to 3 colored. With no alias only the name is shown.
     * SPAN_EXCLUSIVE_INCLUSIVE also colors text inserted at the end of the alias.
     */
    private void setSpan(TextView simple_word, String editStr, String orinStr) {
        if (!TextUtils.isEmpty(editStr)) {
            String messageString = editStr + " " + orinStr;
            SpannableStringBuilder style = new SpannableStringBuilder(messageString);
            style.setSpan(
                    new ForegroundColorSpan(simple_word.getContext().getResources()
                            .getColor(R.color.default_map_margin_color)), 0, editStr.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            simple_word.setText(style);
        } else {
            simple_word.setText(orinStr);
        }
    }

    /**
     * Caches a row's child views in the view tag; ll_main1 and ll_view1 are shown in normal mode,
     * ll_main2 and ll_view2 in edit mode.
     */
    public class ViewHolder {
        TextView main_title;
        TextView sub_title;
        TextView time_title;
        View ll_goto;

        View ll_view1;
        View ll_view2;

        CheckBox cb_check;

        View ll_main1;
        View ll_main2;
        TextView tv_title;
    }

    public void setOnCheckClickListener(OnCheckClickListener onCheckClickListener) {
        this.onCheckClickListener = onCheckClickListener;
    }

    /**
     * Notified after each checkList update made from a row checkbox.
     */
    public interface OnCheckClickListener {
        public void onCheckClickListener();
    }

    public void setOnHereClickListener(OnHereClickListener onHereClickListener) {
        this.onHereClickListener = onHereClickListener;
    }

    /**
     * Fired by a row's ll_goto view with that row's position and item.
     */
    public interface OnHereClickListener {
        public void onHereClickListener(int position, FavoritesItem item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public interface OnItemClickListener {
        public void onItemClickListener(int position, FavoritesItem favoritesItem);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongListener) {
        this.onItemLongListener = onItemLongListener;
    }

    /**
     * Receives the raw screen coordinates where the press began, together with the row.
     */
    public interface OnItemLongClickListener {
        public void OnLongClickListener(View view, float eventDownX, float eventDownY,
                int position, FavoritesItem favoritesItem);
    }
}
