/*
 * Binds a list of TrafficInfo rows to recycled list item views, and passes row taps, go-to button
 * taps and confirmed long-press deletions to listeners that the host sets. getView keeps one
 * ViewHolder per recycled view, so each branch resets the visibility, icon, colour, rotation and
 * listeners it touches; otherwise a row would keep state from the item it showed before. A type 0
 * row shows an arrow and a route line view, and its look is chosen by matching the subtitle
 * against string resources; any other type shows a go-to button instead. routeUIID, set through
 * setRouteUIID, is read only when a type 0 row is in its normal state, to decide whether the route
 * line shows. updateItem merges new values into a stored row in place.
 */
package com.qihoo.msearch.base.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.SpannableUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomDialog;
import com.qihoo.msearch.view.CustomLineView;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class TrafficListAdapter extends BaseListAdapter<TrafficListAdapter.TrafficInfo> {
	private onGotoClickListener onGotoClick;
	private onItemClickListener onItemClick;
	private onItemDeleteListener onItemDelete;
	
	/**
	 * Starts as R.id.rb_jiache; getView only compares it with R.id.rb_gongjiao, so any other id
	 * keeps the route line visible for normal type 0 rows, and a new value takes effect on the
	 * next bind.
	 */
	int routeUIID = R.id.rb_jiache;
	
	/**
	 * Merges the given item into the row at that position, treating 0 ints, empty strings and null
	 * references as not given, so this method can never clear a field or set it back to 0. For
	 * example, an item with only subtitle set changes the stored subtitle and leaves type, icon,
	 * title, time, POI and sublist alone. A null list or a position at or past getCount() is
	 * ignored, and the stored object is changed in place, so its view shows the new values on its
	 * next bind.
	 */
	public void updateItem(final int positon, final TrafficInfo item) {
		if(items == null || positon >= getCount()) {
			return;
		}
		final TrafficInfo info = items.get(positon);
		if(item.type != 0) {
			info.type = item.type;
		}
		if(item.resId != 0) {
			info.resId = item.resId;
		}
		if(!TextUtils.isEmpty(item.title)) {
			info.title = item.title;
		}
		if(!TextUtils.isEmpty(item.time)) {
			info.time = item.time;
		}
		if(!TextUtils.isEmpty(item.subtitle)) {
			info.subtitle = item.subtitle;
		}
		if(item.poiInfo != null) {
			info.poiInfo = item.poiInfo;
		}
		if(item.sublist != null) {
			info.sublist = item.sublist;
		}
		items.set(positon, info);
	}

	/**
	 * 路由类型
	 * @param routeUIID
	 */
	public void setRouteUIID(int routeUIID) {
		this.routeUIID = routeUIID;
	}
	
	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TrafficInfo item = getItem(position);
		ViewHolder viewHolder = null;
		// A null convertView means there is nothing to recycle, so the row layout is inflated and
		// its child views are cached in a ViewHolder stored as the view's tag; later binds of the
		// same view read the tag instead of calling findViewById again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			convertView = layoutInflater.inflate(R.layout.item_home_panel_traffic_list_view, null);
			viewHolder.iv_search = (ImageView) convertView.findViewById(R.id.iv_search);
			viewHolder.main_title = (TextView) convertView.findViewById(R.id.main_title);
			viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
			viewHolder.sub_line = (CustomLineView) convertView.findViewById(R.id.sub_line);
			viewHolder.ll_goto = convertView.findViewById(R.id.ll_goto);
			viewHolder.ll_arrow = convertView.findViewById(R.id.ll_arrow);
			viewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Context context = convertView.getContext();
		viewHolder.iv_search.setImageResource(item.resId);

		// With no time, the title is shown as is. Otherwise the time is appended after three
		// spaces and passed to SpannableUtils as the part to size with
		// DisplayUtils.toPixel(13.0f); for example, title "Home" and time "20 min" give "Home   20
		// min", with "20 min" as the sized part.
		if(TextUtils.isEmpty(item.time)) {
			viewHolder.main_title.setText(item.title);
		} else {
			final String spanStr = item.time;
			final String showStr = item.title + "   " + spanStr;
			SpannableStringBuilder showText = SpannableUtils
					.getAbsoluteSizeBuilder(context, DisplayUtils.toPixel(13.0f), showStr, spanStr);
			viewHolder.main_title.setText(showText);
		}
		viewHolder.sub_title.setText(item.subtitle);
		// Type 0 rows hide the go-to button and show the arrow; the route line is shown only when
		// sublist has at least one entry, and it gets the new data and is invalidated because the
		// view may be recycled.
		if(item.type == 0) {
			viewHolder.ll_goto.setVisibility(View.GONE);
			viewHolder.ll_arrow.setVisibility(View.VISIBLE);
			if(item.sublist != null && item.sublist.size() > 0) {
				viewHolder.sub_line.setData(item.sublist);
				viewHolder.sub_line.invalidate();
				viewHolder.sub_line.setVisibility(View.VISIBLE);
			}else {
				viewHolder.sub_line.setVisibility(View.GONE);
			}
		} else {
			viewHolder.sub_line.setVisibility(View.GONE);
			viewHolder.ll_arrow.setVisibility(View.GONE);
			viewHolder.ll_goto.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, so a recycled view reports this row's
			// position and item rather than those of the row it showed before.
			viewHolder.ll_goto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onGotoClick != null) {
						onGotoClick.onClick(position, item);
					}
				}
			});
		}

		// This runs after the block above, so for type 0 rows the sub_line visibility set here
		// replaces the earlier one. The subtitle text picks the state: the loading string gives a
		// spinning refresh icon; the set-home and set-company strings, and the error string in the
		// failure colour, give a still arrow; any other text gives a grey subtitle, with the route
		// line hidden only when routeUIID is rb_gongjiao.
		if(item.type == 0){
			if (TextUtils.equals(item.subtitle, context.getResources().getString(R.string.home_routine_loading))) {
				viewHolder.iv_arrow.setImageResource(R.drawable.iv_bus_refresh);
				viewHolder.sub_title.setTextColor(context.getResources().getColor(R.color.default_map_color));
				viewHolder.sub_line.setVisibility(View.GONE);
				AnimUtils.startRotate(viewHolder.iv_arrow);
			} else if (TextUtils.equals(item.subtitle, context.getResources().getString(R.string.home_routine_set_home))
					|| TextUtils.equals(item.subtitle, context.getResources().getString(R.string.home_routine_set_company))) {
				viewHolder.iv_arrow.setImageResource(R.drawable.arrow_right);
				viewHolder.sub_title.setTextColor(context.getResources().getColor(R.color.default_map_color));
				viewHolder.sub_line.setVisibility(View.GONE);
				// clearRotate in each non-loading branch stops a spin left over from a recycled
				// row that was showing the loading state.
				AnimUtils.clearRotate(viewHolder.iv_arrow);
			} else if (TextUtils.equals(item.subtitle, context.getResources().getString(R.string.home_routine_error))) {
				viewHolder.iv_arrow.setImageResource(R.drawable.arrow_right);
				viewHolder.sub_title.setTextColor(context.getResources().getColor(R.color.refresh_fail));
				viewHolder.sub_line.setVisibility(View.GONE);
				AnimUtils.clearRotate(viewHolder.iv_arrow);
			} else {
				viewHolder.iv_arrow.setImageResource(R.drawable.arrow_right);
				viewHolder.sub_title.setTextColor(context.getResources().getColor(R.color.clr_999999));
				viewHolder.sub_line.setVisibility(routeUIID == R.id.rb_gongjiao ? View.GONE : View.VISIBLE);
				AnimUtils.clearRotate(viewHolder.iv_arrow);
			}
		}

		// Rows of every type report a tap through onItemClick, with the position and item captured
		// at bind time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClick != null) {
					onItemClick.onClick(position, item);
				}
			}
		});

		// Only type 3 rows can be deleted. A long press opens a confirmation dialog, and
		// onItemDelete fires only when the user confirms and a listener is set; returning true
		// consumes the long press, so the ordinary click does not also fire.
		if(item.type == 3) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CustomDialog progressDialog = new CustomDialog(context, "确定要删除这个地点吗？", new CustomDialog.OnCallback() {
						@Override
						public void onClick(boolean sure) {
							if(sure && onItemDelete != null) {
								onItemDelete.onClick(position, item);
							}
						}
					});
					progressDialog.show();
					return true;
				}
			});
		} else {
			// Clears the long-press listener so that a recycled view which last showed a type 3
			// row cannot delete this one.
			convertView.setOnLongClickListener(null);
		}
		return convertView;
	}

	public void setOnGotoClickListener(onGotoClickListener onGotoClick) {
		this.onGotoClick = onGotoClick;
	}

	public void setOnItemClickListener(onItemClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}

	public void setOnItemDeleteListener(onItemDeleteListener onItemDelete) {
		this.onItemDelete = onItemDelete;
	}

	public static class RoutineInfo {
		public String display;
		public String timeStr;
		public String distStr;
		public List<CustomLineView.LineInfo> lineList;
	}

	/**
	 * Row data read by getView. Type 0 selects the arrow layout, any other value the go-to button,
	 * and 3 also allows delete on long press. resId is the image resource for the left icon, a
	 * non-empty time is appended to the title, and sublist feeds the route line.
	 */
	public static class TrafficInfo {
		public int type;
		public int resId;
		public String title;
		public String time;
		public String subtitle;
		public SearchResult.PoiInfo poiInfo;
		public List<CustomLineView.LineInfo> sublist;
	}

    /**
     * Fires only after the delete dialog of a type 3 row is confirmed, with the position and item
     * captured when the row was last bound.
     */
    public interface onItemDeleteListener {
      void onClick(int position, TrafficInfo trafficInfo);
    }

    /**
     * Fires when the go-to button of a row whose type is not 0 is tapped.
     */
    public interface onGotoClickListener {
	  void onClick(int position, TrafficInfo trafficInfo);
    }

    /**
     * Fires on a tap anywhere on the row, whatever its type.
     */
    public interface onItemClickListener {
      void onClick(int position, TrafficInfo trafficInfo);
    }

	/**
	 * Caches the child views of one inflated row; getView stores it as the row view's tag.
	 */
	public class ViewHolder {
		View convertView;
		ImageView iv_search;
		TextView main_title;
		TextView sub_title;
		View ll_goto, ll_arrow;
		CustomLineView sub_line;
		ImageView iv_arrow;
	}
}
