/*
 * Dialog on AbstractDialog whose view setup hook is empty, so it adds no views or listeners.
 */
package com.qihoo.msearch.base.dialog;

import android.view.View;

public class AutoAvoidJamDialog extends AbstractDialog{
    @Override
    protected void initView(View view) {
    }
}
