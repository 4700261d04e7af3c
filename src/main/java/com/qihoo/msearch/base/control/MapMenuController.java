/*
 * Binds a RelativeLayout as its main view and does no further setup.
 */
package com.qihoo.msearch.base.control;

import android.widget.RelativeLayout;

public class MapMenuController extends ViewController<RelativeLayout> {

	@Override
	protected void initAfterSetMainView(RelativeLayout mainview) {
		
	}

}
