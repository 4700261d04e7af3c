/*
 * Fills a ListView with frequently used places, each row showing name, address and distance from
 * the user's own position. setData copies items into a list the controller keeps, and
 * initAfterSetMainView hands that list to one adapter that is created once and reused. Row taps
 * and the optional go button on each row are passed to two listener interfaces. The button is
 * shown only while an OnHereClickListener is set.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OftenSuggestController extends ViewController<ListView> {

    private OftenSuggestAdapter adapter;
    private OnItemClickListener onItemClick;
    /**
     * Kept by the controller and changed in place by setData; the reference is never replaced.
     */
    private List<MapMediator.OftenItem> oftenItems = new ArrayList<MapMediator.OftenItem>();
    private OnHereClickListener onHereClick;

    public OftenSuggestController() {
        super();
        adapter = null;
        onHereClick = null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnHereClickListener(OnHereClickListener onHereClick) {
        this.onHereClick = onHereClick;
    }


    /**
     * Clears and refills the kept list, then notifies the adapter if one exists; a null argument
     * makes addAll throw. Before any view is set, the data waits and is used when the adapter is
     * made.
     */
    public void setData(List<MapMediator.OftenItem> oftenItems) {
        this.oftenItems.clear();
        this.oftenItems.addAll(oftenItems);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class OftenSuggestAdapter extends BaseListAdapter<MapMediator.OftenItem> {
        public class ViewHolder {
            public ImageView iv_search;
            public TextView tv_distance;
            View ll_goto;
            public TextView main_title;
            public TextView sub_title;
        }

        @TargetApi(16)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MapMediator.OftenItem item = (MapMediator.OftenItem) getItem(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.search_result_item_ex_two_lines, null);

                viewHolder.iv_search = (ImageView) convertView.findViewById(R.id.iv_search);
                viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                viewHolder.main_title = (TextView) convertView.findViewById(R.id.main_title);
                viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
                viewHolder.ll_goto = convertView.findViewById(R.id.ll_goto);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // An empty distance string hides the distance text rather than showing a blank.
            String distance = MapUtil.calDist(MapMediator.Often2Poi(item), mapMediator.getMyPoi());
            if(TextUtils.isEmpty(distance)) {
                viewHolder.tv_distance.setVisibility(View.GONE);
            } else {
                viewHolder.tv_distance.setText(distance);
                viewHolder.tv_distance.setVisibility(View.VISIBLE);
            }
            viewHolder.iv_search.setImageResource(R.drawable.ic_often);
            viewHolder.main_title.setText(item.name);
            viewHolder.sub_title.setText(item.address);
            // A here listener set after rows are drawn takes effect only when rows are next bound.
            viewHolder.ll_goto.setVisibility(onHereClick == null ? View.GONE : View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null)
                        onItemClick.onClick(item);
                }
            });
            viewHolder.ll_goto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onHereClick != null)
                        onHereClick.onHereClickListener(item);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void initAfterSetMainView(ListView mainView) {
        // The adapter is created once, so attaching to a new ListView keeps the same adapter and
        // item list.
        if (adapter == null) {
            adapter = new OftenSuggestAdapter();
            adapter.setItems(oftenItems);
        }
        mainView.setAdapter(adapter);
    }


    public interface OnItemClickListener {
        void onClick(MapMediator.OftenItem oftenItem);
    }

    public interface OnHereClickListener {
        void onHereClickListener(MapMediator.OftenItem oftenItem);
    }
}
