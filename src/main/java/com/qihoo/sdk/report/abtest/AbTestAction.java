/*
 * A do-nothing action: handle ignores both the context and the service.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;

class AbTestAction {
    void handle(Context context, LocalTestService service) {
    }
}
