package com.qihoo.souplugin.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.mgr.QueryHIstoryMgr;
import com.qihoo.haosou.msearchpublic.util.UrlUtils;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin._interface.SearchFloatFragmentController;
import com.qihoo.souplugin.adapter.SearchFloatAdapter;
import com.qihoo.souplugin.bean.SearchFloatBean;
import com.qihoo.souplugin.view.searchview.BrowserSearchViewEdit;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;
import com.qihoo.souplugin.view.sugess.SuggessLoader;
import com.qihoo.souplugin.view.sugess.SugessItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search input over the current page: the box, and under it the past searches (empty box) or
 * the suggestions for what is typed. A search or a typed address opens in the browser.
 */
public class SearchFloatFragment extends BaseFragment implements SearchFloatFragmentController {

    /** What the input starts with and where its search goes. */
    public static class SetQuery {
        public int from;
        public String query;
        public SearchType searchType;
        public UrlParams.OpenType openType;
        public UrlParams.BackTo backTo;
        public boolean isRecommand;
        public String src;

        public SetQuery(int from, String query, SearchType searchType, UrlParams.OpenType openType, UrlParams.BackTo backTo,
                        boolean isRecommand, String src) {
            this.from = from;
            this.query = query;
            this.searchType = searchType;
            this.openType = openType;
            this.backTo = backTo;
            this.isRecommand = isRecommand;
            this.src = src;
        }
    }

    private BrowserSearchViewEdit mSearchEdit;
    private SearchFloatAdapter mAdapter;
    private final SuggessLoader mSuggessLoader = new SuggessLoader();
    private SearchType mSearchType = SearchType.WebPage;
    private UrlParams.OpenType mOpenType = UrlParams.OpenType.newTab;
    private UrlParams.BackTo mBackTo = UrlParams.BackTo.current;
    private String mSrc = "msearch_app_index_input";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(com.qihoo.souplugin.R.color.white));
        root.setClickable(true);
        mSearchEdit = new BrowserSearchViewEdit(inflater.getContext());
        root.addView(mSearchEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mAdapter = new SearchFloatAdapter(inflater.getContext());
        mAdapter.setSearchFloatFragmentController(this);
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mSearchEdit.setSearchButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(mSearchEdit.getText(), mSrc);
            }
        });
        mSearchEdit.SetOnEnterKeyClickListener(new BrowserSearchViewEdit.OnEnterKeyClickListener() {
            @Override
            public void InputEnterKeyClick() {
                doSearch(mSearchEdit.getText(), mSrc);
            }
        });
        mSearchEdit.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mSearchEdit.setEditTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showListFor(s.toString());
            }
        });
        mAdapter.setOnNormalItemClickListener(new SearchFloatAdapter.OnNormalItemClickListener() {
            @Override
            public void onIvRightDeleteClick(SearchFloatBean bean, int pos) {
                QueryHIstoryMgr.DeleteQuery(getActivity(), bean.title);
                mAdapter.removeData(bean);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onIvRightInputClick(SearchFloatBean bean, int pos) {
                mSearchEdit.setText(bean.title);
            }

            @Override
            public void onItemClick(SearchFloatBean bean, int pos) {
                doSearch(bean.title, mSrc + (bean.src == null ? "" : bean.src));
            }

            @Override
            public void onFindInPageClick(String key) {
                QEventBus.getEventBus().post(new SearchBrowserEvents.FindText(key, false));
                close();
            }
        });
        mSuggessLoader.setOnSugResponseListener(new SuggessLoader.OnSugResponseListener() {
            @Override
            public void onResponse(String query, List<SugessItem> sugessItems) {
                if (mSearchEdit != null && query.equals(mSearchEdit.getText())) {
                    mAdapter.clearData();
                    mAdapter.setIsSug(true);
                    mAdapter.addData(mSuggessLoader.convertSugData(sugessItems));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSuggessLoader.register();
        QEventBus.getEventBus().registerSticky(this);
        showListFor(mSearchEdit.getText());
    }

    @Override
    public void onDestroyView() {
        QEventBus.getEventBus().unregister(this);
        mSuggessLoader.unRegister();
        super.onDestroyView();
    }

    public void onEventMainThread(SetQuery event) {
        QEventBus.getEventBus().removeStickyEvent(event);
        mSearchType = event.searchType == null ? SearchType.WebPage : event.searchType;
        mOpenType = event.openType == null ? UrlParams.OpenType.newTab : event.openType;
        mBackTo = event.backTo == null ? UrlParams.BackTo.current : event.backTo;
        if (!TextUtils.isEmpty(event.src)) {
            mSrc = event.src;
        }
        mSearchEdit.setText(event.query == null ? "" : event.query);
        mSearchEdit.requestEditorFocus();
        showListFor(mSearchEdit.getText());
    }

    /** The past searches for an empty box, else the suggestions for its text. */
    private void showListFor(String text) {
        if (TextUtils.isEmpty(text)) {
            QueryHIstoryMgr.LoadFromFile(getActivity());
            List<SearchFloatBean> history = new ArrayList<SearchFloatBean>();
            for (String query : QueryHIstoryMgr.GetQuery()) {
                SearchFloatBean bean = new SearchFloatBean();
                bean.title = query;
                bean.type = SearchFloatBean.TYPE_REC_INPUT;
                bean.src = "_his";
                history.add(bean);
            }
            mAdapter.clearData();
            mAdapter.setIsSug(false);
            mAdapter.addData(history);
            mAdapter.notifyDataSetChanged();
        } else {
            mSuggessLoader.loadSugs(text);
        }
    }

    private void close() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** Opens a typed address, or searches the text, in the browser. */
    @Override
    public void doSearch(String query, String source) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            return;
        }
        String text = query.trim();
        QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
        if (UrlUtils.isUrl(text)) {
            String url = text.contains("://") ? text : "http://" + text;
            QEventBus.getEventBus().postSticky(new SearchBrowserEvents.LoadUrl(url, mOpenType, mBackTo));
        } else {
            QEventBus.getEventBus().postSticky(new SearchBrowserEvents.DoSearch(text, source, mSearchType.ordinal(),
                    mOpenType, mBackTo));
        }
    }

    @Override
    public SearchType getSearchType() {
        return mSearchType;
    }

    @Override
    public UrlParams.BackTo getBackTo() {
        return mBackTo;
    }

    @Override
    public String getQuery() {
        return mSearchEdit == null ? "" : mSearchEdit.getText();
    }
}
