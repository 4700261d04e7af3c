package com.qihoo.msearch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Empty shell that the search-app channel opens first: it brings the map (NavigationActivity) to
 * the front and closes.
 */
public class NavigationEmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (getIntent() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }
}
