package com.qihoo360.accounts.ui.tools;

import android.os.Bundle;

/**
 * The look of the account dialogs that the app may ask for in its custom parameters. The dialogs
 * of this app have a single look, so there is nothing to switch.
 */
public class AlertUiVersion {

    public static void setAlertUiVersion(Bundle customParams) {
    }
}
