/*
 * Shows community services as tabs. Each of four fixed keys that has a value in serviceInfos
 * becomes a title cell, and selecting a cell fills the content container with the service entries
 * stored under its key. Update rebuilds the title row, marks the first cell selected and shows its
 * content. Each cell's click listener moves the selection and calls updateContent with the key
 * kept in the cell's tag. Values in the raw HashMap are cast to an ArrayList of
 * CommunityServiceParser.ServiceInfos, so every present key must map to such a list.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.detail.CommunityServiceParser;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityServiceItemView extends AbstactListViewItem {
    /**
     * Keyed by the fixed title strings; read on every update and on every tab click.
     */
    private HashMap serviceInfos;
    /**
     * Recomputed from serviceInfos on each update.
     */
    private ArrayList<String> constuctTitleArray;
    protected int index;

    public CommunityServiceItemView(HashMap serviceInfos, Context context) {
        super(context);
        this.serviceInfos = serviceInfos;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_module_community_service;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<>();
        addServiceInfos(viewExtras);
        return viewExtras;
    }

    private void addServiceInfos(List<ViewExtra> viewExtras) {
        ViewExtra data = new ViewExtra() {
            @Override
            public void update(View convertView) {
                LinearLayout contaier = (LinearLayout) convertView;
                LinearLayout titles_container = (LinearLayout) contaier.findViewById(R.id.titles_container);
                LinearLayout content_container = (LinearLayout) contaier.findViewById(R.id.content_container);

                constuctTitleArray = CommunityServiceItemView.this.constuctTitleArray();
                // Cleared before adding, so a recycled view ends up with a single row of cells.
                titles_container.removeAllViews();

                for (int i = 0; i < constuctTitleArray.size(); i++) {
                    View title = getServiceItemTitleView(constuctTitleArray.get(i), i);
                    titles_container.addView(title);
                    if (i == 0) {
                        // Only the first cell starts selected, which matches the content loaded
                        // for index 0 after the loop.
                        title.setSelected(true);
                    }
                    // The tag carries the map key, so the click handler can load content without
                    // an index.
                    title.setTag(constuctTitleArray.get(i));

                    title.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewGroup parent = (ViewGroup) v.getParent();
                            // Deselecting every sibling first leaves exactly one selected cell.
                            for (int i = 0; i < parent.getChildCount(); i++) {
                                parent.getChildAt(i).setSelected(false);
                            }
                            v.setSelected(true);
                            String key = (String) v.getTag();
                            // The content container is looked up under the title row's parent, so
                            // both containers must share that ancestor in the layout.
                            ViewGroup parentpa = (ViewGroup)parent.getParent();
                            ViewGroup content_container = (ViewGroup)parentpa.findViewById(R.id.content_container);
                            updateContent(content_container, key);
                        }
                    });
                }

                String key = constuctTitleArray.get(0);
                updateContent(content_container, key);
            }
        };
        data.setResId(R.id.container_community_services).setVisible(true);
        viewExtras.add(data);
    }

    /**
     * Rebuilds the container: for each ServiceInfos under the key, it adds a bold headline
     * followed by one text view per line in that entry's extras.
     */
    private void updateContent(ViewGroup content_container, String key) {
        content_container.removeAllViews();
        ArrayList<CommunityServiceParser.ServiceInfos> infos = (ArrayList<CommunityServiceParser.ServiceInfos>) serviceInfos.get(key);
        for (CommunityServiceParser.ServiceInfos info : infos) {
            TextView titleTv = getTitleTextView(info.headLine);
            content_container.addView(titleTv);
            for (String content : info.extras) {
                TextView itemTv = getItemTextView(content);
                content_container.addView(itemTv);
            }
        }
    }

    private ArrayList<String> constuctTitleArray() {
        ArrayList<String> titles = new ArrayList<>();
        // Tab order follows this array, not the map; keys that are absent or map to null are
        // skipped, so a map holding only the second and fourth keys yields two tabs in that order.
        String[] titleStrs = new String[]{"物业", "街道办", "派出所", "学校"};
        for (int i = 0; i < titleStrs.length; i++) {
            String key = titleStrs[i];
            Object object = serviceInfos.get(key);
            if (object != null) {
                titles.add(key);
            }
        }
        return titles;
    }

    private View getServiceItemTitleView(String title, int index) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.community_service_title, null);
        // Width comes from getTitleItemWidth; height is fixed at 50 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getTitleItemWidth(index),
                DisplayUtils.toPixel(50));
        TextView tv_title = (TextView) view.findViewById(R.id.title);
        tv_title.setText(title);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private int getTitleItemWidth(int index) {
        // The screen width is split into four cells whatever the tab count, and the remainder
        // pixels go one each to the leftmost cells. For 1081 px, each is 270 and extra is 1, so
        // cell 0 gets 271 and cells 1 to 3 get 270, which sums to 1081.
        int each = DisplayUtils.screenWidth() / 4;
        int extra = DisplayUtils.screenWidth() % 4;
        if (extra != 0) {
            if (index < extra) {
                each += 1;
            }
        }
        return each;
    }

    private TextView getTitleTextView(String name) {
        TextView textView = new TextView(context);
        textView.setText(name);
        textView.setTextColor(context.getResources().getColor(R.color.fontblackcolor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        // Headlines get bold type and a 15 dp top margin, wider than the 10 dp used for the lines
        // under them.
        lp.topMargin = DisplayUtils.toPixel(15);
        textView.setLayoutParams(lp);
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    private TextView getItemTextView(String content) {
        TextView textView = new TextView(context);
        textView.setText(content);
        // Detail lines use fontblackcolor1 with a 10 dp top margin, so they sit closer together
        // than the headlines.
        textView.setTextColor(context.getResources().getColor(R.color.fontblackcolor1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.topMargin = DisplayUtils.toPixel(10);
        textView.setLayoutParams(lp);
        return textView;
    }
}
