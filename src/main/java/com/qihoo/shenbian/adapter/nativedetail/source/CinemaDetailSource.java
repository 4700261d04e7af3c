/*
 * Cinema variant of the detail source. It adds a catering-style title and a hot-movie module,
 * which the base order places just after booking.
 */
package com.qihoo.shenbian.adapter.nativedetail.source;

import com.qihoo.shenbian.adapter.nativedetail.normal.HotMovie;
import com.qihoo.shenbian.adapter.nativedetail.title.CateringTitle;
import com.qihoo.shenbian.bean.DefaultListBean;

public class CinemaDetailSource extends AbstractDetailSource{

	@Override
	public void addNormalTitle(DefaultListBean.Poi poi) {
		detailModules.add(new CateringTitle(poi));
	}

	@Override
	public void addHotMovie(DefaultListBean.Poi poi) {
		detailModules.add(new HotMovie(poi));
	}

}
