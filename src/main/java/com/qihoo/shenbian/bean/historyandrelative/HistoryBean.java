/*
 * List item holding a single name string, shown with StoreHistoryViewHolder.
 */
package com.qihoo.shenbian.bean.historyandrelative;

import com.qihoo.shenbian.viewholder.StoreHistoryViewHolder;
import com.qihoo.shenbian.viewholder._IViewType;
import com.qihoo.shenbian.viewholder._ViewHolderBase;

public class HistoryBean extends BaseItem implements _IViewType {

    public String mName;

    @Override
    public int GetType() {
        // Code 2 differs from StoreHistoryBean's 6, although both map to the same holder class.
        return 2;
    }

    public HistoryBean(String name) {
        mName = name;
    }

    @Override
    public Class<? extends _ViewHolderBase> GetHolder() {
        return StoreHistoryViewHolder.class;
    }

}
