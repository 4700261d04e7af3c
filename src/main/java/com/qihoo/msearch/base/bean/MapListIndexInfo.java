/*
 * Holds two int indexes, one for the current main item and one for the current sub item, both
 * starting at zero.
 */
package com.qihoo.msearch.base.bean;

public class MapListIndexInfo {
    public int indexCurrentMainPoi;//当前主点项
    public int indexCurrentSubPoi;//当前子点项
}
