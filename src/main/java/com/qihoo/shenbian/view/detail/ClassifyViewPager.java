/*
 * Shows one detail row holding a tab strip over a ViewPager, with one ListView page for each entry
 * in the POI's poi_spider_children. The pager extra's update builds the pages through
 * initPagerView and attaches a DetailPagerAdapter only when the pager it finds has no adapter yet,
 * then binds the tabs on every update. The page views live in listViews, which initPagerView fills
 * and the adapter reads. currentSelect records the last page the user picked, so a freshly bound
 * pager opens on that page.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.PagerSlidingTabStrip;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class ClassifyViewPager extends AbstactListViewItem {

    private DefaultListBean.Poi poi;
    /**
     * Opaque ARGB value handed to the tab strip as its indicator color on each update.
     */
    private int currentColor = 0xff00a5df;
    /**
     * Written by the page-change listener and read only at the moment a pager receives its
     * adapter.
     */
    private int currentSelect = 0;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private ViewExtra pagerExtra;
    /**
     * Page views in the same order as poi_spider_children; the adapter serves these exact
     * instances, so they are reused across pager instances.
     */
    private List<View> listViews = new ArrayList<View>();

    public ClassifyViewPager(DefaultListBean.Poi poi, Context context) {
        super(context, true);
        this.poi = poi;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_classify_view_pager;
    }

    @Override
    public void onClick() {
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addPagerExtra(viewExtras);
        return viewExtras;
    }

    public void initPagerView() {
        try {
            // The context must implement MapMediatorContainer; if the cast fails, the catch below
            // leaves listViews untouched.
            MapManager mapManager = ((MapMediatorContainer) context).getMapMediator().getMapManager();
            if (mapManager != null) {
                // Clearing first keeps repeated calls from appending a second copy of every page.
                listViews.clear();
                for (int i = 0; i < poi.poi_spider_children.size(); i++) {
                    // Inflated with no parent so the adapter can add it to whichever pager shows
                    // it.
                    ListView classifyRoot = (ListView) LayoutInflater.from(context).inflate(
                            R.layout.fragment_classify, null);
                    DefaultListBean.Poi.ClassifyDetail classifyDetail = poi.poi_spider_children.get(i);
                    ClassifyViewController classifyViewController = new ClassifyViewController();
                    classifyViewController.setMediator(mapManager.getMapMediator());
                    classifyViewController.setMainView(classifyRoot);
                    // The controller gets the page view, the parent POI's name and pguid, and one
                    // child entry; no reference to it is kept here.
                    classifyViewController.setData(poi.name, poi.pguid, classifyDetail);
                    listViews.add(classifyRoot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPagerExtra(List<ViewExtra> viewExtras) {
        pagerExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                try {
                    pager = (ViewPager) view.findViewById(R.id.pager);
                    // A pager that already has an adapter is only rebound to the tabs, so pages
                    // are built once per pager instance.
                    if (pager.getAdapter() == null) {
                        initPagerView();
                        DetailPagerAdapter pagerAdapter = new DetailPagerAdapter();
                        pager.setPageMargin(DisplayUtils.toPixel(4));
                        pager.setAdapter(pagerAdapter);
                        // Called after setAdapter so the saved index is applied against the new
                        // page count.
                        pager.setCurrentItem(currentSelect);
                        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                            @Override
                            public void onPageSelected(int i) {
                                currentSelect = i;
                            }
                        });
                    }

                    tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
                    // Repeated on every update so the tab strip follows the pager found in this
                    // particular view.
                    tabs.setViewPager(pager);
                    tabs.setIndicatorColor(currentColor);
                    tabs.setShouldExpand(false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        };
        pagerExtra.setResId(R.id.convertView).setVisible(true);
        viewExtras.add(pagerExtra);
    }

    public class DetailPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are instantiated again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from poi_spider_children at the same index, matching the order in which
            // initPagerView built the pages.
            DefaultListBean.Poi.ClassifyDetail info = poi.poi_spider_children.get(position);
            return info.key;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            try {
                // The bound check covers a listViews that was cleared or shortened after the page
                // was created.
                if (position < listViews.size()) {
                    ((ViewPager) container).removeView(listViews.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                if (position < listViews.size()) {
                    View rootView = listViews.get(position);
                    // A reused page may still sit in an older pager; a view can have only one
                    // parent, so it is detached first, or addView would throw
                    // IllegalStateException.
                    ViewGroup parent = (ViewGroup) rootView.getParent();
                    if (parent != null) {
                        parent.removeView(rootView);
                    }
                    ((ViewPager) container).addView(rootView, 0);
                    return rootView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when position is past the end of listViews or an exception was caught; the
            // result is whatever the base PagerAdapter returns.
            return super.instantiateItem(container, position);

        }
    }
}
