package com.qihoo.sdk.report.location;

/**
 * Last known position of the device as reported in the header; empty when unknown.
 */
public class Location {
    public String latitude = "";
    public String longitude = "";
}
