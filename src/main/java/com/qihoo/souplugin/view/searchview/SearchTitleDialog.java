/*
 * Popup list shown near the top of the screen when the browser title is long-pressed, offering
 * copy, paste and suggested searches. The constructor loads the row labels first, then PopAdapter
 * builds the rows once. They are a copy row, a paste row when the clipboard holds text, and, when
 * suggestions exist, a header row followed by the suggestions. A tap is handled by matching the
 * row text against the labels: copy writes titleText to the clipboard, paste loads or searches the
 * clipboard text through the listener, and any other row except the header is searched through the
 * listener. Every tap dismisses the dialog.
 */
package com.qihoo.souplugin.view.searchview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.SearchTitleListener;
import com.qihoo.haosou.msearchpublic.util.UrlUtils;

import java.util.ArrayList;

public class SearchTitleDialog extends Dialog {
    private RecyclerView mRecyclerView;
    private PopAdapter mAdapter;

    /**
     * Row labels loaded by initString; onBindViewHolder and onClick identify rows by comparing
     * their text with these.
     */
    private String searchTitle;
    private String copy;
    private String pasteUrl;
    private String pasteSearch;
    /**
     * Text the copy row puts on the clipboard; the caller supplies it, and it is stored after the
     * rows are built.
     */
    private String titleText;
    /**
     * Raw clipboard text captured while the rows are built; the paste rows act on this text, not
     * on their label.
     */
    private String pasteText;

    private SearchTitleListener searchTitleListener;

    /**
     * initView runs before titleText is stored, which is enough because titleText is read only
     * when a row is tapped.
     */
    public SearchTitleDialog(Context context, String titleText, ArrayList<String> sugList) {
        super(context, R.style.NoShadowDialog);
        initView(sugList);
        this.titleText = titleText;
    }

    /**
     * initString must run first, because setSugList builds the copy and paste rows from the label
     * strings.
     */
    private void initView(ArrayList<String> sugList) {
        initString();
        setContentView(R.layout.search_title_popup);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.search_title_popup_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PopAdapter();
        setSugList(sugList);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setListener(SearchTitleListener listener) {
        this.searchTitleListener = listener;
    }

    /**
     * Rows are appended to the adapter's list rather than replacing it, and no change is
     * signalled. The constructor's call fills the list before the adapter is attached.
     */
    public void setSugList(ArrayList<String> sugList) {
        mAdapter.setData(sugList);
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.search_title_text);
        }
    }


    @SuppressLint("NewApi")
    private class PopAdapter extends RecyclerView.Adapter implements View.OnClickListener{
        private ArrayList<String> arrayList;


        public PopAdapter() {
            super();
            arrayList = new ArrayList<String>();
        }


        /**
         * Example: a clipboard holding a URL plus suggestions [a, b] gives the rows copy,
         * paste-URL, header, a, b. A null or empty suggestion list gives only the copy and paste
         * rows.
         */
        public void setData(ArrayList<String> sugList) {
            setCopyPaste();
            if (sugList != null && sugList.size() > 0) {
                arrayList.add(searchTitle);
                for (String sug : sugList) {
                    arrayList.add(sug);
                }
            }
        }

        /**
         * pasteString ends up holding the text of the clip's first item when that item has text.
         * Otherwise it stays empty and no paste row is added.
         */
        public void setCopyPaste() {
            ClipboardManager clipboardManager = (ClipboardManager) AppGlobal.getBaseApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            String pasteString = "";
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData!=null&&clipData.getItemCount() > 0) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Log.e("dlmu", "clipData item: " + i + " hasText=" + (item != null && item.getText() != null));
                    if (clipData.getItemAt(0) != null && !TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
                        pasteString = clipData.getItemAt(0).getText().toString();
                        break;
                    }
                }
            }
            arrayList.add(copy);
            if (!TextUtils.isEmpty(pasteString)) {
                // UrlUtils.isUrl picks the label: a URL gets the paste-URL row and any other text
                // the paste-search row. onClick maps these to loadUrl and doSearch.
                boolean isUrl = UrlUtils.isUrl(pasteString);
                String paste = isUrl ? pasteUrl : pasteSearch;
                pasteText = pasteString;
                arrayList.add(paste);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_title_item, parent, false);
            // The adapter itself is the click listener for every row.
            view.setOnClickListener(this);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.e("dlmu", "size = " + arrayList.size() + " position=" + position);
            String title = arrayList.get(position);
            TextView textView = ((ViewHolder) holder).textView;
            // A row whose text equals the header label gets the smaller 12 dip sub-title style,
            // with 8 dp padding above and 4 dp below. All other rows use 14 dip title text with
            // 8.5 dp above and below.
            if (searchTitle.equals(title)){
                int topMargin = ResolutionUtil.dip2px(getContext(), 8);
                int bottomMargin = ResolutionUtil.dip2px(getContext(), 4);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(getContext().getResources().getColor(R.color.text_sub_title));
                textView.setPadding(0, topMargin, 0, bottomMargin);
            } else {
                int margin = ResolutionUtil.dip2px(getContext(), 8.5f);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(getContext().getResources().getColor(R.color.text_title));
                textView.setPadding(0, margin, 0, margin);
            }
            ((ViewHolder) holder).textView.setText(arrayList.get(position));
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onClick(View v) {
            try {
                TextView textView = (TextView) v.findViewById(R.id.search_title_text);
                String searstring = textView.getText().toString();

                if (copy.equals(searstring)) {
                    ClipboardManager clipboard = (ClipboardManager) AppGlobal.getBaseApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!TextUtils.isEmpty(titleText)) {
                        ClipData clip = ClipData.newPlainText("simple text", titleText);
                        clipboard.setPrimaryClip(clip);
                        QdasManager.getInstance().webTitleItemClick("copy");
                    }
                } else if (pasteUrl.equals(searstring)) {
                    if (searchTitleListener != null){
                        searchTitleListener.loadUrl(pasteText);
                        QdasManager.getInstance().webTitleItemClick("paste_url");
                    }
                } else if (pasteSearch.equals(searstring)) {
                    if (searchTitleListener != null){
                        searchTitleListener.doSearch(pasteText);
                        QdasManager.getInstance().webTitleItemClick("paste_search");
                    }
                } else if(!searchTitle.equals(searstring)){
                    if (searchTitleListener != null && !TextUtils.isEmpty(searstring)){
                        searchTitleListener.doSearch(searstring);
                        QdasManager.getInstance().webTitleItemClick("search");
                    }
                }
            } catch (Exception e){

            }
            SearchTitleDialog.this.dismiss();
        }
    }

    /**
     * Window attributes are set after super.show() so they apply to the shown window. The width is
     * 552/1080 of the screen width, e.g. 1080 px gives 552 and 720 px gives 368. The dialog sits
     * at the top, 17 dp down, with the decor view's padding removed.
     */
    public void show() {
        super.show();
        Resources resources =  getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.TOP;
        // reference screen width the dialog width is scaled against
        int cnWidth = 1080;
        attributes.width = screenWidth * 552 / cnWidth;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.y = ResolutionUtil.dip2px(getContext(), 17);
        attributes.x = 0;

        View decorView = getWindow().getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    /**
     * Labels come from the application's resources; the same strings are shown in the rows and
     * matched in onClick.
     */
    private void initString() {
        Resources res = AppGlobal.getBaseApplication().getResources();
        searchTitle = res.getString(R.string.recommand_search);
        copy = res.getString(R.string.copy);
        pasteUrl = res.getString(R.string.paste_url);
        pasteSearch = res.getString(R.string.paste_search);
    }
}
