/*
 * Callback fired when the user's own location marker is tapped.
 */
package com.qihoo.msearch.base.listener;

public interface OnMyLocationMarkerClickListener {

    /**
     * 我定位置的 marker回调
     */
    void onMyLocationMarkerClick();
}
