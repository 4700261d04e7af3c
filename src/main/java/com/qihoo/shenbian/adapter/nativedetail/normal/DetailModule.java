/*
 * Defines one block of a place's detail page: a show-or-hide check, optional title and content
 * views, a name, and the data the content view uses.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.view.AbstactListViewItem;

public abstract class DetailModule {

    protected String moduleName;
    protected AbstractDataItem data;

    public DetailModule(String moduleName, AbstractDataItem data) {
        this.moduleName = moduleName;
        this.data = data;
    }

    public abstract boolean shouldAddModule();

    public abstract AbstactListViewItem createTitleView(Context context);

    /**
     * The default gives no content view, and subclasses override it to build one.
     */
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return null;
    }

    public abstract String getModuleName();

    public abstract Object getModuleData();

    public void saveContextInfo(Object target, Object saveInfo) {

    }

}
