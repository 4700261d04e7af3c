/*
 * Renders a community-info block as two vertical columns inside the bound view, a title column and
 * a content column, filled from serviceInfos.extras. The single extra's update finds both
 * containers, clears them, and adds one title TextView and one content TextView per item, so the
 * nth title and the nth content come from the same item. A null serviceInfos or a null extras list
 * leaves the containers untouched.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.detail.CommunityInfoParser;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoItemView extends AbstactListViewItem {

    /**
     * May be null; update checks it before any use.
     */
    private CommunityInfoParser.ServiceInfos serviceInfos;

    public CommunityInfoItemView(CommunityInfoParser.ServiceInfos serviceInfos, Context context) {
        super(context);
        this.serviceInfos = serviceInfos;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_module_community_info;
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
                // The bound view must be a LinearLayout that contains both column containers.
                LinearLayout contaier = (LinearLayout) convertView;
                LinearLayout title_container = (LinearLayout) contaier.findViewById(R.id.titles_contaier);
                LinearLayout content_container = (LinearLayout) contaier.findViewById(R.id.content_contaier);
                // This return comes before the clearing below, so any rows the containers already
                // hold stay in place.
                if (serviceInfos == null || serviceInfos.extras == null) {
                    return;
                }
                // The containers are cleared first, so each call to update shows a single set of
                // rows on the same view.
                title_container.removeAllViews();
                content_container.removeAllViews();
                // An empty extras list leaves both columns empty after the clear.
                for (CommunityInfoParser.CommunityInfoItem infoItem : serviceInfos.extras) {
                    TextView titleTv = getTitleTextView(infoItem.title);
                    title_container.addView(titleTv);

                    TextView itemTv = getItemTextView(infoItem.content);
                    content_container.addView(itemTv);
                }
            }
        };
        // Bound to R.id.container_community_info_container and always shown.
        data.setResId(R.id.container_community_info_container).setVisible(true);
        viewExtras.add(data);
    }

    /**
     * Title cell: grey text at 14 dip, wrap-content size, 10 dp top margin.
     */
    private TextView getTitleTextView(String name) {
        TextView textView = new TextView(context);
        textView.setText(name);
        textView.setTextColor(context.getResources().getColor(R.color.grey_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtils.toPixel(10);
        textView.setLayoutParams(lp);
        return textView;
    }

    private TextView getItemTextView(String content) {
        TextView textView = new TextView(context);
        textView.setText(content);
        textView.setTextColor(context.getResources().getColor(R.color.fontblackcolor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // -2 is LayoutParams.WRAP_CONTENT for width and height, the same sizing the title cell
        // uses; only the text color differs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.topMargin = DisplayUtils.toPixel(10);
        textView.setLayoutParams(lp);
        return textView;
    }
}
