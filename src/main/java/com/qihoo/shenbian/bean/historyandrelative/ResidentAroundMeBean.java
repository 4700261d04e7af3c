/*
 * List item model for a nearby residence, either copied field by field from a parsed Poi or built
 * from a bare name and coordinates; it reports type code 3 and ResidenceAroundMeViewHolder for
 * rendering.
 */
package com.qihoo.shenbian.bean.historyandrelative;

import com.qihoo.shenbian.bean.gson.ResidenceAroundMeBean;
import com.qihoo.shenbian.viewholder.ResidenceAroundMeViewHolder;
import com.qihoo.shenbian.viewholder._IViewType;
import com.qihoo.shenbian.viewholder._ViewHolderBase;

public class ResidentAroundMeBean extends BaseItem implements _IViewType{


    public String name;
    public String address;
    public String distance;
    public String pguid;
    public String x;
    public String y;

    @Override
    public int GetType() {
        return 3;
    }

    @Override
    public Class<? extends _ViewHolderBase> GetHolder() {
        return ResidenceAroundMeViewHolder.class;
    }

    public ResidentAroundMeBean(ResidenceAroundMeBean.Poi bean) {
        this.name = bean.getName();
        this.address = bean.getAddress();
        // Appends the meters unit to the raw distance, so a distance of 350 becomes "350米".
        this.distance = bean.getDistance()+"米";
        this.pguid = bean.getPugid();
        this.x = bean.getX();
        this.y = bean.getY();
    }

    public ResidentAroundMeBean(String nameStr, String x, String y) {
        name = nameStr;
        this.x = x;
        this.y = y;
        // Distance becomes a single space rather than empty text, while pguid and address become
        // empty strings, so none of them are null.
        distance = " ";
        pguid = "";
        address = "";
    }
}
