/*
 * Manages an ImageView that passes its clicks to one registered callback and shows or hides itself
 * depending on whether the map mediator currently holds walk data.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.msearch.map.R;

public class WalkingViewController extends ViewController<ImageView> implements View.OnClickListener {
    private String tag;
    private OnCallback callback;

    @Override
    protected void initAfterSetMainView(ImageView mainView) {
        mainView.setOnClickListener(this);
    }

    public void setClickListener(OnCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only a click on the view with id walking_location reaches the callback, so a main view
        // with any other id is ignored. With no callback set, the click does nothing.
        if (id == R.id.walking_location) {
            if (callback != null) {
                callback.onClick();
            }
        }
    }

    public String isTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIconHide() {
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
        }
    }

    public void setIconShow() {
        // isShown is true only when this view and all its ancestors are visible, so a view that is
        // already shown is not set again.
        if (mainView != null && !mainView.isShown()) {
            mainView.setVisibility(View.VISIBLE);
        }
    }

    public void setIconVisible() {
        // When walk data is present the icon is shown, otherwise it is removed from layout with
        // GONE.
        if (mapMediator.getWalkData() != null) {
            setIconShow();
        } else {
            setIconHide();
        }
    }

    public interface OnCallback {

        public void onClick();
    }


}
