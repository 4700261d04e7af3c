/*
 * Drives a ListView of child places for one classify detail entry, with a tappable footer leading
 * to a filtered view of the whole category. initAfterSetMainView attaches the footer and a
 * DetailClassifyAdapter. setData then stores title, pguid and the detail's key, and pushes the
 * detail's poi items into that adapter. Tapping a row opens that place through go2SingleAndDetail;
 * tapping the footer calls go2ClassifyFilter with the stored title, pguid and category. Both
 * navigation calls run only when mapMediator is non-null.
 */
package com.qihoo.shenbian.view.detail;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qihoo.msearch.base.control.ViewController;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.ImageUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

public class ClassifyViewController extends ViewController<ListView> {
	private ListView mList;
	private DetailClassifyAdapter mAdapter;
	/**
	 * These start as empty strings, so the footer click passes empty values if setData was never
	 * called.
	 */
	private String title = "";
	private String pguid = "";
	private String category ="";
	private DefaultListBean.Poi.ClassifyDetail detail;
	@Override
	protected void initAfterSetMainView(ListView view) {
		mList = view;
		mAdapter = new DetailClassifyAdapter();
		// The footer is added before setAdapter. getFooterItem reads mList, so mList must be set
		// first as it is on the line above.
		mList.addFooterView(getFooterItem());
		mList.setAdapter(mAdapter);
		
	}
	/**
	 * detail must be non-null, since its key is read unconditionally. Rows update only when this
	 * is called after initAfterSetMainView; an earlier call stores the fields but leaves the
	 * adapter unfilled, because initAfterSetMainView does not read them.
	 */
	public void setData(String title,String pguid,DefaultListBean.Poi.ClassifyDetail detail)
	{
		this.title = title;
		this.pguid = pguid;
		category = detail.key;
		this.detail = detail;
		if( mAdapter != null )
		{
			mAdapter.setItems(detail.poi);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public class DetailClassifyAdapter extends
            BaseListAdapter<DefaultListBean.Poi.ClassifyItem> {

		/**
		 * Builds a minimal PoiInfo from the row's id and name, with the address set to the
		 * fetch_data string, and opens it under the detail_action key. Any exception is printed
		 * and swallowed, so a failed navigation does not crash the click.
		 */
		private void go2SingleAndDetail(DefaultListBean.Poi.ClassifyItem param)
		{
			try
			{
				if( mapMediator != null )
				{
					PoiInfo poiInfo = new PoiInfo();
					poiInfo.pid = param.id;
					poiInfo.name = param.name;
					poiInfo.address = mainView.getResources().getString(R.string.fetch_data);
					SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildSearchInfoForChildren(poiInfo,"");
					mapMediator.getMapManager().go2SingleAndDetail("detail_action", singleAndDetailInfo);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           final DefaultListBean.Poi.ClassifyItem param = (DefaultListBean.Poi.ClassifyItem) getItem(position);
           ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_classify_detail_view, null);
                viewHolder = new ViewHolder();
                viewHolder.convertView = convertView.findViewById(R.id.convertView);
                viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.iv_deal = (ImageView) convertView.findViewById(R.id.iv_deal);
                viewHolder.rb_rating = (RatingBar) convertView.findViewById(R.id.rb_rating);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) convertView.getTag();
            }

           ImageUtils.loadImage(param.photo_url, viewHolder.iv_image); 
           viewHolder.tv_name.setText(param.name);
           // Only has_deal equal to 1 shows the deal icon; any other value hides it.
           viewHolder.iv_deal.setVisibility(param.has_deal==1?View.VISIBLE:View.GONE);
           viewHolder.rb_rating.setRating(param.avg_rating);
           
           // A price of zero or less hides the price view; e.g. 0 hides it and 35 shows it.
           if(param.avg_price > 0)
           {
               viewHolder.tv_price.setText("¥"+param.avg_price+"/人");
               viewHolder.tv_price.setVisibility(View.VISIBLE);
           }
           else
           {
               viewHolder.tv_price.setVisibility(View.GONE);
           }
           // The floor text is followed by two spaces and only the last tag, e.g. floor "2F" with
           // tags ["a", "b"] gives "2F  b". tags must be non-null, and an empty list leaves the
           // floor text alone.
           String tag = param.floor;
           if(param.tags.size()>0)
           {
        	 tag = tag+"  ";
        	 tag = tag+param.tags.get(param.tags.size()-1);
           }
           viewHolder.tv_floor.setText(tag);
           // Set on every bind so the listener captures this position's item when the view is
           // recycled.
           viewHolder.convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go2SingleAndDetail(param);
			
			}
		});
            return convertView;
        }
        
        public class ViewHolder
        {
        	View convertView;
           ImageView iv_image;
           ImageView iv_deal;
           RatingBar rb_rating;
           TextView  tv_name;
           TextView tv_price;
           TextView tv_floor;
        }
    }
	
	/**
	 * Creates a centred, full-width text row 50 units tall, converted with DisplayUtils.toPixel,
	 * that opens the category filter when tapped.
	 */
	public View getFooterItem() {
		TextView tv_search = new TextView(mList.getContext());
		tv_search.setText("查看全部>");
		tv_search.setGravity(Gravity.CENTER);
		tv_search.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				(int) (DisplayUtils.toPixel(50))));
		tv_search.setBackgroundResource(R.drawable.selector_routine_history);
		// getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		tv_search.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv_search.getResources()
				.getDimension(R.dimen.defaulttextsize));
		tv_search.setTextColor(mList.getContext().getResources()
				.getColor(R.color.grey_text));

		tv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation exceptions are printed rather than thrown, so a failed call leaves
				// the list as it is.
				try
				{
					if( mapMediator != null )
					{
						MapManager mapManager =mapMediator.getMapManager();
						mapManager.go2ClassifyFilter(title, pguid, category);					
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		});

		return tv_search;
	}
}
