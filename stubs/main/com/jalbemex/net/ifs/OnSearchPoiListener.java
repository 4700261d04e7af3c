/*
 * Stand-in for the indoor-map SDK's category-search callback (the SDK is not served by any
 * registry).
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIs;

public interface OnSearchPoiListener {
    void onSearchPoi(RMPOIs result);
}
