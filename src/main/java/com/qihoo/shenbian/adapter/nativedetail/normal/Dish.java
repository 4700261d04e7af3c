/*
 * Shows a recommended-dishes block for food-category places whose detail lists at least one dish.
 * The block has a fixed title, and its content view is built from the detail object that
 * getModuleData returns after re-running the check.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.DishViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class Dish extends DetailModule {

    private static String DISH_MODULE = "推荐菜";

    public Dish(Poi poi) {
        super(DISH_MODULE, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data != null) {
            Poi poi = (Poi) data;
            if (poi.getDetail() != null) {
                // A non-food place is hidden even when it lists dishes.
                if (poi.isFoodCat()) {
                    Poi.Detail detail = poi.getDetail();
                    // A null or empty dish list also hides the block.
                    if (detail.getDishes() != null && !detail.getDishes().isEmpty()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        // Casts to the detail, matching what getModuleData returns, not to the Poi in data.
        return new DishViewItem(( Poi.Detail) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(DISH_MODULE, context);
    }

    @Override
    public String getModuleName() {
        return DISH_MODULE;
    }

    @Override
    public Object getModuleData() {
        Poi.Detail detail = null;
        if(shouldAddModule()){
            Poi poi = (Poi) data;
            detail = poi.getDetail();
        }
        return detail;
    }
}
