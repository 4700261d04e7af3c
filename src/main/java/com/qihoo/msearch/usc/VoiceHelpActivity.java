/*
 * Screen showing the voice assistant help. It inflates the help layout, sets the title text and
 * styles the status bar with ImmersionBar; the back button is the only click it handles, and it
 * closes the screen.
 */
package com.qihoo.msearch.usc;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.map.R;

/**
 * 语音助手相关指令
 */

public class VoiceHelpActivity extends FragmentActivity implements View.OnClickListener {
    public static final String Tag = "VoiceHelpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_voice_help);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("语音帮助");
        View tintView = findViewById(R.id.tint_view);
        // Dark status bar icons on the app's status bar colour, with tintView used as the title
        // bar that ImmersionBar offsets by the status bar height.
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tintView)
                .init();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        if (v.getId() == R.id.back){
            onBackClicked();
        }
    }

    private void onBackClicked() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }




}
