/*
 * Stand-in for the indoor-map SDK's keyword-search callback (the SDK is not served by any
 * registry).
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIExts;

public interface OnSearchPOIExtListener {
    void onSearchPOI(RMPOIExts result);
}
