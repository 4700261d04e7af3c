/*
 * Navigation dialog subclass whose initView leaves the view unchanged.
 */
package com.qihoo.msearch.base.dialog;

import android.view.View;

public class NaviCarLineDetailDialog extends AbstractNaviDialog {

    @Override
    protected void initView(View view) {
    }

}
