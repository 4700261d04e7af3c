/*
 * Base for URL filters whose intercept decides whether to take a URL; canIntercept is a plain flag
 * that this class only stores.
 */
package com.qihoo.haosou.jump;

import android.content.Context;

import java.util.HashMap;

public abstract class AbsOpenAppFilter {
	private boolean canIntercept;
	abstract public boolean intercept(Context context, String url, HashMap<String, String> tjs);

	public boolean isCanIntercept() {
		return canIntercept;
	}

	public void setCanIntercept(boolean canIntercept) {
		this.canIntercept = canIntercept;
	}
}
