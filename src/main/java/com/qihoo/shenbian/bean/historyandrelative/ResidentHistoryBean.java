/*
 * List item for a stored residence history entry with name, coordinates, address and city fields,
 * reporting type code 4 and ResidentHistoryViewHolder.
 */
package com.qihoo.shenbian.bean.historyandrelative;

import com.qihoo.shenbian.viewholder.ResidentHistoryViewHolder;
import com.qihoo.shenbian.viewholder._IViewType;
import com.qihoo.shenbian.viewholder._ViewHolderBase;

public class ResidentHistoryBean extends BaseItem  implements _IViewType{


    public String name;

    public String x;
    public String y;
    public String address;
    public String citycode;
    public String cityname;

    @Override
    public int GetType() {
        return 4;
    }

    @Override
    public Class<? extends _ViewHolderBase> GetHolder() {
        return ResidentHistoryViewHolder.class;
    }


    /**
     * Leaves every field null; because all fields are public, they can be assigned directly
     * afterwards.
     */
    public ResidentHistoryBean() {
        
    }

    public ResidentHistoryBean(String name, String x, String y, String address, String citycode, String cityname) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.address = address;
        this.citycode = citycode;
        this.cityname = cityname;
    }
}
