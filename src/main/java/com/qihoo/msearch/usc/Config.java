/*
 * Holds the app key and secret as shared string constants.
 */
package com.qihoo.msearch.usc;

public class Config {
    public static final String appKey = "YOUR_APP_KEY";
    public static final String secret = "YOUR_APP_SECRET";
}
