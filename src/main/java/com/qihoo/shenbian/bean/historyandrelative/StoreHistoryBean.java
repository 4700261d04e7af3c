/*
 * List item holding one store name, with type code 6, rendered with StoreHistoryViewHolder.
 */
package com.qihoo.shenbian.bean.historyandrelative;

import com.qihoo.shenbian.viewholder.StoreHistoryViewHolder;
import com.qihoo.shenbian.viewholder._IViewType;
import com.qihoo.shenbian.viewholder._ViewHolderBase;

public class StoreHistoryBean extends BaseItem implements _IViewType{

    public String mName;

    @Override
    public int GetType() {
        return 6;
    }

    /**
     * Stores the name unchanged, including null.
     */
    public StoreHistoryBean(String name) {
            mName = name;
    }

    @Override
    public Class<? extends _ViewHolderBase> GetHolder() {
        return StoreHistoryViewHolder.class;
    }
}
