package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.os.Bundle;

/**
 * The A/B-test engine behind ABTestClient: LocalTestService in this process, or RemoteTestService
 * talking to one in ABTestProvider's process.
 */
interface ABTestService {
    void init(Context context, ABTestConfig abTestConfig);

    void setCustomLabels(Bundle customLabels);

    TestInfo[] getTests();

    void setListener(ABTestListener listener);

    void onActivityResumed(Bundle startParams);

    void onActivityPaused();

    void onNewIntent(String dataString);

    void joinTest(TestInfo testInfo);
}
