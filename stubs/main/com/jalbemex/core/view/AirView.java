/*
 * Stand-in for the indoor-map SDK's AirView (the SDK is not served by any registry): a bubble
 * shown on the indoor map above a POI, whose content is a layout of the app.
 */
package com.jalbemex.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalbemex.common.model.POI;

public class AirView extends FrameLayout {
    private final POI poi;

    public AirView(Context context, POI poi) {
        super(context);
        this.poi = poi;
    }

    public POI getPoi() {
        return poi;
    }

    public void setContentView(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public View getViewById(int id) {
        return findViewById(id);
    }
}
