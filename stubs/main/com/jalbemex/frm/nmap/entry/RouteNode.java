/*
 * Stand-in for the indoor-map SDK's RouteNode (the SDK is not served by any registry): one step of
 * an indoor route, its length in metres, its action (1 straight, 2 right, 3 left, 4/5 elevator
 * up/down, 6/7 escalator up/down, 8 end) and the POI it happens at.
 */
package com.jalbemex.frm.nmap.entry;

public class RouteNode {
    private final int distance;
    private final int action;
    private final String nearPoiName;

    public RouteNode(int distance, int action, String nearPoiName) {
        this.distance = distance;
        this.action = action;
        this.nearPoiName = nearPoiName;
    }

    public int getDistance() {
        return distance;
    }

    public int getAction() {
        return action;
    }

    public String getNearPoiName() {
        return nearPoiName;
    }
}
