/*
 * Title bar for browser pages that shows a title or query, a load progress bar, an unsafe-URL icon
 * and a vertical search type strip, and repaints its background when the skin changes. Whether the
 * strip is visible decides isSearchPage, which blocks the unsafe icon, title clearing and host
 * titles, and chooses what showTitleDialog passes to the dialog. A long press on the title asks
 * for up to five suggestions over Volley and races that request against a 500 ms timer. Whichever
 * finishes first opens SearchTitleDialog, and the dialog's search and URL actions go to the
 * listener set through setSearchTitleListener.
 */
package com.qihoo.souplugin.view.searchview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.haosou.common.theme.SkinResources;
import com.qihoo.haosou.theme.ui.ChangeSkinRelativeLayout;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.browser.feature.Feature_ProgressBar.WebViewProgress;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.constant.NewsConstant;
import com.qihoo.souplugin.interfaces.SearchTitleListener;
import com.qihoo.souplugin.properties.UrlConfig;
import com.qihoo.haosou.msearchpublic.util.UrlUtils;
import com.qihoo.souplugin.view.verticalsearch.SearchTypeIndicator2;
import com.qihoo.souplugin.view.verticalsearch.SearchTypeModel;
import com.qihoo.souplugin.view.verticalsearch.VerticalUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserSearchViewResult extends ChangeSkinRelativeLayout {
    private TextView mTitleView;
    private ImageView mCodeButton;
    private ImageView mVoiceButton;
    /**
     * Random id made per instance; it is public and nothing in this class reads it.
     */
    public UUID uuid = UUID.randomUUID();
    private WebViewProgress progressBar;

    public BrowserSearchViewResult(Context context) {
        super(context);
        initViews(context);
    }

    public BrowserSearchViewResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BrowserSearchViewResult(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors call this. In the layout editor it stops right after inflating, so no
     * views are looked up or wired. The search type model comes from the MultitabWebviewManager
     * singleton, so refreshSearchTypeIndicator matches URLs against the manager's model.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.browser_search_view_result, this);
        if (isInEditMode())
            return;
        mSearchViewBg = findViewById(R.id.search_view_edit_bg);
        mTitleView = (TextView) findViewById(R.id.search_view_title);
        mUnsafeView = (ImageView) findViewById(R.id.search_unsafe_btn);
        mSearchTypeIndicator = (SearchTypeIndicator2) findViewById(R.id.vertical_search);
        sSearchTypeModel = MultitabWebviewManager.getInstance().getSearchTypeModel();
        mTitleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onTitleLongClicked();
                return true;
            }
        });
        progressBar = (WebViewProgress) findViewById(R.id.title_progress_bar);
        // The bar starts visible; hideProgressBar, showProgressBar, startProgress and onProgress
        // drive it from here.
        progressBar.setVisibility(VISIBLE);
        // Each tap on the unsafe icon builds and shows a new UrlUnsafeDialog.
        mUnsafeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlUnsafeDialog dialog = new UrlUnsafeDialog(getContext());
                dialog.show();
            }
        });
    }

    public void hideProgressBar() {
        progressBar.hide();
    }

    public void showProgressBar() {
        progressBar.show();
    }

    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onSwitchSkin(SkinResources skin) {
        super.onSwitchSkin(skin);
        setBackgroundColor(skin.getColor(R.color.privacy_search_titleview_bg));
    }

    public void onSearchFragment(boolean selected) {
    }

    /**
     * Ignored on search result pages, where the strip fills the bar. The drawable is set only when
     * it is missing, and visibility changes only when it differs, so repeated show calls change
     * nothing.
     */
    public void showUnsafeView(boolean show) {
        if (isSearchPage())
            return;
        if (show) {
            if (mUnsafeView.getDrawable() == null) {
                mUnsafeView.setImageResource(R.drawable.url_unsafe);
            }
            if (mUnsafeView.getVisibility() != VISIBLE) {
                mUnsafeView.setVisibility(VISIBLE);
            }
        } else {
            mUnsafeView.setVisibility(GONE);
        }
    }

    /**
     * Set when hideSearchTab hid the strip for an entity page, so that only a hide made there is
     * undone later.
     */
    private boolean mHideSearchByEntity;

    /**
     * Hiding always takes effect, but showing again happens only after a hide made here. For
     * example, hideSearchTab(true) followed by hideSearchTab(false) shows the strip again, while
     * hideSearchTab(false) alone leaves a strip hidden elsewhere untouched. The strip reappears
     * 100 ms later, posted through a Handler on the calling thread's looper.
     */
    public void hideSearchTab(boolean hideEntityPage) {
        if (mSearchTypeIndicator != null) {
            if (hideEntityPage) {
                mSearchTypeIndicator.setVisibility(View.GONE);
                mHideSearchByEntity = true;
            } else if (mHideSearchByEntity) {
                mHideSearchByEntity = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSearchTypeIndicator.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }
    }

    /**
     * When true, clearTitle leaves the current title text in place.
     */
    private boolean keepTitle;

    public void setKeepTitle(boolean keep) {
        Log.e("webview", "setKeepTitle " + keep);
        this.keepTitle = keep;
    }

    public boolean isKeepTitle() {
        return keepTitle;
    }

    /**
     * Clears only when no keep was asked for and the bar is not on a search page, whose title is
     * the query set by refreshSearchTypeIndicator.
     */
    public void clearTitle() {
        Log.e("webview", "clearTitle " + keepTitle);
        if (!keepTitle && !isSearchPage()) {
            setText("");
        }
    }

    /**
     * 导航条上长按title，弹出对话框
     */
    private void onTitleLongClicked() {
        // Returns without any dialog unless there is a current tab with a web view and the title
        // shows text.
        if (MultitabWebviewManager.getInstance() == null || MultitabWebviewManager.getInstance().getCurrentInstance() == null
                || mTitleView == null || TextUtils.isEmpty(mTitleView.getText()) || MultitabWebviewManager.getInstance().getCurrentInstance().getWebView() == null) {
            return;
        }
        // Reset before the request and the timer start. Whichever of the response and the 500 ms
        // timer first finds it false sets it and opens the dialog; the other then does nothing.
        longClickTimeout = false;
        MultitabWebviewController instance = MultitabWebviewManager.getInstance().getCurrentInstance();
        String url = instance.getUrl();
        String title = instance.getTitle();
        String search = mTitleView.getText().toString();
        if (TextUtils.isEmpty(search)) {
            search = instance.getQuery();
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(search))
            return;
        try {
            url = URLEncoder.encode(url, "UTF-8");
            title = URLEncoder.encode(title, "UTF-8");
            // The title text is sent as a one-element JSON array, e.g. abc becomes ["abc"] before
            // URL encoding.
            search = URLEncoder.encode("[\"" + search + "\"]", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
            return;
        } catch (NullPointerException e) {
            LogUtils.e(e);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // UrlConfig builds the suggestion request URL from the three URL-encoded values.
        String requestUrl = UrlConfig.getSearchSugUrl(search, url, title);
        Log.e("dlmu", "onTitleLongClicked: " + requestUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Expects a body like {"data":{"query":[...]}}. An empty body or a missing
                        // data or query key returns without opening a dialog, which leaves the
                        // timer to open one without suggestions.
                        if (TextUtils.isEmpty(response))
                            return;
                        ArrayList<String> suggest = new ArrayList<String>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.has("data"))
                                return;
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data == null || !data.has("query")) {
                                return;
                            }
                            JSONArray query = data.getJSONArray("query");
                            if (query == null || query.length() == 0)
                                return;
                            // At most five suggestions are kept: a list of 8 gives its first 5,
                            // and a list of 3 gives all 3.
                            int count = query.length() > 5 ? 5 : query.length();
                            for (int i = 0; i < count; i++) {
                                String s = query.get(i).toString();
                                suggest.add(s);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }
                        if (!longClickTimeout) {
                            longClickTimeout = true;
                            showTitleDialog(suggest);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e(error);
            }
        });
        HttpManager.getInstance().addToRequestQueue(stringRequest);
        // Fallback: if no usable response has opened the dialog within 500 ms, it opens with a
        // null list, which gives only the copy and paste rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!longClickTimeout) {
                    longClickTimeout = true;
                    showTitleDialog(null);
                }
            }
        }, 500);

    }

    /**
     * Shared by the response listener and the timer; true once the dialog for the current long
     * press has been opened.
     */
    private boolean longClickTimeout;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Calls finish on the progress bar, the same call onProgress makes when loading completes,
        // before the view is detached.
        progressBar.finish();
        super.onDetachedFromWindow();
    }

    /**
     * url must be non-null. URLs containing #_mohe- or #_nlp- leave the strip and the title as
     * they are, and with no network connection the strip is hidden. Otherwise VerticalUrlUtil
     * returns the index of the matching vertical type, or -1 for none, along with the text that
     * becomes the title.
     */
    public void refreshSearchTypeIndicator(String url, boolean isLocal) {
        if (url.contains("#_mohe-") || url.contains("#_nlp-")) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            mSearchTypeIndicator.setVisibility(View.GONE);
            return;
        }
        Pair<Integer, String> position = VerticalUrlUtil.findMatchedVerticalUrl(sSearchTypeModel, url);
        if (position.first != -1) {
            // A matched URL that contains #m- changes nothing.
            if (!url.contains("#m-")) {

                mSearchTypeIndicator.setVisibility(View.VISIBLE);
                if (MultitabWebviewManager.getInstance().getCurrentInstance() != null) {
                    // Tags the current web view as showing a search result page and turns on
                    // multiple windows in the manager. The no-match branch sets the opposite tag
                    // and turns them off.
                    MultitabWebviewManager.getInstance().getCurrentInstance().getWebView().setTag(NewsConstant.SEARCH_RESULT_PAGE_SHOW, "show_search_page_view");
                    MultitabWebviewManager.getInstance().setSupportMultipleWindows(true);
                }
                Log.e("webview", "position.first = " + String.valueOf(position.first));
                // The first match fills the empty strip from the model with the matched item
                // selected; later matches only move the selection.
                if (mSearchTypeIndicator.getItemCount() <= 0)
                    mSearchTypeIndicator.notifyDataSetChanged(sSearchTypeModel, position.first);
                else
                    mSearchTypeIndicator.setCurrentItem(position.first, true);

                // The strip is now visible, so isSearchPage returns true, which stops clearTitle
                // and setUrlTitle from replacing this text.
                setText(position.second);
            }
        } else {
            mSearchTypeIndicator.setVisibility(View.GONE);
            if (MultitabWebviewManager.getInstance().getCurrentInstance() != null) {
                MultitabWebviewManager.getInstance().getCurrentInstance().getWebView().setTag(NewsConstant.SEARCH_RESULT_PAGE_SHOW, "gone_search_page_view");
                MultitabWebviewManager.getInstance().setSupportMultipleWindows(false);
            }
        }
    }

    public void setOnSearchTypeClickListener(SearchTypeIndicator2.OnSearchTypeClickListener listener) {
        mSearchTypeIndicator.setOnSearchTypeClickListener(listener);
    }

    private View mSearchViewBg;
    private ImageView mUnsafeView;
    private SearchTypeIndicator2 mSearchTypeIndicator;
    private SearchTypeModel sSearchTypeModel;
    private SearchTitleListener searchTitleListener;

    public void setSearchTitleListener(SearchTitleListener listener) {
        searchTitleListener = listener;
    }

    /**
     * Null text is ignored, so setText(null) keeps the old title, while an empty string clears it.
     */
    public void setText(String text) {
        Log.e("webview", "setText " + text);
        if (text != null && mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * Never returns null; an empty title gives an empty string.
     */
    public String getText() {
        CharSequence text = mTitleView.getText();
        return text != null && text.length() > 0 ? text.toString() : "";
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public View getTitleBgView() {
        return mSearchViewBg;
    }

    /**
     * Values above 99 finish the bar: 100 finishes it, while 99 is passed on as progress.
     */
    public void onProgress(int progress) {
        if (progressBar != null) {
            if (progress > 99) {
                progressBar.finish();
            } else {
                progressBar.onProgress(progress);
            }
        }
    }

    public void startProgress() {
        if (progressBar != null) {
            progressBar.start();
        }
    }

    public void setHint(int resId) {
        mTitleView.setHint(resId);
    }

    public void setHint(String str) {
        mTitleView.setHint(str);
    }

    public void setUrlCheckState(String checkState) {

    }

    /**
     * On a search page the dialog's copy row copies the title text. Otherwise it copies the
     * current tab's URL, or an empty string when there is no tab, in which case copy puts nothing
     * on the clipboard. The dialog needs the main activity and is skipped without one. Search and
     * URL choices go to searchTitleListener when one is set, and stopLoading is ignored.
     */
    public void showTitleDialog(ArrayList<String> sugList) {
        String currUrl;
        if (isSearchPage()) {
            currUrl = mTitleView.getText().toString();
        } else {
            MultitabWebviewController webview = MultitabWebviewManager.getInstance().getCurrentInstance();
            if (webview != null) {
                currUrl = webview.getUrl();
            } else {
                currUrl = "";
            }
        }
        if (ActivityHandler.getMainActivity() == null)
            return;
        SearchTitleDialog dialog = new SearchTitleDialog(ActivityHandler.getMainActivity(),
                currUrl, sugList);
        dialog.setListener(new SearchTitleListener() {
            @Override
            public void doSearch(String query) {
                if (searchTitleListener != null) {
                    searchTitleListener.doSearch(query);
                }
            }

            @Override
            public void loadUrl(String url) {
                if (searchTitleListener != null) {
                    searchTitleListener.loadUrl(url);
                }
            }

            @Override
            public void stopLoading() {

            }
        });
        dialog.show();
    }


    /**
     * The title becomes the host only when both values are present, neither is about:blank and the
     * bar is not on a search page. An empty host leaves the title unchanged.
     */
    public void setUrlTitle(String url, String urlTitle) {
        Log.e("webview", "setUrlTitle url=" + url + " urlTitle=" + urlTitle);

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(urlTitle) && !isSearchPage() && !urlTitle.equals("about:blank") && !url.equals("about:blank")) {
            String host = UrlUtils.getHost(url);
            if (!TextUtils.isEmpty(host))
                mTitleView.setText(host);
        }
    }

    /**
     * A visible search type strip is what marks the bar as showing a search result page.
     */
    public boolean isSearchPage() {
        return mSearchTypeIndicator != null && mSearchTypeIndicator.getVisibility() == View.VISIBLE;
    }

    public SearchTypeIndicator2 getmSearchTypeIndicator(){
        return mSearchTypeIndicator;
    }

}
