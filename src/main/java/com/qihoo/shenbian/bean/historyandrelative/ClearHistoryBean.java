/*
 * List item model for a clear-history row, rendered by CleanHistoryViewHolder through the
 * _IViewType pair of type code and holder class.
 */
package com.qihoo.shenbian.bean.historyandrelative;

import com.qihoo.shenbian.viewholder.CleanHistoryViewHolder;
import com.qihoo.shenbian.viewholder._IViewType;
import com.qihoo.shenbian.viewholder._ViewHolderBase;

public class ClearHistoryBean extends BaseItem implements _IViewType{

    /**
     * Set only by the constructor; this class never reads it itself.
     */
    public boolean isClearStoreHistory;

    @Override
    public int GetType() {
        // Type code 1; each bean in this package returns a different code.
        return 1;
    }

    public ClearHistoryBean(boolean isClearStoreHistory) {
        this.isClearStoreHistory = isClearStoreHistory;
    }

    @Override
    public Class<? extends _ViewHolderBase> GetHolder() {
        return CleanHistoryViewHolder.class;
    }
}
