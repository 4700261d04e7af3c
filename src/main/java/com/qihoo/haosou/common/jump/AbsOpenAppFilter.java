/*
 * Base for URL filters that may launch an app: subclasses decide in intercept, and canIntercept is
 * a plain stored flag that subclasses may override.
 */
package com.qihoo.haosou.common.jump;

import android.content.Context;

import java.util.HashMap;

public abstract class AbsOpenAppFilter {
    private boolean canIntercept;

    public boolean isCanIntercept() {
        return canIntercept;
    }

    public void setCanIntercept(boolean canIntercept) {
        this.canIntercept = canIntercept;
    }

    public abstract boolean intercept(Context context,String url, HashMap<String, String> params);
}
