/*
 * Binds AroundMovieItem records to list rows, one around_movie_list_item layout per row. getView
 * reuses recycled rows through the CinemaViewHolder kept in each row's tag, then fills the name,
 * seat badge, rating, address, distance, logo and the optional tuangou and youhui lines from the
 * item at that position. Logos load through the shared Volley ImageLoader, with a default drawable
 * when no request is made.
 */
package com.qihoo.shenbian.adapter.nativelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.gson.AroundMovieItem;
import com.qihoo.shenbian.view.FadeInImageListener;

import java.util.ArrayList;
import java.util.List;

public class AroundMovieListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the rows shown; the constructor and setListItem replace this empty default, and a null
     * list passed there makes getCount throw NullPointerException.
     */
    private List<AroundMovieItem> mListItem = new ArrayList<AroundMovieItem>();
    private ImageLoader mImageLoader;

    public AroundMovieListAdapter(Context context,
            List<AroundMovieItem> mListItem) {
        this.mContext = context;
        this.mListItem = mListItem;
        // Taken once from the HttpManager singleton; when it is null no image requests are made
        // and every row shows the default logo.
        mImageLoader = HttpManager.getInstance().getImageLoader();
    }

    public int getCount() {
        return this.mListItem.size();
    }

    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the AroundMovieItem, so callers of getItem
        // get back the index they passed.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setListItem(List<AroundMovieItem> mListItem) {
        // Only swaps the reference; the list view keeps its old count and rows until
        // notifyDataSetChanged is called.
        this.mListItem = mListItem;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // 自定义视图
        CinemaViewHolder listItemView = null;
        // With no recycled row, a new one is inflated and its child views are looked up once;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            listItemView = new CinemaViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.around_movie_list_item, null);

            listItemView.title = (TextView) convertView
                    .findViewById(R.id.movie_around_listview_source);
            // 订座标志
            listItemView.dingzuo = (ImageView) convertView
                    .findViewById(R.id.movie_around_listview_seat);
            listItemView.mRatingBar = (RatingBar) convertView
                    .findViewById(R.id.movie_around_listview_ratingbar);
            // 地址
            listItemView.arrd = (TextView) convertView
                    .findViewById(R.id.movie_around_listview_addr);
            // 距离
            listItemView.distance = (TextView) convertView
                    .findViewById(R.id.movie_around_listview_distance);
            listItemView.mPic = (ImageView) convertView
                    .findViewById(R.id.movie_around_listview_logo);
            listItemView.mLayoutTuangou = (LinearLayout) convertView
                    .findViewById(R.id.movie_layout_tuangou);
            listItemView.mLayouYouhui = (LinearLayout) convertView
                    .findViewById(R.id.movie_layout_youhui);
            listItemView.tuangouText = (TextView) convertView
                    .findViewById(R.id.movie_around_listview_discription);
            listItemView.youhuiText = (TextView) convertView
                    .findViewById(R.id.movie_around_listview_discription_youhui);
            listItemView.mDivider = convertView
                    .findViewById(R.id.movie_divider);

            // Keeps the holder on the row so a recycled row skips the findViewById lookups.
            convertView.setTag(listItemView);
        } else {
            listItemView = (CinemaViewHolder) convertView.getTag();
        }

        if (mListItem.size() > 0) {

            // Read once because it both tags the logo view and is requested below; the tag
            // replaces any URL left from the row's earlier use.
            String mImgUrl = mListItem.get(position).getmPicUrl();

            // 电影院名称
            listItemView.title.setText(mListItem.get(position).getName());

            // 订座
            if (mListItem.get(position).getHasSeat()) {
                listItemView.dingzuo.setVisibility(View.VISIBLE);
            } else {
                listItemView.dingzuo.setVisibility(View.GONE);
            }
            // 电影院评分
            listItemView.mRatingBar.setRating(Float.valueOf(mListItem
                    .get(position).getRating()));
            // 电影院地址
            listItemView.arrd.setText(mListItem.get(position).getAddr().trim());
            // 距离
            listItemView.distance.setText(mListItem.get(position).getDistance());
            // 电影院图片
            listItemView.mPic.setTag(mImgUrl);

            // No request is made for an empty URL; the image view then shows the default image.
            if (mImageLoader != null && !TextUtils.isEmpty(mImgUrl)) {
                // Requests with maxWidth and maxHeight of 0, which Volley treats as no size limit;
                // the listener gets the view, FIT_XY scaling, the default_movie_list fallback and
                // the URL.
                mImageLoader.get(
                        mImgUrl,
                        new FadeInImageListener(listItemView.mPic,
                                QihooApplication.getInstance(),
                                ImageView.ScaleType.FIT_XY, true,
                                R.drawable.default_movie_list, mImgUrl), 0, 0);
            } else {
                // Reached when the loader is null or the URL is empty, so a recycled logo never
                // keeps another row's picture.
                listItemView.mPic.setImageResource(R.drawable.default_movie_list);
            }

            // The tuangou block appears only for non-empty text; null or empty text hides it, and
            // youhui below follows the same rule on its own.
            if (!TextUtils.isEmpty(mListItem.get(position).getTuangou())) {
                listItemView.mLayoutTuangou.setVisibility(View.VISIBLE);
                listItemView.tuangouText.setText(mListItem.get(position)
                        .getTuangou());
            } else {
                listItemView.mLayoutTuangou.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mListItem.get(position).getYouhui())) {
                listItemView.mLayouYouhui.setVisibility(View.VISIBLE);
                listItemView.youhuiText.setText(mListItem.get(position)
                        .getYouhui());
            } else {
                listItemView.mLayouYouhui.setVisibility(View.GONE);
            }

            // The divider is hidden only when both texts are empty; for example, empty tuangou
            // with non-empty youhui still shows it.
            if (TextUtils.isEmpty(mListItem.get(position).getTuangou())
                    && TextUtils.isEmpty(mListItem.get(position).getYouhui())) {
                listItemView.mDivider.setVisibility(View.GONE);
            } else {
                listItemView.mDivider.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    /**
     * Caches a row's child views; as an inner class, each holder keeps a reference to its adapter.
     */
    public class CinemaViewHolder {
        // 电影院名称标签
        public TextView title;
        // 电影院地址
        public TextView arrd;
        // 电影院距离
        public TextView distance;
        // 订座标签
        public ImageView dingzuo;
        // 电影院评分
        public RatingBar mRatingBar;
        // 电影院图片
        public ImageView mPic;

        // 团购
        private LinearLayout mLayoutTuangou;
        // 优惠
        private LinearLayout mLayouYouhui;
        // 团购内容
        public TextView tuangouText;
        // 优惠内容
        public TextView youhuiText;
        // 分割线
        private View mDivider;
    }

}
