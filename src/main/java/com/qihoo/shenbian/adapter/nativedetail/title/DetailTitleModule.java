/*
 * Base for detail-page title modules. Each subclass supplies only the content view. This class
 * reports no separate title view and no module name.
 */
package com.qihoo.shenbian.adapter.nativedetail.title;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.adapter.nativedetail.normal.DetailModule;
import com.qihoo.shenbian.view.AbstactListViewItem;

public abstract class DetailTitleModule extends DetailModule {

    public DetailTitleModule(AbstractDataItem data) {
        super(null, data);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return null;
    }

    @Override
    public boolean shouldAddModule() {
        return this.data != null;
    }

    @Override
    public String getModuleName() {
        return null;
    }

    @Override
    public Object getModuleData() {
        // Uses the same null check as shouldAddModule, so a module that is not added also exposes
        // no data.
        return shouldAddModule() ? this.data : null;
    }
}
