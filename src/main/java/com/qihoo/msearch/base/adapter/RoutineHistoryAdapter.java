/*
 * Shows a list of RoutineHistoryItem entries as route rows, one page at a time. getCount exposes
 * at most (pageIndex + 1) * PAGE_SIZE of the loaded items, and morePage moves to the next page and
 * refreshes the list. needRequestPage compares the loaded size with the totalCount set by the
 * caller to decide whether another page must be fetched. Once everything is loaded, it only
 * reveals pages already held. Each row reads origin → via points → destination, with the arrows,
 * and for an origin of 我的位置 that prefix, drawn in grey.
 */
package com.qihoo.msearch.base.adapter;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

import java.util.List;

public class RoutineHistoryAdapter extends BaseAdapter {
    private List<RoutineHistoryItem> routineHistoryItems;
    private int pageIndex = 0;
    public final static int PAGE_SIZE = 20;
    private int totalCount = 0;
    public boolean isRequestToEnd = false;
    /**
     *正常条目
     */
    public final static  int TYPE_NORMAL_ITEM =0;
    /**
     *清除所有条目;
     */
    public final static  int TYPE_CLEAR_ALL =1;
    /**
     *更多条目;
     */
    public final static  int TYPE_MORE =2;


    public int getPageIndex() {
        return pageIndex;
    }

    public int getContentPage() {
        // Gives the number of full pages loaded, using integer division, so 45 items give 2.
        return  routineHistoryItems == null ? 0 : routineHistoryItems.size() / PAGE_SIZE;
    }

    public int getContentCount() {
        return routineHistoryItems == null ? 0 : routineHistoryItems.size();
    }



    /**
     * Returns true only while the end is not reached, a list is set, and its size differs from
     * totalCount. At the end it shows the next loaded page instead and returns false. The call
     * that first sets isRequestToEnd also returns false.
     */
    public boolean needRequestPage() {
        boolean isNeed = false;
        if (isRequestToEnd) {
            if (needMore()) {
                this.morePage();
            }
        } else {
            if (routineHistoryItems != null) {
                // The totalCount > 0 check keeps an unset total from marking the end, so an empty
                // list with total 0 still asks for a page.
                if (routineHistoryItems.size() == totalCount && totalCount > 0) {
                    isRequestToEnd = true;
                } else {
                    isNeed = true;
                }
            }
        }
        return isNeed;
    }

    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }

    public boolean needMore() {
        // True while loaded items lie beyond the current page. For example, 45 loaded with
        // pageIndex 0 shows 20, so this returns true.
        return getCount() < getContentCount();
    }

    public void morePage() {
        this.pageIndex ++;
        // The refresh is handed to DataMgrUtils.setMainLooper as a runnable instead of being
        // called directly.
        DataMgrUtils.setMainLooper(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        int contentCount = getContentCount();
        // Example: pageIndex 1 wants 40 rows, so 45 loaded gives a count of 40 and 30 loaded gives
        // 30.
        int wantedCount = (pageIndex + 1) * PAGE_SIZE;
        int realCount = Math.min(contentCount, wantedCount);
        return realCount;
    }


    @Override
    public Object getItem(int position) {
        return this.routineHistoryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.routine_history_item, null);
        }
        RoutineHistoryItem routineHistoryItem = routineHistoryItems.get(position);
        TextView tv_routine_item= (TextView) convertView.findViewById(R.id.tv_routine_item);
        tv_routine_item.setMaxLines(2);//自动折行改为最多显示两行
        SettingManager sm = SettingManager.getInstance();
        // The saved route type (default 1) is mapped to a UI id, and only the rb_jiache mode lists
        // via points.
        int routeTypeID = sm.getInt("routetype", 1);
        int routeUIID = MapUtil.getRouteUIID(routeTypeID);
        if (routeUIID == R.id.rb_jiache) {
            if(routineHistoryItem.passPoiInfo.size()>0)
            {
                StringBuilder sb = new StringBuilder(128);
                sb.append(routineHistoryItem.qidian.name);
                sb.append(" → ");//箭头左右是空格
                for(int i=0;i<routineHistoryItem.passPoiInfo.size();i++)
                {
                    sb.append(routineHistoryItem.passPoiInfo.get(i).name);
                    sb.append(" → ");//箭头左右是空格
                }
                sb.append(routineHistoryItem.zhongdian.name);
                // Every arrow, including those between via points, is wrapped in a grey font tag
                // and rendered through Html.fromHtml.
                String sline = sb.toString().replaceAll("→", "<font color='#999999'> → </font>");
                tv_routine_item.setText(Html.fromHtml(sline));
            }
            else {
                String line = String.format("%s → %s", routineHistoryItem.qidian.name, routineHistoryItem.zhongdian.name);
                if(!routineHistoryItem.qidian.name.equals("我的位置") && !routineHistoryItem.zhongdian.equals("我的位置"))
                    tv_routine_item.setText(Html.fromHtml(line.replaceAll("→", "<font color='#999999'> → </font>")));
                else {
                    // The grey span starts at the first 我的位置 and covers it plus the following
                    // space and arrow, so an origin of 我的位置 shows '我的位置 →' in grey.
                    int start = 0;
                    int index = line.indexOf("我的位置");
                    start = index;//单色设置的起始位置
                    ForegroundColorSpan forecolor = new ForegroundColorSpan(0xFF999999);
                    SpannableStringBuilder style = new SpannableStringBuilder(line);
                    style.setSpan(forecolor, start, start + "我的位置 →".length(), 0);
                    tv_routine_item.setText(style);
                }

            }
        } else {
            // Other route modes ignore via points and show only origin → destination, with the
            // same arrow and 我的位置 styling.
            String line = String.format("%s → %s", routineHistoryItem.qidian.name, routineHistoryItem.zhongdian.name);
            if(!routineHistoryItem.qidian.name.equals("我的位置") && !routineHistoryItem.zhongdian.equals("我的位置"))
                tv_routine_item.setText(Html.fromHtml(line.replaceAll("→", "<font color='#999999'> → </font>")));
            else {
                int start = 0;
                int index = line.indexOf("我的位置");
                start = index;//单色设置的起始位置
                ForegroundColorSpan forecolor = new ForegroundColorSpan(0xFF999999);
                SpannableStringBuilder style = new SpannableStringBuilder(line);
                style.setSpan(forecolor, start, start + "我的位置 →".length(), 0);
                tv_routine_item.setText(style);

            }
        }
        // The row view carries its RoutineHistoryItem as its tag.
        convertView.setTag(getItem(position));

        return convertView;
    }

    public List<RoutineHistoryItem> getRoutineHistoryItems() {
        return routineHistoryItems;
    }

    public void setRoutineHistoryItems(List<RoutineHistoryItem> routineHistoryItems) {
        this.routineHistoryItems = routineHistoryItems;
        if (this.routineHistoryItems != null) {
            // Setting a list jumps pageIndex to the number of full pages so that every loaded item
            // is shown. For example, 40 items give pageIndex 2, which allows up to 60 rows and so
            // shows all 40.
            pageIndex = this.routineHistoryItems.size() / PAGE_SIZE;
        }
    }

    /**
     * Appends only when a list is already set, and mutates the list passed to
     * setRoutineHistoryItems. It neither changes pageIndex nor calls notifyDataSetChanged.
     */
    public void addRoutineHistoryItems(List<RoutineHistoryItem> routineHistoryItems) {
        if (this.routineHistoryItems != null) {
           this.routineHistoryItems.addAll(routineHistoryItems);
        }
    }
}
