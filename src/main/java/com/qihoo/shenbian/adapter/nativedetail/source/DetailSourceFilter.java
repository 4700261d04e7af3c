/*
 * Turns a detail source's modules into the flat list of row views that DetailAdapter shows, using
 * an Android Filter. filter() queues typeFilter. performFiltering walks the modules in order,
 * adding a title row and then content rows for each, with expand or collapse rows for list
 * modules. publishResults then hands the list to the adapter and refreshes it. The source must be
 * set with setDetailSource first; until then every pass yields an empty result.
 */
package com.qihoo.shenbian.adapter.nativedetail.source;

import android.widget.Filter;
import android.widget.Filterable;

import com.qihoo.shenbian.adapter.DetailAdapter;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.adapter.nativedetail.list.DetailListModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.DetailModule;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.CollapseViewItem;
import com.qihoo.shenbian.view.detail.ExpandViewItem;

import java.util.ArrayList;
import java.util.List;

public class DetailSourceFilter implements Filterable {
    private DetailAdapter detailAdapter;
    private AbstractDetailSource detailSource;

    public DetailSourceFilter(DetailAdapter detailAdapter) {
        this.detailAdapter = detailAdapter;
    }

    public void setDetailSource(AbstractDetailSource detailSource) {
        this.detailSource = detailSource;
    }

    /**
     * The constraint string is only checked for null in performFiltering, and its text never
     * affects which rows are built.
     */
    public void filter(String type) {
        try {
            if (typeFilter != null)
                typeFilter.filter(type);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * A module whose shouldAddModule returns false adds nothing, not even its title.
     */
    public void filterModule(List<AbstactListViewItem> results, DetailModule detailModule) {
        if (detailModule.shouldAddModule()) {
            AbstactListViewItem titleView = detailModule.createTitleView(detailAdapter.getContext());
            if (titleView != null) {
                results.add(titleView);
            }

            if (detailModule instanceof DetailListModule) {
                filterListModule(results, (DetailListModule) detailModule);
            } else {
                filterNormalModule(results, detailModule);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void filterListModule(List<AbstactListViewItem> results, DetailListModule detailModule) {
        List<AbstractDataItem> items = (List<AbstractDataItem>) detailModule.getModuleData();
        boolean expanded = detailModule.hasExpanded(detailModule.getModuleName());
        int step = 0;
        for (AbstractDataItem dataItem : items) {
            // Null items are skipped without advancing step, but items.size() in the expand test
            // still counts them.
            if (null == dataItem) continue;
            if (step == detailModule.maxSize()) {
                break;
            }

            if (items.size() > detailModule.needExpandSize() && step == detailModule.needExpandSize() && !expanded) {
                //expand
                ExpandViewItem expandItem = new ExpandViewItem(detailModule.getModuleName(), detailAdapter.getContext(), this, detailModule.getExpandOrCollapseStyle());
                results.add(expandItem);
                break;
            }

            AbstactListViewItem itemView = detailModule.createItemView(dataItem, step, detailAdapter.getContext());
            results.add(itemView);
            // Runs after each shown row, so the adapter's context info covers only rows actually
            // added in this pass.
            detailModule.saveContextInfo(detailAdapter, dataItem);
            step = step + 1;
        }

        if (expanded) { //collapse
            CollapseViewItem collapseItem = new CollapseViewItem(detailModule.getModuleName(), detailAdapter.getContext(), this, detailModule.getExpandOrCollapseStyle());
            results.add(collapseItem);
        }
    }

    public void filterNormalModule(List<AbstactListViewItem> results, DetailModule detailModule) {
        if (detailModule.getModuleData() != null) {
            // Assumes non-list modules return an AbstractDataItem from getModuleData; the cast
            // fails otherwise.
            AbstactListViewItem contentView = detailModule.createContentView((AbstractDataItem) detailModule.getModuleData(), detailAdapter.getContext());
            if (contentView != null) {
                results.add(contentView);
            }
        }
    }


    private Filter typeFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence s) {
            FilterResults results = new FilterResults();
            List<AbstactListViewItem> resls = new ArrayList<AbstactListViewItem>();

            // A null constraint, a missing source or an empty module list all give a count of 0,
            // which makes publishResults clear the adapter.
            if (s != null && detailSource != null && !detailSource.getDetailModules().isEmpty()) {
                // Clears the adapter's context info before rebuilding, so saveContextInfo calls
                // from the previous pass do not remain.
                clearContext();

                List<DetailModule> modules = detailSource.getDetailModules();
                for (DetailModule detailModule : modules) {
                    filterModule(resls, detailModule);
                }

                // The count can still be 0 when every module is skipped, and that also clears the
                // adapter.
                results.count = resls.size();
                results.values = resls;
            } else {
                setEmptyResult(results, resls);
            }
            return results;
        }

        public void setEmptyResult(FilterResults results, List<AbstactListViewItem> resls) {
            results.count = 0;
            results.values = resls;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // On a count of 0 the adapter is cleared instead of receiving the list object.
            if (results.count == 0) {
                detailAdapter.clearData();
            } else {
                detailAdapter.setData((List<AbstactListViewItem>) results.values);
            }
            detailAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return this.typeFilter;
    }

    /**
     * Does nothing before setDetailSource; a later pass picks up the change through hasExpanded.
     */
    public void addExpandModule(String module) {
        if (detailSource != null) {
            detailSource.addExpandModule(module);
        }
    }

    public void removeExpandModule(String module) {
        if (detailSource != null) {
            detailSource.removeExpandModule(module);
        }
    }

    public void clearContext() {
        detailAdapter.clearContextInfo();
    }

}
