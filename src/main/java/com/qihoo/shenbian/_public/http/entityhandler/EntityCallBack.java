/*
 * Callback that reports download progress as total bytes, bytes so far, and completion.
 */
package com.qihoo.shenbian._public.http.entityhandler;

public interface EntityCallBack {
	public void callBack(long totalLength, long downloadedLength,
			boolean downloadOver);
}
