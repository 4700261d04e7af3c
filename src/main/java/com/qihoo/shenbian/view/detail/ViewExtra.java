/*
 * Base class for one binding between a list item and a child view. It holds a resource id that
 * locates the child, a visibility flag, an optional parent extra, and an update(View) hook that
 * subclasses override to fill the child. Setters return this, so calls chain, as in
 * setResId(id).setVisible(flag). Each helper casts the given view to the widget type it needs and
 * does nothing when the view is null. The image helpers start asynchronous loads through the
 * shared Volley ImageLoader, and forwardUrl posts a browser load event on the event bus.
 */
package com.qihoo.shenbian.view.detail;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.view.FadeInImageListener;
import com.qihoo.shenbian.view.FadeInNoDefaultImageListener;
import com.qihoo.shenbian.view.MaskImageView;

public abstract class ViewExtra  implements View.OnClickListener {
    public int getResId() {
        return resId;
    }

    public boolean isVisible() {
        return visible;
    }

    private int resId;
    private boolean visible;

    /**
     * Null by default. This class only stores and returns it.
     */
    private ViewExtra parentExtra = null;
    public ViewExtra setParentExtra(ViewExtra parent){
        this.parentExtra = parent;
        return this;
    }

    public ViewExtra getParentExtra(){
        return this.parentExtra;
    }

    public ViewExtra setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public ViewExtra setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }


    /**
     * By default a click does nothing, and subclasses override this.
     */
    @Override public void onClick(View v) {}

    /**
     * By default update leaves the view untouched, so an extra that does not override it changes
     * nothing on screen.
     */
    public void update(View view) {}

    public void loadImage(String url, MaskImageView maskView) {
        ImageLoader loader = HttpManager.getInstance().getImageLoader();
        if(maskView != null && maskView.getImageView() != null){
            // The tag is set before the load checks run, so it holds the latest url even when the
            // url is empty or no loader exists.
            maskView.getImageView().setTag(url);
        }
        // No request is made for a null or empty url or a missing loader, and the view keeps what
        // it already shows. In Volley, a maximum width and height of 0, 0 means the image is not
        // scaled down.
        if (loader != null && !TextUtils.isEmpty(url)) {
            loader.get(url, new FadeInImageListener(maskView, QihooApplication.getInstance(), ImageView.ScaleType.CENTER_CROP, false, url), 0, 0);
        }
    }

    /**
     * Same as loadImage for a MaskImageView, except that it uses FadeInNoDefaultImageListener.
     */
    public void loadImageNoDefault(String url, MaskImageView maskView) {
        ImageLoader loader = HttpManager.getInstance().getImageLoader();
        if(maskView != null && maskView.getImageView() != null){
            maskView.getImageView().setTag(url);
        }
        if (loader != null && !TextUtils.isEmpty(url)) {
            loader.get(url, new FadeInNoDefaultImageListener(maskView, QihooApplication.getInstance(), ImageView.ScaleType.CENTER_CROP, false, url), 0, 0);
        }
    }


    /**
     * Overload for a plain ImageView, which is tagged directly with the url.
     */
    public void loadImage(String url, ImageView imageView) {
        ImageLoader loader = HttpManager.getInstance().getImageLoader();
        if(imageView !=null){
            imageView.setTag(url);
        }
        if (loader != null && !TextUtils.isEmpty(url)) {
            loader.get(url, new FadeInImageListener(imageView, QihooApplication.getInstance(), ImageView.ScaleType.CENTER_CROP, false, url), 0, 0);
        }
    }

    /**
     * The int argument is a drawable resource id. It is set at once, with no network load, and the
     * view must be an ImageView.
     */
    public void loadImage(int imageUrl, View view) {
        if (view != null) {
            ((ImageView)view).setImageResource(imageUrl);
        }
    }

    public void setText(String text, View view) {
        if (view != null) {
            // Null or empty text clears the view rather than leaving earlier text in place.
            if(TextUtils.isEmpty(text)){
                ((TextView)view).setText("");
            }else {
                ((TextView)view).setText(text);
            }

        }
    }

    public void setText(int resourceText, View view) {
        if (view != null) {
            ((TextView)view).setText(resourceText);
        }
    }

    public void setTextColor(int color, View view) {
        if (view != null) {
            ((TextView)view).setTextColor(color);
        }
    }

    /**
     * The other three compound drawables are passed as null, so only the left one remains.
     */
    public void setTextDrawLeft(Drawable drawable, View view) {
        if (view != null) {
            ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }
    public void setTexDrawableLeftPadding(int padding, View view){
        if(view != null){
            ((TextView)view).setCompoundDrawablePadding(padding);
        }
    }

    /**
     * Likewise, only the right drawable remains, and left, top and bottom are cleared.
     */
    public void setTextDrawRight(Drawable drawable, View view) {
        if (view != null) {
            ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }
    public void setTextStrikeThru(String text, View view){
        if (view != null) {
            // The text is set first, and then the strike-through flag is applied to the view's
            // paint.
            setText(text, view);
            ((TextView)view).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
    public void forwardUrl(String url){
        if(!TextUtils.isEmpty(url)){
            // Nothing is posted for a null or empty url.
            BrowserEvents.LoadUrl loadUrl = new BrowserEvents.LoadUrl(url, false, null, false);
            QEventBus.getEventBus().post(loadUrl);
        }
    }

    //是否用完该事件，如果是，则不需继续绑定事件item
    public boolean consumeEvent(){return false;}

    /**
     * The view must be a RatingBar.
     */
    public void setRating(float rating, View view) {
        if (view != null) {
            ((RatingBar)view).setRating(rating);
        }
    }
    public void setBackgroundColor(int color, View view){
        if(view != null){
            view.setBackgroundColor(color);
        }
    }
}
