/*
 * Builds a detail list module from the rooms under the Poi's Detail, Source and Youjianfang entry.
 * shouldAddModule walks that chain, stopping at the first null or at an empty room list, and
 * records the Youjianfang id as a side effect. getModuleData reruns the check before returning the
 * rooms. createItemView passes the recorded id and the Poi's pguid to each RoomViewItem.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Source;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Youjianfang;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Youjianfang.Room;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.RoomViewItem;

import java.util.List;

public class HourRoomList extends DetailListModule {

	private static String BOOK_ROOM = "钟点房预订";
	/**
	 * Set only inside shouldAddModule, so that method or getModuleData must run before
	 * createItemView; it is recorded even when the room list turns out empty.
	 */
	private String hotelId;
	
	public HourRoomList(Poi poi, List<String> expandList) {
		super(BOOK_ROOM, poi, expandList);
	}
	
	@Override
	public boolean shouldAddModule() {
		boolean result = false;
		if (data != null) {
			Poi poi = (Poi) data;
			Detail detail = poi.getDetail();
			if (detail != null) {
				Source source = detail.getSource();
				if (source != null) {
					Youjianfang youjianfang = source.getYoujianfang();
					if (youjianfang != null) {
						hotelId = youjianfang.getId();
						if (!isListEmpty(youjianfang.getRooms())) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public int needExpandSize() {
		return 3;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext) {
		return new RoomViewItem((Room)data, hotelId, ((Poi)this.data).getPguid(), mContext);
	}

	@Override
	public AbstactListViewItem createTitleView(Context mContext) {
		return new ModuleTitleView(BOOK_ROOM, R.drawable.hour_icon, mContext);
	}

	@Override
	public String getModuleName() {
		return BOOK_ROOM;
	}

	@Override
	public Object getModuleData() {
		List<Room> rooms = null;
		if (shouldAddModule()) {
			Poi poi = (Poi)data;
			// Each link of this chain was just checked non-null by shouldAddModule.
			rooms = poi.getDetail().getSource().getYoujianfang().getRooms();
		}
		return rooms;
	}

}
