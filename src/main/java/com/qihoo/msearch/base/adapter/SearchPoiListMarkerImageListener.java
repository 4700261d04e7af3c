/*
 * Receives Volley image responses for a map marker and sets the loaded bitmap as the marker's
 * icon. When a response carries no bitmap, it falls back to a default drawable resource, where 0
 * means no fallback. Errors are only logged and leave the icon unchanged.
 */
package com.qihoo.msearch.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;

public class SearchPoiListMarkerImageListener implements ImageLoader.ImageListener {

    public boolean mIsImmediate;
    public Marker mMarker;
    public int defaultImgId =0;
    public Context mContext;

    public SearchPoiListMarkerImageListener(Context context, Marker marker) {
        this.mContext = context;
        this.mMarker = marker;
    }

    public SearchPoiListMarkerImageListener(Context context, Marker marker, int defaultImageResId) {
        this(context, marker);
        this.defaultImgId = defaultImageResId;
    }

    public void setDefaultImageResource(int id){
        this.defaultImgId = id;
    }

    @Override
    public void onErrorResponse(VolleyError ex) {
        LogUtils.e("volley error! " + ex.getMessage());
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (mMarker != null) {
            Bitmap bmp = response.getBitmap();
            // Volley's ImageLoader calls onResponse with a null bitmap when the image is not
            // cached, then again with the bitmap once loaded; only the loaded call sets the real
            // icon and calls update.
            if(bmp != null){
                mMarker.setIcon( BitmapDescriptorFactory.fromBitmap(response.getBitmap(),true) );
                mMarker.update();
            }else{
                // mIsImmediate is recorded only on this null-bitmap path, so isImmediate reports
                // how the last empty response arrived.
                mIsImmediate = isImmediate;
                if(defaultImgId!=0){
                    mMarker.setIcon(BitmapDescriptorFactory.fromResource(defaultImgId));
                }
            }
        }
    }

    public boolean isImmediate() {
        return mIsImmediate;
    }
}
