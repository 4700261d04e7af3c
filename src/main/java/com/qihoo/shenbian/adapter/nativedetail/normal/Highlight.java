/*
 * Decides whether a POI detail page gets a highlights section and prepares its text.
 * shouldAddModule joins the non-empty entries of the detail's highlight list into one
 * newline-separated string and writes it onto the detail with setShopInform. getModuleData reruns
 * that check and returns the detail object itself, which is the type createContentView casts to
 * when it builds a TextInfoView, so the joined text is rebuilt on every call.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.TextInfoView;

public class Highlight extends DetailModule {
    private static String SCENE_HIGHLIGHT = "亮点";

    public Highlight(DefaultListBean.Poi data) {
        super(SCENE_HIGHLIGHT, data);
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
        if (detail.getHighlight_list() == null || detail.getHighlight_list().isEmpty()) {
            return false;
        }

        // Example: a list of "a", "", null and "b" builds "a\nb\n", because empty and null entries
        // are skipped; a list holding only blanks leaves the string empty and the module is
        // dropped.
        String highlights = "";
        for(String highlight : detail.getHighlight_list()) {
            if (!TextUtils.isEmpty(highlight)) {
                highlights += highlight + "\n";
            }
        }

        if (TextUtils.isEmpty(highlights)) {
            return false;
        } else {
            // Removes the trailing newline the loop leaves behind, so "a\nb\n" becomes "a\nb"; the
            // string is non-empty here and every appended piece ends in a newline.
            highlights = highlights.substring(0, highlights.length() - 1);
            // Writes into the POI's shared detail object, so checking whether to add the module
            // also changes the data.
            detail.setShopInform(highlights);
            return true;
        }

    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new TextInfoView((DefaultListBean.Poi.Detail) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(SCENE_HIGHLIGHT, context);
    }

    @Override
    public String getModuleName() {
        return SCENE_HIGHLIGHT;
    }

    @Override
    public Object getModuleData() {
        if (shouldAddModule()) {
            DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
            return poi.getDetail();
        }
        return null;
    }

}
