/*
 * An ABTestListener that turns onTestsUpdated into a package-scoped TEST_UPDATED broadcast
 * carrying its appKey. The receiver that AbTestMaintenance registers then passes it to the
 * listener stored for that key.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.content.Intent;

final class AbTestListenerImpl implements ABTestListener {
	
	private final Context appContext;
	private final String appKey;
	
	AbTestListenerImpl(final Context context, final String appKey) {
        // Only the application context is kept, so the listener does not hold on to a
        // shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
    }
	
	@Override
    public final void onTestsUpdated() {
        String permission = appContext.getPackageName() + ".QDAS_MESSAGE";
        Intent intent = new Intent(AbTestMaintenance.buildAction(appContext, ".TEST_UPDATED"));
        intent.putExtra("appKey", appKey);
        AbTestLog.debug("sending intent:" + intent.toString() + ",perm:" + permission);
        // Only receivers holding "<package>.QDAS_MESSAGE" get this broadcast.
        appContext.sendBroadcast(intent, permission);
    }

}
