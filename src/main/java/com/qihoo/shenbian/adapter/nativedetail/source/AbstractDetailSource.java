/*
 * Builds the ordered list of detail modules for one POI. addModules calls a fixed sequence of hook
 * methods, and each hook appends zero or one module, so the call order becomes the order in which
 * DetailSourceFilter renders them. Many hooks are empty here, and category subclasses override
 * them to add their own modules. The expandedModules list is handed to list-style modules and
 * changed through addExpandModule and removeExpandModule, so expand state is shared between this
 * source and those modules.
 */
package com.qihoo.shenbian.adapter.nativedetail.source;

import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.shenbian.adapter.nativedetail.list.CouponList;
import com.qihoo.shenbian.adapter.nativedetail.list.PosterList;
import com.qihoo.shenbian.adapter.nativedetail.list.PublicInfoList;
import com.qihoo.shenbian.adapter.nativedetail.list.ReviewList;
import com.qihoo.shenbian.adapter.nativedetail.list.TalentList;
import com.qihoo.shenbian.adapter.nativedetail.normal.Address;
import com.qihoo.shenbian.adapter.nativedetail.normal.AllShop;
import com.qihoo.shenbian.adapter.nativedetail.normal.Around;
import com.qihoo.shenbian.adapter.nativedetail.normal.BookOrder;
import com.qihoo.shenbian.adapter.nativedetail.normal.BuslineInfo;
import com.qihoo.shenbian.adapter.nativedetail.normal.Card;
import com.qihoo.shenbian.adapter.nativedetail.normal.Classify;
import com.qihoo.shenbian.adapter.nativedetail.normal.DetailModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.Feedback;
import com.qihoo.shenbian.adapter.nativedetail.normal.IndoorModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.MarketPromotion;
import com.qihoo.shenbian.adapter.nativedetail.normal.ParkingAndExit;
import com.qihoo.shenbian.adapter.nativedetail.normal.ParkingHistoryModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.ParkingInfoModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.RoutineInfoModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.Zhoubian;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.detail.ParkingHistoryViewItem;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDetailSource {
    /**
     * Insertion order is display order, because DetailSourceFilter walks this list from front to
     * back.
     */
    protected List<DetailModule> detailModules = new ArrayList<DetailModule>();
    /**
     * Holds module names; the same list object is passed to each list module's constructor, so
     * later changes are visible to any module that keeps the reference.
     */
    protected List<String> expandedModules = new ArrayList<String>();

    /**
     * Appends to detailModules without clearing it, so calling this twice on one source adds a
     * second full set of modules.
     */
    public void addModules(DefaultListBean.Poi poi, MapMediator mapMediator) {
        addNormalTitle(poi);
        addNormalAddress(poi);

        addShopInfo(poi);

        addCommunityService(poi);
        addCommunityInfo(poi);

        addHousePrice(poi);

        addBookOrder(poi);
        addHotMovie(poi);
        addSceneTicket(poi);
        addCoupon(poi);
        addPoster(poi);
        addCard(poi);
        addPublicInfo(poi);

        addDish(poi);
        addHourRoom(poi);
        addBusinessTime(poi);
        addSceneTicketInfo(poi);
        addHighLight(poi);

        addTalent(poi);
        addClassify(poi);
        addReview(poi);
        addBusline(poi);
        addParkingAndExit(poi);
        addParkingPosition(poi);
        addParkingHistory(poi);
        addRoutines(poi, mapMediator);

        // 360_voice_helper 渠道不展示室内图和查找周边
        if (!"360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            addIndoorModule(poi);
            addZhoubian(poi);
        }
        addFeed(poi);
    }

    /**
     * The default adds nothing; HouseDetailSource overrides this hook and the next two to insert
     * its community and price modules between shop info and booking.
     */
    protected void addHousePrice(DefaultListBean.Poi poi) {

    }

    protected void addCommunityInfo(DefaultListBean.Poi poi) {

    }

    protected void addCommunityService(DefaultListBean.Poi poi) {

    }

    /**
     * Private, so subclasses cannot drop or replace it; this is the only module that receives the
     * MapMediator.
     */
    private void addRoutines(DefaultListBean.Poi poi, MapMediator mapMediator) {
        detailModules.add(new RoutineInfoModule(poi, mapMediator));
    }

    /**
     * Receives expandedModules like the list modules do, so its expand state follows the shared
     * list.
     */
    private void addParkingAndExit(DefaultListBean.Poi poi) {
        detailModules.add(new ParkingAndExit(poi, expandedModules));
    }

    private void addZhoubian(DefaultListBean.Poi poi) {
        detailModules.add(new Zhoubian(poi));
    }

    /**
     * Skipped when poi.result is null, so a POI without that data gets no indoor module.
     */
    private void addIndoorModule(DefaultListBean.Poi poi) {
        if (poi.result != null) {
            detailModules.add(new IndoorModule(poi));
        }
    }

    /**
     * Returns the live list rather than a copy, so the filter sees modules added after this call.
     */
    public List<DetailModule> getDetailModules() {
        return detailModules;
    }

    public void addSceneTitle(DefaultListBean.Poi poi) {

    }

    public void addNormalTitle(DefaultListBean.Poi poi) {
    }

    /**
     * Unconditional: every source gets an Address module right after its title.
     */
    public void addNormalAddress(DefaultListBean.Poi poi) {
        detailModules.add(new Address(poi));
    }


    public void addBookOrder(DefaultListBean.Poi poi) {
        detailModules.add(new BookOrder(poi));
    }

    public void addHotMovie(DefaultListBean.Poi poi) {

    }

    public void addSceneTicket(DefaultListBean.Poi poi) {
    }

    /**
     * Whether these list modules show any rows is decided later by their own shouldAddModule and
     * data, not here.
     */
    public void addCoupon(DefaultListBean.Poi poi) {
        detailModules.add(new CouponList(poi, expandedModules));
    }

    public void addPoster(DefaultListBean.Poi poi) {
        detailModules.add(new PosterList(poi, expandedModules));
    }

    public void addMarketPromotion(DefaultListBean.Poi poi) {
        detailModules.add(new MarketPromotion(poi));
    }


    public void addCard(DefaultListBean.Poi poi) {
        detailModules.add(new Card(poi));
    }

    public void addPublicInfo(DefaultListBean.Poi poi) {
        detailModules.add(new PublicInfoList(poi, expandedModules));
    }

    public void addDish(DefaultListBean.Poi poi) {

    }

    public void addHourRoom(DefaultListBean.Poi poi) {

    }


    public void addBusinessTime(DefaultListBean.Poi poi) {
    }


    public void addSceneTicketInfo(DefaultListBean.Poi poi) {

    }

    public void addHighLight(DefaultListBean.Poi poi) {

    }


    public void addTalent(DefaultListBean.Poi poi) {
        detailModules.add(new TalentList(poi, expandedModules));
    }

    public void addClassify(DefaultListBean.Poi poi) {
        detailModules.add(new Classify(poi));
    }

    public void addReview(DefaultListBean.Poi poi) {
        detailModules.add(new ReviewList(poi, expandedModules));
    }

    public void addShopInfo(DefaultListBean.Poi poi) {

    }


    public void addAround(DefaultListBean.Poi poi) {
        detailModules.add(new Around(poi));
    }

    public void addAllShops(DefaultListBean.Poi poi) {
        detailModules.add(new AllShop(poi));
    }

    public void addFeed(DefaultListBean.Poi poi) {
        detailModules.add(new Feedback(poi));
    }

    public void addBusline(DefaultListBean.Poi poi) {
        // The if has no braces, so it guards only the add; a null or empty busline list adds no
        // module.
        if(poi.getBusline() != null && poi.getBusline().size() > 0)
        detailModules.add(new BuslineInfo(poi));
    }

    public void addParkingPosition(DefaultListBean.Poi poi) {
        // A parkingIndex of -1 is treated as "no current parking item", and both parking modules
        // are skipped for it.
        if (poi.parkingIndex != -1) {
            detailModules.add(new ParkingInfoModule(poi));
        }
    }

    /**
     * Adds the history module only when at least one other parking item lies within
     * ParkingHistoryViewItem.BaseDist of the current one. For example, with parkingIndex 1 and
     * three items, item 0 and then item 2 are measured against item 1, and the first one closer
     * than BaseDist sets the flag and stops the loop.
     */
    public void addParkingHistory(DefaultListBean.Poi poi) {
        if (poi.parkingIndex != -1) {
            boolean flag = false;
            try {
                FavoritesItem curItem = poi.parkingItems.get(poi.parkingIndex);
                for (int i = 0; i < poi.parkingItems.size(); ++i) {
                    if (i != poi.parkingIndex) {
                        FavoritesItem item = poi.parkingItems.get(i);
                        // poiInfo.y is passed as latitude and poiInfo.x as longitude.
                        float dist = MapUtil.calDistance(new LatLng(curItem.poiInfo.y, curItem.poiInfo.x),
                                new LatLng(item.poiInfo.y, item.poiInfo.x));
                        if (dist < ParkingHistoryViewItem.BaseDist) {
                            flag = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (flag) {
                detailModules.add(new ParkingHistoryModule(poi));
            }
        }
    }

    /**
     * Duplicates are kept; List.remove in removeExpandModule drops only the first matching name.
     */
    public void addExpandModule(String module) {
        if (expandedModules != null)
            expandedModules.add(module);
    }

    public void removeExpandModule(String module) {
        if (expandedModules != null)
            expandedModules.remove(module);
    }
}
