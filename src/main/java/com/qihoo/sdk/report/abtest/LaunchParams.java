package com.qihoo.sdk.report.abtest;

import android.os.Bundle;

/**
 * What ABTestClient measures when an activity resumes: screen density and size, and the data URI
 * the activity was started with.
 */
final class LaunchParams {
    float density;
    int screenWidth;
    int screenHeight;
    String dataString;

    static LaunchParams fromBundle(Bundle bundle) {
        LaunchParams ps = new LaunchParams();
        ps.density = bundle.getFloat("density", 0);
        ps.screenWidth = bundle.getInt("screenWidth", 0);
        ps.screenHeight = bundle.getInt("screenHeight", 0);
        ps.dataString = bundle.getString("dataString");
        return ps;
    }
}
