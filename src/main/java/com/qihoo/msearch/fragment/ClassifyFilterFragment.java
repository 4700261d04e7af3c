/*
 * Shows a paged list of a mall's outlets that the user can narrow by floor and by category.
 * initView reads the arguments and builds the header, the filter strip and the list, then attaches
 * a scroll listener. Reaching the last row calls morePage, which either shows the end-of-list
 * footer or calls refreshData for the next page. refreshData fetches one page, parses it into the
 * shared bean, filters its children by floor and subtag, and appends them through addListView.
 * Picking a filter in either drop-down empties the list with clearData and loads page 1 again,
 * while page, pageMoreState and isRequestToEnd together decide whether another page may be asked
 * for.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.base.adapter.ClassifyFilterAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.PageMore;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomDropDownWindow;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.bean.ClassifyFilterBean;
import com.qihoo.shenbian.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <strong>outlet 筛选器</strong>
 */
public class ClassifyFilterFragment extends BaseFragment implements View.OnClickListener {

    public static final String Tag = "ClassifyFilterFragment";

    public static final String KEY_TITLE = "title";
    public static final String KEY_CAT = "category";
    public static final String KEY_PID = "pguid";

    private String title = "";
    private String pguid = "";
    private String category = "";

    private View view_loading;
    private View view_more;

    /**
     * STATE_LOADING from addLoadingFooter until removeLoadingFooter sets STATE_FINISHED; while it
     * is loading, scrolling to the bottom starts no second request.
     */
    private PageMore pageMoreState;//加载更多状态
    /**
     * Set once morePage decides every page has been fetched; it stops further scroll loads and
     * makes a rebuilt view re-add the end footer. removeMoreFooter clears it.
     */
    private boolean isRequestToEnd;//标记请求是不是已经到最后

    private ClassifyFilterAdapter mAdapter;

    private ListView mList;

    //筛选
    private View tab_strip;
    private View rl_set_floor;
    private TextView tv_set_floor;
    private View rl_set_category;
    private TextView tv_set_category;
    public static final String ALL_FLOOR = "全部楼层";
    public static final String ALL_CATEGORY = "全部分类";
    /**
     * Empty means no filter. floor holds the chosen floor text and subtag the chosen category tag;
     * both are matched on the client in refreshData, while category is sent to the server.
     */
    private String floor = "";
    private String subtag = "";
    /**
     * Last parsed response, which supplies the drop-down choices and the total used by morePage.
     * It stays null until a response parses, so the drop-downs do nothing before then.
     */
    private ClassifyFilterBean bean;

    /**
     * Next page to request, starting at 1; refreshData advances it while it builds the URL.
     */
    private int page = 1;
    private int perPage = 20;

    public static ClassifyFilterFragment newInstance(String title, String pguid, String category) {
        ClassifyFilterFragment f = new ClassifyFilterFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_PID, pguid);
        args.putString(KEY_CAT, category);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on both the default bus and the bus named by Tag; onDestroy unregisters from
        // the same two.
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(Tag).register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(Tag).unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_classify_filter);

        // Any setup failure is only printed, so the content view is still returned.
        try {

            View tint_view = $(R.id.tint_view);

            // On Android M and later the status bar is transparent with dark icons; below that a
            // solid color is used, and tint_view is given the title bar top margin.
            ImmersionBar.with(this)
                    .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                    .statusBarDarkFont(true).titleBarMarginTop(tint_view).init();

            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getContentView();
    }

    protected void initView() {

        // Arguments are read only the first time; on a later view rebuild the fields keep their
        // current values, including a category picked since.
        if (isFirstComing) {
            title = getArgStr(KEY_TITLE);
            pguid = getArgStr(KEY_PID);
            category = getArgStr(KEY_CAT);
        }

        $(R.id.back).setOnClickListener(this);
        TextView mTitle = (TextView) $(R.id.tv_title);
        mTitle.setText(title);

        view_loading = getLoadingFooter();
        view_more = getMoreFooter();

        initTabStrip();

        // The adapter outlives view rebuilds, so items loaded before show again without a new
        // request.
        if (mAdapter == null) {
            mAdapter = new ClassifyFilterAdapter();
            mAdapter.setMapManager(mapManager);
        }
        mList = (ListView) $(R.id.detail_listView01);
        // A rebuilt list gets the end footer back if the end was already reached; it is added
        // before setAdapter, which older ListView versions require for footers.
        if (!isFirstComing && isRequestToEnd) {
            mList.addFooterView(view_more);
        }
        mList.setAdapter(mAdapter);

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动到底部时加载下一页

                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    if (pageMoreState != PageMore.STATE_LOADING) {
                        if (!isRequestToEnd) {
                            if (NetworkUtils.isNetworkAvailable(view.getContext())) {
                                morePage();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 筛选刷新
     */
    protected void initTabStrip() {

        tab_strip = $(R.id.tab_strip);

        rl_set_floor = $(R.id.rl_set_floor);
        tv_set_floor = (TextView) $(R.id.tv_set_floor);

        rl_set_category = $(R.id.rl_set_category);
        tv_set_category = (TextView) $(R.id.tv_set_category);

        // An empty value shows the all-floors or all-categories label instead.
        tv_set_floor.setText(TextUtils.isEmpty(floor) ? ALL_FLOOR : floor);
        tv_set_category.setText(TextUtils.isEmpty(category) ? ALL_CATEGORY : category);

        rl_set_floor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFloor();
            }
        });

        rl_set_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCategory();
            }
        });
    }

    /**
     * 楼层
     */
    protected void initFloor() {

        try {

            // bean comes from the last response, so before the first page arrives the drop-down
            // does not open.
            if (bean == null)
                return;

            if (bean.filter.floor == null)
                return;

            List<String> items = new ArrayList<>();
            // The all-floors entry takes position 0, so floors from the response start at position
            // 1.
            items.add(ALL_FLOOR);

            items.addAll(bean.filter.floor);

            new CustomDropDownWindow(this.getActivity(), tab_strip, new CustomDropDownWindow.ClickOk() {
                @Override
                public void onClick(int position, String title, String tag) {

                    // Position 0 clears the floor filter, and the label then shows the all-floors
                    // text, since title is that entry's text.
                    if (position == 0) {
                        floor = "";
                    } else {
                        floor = title;
                    }

                    // After the label changes, clearData sets page back to 1 and drops the
                    // footers, so refreshData loads page 1 under the new filter.
                    if (tv_set_floor != null)
                        tv_set_floor.setText(title);

                    //清除数据
                    clearData();
                    //数据刷新
                    refreshData();
                }
            }).setData(items);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分类
     */
    protected void initCategory() {

        try {
            if (bean == null)
                return;

            if (bean.filter.cat == null)
                return;

            List<ClassifyFilterBean.catBean> items = new ArrayList<>();

            // A first group with an empty name and the single child ALL_CATEGORY stands for no
            // category filter.
            ClassifyFilterBean.catBean tempBean = new ClassifyFilterBean.catBean();

            List<String> child = new ArrayList<>();
            child.add(ALL_CATEGORY);

            tempBean.name = "";
            tempBean.child = child;

            items.add(tempBean);

            items.addAll(bean.filter.cat);

            new CustomDropDownWindow(this.getActivity(), tab_strip, new CustomDropDownWindow.ClickOk() {
                @Override
                public void onClick(int position, String title, String tag) {

                    // Position 0 clears both category and subtag; otherwise title becomes the
                    // category sent to the server and tag the subtag matched against item tags,
                    // and the label shows the tag.
                    if (position == 0) {
                        category = "";
                        subtag = "";
                    } else {
                        category = title;
                        subtag = tag;
                    }

                    if (tv_set_category != null)
                        tv_set_category.setText(tag);

                    //清除数据
                    clearData();
                    //数据刷新
                    refreshData();
                }
            }).setCategogyData(items);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-------------------listview-------------------

    protected void addListView() {

        // Nothing is appended when no response parsed or the total is zero or less, so the list
        // stays as it was.
        if (bean == null)
            return;

        if (bean.total <= 0)
            return;

        if (mAdapter == null)
            return;

        // Items are appended, not replaced; clearData is what empties the list for a new filter.
        mAdapter.addItems(bean.children);
        mAdapter.notifyDataSetChanged();
    }

    private void addMoreFooter() {

        // The footer and the flag change together in the runnable posted through
        // DataMgrUtils.setMainLooper.
        DataMgrUtils.setMainLooper(new Runnable() {
            @Override
            public void run() {
                mList.addFooterView(view_more);
                isRequestToEnd = true;
            }
        });
    }

    private void removeMoreFooter() {

        if (mList.getFooterViewsCount() > 0) {
            mList.removeFooterView(view_more);
        }

        // Clearing the flag lets scrolling load pages again.
        isRequestToEnd = false;
    }

    private void addLoadingFooter() {
        // The state is set before the request starts, so the scroll listener stops asking for
        // more.
        pageMoreState = PageMore.STATE_LOADING;
        mList.addFooterView(view_loading);
    }

    private void removeLoadingFooter() {

        if (mList.getFooterViewsCount() > 0) {
            mList.removeFooterView(view_loading);
        }

        // Reached on success and on failure alike, which lets the next scroll load again.
        pageMoreState = PageMore.STATE_FINISHED;//状态置为结束
    }

    //上拉加载  ◆◆◆◆◆◆◆◆  more page
    //1.首先要知道当前页数和总页数
    protected void morePage() {

        // With total 0 nothing more exists. Otherwise page is the next page to fetch, so (page -
        // 1) * perPage rows were already requested: with total 45 and perPage 20, page 3 gives 40
        // < 45 and loads, then page 4 gives 60 >= 45 and shows the end footer. A null bean falls
        // through to a request.
        if (bean != null && bean.total == 0) {
            addMoreFooter();

        } else if (bean != null && ((page - 1) * perPage) >= bean.total) {

            addMoreFooter();
        } else {

            refreshData();
        }
    }

    //----------------------refresh------------------------

    protected void clearData() {

        if (mAdapter != null) {

            mAdapter.clear();
            mAdapter.notifyDataSetChanged();

            // Reset together with the items, so the next refreshData asks for page 1 and scrolling
            // may load again.
            page = 1;
            removeMoreFooter();
        }
    }

    protected void refreshData() {

        addLoadingFooter();

        // page++ in the URL sends the current page and then advances it: page 2 gives
        // page=2&pagesize=20 and leaves page at 3. requestedPage keeps the value sent for
        // onFailure.
        final int requestedPage = page;
        String append = "?pguid=" + pguid + "&page=" + page++ + "&pagesize=" + perPage + "&category=" + StringUtils.decodeURL(category);
        // onMallServer may swap the server part for a configured one while keeping the path.
        String url = onMallServer("https://mall.example/app/mall/list") + append;

        HttpXUtils3.get(url, null, new HttpXUtils3.OnCallback() {

            @Override
            public void onSuccess(final String result) {

                // Parsing runs in the runnable given to DataMgrUtils.setThreadLooper; the list
                // changes are then posted through setMainLooper.
                DataMgrUtils.setThreadLooper(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            if (jsonObject != null) {
                                // The new response replaces bean, including its filter choices and
                                // its total.
                                bean = new Gson().fromJson(jsonObject.toString(), new TypeToken<ClassifyFilterBean>() {
                                }.getType());

                                //筛选
                                if (!TextUtils.isEmpty(subtag) || !TextUtils.isEmpty(floor)) {

                                    List<DefaultListBean.Poi.ClassifyItem> children = new ArrayList<>();

                                    if (bean != null && bean.total > 0) {

                                        for (int i = 0; i < bean.children.size(); i++) {

                                            DefaultListBean.Poi.ClassifyItem item = bean.children.get(i);

                                            boolean tagMatches = contains(item.tags, subtag);
                                            boolean floorMatches = contains(item.floor, floor);

                                            if (tagMatches && floorMatches) {
                                                children.add(item);
                                            }
                                        }
                                    }

                                    // With a total of zero or less, children becomes an empty
                                    // list.
                                    bean.children = children;
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {

                            // Posted in finally, so the loading footer is removed and the state
                            // reset even when parsing throws.
                            DataMgrUtils.setMainLooper(new Runnable() {
                                @Override
                                public void run() {
                                    //添加数据
                                    addListView();
                                    //移除现在在加载
                                    removeLoadingFooter();
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onFailure(String error) {
                // The failed page is requested again on the next scroll.
                if (page == requestedPage + 1) {
                    page = requestedPage;
                }
                //移除现在在加载
                removeLoadingFooter();
            }
        });

    }

    /**
     * 标签
     *
     * @param tags 标签
     * @param key  key标签
     * @return 是否包涵
     */
    protected boolean contains(List<String> tags, String key) {
        // An empty key means no filter and matches; otherwise the key must be one of tags.
        boolean flag = true;

        if (!TextUtils.isEmpty(key)) {
            if (tags.contains(key)) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * 标签
     *
     * @param tag tags
     * @param key key标签
     * @return 是否包涵
     */
    protected boolean contains(String tag, String key) {
        // Same rule for a single value: an empty key matches, otherwise tag must equal key,
        // compared through TextUtils.equals so nulls do not throw.
        boolean flag = true;
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.equals(tag, key)) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /** The mall list server: the manifest meta-data MALL_SERVER_URL in place of the url's own server where given. */
    private String onMallServer(String url) {
        try {
            String server = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("MALL_SERVER_URL");
            if (server != null) {
                return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
            }
        } catch (Exception e) {
        }
        return url;
    }

    protected View getLoadingFooter() {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated without a parent; the layout params below make it a full-width list row of
        // height DisplayUtils.toPixel(50).
        View foot_loading = layoutInflater.inflate(R.layout.list_loading, null);


        TextView tv_content = (TextView) foot_loading.findViewById(R.id.loading_hint);
        tv_content.setText("正在加载更多结果...");
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_content.getResources()
                .getDimension(R.dimen.defaulttextsize));
        tv_content.setTextColor(tv_content.getResources().getColor(
                R.color.grey_text));

        foot_loading.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));

        return foot_loading;
    }

    protected View getMoreFooter() {
        TextView tv_content = new TextView(mContext);
        tv_content.setBackgroundResource(R.drawable.selector_routine_history);
        tv_content.setText("已经到底了，没有找到？点这里提交新地点");
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_content.getResources()
                .getDimension(R.dimen.defaulttextsize));
        tv_content.setTextColor(tv_content.getResources().getColor(
                R.color.grey_text));
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));

        // Tapping the end footer opens the report page in a web view through mapManager, when one
        // is set.
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //上报新地点
                if (mapManager != null)
                    mapManager.go2Webview(Tag, "https://mall.example/placeAndOpinion.html", true, "上报新地点", true);
            }
        });

        return tv_content;
    }

    //--------------------------------netWork error ----------------
    Dialog alertDialog;

    @SuppressLint("NewApi")
    private void showNetWorkError() {


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("网络设置");
            builder.setMessage(R.string.network_unavailable);
            builder.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    getActivity().startActivity(intent);
                    alertDialog.dismiss();
                }
            });

            // A new dialog is built and shown only when none is showing, so repeated calls do not
            // stack dialogs; the button listener dismisses through this field.
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = builder.create();
                alertDialog.show();
            }

    }

    //----------------------------------event -----------------------------

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackClicked();
        }
    }

    private void onBackClicked() {
        if (mapManager != null)
            mapManager.back();
    }

    /**
     * The hardware back key takes the same path as the back button.
     */
    @Override
    public void onBackKey() {

        onBackClicked();
    }
}
