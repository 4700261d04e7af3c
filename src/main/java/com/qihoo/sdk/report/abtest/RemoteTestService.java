/*
 * Forwards every A/B test call to a content provider whose authority ends in the appKey, so the
 * work runs wherever that provider lives. Each call packs its arguments and key_appkey into a
 * Bundle and runs ContentResolver.call with a method name; a Throwable under ex in the reply is
 * rethrown as ABTestException. Tasks go through one static executor that starts single-threaded,
 * which keeps calls in issue order and lets the init task set contentUri before later tasks use
 * it. getTests is the only call that waits for a reply, and the listener is kept by
 * AbTestMaintenance instead of being sent to the provider.
 */
package com.qihoo.sdk.report.abtest;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.thread.ExecutorHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@TargetApi(11)
final class RemoteTestService implements ABTestService {
	private String appKey;
	private Uri contentUri;
	private Context context;
	/**
	 * Static, so every instance shares one queue of provider calls.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	@Override
	public void init(final Context context, final ABTestConfig abTestConfig) {
        try {
        	this.context = context;
        	this.appKey = abTestConfig.appKey;
        	ExecutorHelper.init(context);
        	
    		// ExecutorHelper may substitute the executor that every later task in this class uses.
    		executor = ExecutorHelper.ensureExecutor(executor);
    		wrapListener(abTestConfig.listener);
    		
    		BaseTask task = new  BaseTask(false) {
				@Override
				public void doTask() throws Throwable {
					// Assigned inside the task, so contentUri is null until this task has run.
					contentUri = Uri.parse("content://com.qihoo.sdk.report.abtest." + abTestConfig.appKey);
					Bundle params = new Bundle(getClass().getClassLoader());
					// The whole config is sent as a Parcelable under key_config.
					params.putParcelable("key_config", abTestConfig);
					AbTestLog.debug(String.format("client call method:%s", "METHOD_INIT"));
					params.putString("key_appkey", appKey);
					Bundle res = RemoteTestService.this.context.getContentResolver().call(contentUri, "METHOD_INIT", null, params);
		        	if (res != null) {
						// Setting the class loader before reading lets ex be unparcelled when its
						// class is not a framework type.
						res.setClassLoader(getClass().getClassLoader());
		        		Throwable e = (Throwable) res.getSerializable("ex");
						if (e != null)
							throw new ABTestException(e);
		        	}
				}
			};
			executor.execute(task);
		} catch (Throwable e) {
            AbTestLog.error("init" , e);
		}
	}
	
	@Override
	public void setCustomLabels(final Bundle customLabels) {
		BaseTask task = new  BaseTask(false) {
			@Override
			public void doTask() throws Throwable {
				Bundle params = new Bundle(getClass().getClassLoader());
				params.putBundle("key_CustomLabels", customLabels);
				AbTestLog.debug(String.format("client call method:%s", "METHOD_SET_CUSTOMLABELS"));
				params.putString("key_appkey", appKey);
				Bundle res = RemoteTestService.this.context.getContentResolver().call(contentUri, "METHOD_SET_CUSTOMLABELS", null, params);
				if (res != null) {
					res.setClassLoader(getClass().getClassLoader());
	        	    Throwable e = (Throwable) res.getSerializable("ex");
	        	    if (e != null)
	        	    	throw new ABTestException(e);
				}
			}
		};
		executor.execute(task);
	}
	
	@Override
	public TestInfo[] getTests() {
		try {
			// Submitted to the same executor, so it waits behind tasks queued earlier, such as
			// init.
			final Callable<TestInfo[]> callable = new Callable<TestInfo[]>() {
				@Override
				public TestInfo[] call() throws Exception {
					return fetchTests();
				}
				
				private TestInfo[] fetchTests() throws Exception {
					TestInfo[] tests = null;
					
					Bundle bundle = new Bundle(getClass().getClassLoader());

					try {
						AbTestLog.debug(String.format("client call method:%s", "METHOD_GET_CURRENTTESTS"));
						bundle.putString("key_appkey", appKey);
						Bundle res = context.getContentResolver().call(contentUri, "METHOD_GET_CURRENTTESTS", null, bundle);
			        	if (res != null) {
							res.setClassLoader(getClass().getClassLoader());
							Throwable e = (Throwable) res.getSerializable("ex");
							if (e != null)
								throw new ABTestException(e);
							
							res.setClassLoader(getClass().getClassLoader());
							tests = ABTestConverter.toTestInfoArray(res.getParcelableArray("ret"));
			        	}
					} catch (Throwable e) {
							AbTestLog.error("getCurrentTests" , e);
					}
					return tests;
				}
			};
			final Future<TestInfo[]> future = executor.submit(callable);
			// Waits at most 3 seconds; on timeout, interruption or failure the error is logged,
			// null is returned, and the task stays queued or running.
			return future.get(3, TimeUnit.SECONDS);
		} catch (Throwable e) {
            AbTestLog.error("getCurrentTests" , e);
		}
		return null;
	}
	
	@Override
	public void setListener(final ABTestListener listener) {
		wrapListener(listener);
	}
	
	private void wrapListener(ABTestListener listener) {
		if (listener != null)
			listener = new MainThreadListener(context, appKey, true, false, listener);
		AbTestMaintenance.INSTANCE.setListener(appKey, listener);
	}

	@Override
	public void onActivityResumed(final Bundle startParams) {
        BaseTask task = new  BaseTask(false) {
			@Override
			public void doTask() throws Throwable {
				AbTestLog.debug(String.format("client call method:%s", "onActivityResumed"));
				// Writes key_appkey into the caller's Bundle itself before sending it.
				startParams.putString("key_appkey", appKey);
				Bundle res = context.getContentResolver().call(contentUri, "onActivityResumed", null, startParams);
				if (res != null) {
					res.setClassLoader(getClass().getClassLoader());
					Throwable e = (Throwable) res.getSerializable("ex");
					if (e != null)
						throw new ABTestException(e);
				}
			}
        };
        executor.execute(task);
	}

	@Override
	public void onActivityPaused() {
        BaseTask task = new  BaseTask(false) {
			@Override
			public void doTask() throws Throwable {
				Bundle params = new Bundle();
				AbTestLog.debug(String.format("client call method:%s", "onActivityPaused"));
				params.putString("key_appkey", appKey);
				Bundle res = context.getContentResolver().call(contentUri, "onActivityPaused", null, params);
				if (res != null) {
					res.setClassLoader(getClass().getClassLoader());
					Throwable e = (Throwable) res.getSerializable("ex");
					if (e != null)
						throw new ABTestException(e);
				}
			}
        };
        executor.execute(task);
	}

	@Override
	public void onNewIntent(final String dataString) {
        BaseTask task = new  BaseTask(false) {
			@Override
			public void doTask() throws Throwable {
				Bundle params = new Bundle();
				params.putString("dataString", dataString);
				AbTestLog.debug(String.format("client call method:%s", "onActivityNewIntent"));
				params.putString("key_appkey", appKey);
				Bundle res = context.getContentResolver().call(contentUri, "onActivityNewIntent", null, params);
	        	if (res != null) {
					res.setClassLoader(getClass().getClassLoader());
	        		Throwable e = (Throwable) res.getSerializable("ex");
					if (e != null)
						throw new ABTestException(e);
	        	}
			}
        };
        executor.execute(task);
	}

	@Override
	public void joinTest(final TestInfo testInfo) {
		BaseTask task =  new BaseTask(false) {
			
			@Override
			public void doTask() throws Throwable {
				Bundle params = new Bundle();
				// The TestInfo travels as a Parcelable under joinTest; checks and event reporting
				// are left to the provider.
				params.putParcelable("joinTest", testInfo);
				AbTestLog.debug(String.format("client call method:%s", "onJoinTest"));
				params.putString("key_appkey", appKey);
				Bundle res = context.getContentResolver().call(contentUri, "onJoinTest", null, params);
				if (res != null) {
					res.setClassLoader(getClass().getClassLoader());
					Throwable e = (Throwable) res.getSerializable("ex");
					if (e != null)
						throw new ABTestException(e);
				}
			}
		};
		executor.execute(task);
	}
}
