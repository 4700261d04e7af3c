/*
 * Steps of loading POI detail data: initial, loading, finished, failed.
 */
package com.qihoo.msearch.base.bean;

public enum PoiDetailState {
    STATE_INIT,
    STATE_LOADING,
    STATE_FINISH,
    STATE_FAILURE
}
