/*
 * Pairs an int cost with an info string in public fields, with no logic.
 */
package com.qihoo.msearch.base.bean;

public class BusInfoItem {
    public int cost;
    public String busInfo;//公交信息
}
