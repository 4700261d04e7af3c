/*
 * List item for a residence suggestion, built either from a parsed Poi or from an explicit name,
 * coordinates and address, reporting type code 5 and ResidentSuggessViewHolder.
 */
package com.qihoo.shenbian.bean.historyandrelative;

import com.qihoo.shenbian.bean.gson.ResidenceAroundMeBean;
import com.qihoo.shenbian.viewholder.ResidentSuggessViewHolder;
import com.qihoo.shenbian.viewholder._IViewType;
import com.qihoo.shenbian.viewholder._ViewHolderBase;

public class ResidentSuggessBean extends BaseItem implements _IViewType{

    public String name;
    public String address;
    public String pguid;
    public String x;
    public String y;

    @Override
    public int GetType() {
        return 5;
    }

    @Override
    public Class<? extends _ViewHolderBase> GetHolder() {
        return ResidentSuggessViewHolder.class;
    }

    /**
     * Unlike ResidentAroundMeBean, no distance is kept from the Poi; pguid is taken from getPugid.
     */
    public ResidentSuggessBean(ResidenceAroundMeBean.Poi bean) {
            name = bean.getName();
        this.address = bean.getAddress();
        this.pguid = bean.getPugid();
        this.x = bean.getX();
        this.y = bean.getY();

    }

    public ResidentSuggessBean(String name, String x, String y, String address) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.address = address;
        // With no source record, pguid is set to an empty string rather than left null.
        this.pguid = "";
    }
}
