/*
 * Controls the ponding icon: a tap opens a web view at the url of the parameters last given to
 * setResult. setIconShow and setIconHide switch its visibility and keep isVisible in step.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.PondingUtils;
import com.qihoo.msearch.map.R;

public class PondingViewController extends ViewController<ImageView> implements View.OnClickListener {
	
	private boolean isVisible;
	/**
	 * onClick reads url from this field, so setResult has to be called before the icon can be
	 * tapped.
	 */
	private PondingUtils.PondingParam result;
	
	@Override
	protected void initAfterSetMainView(ImageView mainView) {
		mainView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ponding) {
			// Taps that arrive before a mediator is attached are ignored.
			if(mapMediator == null)
				return;
			MapManager mapMgr = mapMediator.getMapManager();
			mapMgr.go2Webview("MapFragment", result.url);
		}
	}
	
	public void setResult(PondingUtils.PondingParam param) {
		this.result = param;
	}
	
	public void setIconHide() {
		if(mainView != null) {
			mainView.setVisibility(View.GONE);
			isVisible = false;
		}
	}
	
	public void setIconShow() {
		if(mainView != null &&!mainView.isShown()) {
			mainView.setVisibility(View.VISIBLE);
			isVisible = true;
		}
	}
}
