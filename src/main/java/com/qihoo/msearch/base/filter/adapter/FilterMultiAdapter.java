/*
 * Draws multi-select filter rows, each with an optional icon, a name and a check mark. The check
 * state comes from a map of position to Boolean, shared by reference through getChecks and
 * setChecks. Callers toggle entries in that map, and the next getView shows the change. If no map
 * was set, getView creates an empty one, and a missing entry counts as unchecked.
 */
package com.qihoo.msearch.base.filter.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.bean.FilterItem;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;

import java.util.HashMap;

public class FilterMultiAdapter extends BaseListAdapter<FilterItem> {

    /**
     * Keys are row positions. The map stays null until setChecks is called or the first row is
     * drawn.
     */
    private HashMap<Integer, Boolean> checks;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final FilterItem filterItem = getItem(i);
        if (checks == null) {
            checks = new HashMap<Integer, Boolean>();
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_multi_item, viewGroup, false);

        ImageView filter_icon = (ImageView) v.findViewById(R.id.filter_icon);
        // A null or empty icon name hides the icon; otherwise MapUtil.getLocalResId resolves the
        // name to a local drawable id.
        if (TextUtils.isEmpty(filterItem.icon)) {
            filter_icon.setVisibility(View.GONE);
        } else {
            filter_icon.setVisibility(View.VISIBLE);
            filter_icon.setImageResource(MapUtil.getLocalResId(filterItem.icon));
        }
        TextView filter_name = (TextView) v.findViewById(R.id.filter_item_name);
        filter_name.setText(filterItem.name);

        ImageView filter_check = (ImageView) v.findViewById(R.id.filter_check);
        // Example: with checks {1=true}, row 1 shows the checked drawable, while rows 0 and 2 have
        // no entry and show unchecked.
        Boolean check = checks.get(i);
        if (check == null) {
            check = false;
        }
        filter_check.setImageResource(check ? R.drawable.filter_muti_check : R.drawable.filter_muti_uncheck);
        return v;
    }

    /**
     * Returns null if called before setChecks and before any row has been drawn.
     */
    public HashMap<Integer, Boolean> getChecks() {
        return checks;
    }

    public void setChecks(HashMap<Integer, Boolean> checks) {
        this.checks = checks;
    }
}
