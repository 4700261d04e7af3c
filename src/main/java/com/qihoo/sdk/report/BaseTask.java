/*
 * Base for Runnable jobs that can hold off until an app key is available: when waiting was
 * requested and CommonUtil.loadAppKey returns empty, run() polls it every 500 ms for about 5
 * seconds, then calls the subclass's doTask.
 */
package com.qihoo.sdk.report;

import android.text.TextUtils;

import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.GlobalConfig;

/**
 * 任务基础类，可选择在执行前等待appkey就绪
**/
public abstract class BaseTask implements Runnable {
    private boolean waitForAppKey;

    public BaseTask(boolean needWait) {
        waitForAppKey = needWait;
    }

	@Override
	public void run() {
	    try {
            if (TextUtils.isEmpty(CommonUtil.loadAppKey(GlobalConfig.getApplicationContext())) && waitForAppKey) {
                long startTime = System.currentTimeMillis();
                // 如果需要等待appkey,会忙等待，最多等5秒
                while ((System.currentTimeMillis() - startTime < 5000) &&
                        TextUtils.isEmpty(CommonUtil.loadAppKey(GlobalConfig.getApplicationContext()))) {
                    Thread.sleep(500);
                }
            }
            // Reached whether or not the key appeared during the wait, so doTask must cope with an
            // empty key.
            doTask();
        } catch (Throwable e) {
        }
	}
	
	public abstract void doTask() throws Throwable;

}
