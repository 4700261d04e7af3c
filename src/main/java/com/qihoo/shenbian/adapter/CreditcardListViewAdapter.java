/*
 * Shows bank credit cards in a list with two modes: normally only the cards whose bean is marked
 * selected, and in edit mode every card with an add or remove icon. The caller's list is the only
 * source. A filtered list of its selected entries is rebuilt in the constructor and on each
 * notifyDataSetChanged, so toggling a bean's selection only shows up after that call.
 */
package com.qihoo.shenbian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.BankBean;

import java.util.ArrayList;
import java.util.List;

public class CreditcardListViewAdapter extends BaseAdapter {

    /**
     * Holds a row's child views so that a recycled row, found through its tag, is rebound without
     * new findViewById lookups.
     */
    public class ListItemView { // 自定义控件集合
        public TextView title;
        public ImageView image;
        public ImageView addOrdelete;
    }

    private Context mContext;
    private List<BankBean> mList = new ArrayList<BankBean>(); // 已经添加的信用卡，不包含编辑状态
    private List<BankBean> mAllList = new ArrayList<BankBean>(); // 所有的信用卡，包含编辑状态
    private boolean mIsEditMode = false;
    private int mNumOfAddedCard = 0;

    public CreditcardListViewAdapter(Context context, List<BankBean> list) {
        this.mContext = context;
        mAllList = list;
        refreshAddedCreditcard();
    }

    /**
     * Only stores the flag; the count and rows change once notifyDataSetChanged is called.
     */
    public void setIsEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    @Override
    public int getCount() {
        // Normal mode counts the filtered selected cards and edit mode counts all cards, so 3
        // selected out of 8 gives 3 or 8.
        int count = mList.size();
        if (mIsEditMode) {
            count = mAllList.size();
        }
        return count;
    }

    public int getmListSize() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The filtered list is rebuilt before the base class notifies observers, so getCount and
        // getView already see the new selection.
        refreshAddedCreditcard();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_creditcard, null);

            listItemView.title = (TextView) convertView.findViewById(R.id.creditcard_bank_name);
            listItemView.image = (ImageView) convertView.findViewById(R.id.creditcard_bank_image);
            listItemView.addOrdelete = (ImageView) convertView.findViewById(R.id.creditcard_add_delete);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        if (mIsEditMode) {
            listItemView.title.setText(mAllList.get(position).getBankName());
            listItemView.image.setImageDrawable(mContext.getResources().getDrawable(mAllList.get(position).getBankIcon()));
            listItemView.addOrdelete.setVisibility(View.VISIBLE);
            if (mAllList.get(position).getIsSelected()) {
                listItemView.addOrdelete.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_sub));
                convertView.setBackgroundResource(R.drawable.creditcard_selected_item);
            } else {
                listItemView.addOrdelete.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_add));
                convertView.setBackgroundResource(R.drawable.creditcard_item);
            }
        } else {
            // The background is set in both modes because a recycled row may still carry the
            // selected background from an earlier position.
            convertView.setBackgroundResource(R.drawable.creditcard_item);
            listItemView.title.setText(mList.get(position).getBankName());
            listItemView.image.setImageDrawable(mContext.getResources().getDrawable(mList.get(position).getBankIcon()));
            listItemView.addOrdelete.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Clears and refills the adapter's own list in the caller's order, keeping only beans whose
     * selection flag is set; an empty source leaves it empty.
     */
    private void refreshAddedCreditcard() {
        mList.clear();
        for (int i = 0; i < mAllList.size(); ++i) {
            if (mAllList.get(i).getIsSelected()) {
                mList.add(mAllList.get(i));
            }
        }
    }

}
