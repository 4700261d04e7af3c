/*
 * Streams an HTTP entity's body into a file on disk, either overwriting it or appending to resume
 * a partial download. It reports progress through EntityCallBack after each chunk and once more at
 * the end. Another thread can call setStop to abort; the flag is checked between setup steps and
 * after every chunk, and it surfaces as an IOException. When the server states a length, the
 * written byte count is checked against it, and a mismatch throws an IOException. On success it
 * returns the File; a blank target yields null.
 */
package com.qihoo.shenbian._public.http.entityhandler;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class FileEntityHandler {

	/**
	 * Stop flag shared between the downloading caller and whoever calls setStop; once set, it
	 * stays set until cleared here.
	 */
	private boolean mStop = false;

	public boolean isStop() {
		return mStop;
	}

	public void setStop(boolean stop) {
		mStop = stop;
	}

	public Object handleEntity(HttpEntity entity, EntityCallBack callback,
			String target, boolean isResume) throws IOException {
		if (TextUtils.isEmpty(target) || target.trim().length() == 0) {
			return null;
		}
		File targetFile = new File(target);
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}
		if (mStop) {
			throw new IOException("user stop download thread");
		}
		FileOutputStream fos = null;
		long downloadSize = 0;
		if (isResume) {
			// Resuming counts bytes already on disk so progress and totals include them; the
			// stream then appends instead of truncating.
			downloadSize = targetFile.length();
			fos = new FileOutputStream(target, true);
		} else {
			fos = new FileOutputStream(target);
		}
		if (mStop) {
			fos.close();
			throw new IOException("user stop download thread");
		}

		InputStream isTmp = null;
		isTmp = entity.getContent();
		if (mStop) {
			fos.close();
			throw new IOException("user stop download thread");
		}
		long contentLen = entity.getContentLength();
		// Example: resuming with 400 bytes on disk and a content length of 600 gives totalLen
		// 1000. With an unknown length (-1), totalLen is off by one and the size checks below are
		// skipped.
		long totalLen = downloadSize + contentLen;
		int len = 0;
		byte[] filebuffer = new byte[1024];
		while ((len = isTmp.read(filebuffer, 0, filebuffer.length)) > 0) {
			fos.write(filebuffer, 0, len);
			downloadSize = downloadSize + len;
			callback.callBack(totalLen, downloadSize, false);
			if (mStop) {
				fos.close();
				throw new IOException("user stop download thread");
			}
			// Abort as soon as more bytes arrive than the declared total, instead of waiting for
			// the stream to end.
			if (contentLen > 0 && downloadSize > totalLen) {
				fos.close();
				throw new IOException("fatal error");
			}
		}
		callback.callBack(totalLen, downloadSize, true);
		// The final callback fires before this check, so listeners may see completion even when
		// the size then proves wrong.
		if (contentLen > 0 && downloadSize != totalLen) {
			fos.close();
			throw new IOException("fatal error");
		}
		fos.close();
		return targetFile;
	}

}
