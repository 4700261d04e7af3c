/*
 * Supplies banner pages to a pager. Each page is a MaskImageView that first shows a placeholder
 * and then loads the banner's image URL. The page is tagged with its BannerType so that click()
 * can read the banner back from the clicked view. A click either opens ShakeActivity with URLs
 * taken from the banner's ext JSON or posts a browser load event, after enDestUrl has rewritten
 * the URL by product id. In infinite-loop mode the count becomes Integer.MAX_VALUE and positions
 * wrap modulo the list size.
 */
package com.qihoo.shenbian.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.activity.ShakeActivity;
import com.qihoo.shenbian.bean.BannerTypeCard.BannerData.BannerType;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.FadeInImageListener;
import com.qihoo.shenbian.view.MaskImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<BannerType> bannerType;
	/**
	 * The list length is read once in the constructor, and getPosition wraps by this stored value,
	 * while getCount reads the list's current size.
	 */
	private int size;
    private Set<Integer>pids = new HashSet<Integer>();

	/**
	 * This is false after construction and is switched only through setInfiniteLoop.
	 */
	private boolean isInfiniteLoop;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private String dataFrom;

	public ImagePagerAdapter(Context context, List<BannerType> bannerType, Set<Integer> pids, String dataFrom) {
		this.context = context;
		this.bannerType = bannerType;
		this.size = bannerType.size();
		inflater = LayoutInflater.from(context);
		mImageLoader = HttpManager.getInstance().getImageLoader();
		this.pids = pids;
		this.dataFrom = dataFrom;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : bannerType.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// For example, with size 3, position 7 maps to 7 % 3 = 1; without looping the position is
		// used as is.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			// The inflated layout root must be a MaskImageView, because it is cast below.
			view = inflater.inflate(R.layout.banner_viewpager_item, null);
		}
		MaskImageView maskImageView = (MaskImageView) view;
        // The placeholder is reset first so that a recycled page does not keep showing the
        // previous banner while the new image loads.
        maskImageView.getImageView().setImageResource(R.drawable.default_download);
		maskImageView.getImageView().setScaleType(ScaleType.FIT_XY);
		// This tag is the BannerType that click() casts back from the view it receives.
		maskImageView.setTag(bannerType.get(getPosition(position)));
        String imgUrl = bannerType.get(getPosition(position)).getImg_url();
		if (maskImageView.getImageView() != null) {
			// The inner image view is tagged with the URL it should display, and the same URL is
			// handed to the listener.
			maskImageView.getImageView().setTag(imgUrl);
		}

		if (mImageLoader != null && !TextUtils.isEmpty(imgUrl)) {
			// Volley treats max width and height of 0 as "no resizing".
			mImageLoader.get(imgUrl, new FadeInImageListener(maskImageView, QihooApplication.getInstance(), ScaleType.FIT_XY, false, imgUrl), 0, 0);
		}

		// A fresh listener is attached on every bind and passes the MaskImageView, whose tag holds
		// this page's banner, to click().
		maskImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(v);
			}
		});
		return view;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}


    /**
     * A null or empty URL is returned unchanged. Otherwise the pid is parsed as an int: a nonzero
     * pid wraps the URL with UrlConfig.getQTokenUrl, and pid 0 adds user info via
     * UrlCount.getUserInfoUrl and then appends "&rt=" plus the current milliseconds.
     */
    private String enDestUrl(String strUrl, String strPid){
        if(!TextUtils.isEmpty(strUrl)) {
            int pid = Integer.valueOf(strPid);
            if(pid !=0) {
                strUrl = UrlConfig.getQTokenUrl(pid, strUrl);
            }else {
                strUrl = UrlCount.getUserInfoUrl(context, strUrl);
                strUrl+= "&rt=" + System.currentTimeMillis();
            }

        }
        return strUrl;
    }

	/**
	 * Reads the BannerType from the view's tag. Sub_type 1 with a non-empty ext opens
	 * ShakeActivity, and any other banner with a destination is posted as a LoadUrl event.
	 */
	public void click(View v) {
        String mPid = "";
        String mUrl = "";
        String mDestUrl = "";
        // A null or empty dest URL skips the navigation below.
        if (!TextUtils.isEmpty(((BannerType) v.getTag()).getDest_url())) {
            if (((BannerType) v.getTag()).getSub_type() == 1 && !TextUtils.isEmpty(((BannerType) v.getTag()).getExt())) {
                String mCountUrl = null;
                String mGetTimeUrl = null;
                String mShareSuccessUrl = null;
                try {
                    // optString yields an empty string for a missing key. If parsing fails, all
                    // three URLs stay null and only the stack trace is printed.
                    JSONObject object = new JSONObject(((BannerType) v.getTag()).getExt());
                    mCountUrl = object.optString("countUrl");
                    mShareSuccessUrl = object.optString("shareSuccessUrl");
                    mGetTimeUrl = object.optString("getTimeUrl");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, ShakeActivity.class);
                mPid = ((BannerType) v.getTag()).getP_id();
                mUrl = ((BannerType) v.getTag()).getDest_url();
                mDestUrl = enDestUrl(mUrl, mPid);
                intent.putExtra("url", mDestUrl);

                // Missing values are only reported through the assert log, and the activity is
                // still started with whatever values were found.
                if (TextUtils.isEmpty(mCountUrl) || TextUtils.isEmpty(mShareSuccessUrl) || TextUtils.isEmpty(mGetTimeUrl)) {
				    LogUtils.ASSERT(false, "banner config lacks necessary information: " +
                            "\ncountUrl:" + mCountUrl + "\nshareSuccessUrl:" + mShareSuccessUrl +
                            "\ngetTimeUrl:" + mGetTimeUrl);
                }
                intent.putExtra("countUrl", mCountUrl);
                intent.putExtra("shareSuccessUrl", mShareSuccessUrl);
                intent.putExtra("getTimeUrl", mGetTimeUrl);
                context.startActivity(intent);
            } else {
                mPid = ((BannerType) v.getTag()).getP_id();
                mUrl = ((BannerType) v.getTag()).getDest_url();
                mDestUrl = enDestUrl(mUrl, mPid);
                // The rewritten URL goes to the event bus, so loading happens in whichever
                // component handles BrowserEvents.LoadUrl.
                QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(mDestUrl, false, null, false));
            }
        }

        // This count runs even when the destination URL was empty. dataFrom must be non-null,
        // because equals is called on it.
        if (dataFrom.equals("banner_lifeservice")){
            UrlCount.functionCount(UrlCount.FunctionCount.DoorBanner);
        }

	}

}
