/*
 * Binds a list of hot movies to rows that show the title, type, score, duration, the number of
 * cinemas selling tickets and a poster loaded through the shared Volley ImageLoader. setMovieBean
 * only stores the bean, so callers must call notifyDataSetChanged afterwards. getCount and getView
 * both treat a null bean, null data or empty data as nothing to show.
 */
package com.qihoo.shenbian.adapter.nativelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.gson.HotMovieBean;
import com.qihoo.shenbian.view.FadeInImageListener;

public class HotMovieListAdapter extends BaseAdapter {
	private HotMovieBean mHotMovieBean = null;
	private Context mContext;
	private ImageLoader mImageLoader;
	
	public HotMovieListAdapter(Context context) {
		mContext = context;
		mImageLoader = HttpManager.getInstance().getImageLoader();
	}
	
	public void setMovieBean(HotMovieBean hotMovieBean) {
		mHotMovieBean = hotMovieBean;
	}

	@Override
	public int getCount() {
		return (mHotMovieBean == null || mHotMovieBean.getData() == null ||
				mHotMovieBean.getData().size() <= 0) ? 0 : mHotMovieBean.getData().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the movie entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// Only a null convertView causes a new inflate; any recycled view is assumed to carry a
		// ListItemView tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.hot_movie_list_item, null);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.hot_movie_listview_source);
			listItemView.type = (TextView) convertView
					.findViewById(R.id.hot_movie_listview_type);
			listItemView.intro = (TextView) convertView
					.findViewById(R.id.hot_movie_listview_description);
			listItemView.sc = (TextView) convertView
					.findViewById(R.id.hot_movie_listview_distance);
			listItemView.today = (TextView) convertView
					.findViewById(R.id.hot_movie_listview_today);
			listItemView.cnms = (TextView) convertView
					.findViewById(R.id.hot_movie_listview_ticket);
			listItemView.moviePic = (ImageView) convertView
					.findViewById(R.id.hot_movie_listview_logo);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		if (mHotMovieBean != null && mHotMovieBean.getData() != null && 
				mHotMovieBean.getData().size() > 0) {
			final String mImgUrl = mHotMovieBean.getData().get(position).getThumb();
			listItemView.title.setText(mHotMovieBean.getData()
					.get(position).getTitle());

			// The type and duration get fixed Chinese label prefixes; the score and the duration
			// get a 分 suffix, and the cinema count gets a suffix saying that many cinemas are
			// selling tickets.
			listItemView.type.setText("类型: " + mHotMovieBean.getData().get(position)
					.getType());

			listItemView.intro.setText(mHotMovieBean.getData()
					.get(position).getScm());

			listItemView.sc.setText(mHotMovieBean.getData().get(position)
					.getSc() + "分");

			listItemView.today.setText("时长: " + mHotMovieBean.getData()
					.get(position).getDur() + "分");

			listItemView.cnms.setText(mHotMovieBean.getData().get(position)
					.getCnms() + "家影院正在售票");
			
			// Clears the old poster and tags the view with the new URL before loading, so a
			// recycled row does not keep showing the previous movie's image while it waits.
			listItemView.moviePic.setImageDrawable(null);
			listItemView.moviePic.setTag(mImgUrl);
			// A null loader or an empty URL leaves the poster blank; a maximum width and height of
			// 0 ask Volley for the image without scaling.
			if (mImageLoader != null && !TextUtils.isEmpty(mImgUrl)) {
				mImageLoader.get(mImgUrl, 
						new FadeInImageListener(listItemView.moviePic, 
								QihooApplication.getInstance(), ImageView.ScaleType.FIT_XY, true, mImgUrl), 0, 0);
			}
		}
		return convertView;
	}
	
	public class ListItemView {
		public TextView title;
		public TextView intro;
		public TextView type;
		public TextView sc;
		public TextView today;
		public TextView cnms;
		public ImageView moviePic;
	}
	
}
