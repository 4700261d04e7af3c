/*
 * Holds a POI list in one Serializable object so a whole search result can travel as a single
 * Intent extra.
 */
package com.solrotro.demo;

import com.jalbemex.common.model.POI;

import java.io.Serializable;
import java.util.List;

public class PoiArray implements Serializable {
    private List<POI> pois;

    public PoiArray(List<POI> pois) {
        this.pois = pois;
    }

    public List<POI> getPois() {
        return pois;
    }
}
