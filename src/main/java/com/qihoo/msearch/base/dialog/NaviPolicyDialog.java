/*
 * Declares a navigation dialog on AbstractNaviDialog whose initView adds nothing.
 */
package com.qihoo.msearch.base.dialog;

import android.view.View;

public class NaviPolicyDialog extends AbstractNaviDialog {
    @Override
    protected void initView(View view) {
    }

}
