/*
 * Feeds the floating search panel's list: each SearchFloatBean becomes a row whose left and right
 * icons depend on its type. In suggestion mode the current query is highlighted in the row text. A
 * second row type shows find-in-page results with a snapshot of the current tab. One shared click
 * listener dispatches by view id to the OnNormalItemClickListener callbacks, passing each bean's
 * index in the data list.
 */
package com.qihoo.souplugin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._interface.SearchFloatFragmentController;
import com.qihoo.souplugin.bean.FindInPageBean;
import com.qihoo.souplugin.bean.SearchFloatBean;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.util.WebviewSnapshotCache;
import com.qihoo.souplugin.view.floatsearch.SearchFloatNormalItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchFloatAdapter extends RecyclerView.Adapter{

    /**
     * The pos argument comes from indexOf on the data list, so it is -1 if the bean is no longer
     * in it.
     */
    public interface OnNormalItemClickListener {
        void onIvRightDeleteClick(SearchFloatBean bean,int pos);
        void onIvRightInputClick(SearchFloatBean bean,int pos);
        void onItemClick(SearchFloatBean bean,int pos);
        void onFindInPageClick(String key);
    }
    private List<SearchFloatBean> mData;
    private Context mContext;
    private OnNormalItemClickListener mListener;
    private final int ITEM_TYPE_NORMAL = 1;
    private final int ITEM_TYPE_FIP = 2;
    /**
     * When true, refresh tries to highlight the controller's query inside each title.
     */
    private boolean isSug;
    private SearchFloatFragmentController mController;
    /**
     * Find-in-page result read by FipViewHolder and the click handler; while null, that row is not
     * updated and clicks on it do nothing.
     */
    private FindInPageBean mFip;
    private boolean mFipShowing;

    public SearchFloatAdapter(Context context) {
        mContext=context;
        mData=new ArrayList<>();
    }

    /**
     * None of the data methods notify the RecyclerView, so callers must call a notify method
     * afterwards.
     */
    public void clearData(){
        if (mData.size()>0){
            mData.clear();
        }
    }

    public void setIsSug(boolean isSug){this.isSug=isSug;}

    public boolean isSug(){return isSug;}

    /**
     * 只允许增量添加
     * @param datas 数据结果
     */
    public void addData(List<SearchFloatBean> datas){
        // A null or empty list is ignored; otherwise the items are appended after the existing
        // ones.
        if (datas!=null && datas.size()!=0){
            mData.addAll(datas);
        }
    }
    public void removeData(SearchFloatBean bean){
        // Removes only the first element equal to bean under its equals method.
        mData.remove(bean);
    }

    public void removeAll(List<SearchFloatBean> beans){
        if (beans!=null) {
            mData.removeAll(beans);
        }
    }

    /**
     * Returns the live list, so changes made through it change the rows directly.
     */
    public List<SearchFloatBean> getData(){
        return mData;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        // Find-in-page rows and normal rows use separate layouts and holders.
        if (viewType== ITEM_TYPE_FIP){
            View fipView= LayoutInflater.from(mContext).inflate(R.layout.item_find_in_page,parent,false);
            viewHolder=new FipViewHolder(fipView);
        }else {
            View normalView= LayoutInflater.from(mContext).inflate(R.layout.item_search_float_normal,parent,false);
            viewHolder =new NormalViewHolder(normalView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FipViewHolder) {
            FipViewHolder fipHolder= (FipViewHolder) holder;
            fipHolder.refresh();
        }else if (holder instanceof NormalViewHolder){
            // Skips binding when position is past the data list, leaving the holder as it was.
            if (position<=mData.size()-1) {
                NormalViewHolder normalHolder= (NormalViewHolder) holder;
                normalHolder.refresh(mData.get(position));
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the data list are normal rows and later ones are find-in-page, e.g.
        // with 3 beans positions 0 to 2 are normal and 3 is find-in-page.
        return position<mData.size()?ITEM_TYPE_NORMAL:ITEM_TYPE_FIP;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnNormalItemClickListener(OnNormalItemClickListener listener){
        this.mListener = listener;
    }

    public void setSearchFloatFragmentController(SearchFloatFragmentController controller){
        this.mController = controller;
    }

    /**
     * Finds the first case-insensitive match by upper-casing both strings and colours it, e.g.
     * source "Android Studio" with query "studio" gives start 8 and a span from 8 to 14. Returns
     * null when either string is empty or there is no match, so callers fall back to plain text.
     * The length check keeps the span inside the text when upper-casing changes string lengths.
     */
    private CharSequence highLightWords(String source, String queryKey, int color) {
        SpannableString spannableString = null;

        if(!TextUtils.isEmpty(queryKey) && !TextUtils.isEmpty(source)) {
            spannableString = new SpannableString(source);

            int startSub = source.toUpperCase().indexOf(queryKey.toUpperCase());
            if(startSub >= 0 && queryKey.length() + startSub <= spannableString.length()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                spannableString.setSpan(colorSpan, startSub, queryKey.length() + startSub, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString = null;
            }
        }
        return spannableString;
    }

    private class NormalViewHolder extends RecyclerView.ViewHolder{
        SearchFloatNormalItem item;
        NormalViewHolder(View itemView) {
            super(itemView);
            // The inflated layout root must be a SearchFloatNormalItem, or this cast throws.
            item= (SearchFloatNormalItem) itemView;
            item.setOnClickListener(mOnClickListener);
        }

        void refresh(SearchFloatBean bean) {
            // -1 means no icon; setIvRes hides the view for it.
            int iconLeftRes=-1,iconRightRes=-1;
            // Types 1, 2, 3 and 5 get a type-specific left icon and the arrow on the right. Type 4
            // checks the title: a URL gets the URL icon and no right icon. Any other type leaves
            // both icons hidden.
            switch (bean.type){
                case 1:
                    iconLeftRes=R.drawable.icon_search_float_copy;
                    iconRightRes= R.drawable.icon_search_float_right;
                    break;
                case 2:
                    iconLeftRes=R.drawable.icon_search_float_history;
                    iconRightRes= R.drawable.icon_search_float_right;
                    break;
                case 3:
                    iconLeftRes=R.drawable.icon_search_float_sug;
                    iconRightRes= R.drawable.icon_search_float_right;
                    break;
                case 4:
                    if(isUrl(bean.title)){
                        iconLeftRes=R.drawable.icon_search_float_url;
                        iconRightRes=-1;
                    }else {
                        iconLeftRes=R.drawable.icon_search_float_sug;
                        iconRightRes= R.drawable.icon_search_float_right;
                    }
                    break;
                case 5:

                    iconLeftRes=R.drawable.icon_search_float_sug;
                    iconRightRes= R.drawable.icon_search_float_right;
                    break;

            }
            // The chosen right icon is stored on the bean so the click handler can tell a delete
            // tap from an input tap.
            bean.iconRight=iconRightRes;
            // The right icon gets the bean and the listener only when it is shown.
            if (iconRightRes!=-1) {
                item.getRightIv().setTag(bean);
                item.getRightIv().setOnClickListener(mOnClickListener);
            }
            item.setTag(bean);
            setIvRes(item.getLeftIv(),iconLeftRes);
            setIvRes(item.getRightIv(),iconRightRes);
            // A successful highlight returns early, so highlighted text is shown untrimmed while
            // plain text is trimmed.
            if(isSug && mController != null && !TextUtils.isEmpty(mController.getQuery())){
                CharSequence word = highLightWords(bean.title,
                        mController.getQuery(),
                        ContextCompat.getColor(mContext, R.color.c3));
                if (word != null){
                    item.setText(word);
                    return;
                }
            }
            // With an empty title the recycled view keeps the text from its previous binding.
            if (!TextUtils.isEmpty(bean.title)){
                item.setText(bean.title.trim());
            }
        }

        private void setIvRes(ImageView iv,int res){
            if (res==-1){
                iv.setVisibility(View.GONE);
            }else {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(res);
            }
        }

    }

    private class FipViewHolder extends RecyclerView.ViewHolder{
        ImageView ivThumb;
        TextView tvFipResult;
        TextView tvFipTitle;
        FipViewHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tvFipResult = (TextView) itemView.findViewById(R.id.find_text_title);
            tvFipTitle = (TextView)itemView.findViewById(R.id.find_text_content);
            itemView.setOnClickListener(mOnClickListener);
        }
        void refresh(){
            if(mFip != null){
                // The thumbnail is the cached snapshot file of the current tab, with the global
                // background colour as placeholder.
                String uuid = MultitabWebviewManager.getInstance().getCurrentInstance().getUuid();
                File thumbFile = WebviewSnapshotCache.getInstance().getCacheFile(uuid);
                Glide.with(AppGlobal.getBaseApplication()).load(thumbFile).placeholder(R.color.global_bg).into(ivThumb);
                String resultFull = mContext.getResources().getString(R.string.find_text);
                // The result string is formatted with the match count, and the count's digits are
                // highlighted inside it.
                String formattedResult = String.format(resultFull, mFip.result);
                CharSequence result = highLightWords(formattedResult,
                        String.valueOf(mFip.result),
                        ContextCompat.getColor(mContext, R.color.tab_text_selected_new));
                if(result != null) {
                    tvFipResult.setText(result);
                }else{
                    tvFipTitle.setText(formattedResult);
                }

                resultFull = mContext.getResources().getString(R.string.find_content);
                // The find-in-page query is shown wrapped in double quotes after the content
                // label.
                resultFull = resultFull + "\"" + mFip.query + "\"";
                tvFipTitle.setText(resultFull);
            }
        }


    }

    /**
     * Shared by normal rows, their right icons and the find-in-page row; the clicked view's id
     * decides which callback runs.
     */
    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_item_right) {
                if (mListener != null) {
                    SearchFloatBean bean = (SearchFloatBean) view.getTag();
                    // A stored delete icon means delete; any other right icon means the title goes
                    // to the input.
                    if (bean.iconRight == R.drawable.icon_search_float_delete) {
                        mListener.onIvRightDeleteClick(bean, mData.indexOf(bean));
                    } else {
                        mListener.onIvRightInputClick(bean, mData.indexOf(bean));

                    }
                }
            } else if (id == R.id.item_search_float_normal) {
                if (mListener != null) {
                    SearchFloatBean bean = (SearchFloatBean) view.getTag();
                    mListener.onItemClick(bean, mData.indexOf(bean));
                }
            }else if (id == R.id.find_in_page_root) {
                if (mListener != null) {
                    // A find-in-page tap is forwarded only when there is at least one match.
                    if(mFip != null && mFip.result != 0){
                        mListener.onFindInPageClick(mFip.query);
                    }
                }
            }
        }
    };

    private Pattern URL_PATTERN = Pattern
            .compile("((http|https|ftp)://|(?:inline|data|about|javascript):)?"
                    + "(([a-zA-Z0-9._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))"
                    + "(:[0-9]{1,4})*" + "(/[a-zA-Z0-9&%_./-~-]*)?");

    /**
     * Empty or null titles are never treated as URLs.
     */
    private boolean isUrl(String s) {
        if(TextUtils.isEmpty(s))
            return false;
        return URL_PATTERN.matcher(s).matches();
    }
}
