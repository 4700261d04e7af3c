/*
 * Contract for one share target: perform a share from a payload, then accept forwarded activity
 * results.
 */
package com.galmerel.module.share.info;

import android.content.Intent;

public interface IShareWay {
    void onShare(IShareInfo mInfo);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
