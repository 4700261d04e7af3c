/*
 * Decides whether a POI detail page gets a promotions section and gathers the image names it
 * shows. shouldAddModule walks the promotion's image entries and drops any that are null, have no
 * images, or whose end time Utils.outOfDate reports as past relative to the current date. It
 * flattens the remaining image names into one list stored on the promotion with setImgNames.
 * getModuleData reruns that filtering and returns the Promotion object, which is the type
 * createContentView casts to for MarketPromotionView.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.MarketPromotionView;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

import java.util.ArrayList;
import java.util.List;

public class MarketPromotion extends DetailModule {
    private static String PROMOTION_MODULE = "最新优惠";

    public MarketPromotion(DefaultListBean.Poi data) {
        super(PROMOTION_MODULE, data);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null) {
            return false;
        }
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        if (poi.getDetail() == null) {
            return false;
        }

        DefaultListBean.Poi.Detail detail = poi.getDetail();

        if (detail.getPromotion() == null) {
            return false;
        }

        DefaultListBean.Poi.Detail.Promotion promotion = detail.getPromotion();
        if (promotion.getImgs() == null || promotion.getImgs().isEmpty()) {
            return false;
        }

        List<DefaultListBean.Poi.Detail.Promotion.PromotionImg> promotionImgs = promotion.getImgs();
        List<String> filterImgs = new ArrayList<>();
        // Example: entry A with two images that has not ended, entry B that has ended, and entry C
        // with a null image list give A's two names only, in entry order and then image order.
        for (DefaultListBean.Poi.Detail.Promotion.PromotionImg promotionImg : promotionImgs) {
            //过滤过期 && 无图片优惠
            if (promotionImg != null
                    && promotionImg.getImg() != null
                    && !promotionImg.getImg().isEmpty()
                    && !Utils.outOfDate(promotionImg.getEnd_time(), Utils.getNowDate())) {
                for (String imgName : promotionImg.getImg()) {
                    filterImgs.add(imgName);
                }
            }
        }

        // When every entry is filtered out, setImgNames is not called, so names stored by an
        // earlier call stay on the promotion.
        if (filterImgs.isEmpty()) {
            return false;
        }

        // Replaces the stored list rather than appending to it, so repeated calls do not duplicate
        // names.
        promotion.setImgNames(filterImgs);
        return true;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(PROMOTION_MODULE, context);
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new MarketPromotionView((DefaultListBean.Poi.Detail.Promotion) data, context);
    }

    @Override
    public String getModuleName() {
        return PROMOTION_MODULE;
    }

    @Override
    public Object getModuleData() {
        if (shouldAddModule()) {
            DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
            // Detail and promotion are both non-null here, because shouldAddModule has just
            // checked them.
            return poi.getDetail().getPromotion();
        }
        return null;
    }
}
