package com.qihoo360.accounts.ui.a;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The sign-in screen without the status bar (AccountLoginParamsBuilder.isFullScreen).
 */
public class FullScreenAddAccountActivity extends AddAccountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
