/*
 * A dialog subclass whose initView leaves the inflated view untouched.
 */
package com.qihoo.msearch.base.dialog;

import android.view.View;

public class CarReferPolicyDialog  extends AbstractDialog{

	@Override
	protected void initView(View view) {
	}
}
