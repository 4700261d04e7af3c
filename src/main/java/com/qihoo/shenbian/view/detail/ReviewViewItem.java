/*
 * Renders one user review: time, star rating, user, collapsible content and up to four image
 * thumbnails. Tapping the row posts the review's URL to the event bus for the browser.
 * ReviewGridAdapter binds the thumbnails and records each bound image view by position. A
 * thumbnail tap can then open ImagePreviewActivity with every recorded image and the tapped one
 * selected. The constructor copies the review fields, and getViewExtras wires each field to its
 * view.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.activity.ImagePreviewActivity;
import com.qihoo.msearch.base.bean.ImageInfo;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.ImageUtils;
import com.qihoo.msearch.base.utils.ViewUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.StretchTextView;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReviewViewItem extends AbstactListViewItem {

    public String time;
    public float rate;
    public String user;
    public String content;
    public List<String> imgs;
    public String url;

    private ViewExtra contentExtra;
    private ViewExtra imageExtra;
    private ViewExtra userExtra;
    private ViewExtra ratingExtra;
    private ViewExtra timeExtra;

    /**
     * murl wins when it is non-empty. For example, with url "a" and murl "b" the row opens "b";
     * with murl null or "" it opens "a".
     */
    public ReviewViewItem(DefaultListBean.Poi.Detail.Review review, String url, String murl, Context _context) {

        super(_context, true);

        content = review.getContent();
        rate = review.getRate();
        time = review.getTime();
        user = review.getUser();
        imgs = review.getImgs();
        if(!TextUtils.isEmpty(murl)){
        	this.url = murl;
        }else{
        	this.url = url;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_review_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addTimeExtra(viewExtras);
        addRatingExtra(viewExtras);
        addUserExtra(viewExtras);
        addContentExtra(viewExtras);
        addImageExtra(viewExtras);

        return viewExtras;
    }

    public void addTimeExtra(List<ViewExtra> viewExtras) {
        timeExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(time, view);
            }
        };
        timeExtra.setResId(R.id.review_time).setVisible(true);
        viewExtras.add(timeExtra);
    }

    public void addRatingExtra(List<ViewExtra> viewExtras) {
        ratingExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setRating(rate, view);
            }
        };
        // A rate of exactly 0 hides the rating view; any other value, such as 3.5, shows it.
        ratingExtra.setResId(R.id.review_rating).setVisible(rate != 0);
        viewExtras.add(ratingExtra);
    }

    public void addUserExtra(List<ViewExtra> viewExtras) {
        userExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(user, view);
            }
        };
        userExtra.setResId(R.id.review_user).setVisible(true);
        viewExtras.add(userExtra);
    }

    public void addContentExtra(List<ViewExtra> viewExtras) {
        contentExtra = new ViewExtra() {
            @Override
            public void update(View view) {

                if (view != null) {
                    // The review_content view is a container, and the text and the arrow are
                    // looked up inside it.
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                    setText(content, tv_content);

                    View ll_arrow = view.findViewById(R.id.ll_arrow);

                    // A new StretchTextView is built on every bind, pairing the content text with
                    // the arrow view.
                    StretchTextView stretchTextView = new StretchTextView(tv_content, 3, ll_arrow);
                    stretchTextView.initStretch();
                }
            }
        };
        contentExtra.setResId(R.id.review_content).setVisible(true);
        viewExtras.add(contentExtra);
    }

    public void addImageExtra(List<ViewExtra> viewExtras) {
        // With no images, no grid extra is registered at all, so this item never touches the grid
        // view.
        if (imgs != null && imgs.size() > 0) {
            imageExtra = new ViewExtra() {
                @Override
                public void update(View view) {
                    if (view != null) {
                        GridView gridView = (GridView) view;
                        ReviewGridAdapter adapter = new ReviewGridAdapter();
                        adapter.setItems(imgs);

                        gridView.setAdapter(adapter);
                    }
                }
            };
            imageExtra.setResId(R.id.review_grid).setVisible(true);
            viewExtras.add(imageExtra);
        }
    }

    @Override
    public void onClick() {
        if(!TextUtils.isEmpty(url)){
        	// Empty or null URLs are ignored. Otherwise the URL is handed to whatever handles
        	// BrowserEvents.LoadUrl on the event bus.
        	QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url,false,null,false));
        }
    }

    @Override
    public int getViewType() {
        return 6;
    }

    public class ReviewGridAdapter extends BaseListAdapter<String> {
        @Override
        public int getCount() {
            // Caps the thumbnails at one row: 6 images give 4 cells, 2 images give 2, and a null
            // list gives 0.
            return getItems() == null ? 0 : (getItems().size() > mImageColumn ? mImageColumn : getItems().size());
        }

        public class ViewHolder {
            ImageView iv_image;
        }

        private int mImageColumn = 4;   //一行显示的照片数
        /**
         * Total horizontal spacing subtracted from the screen width before dividing it among the
         * columns.
         */
        private int mImageSize = DisplayUtils.toPixel(60);      //详情页显示的图片两边间隔

        /**
         * Keyed by adapter position in first-bind order; only views that getView has bound appear
         * here.
         */
        private Map<Integer, View> mMapImage = new LinkedHashMap<Integer, View>();

        private void startPreviewActivity(int position, View v) {

            try {
                // Nothing opens until at least one thumbnail has been bound.
                if (!mMapImage.isEmpty()) {
                    List<ImageInfo> imageInfo = new ArrayList<ImageInfo>();
                    ImageInfo mImageInfo = null;
                    for (Integer key : mMapImage.keySet()) {
                        View imageView = mMapImage.get(key);
                        mImageInfo = new ImageInfo();
                        // The preview uses the same URL string as the thumbnail, looked up by the
                        // recorded position.
                        mImageInfo.bigImageUrl = (String) getItem(key);
                        //用于打开预览页动画
                        mImageInfo.imageViewWidth = imageView.getWidth();
                        mImageInfo.imageViewHeight = imageView.getHeight();
                        // The animation start point is the screen centre, not the tapped view's
                        // location; only the width and height come from the view.
                        mImageInfo.imageViewX = DisplayUtils.screenWidth() / 2;
                        mImageInfo.imageViewY = DisplayUtils.screenHeight() / 2;

                        imageInfo.add(mImageInfo);
                    }

                    // Clamps the selected index into the collected list. Example: position 3 with
                    // only 2 recorded images selects index 1.
                    if(position > imageInfo.size() - 1) {
                        position = imageInfo.size() - 1;
                    }

                    Intent intent = new Intent(v.getContext(), ImagePreviewActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("IMAGE_INFO", (Serializable) imageInfo);
                    v.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            String url = (String) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_grid_detail, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);

                int giwidth = DisplayUtils.screenWidth();
                // Square cell side. Example: a 1080 px wide screen with 120 px spacing gives (1080
                // - 120) / 4 = 240 px.
                int w = (giwidth - mImageSize) / mImageColumn;
                ViewUtils.setMeasuredDimens(viewHolder.iv_image, w, w);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ImageUtils.loadImage(url, viewHolder.iv_image);

            // put replaces any earlier view for this position, so a recycled view is re-keyed
            // under its new position.
            mMapImage.put(position, viewHolder.iv_image);

            // The listener is reset on every bind so the captured position matches the row now
            // shown.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startPreviewActivity(position, v);
                }
            });
            return convertView;
        }
    }


}
