/*
 * Receives download progress: expected total bytes, bytes read so far, and whether reading
 * finished.
 */
package com.qihoo.haosou.common.http.entityhandler;

// 下载进度回调
public interface EntityCallBack {
	public void callBack(long totalLen, long readLen, boolean finish);
}
