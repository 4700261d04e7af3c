/*
 * Runs A/B tests in the calling process, keeping the config, an AbTestUpdater that fetches control
 * and test data, and a listener wrapped in MainThreadListener. init must run first, because every
 * other method uses the context, config and controller it sets. getTests builds TestInfo objects
 * from the JSON cached in AbTestPrefs under abtest_cachedTests and keeps them in the updater's
 * list. joinTest adds a test to the join_abtest_testList preference on the reporter executor and
 * reports a $join_test event. Custom-label changes, regained connectivity and screen size changes
 * each trigger a fresh test update.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.NetworkScreenMonitor;
import com.qihoo.sdk.report.event.EventReporter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalTestService implements ABTestService {
	/**
	 * Set in init and read by getTests, setCustomLabels, wrapListener and the connectivity
	 * listener.
	 */
	ABTestConfig config;
	
	AbTestUpdater controller;
	volatile ABTestListener listener;
	
	private Context context;
	private String appKey;
	
	private static long timeout = 30 * 1000L;
	
	@Override
	public void init(final Context context, final ABTestConfig abTestConfig) {
	    AbTestLog.debug("init: abTestConfig: " + abTestConfig);
		try {
			this.context = context;
			this.config = abTestConfig;
			// Must come after the two assignments above, because wrapListener reads this.context
			// and this.config to build the MainThreadListener.
			wrapListener(abTestConfig.listener);
			this.appKey = abTestConfig.appKey;
			// The updater gets this service as its callbacks; init later reads config and listener
			// back through updater.callbacks.
			controller = new AbTestUpdater(context, appKey, this);
			
			
			long start_time = 0L;
			if (abTestConfig.params != null) {
			    // This is the time ABTestClient.init stored; it stays 0 when params is null.
			    start_time = abTestConfig.params.getLong("$start_time");
			    
			    String updateUri = (String) abTestConfig.params.get("beta_update_test");
                abTestConfig.params.get("beta_track_test");
                abTestConfig.params.get("beta_control_test");
                
                // A non-empty beta_update_test value replaces the global test URL that every later
                // updateTestNow call in this class uses.
                if (!TextUtils.isEmpty(updateUri)) {
                    GlobalConfig.abTestUrl = updateUri;
                }
				
				// getBoolean yields false for a missing key, so refresh stays enabled unless the
				// flag is set; the value is persisted per appKey.
				final boolean disableTestRefresh = abTestConfig.params.getBoolean("disableTestRefresh");
				AbTestPrefs.put(context, appKey, "disableTestRefresh", disableTestRefresh);
			}
			final long controlUpdateTimestamp = System.currentTimeMillis();
			
			controller.updateControl(GlobalConfig.abTestControlBaseUrl);
			
			// Reading the cached labels before and after caching shows whether they changed: the
			// third argument of updateTestNow is true only when both strings are equal, so
			// unchanged labels give true and a new label gives false.
			final String cachedCustomsBefore = AbTestPrefs.getString(context, appKey, "cachedCustomLabels", "");
			if (abTestConfig.extras != null) {
				controller.cacheCustomLabels(abTestConfig.extras);
			}
			final String cachedCustomsAfter = AbTestPrefs.getString(context, appKey, "cachedCustomLabels", "");
			controller.updateTestNow(GlobalConfig.abTestUrl, abTestConfig, equalsNullSafe(cachedCustomsBefore, cachedCustomsAfter));
			// The monitor reports to connectivityListener, which requests a test update when the
			// network returns or the screen size changes.
			NetworkScreenMonitor.register(context.getApplicationContext());
            NetworkScreenMonitor.addListener(context, connectivityListener);
            
            final long startupTimestamp = controlUpdateTimestamp;
            // Records the client's start time together with the moment just before the control
            // update began.
            ABTestConverter.recordInitTime(context, appKey, start_time, startupTimestamp);
			            
            // 若已加入实验但更新完成标志未设置，则通知监听器
            AbTestUpdater updater = controller;
			// The flag defaults to true, so the listener fires only when false was stored for this
			// appKey and a listener was configured.
			boolean joinTestUpdateComplete = AbTestPrefs.getBoolean(AbTestUpdater.appContext, 
			        updater.callbacks.config.appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", true);
			if (!joinTestUpdateComplete && updater.callbacks.config.listener != null) {
			    AbTestLog.debug("is have join test but not set flag success");
			    updater.callbacks.listener.onTestsUpdated();
			}
		} catch (Throwable e) {
            AbTestLog.error("init" , e);
		}
	}

    /**
     * A null on either side counts as unequal, which selects the false argument for updateTestNow.
     */
    private static boolean equalsNullSafe(final String a, final String b) {
        if (a == null || b == null)
            return false;
        return a.equals(b);
    }
	
	@Override
	public void setCustomLabels(final Bundle customLabels) {
		try {
		    AbTestLog.debug("setCustomLabels");
		    
			// Same before-and-after comparison as in init, so updateTestNow learns whether these
			// labels changed the cache.
			final String cachedCustomsBefore = AbTestPrefs.getString(context, appKey, "cachedCustomLabels", "");
			controller.cacheCustomLabels(customLabels);
	        final String cachedCustomsAfter = AbTestPrefs.getString(context, appKey, "cachedCustomLabels", "");
	        controller.updateTestNow(GlobalConfig.abTestUrl, config, equalsNullSafe(cachedCustomsBefore, cachedCustomsAfter));
		} catch (Throwable e) {
            AbTestLog.error("setCustomLabels" , e);
		}
	}
	
	@Override
	public TestInfo[] getTests() {
		try {
			AbTestLog.debug("getCurrentTests()");
			
			AbTestUpdater updater = controller;
			
			// Read from the live config params, not from the preference init stored.
			boolean disableTestRefresh = config.params != null && config.params.getBoolean("disableTestRefresh");
			
	        TestInfo[] currentTests = null;
	        // Rebuilds from the cache when the updater flagged new data or refresh is allowed;
	        // otherwise the last built list is returned without reading prefs, e.g. refresh
	        // disabled and needsUpdate false returns the previous tests.
	        if (updater.needsUpdate || !disableTestRefresh) {
	            String jsonString = AbTestPrefs.getString(AbTestUpdater.appContext, updater.appKey, "abtest_cachedTests", null);
	            if (!TextUtils.isEmpty(jsonString)) {
	                JSONObject json = new JSONObject(jsonString);
	                JSONArray tests = json.optJSONArray("tests");
	                if (tests != null) {
	                    final String joinTestListString = AbTestPrefs.getString(AbTestUpdater.appContext, updater.appKey, 
	                            "join_abtest_testList", null);
	                    TestList testList = new TestList(joinTestListString);

	                    // Cleared so a rebuild replaces the previous tests instead of adding to
	                    // them.
	                    if(updater.testInfos.size() > 0){
	                        updater.testInfos.clear();
	                    }
	                    for (int i = 0; i < tests.length(); ++i) {
	                        JSONObject testJson = tests.getJSONObject(i);
	                        // optString yields an empty string when flag is missing, so such tests
	                        // are kept; only a flag of exactly "1" is skipped.
	                        String flag = testJson.optString("flag");
	                        if (flag.equals("1")) {
	                            // 跳过 flag 为 "1" 的实验
                                continue;
	                        }
	                        TestInfo testInfo = new TestInfo();
	                        testInfo.testName = testJson.optString("testName");
	                        testInfo.testId = testJson.optString("testId");
	                        testInfo.planName = testJson.optString("planName");
	                        testInfo.planId = testJson.optString("planId");
	                        testInfo.planIndex = testJson.optInt("planIndex");

	                        // Marked as joined when its testId appears in the stored join list.
	                        testInfo.isJoinTest = testList.containsTest(testInfo.testId);
	                        JSONObject vars = testJson.optJSONObject("vars");

	                        if (vars != null) {
	                            testInfo.vars = new Bundle(updater.getClass().getClassLoader());
	                            final Iterator< ? > it = vars.keys();
	                            while (it.hasNext()) {
	                                final String name = (String) it.next();
	                                final Object value = vars.get(name);
	                                // Booleans keep their type; Integer and Double both become
	                                // doubles, so 3 reads back as 3.0 via getDouble; any other
	                                // value, such as a Long, a nested object or JSONObject.NULL,
	                                // is stored as its string form.
	                                if (value instanceof Boolean) {
	                                    testInfo.vars.putBoolean(name, (Boolean) value);
	                                }
	                                else if (value instanceof Integer) {
	                                    testInfo.vars.putDouble(name, (Integer) value);
	                                }
	                                else if (value instanceof Double) {
	                                    testInfo.vars.putDouble(name, (Double) value);
	                                }
	                                else
	                                    testInfo.vars.putString(name, String.valueOf(value));
	                            }
	                        }

	                        JSONArray eventListJson = testJson.optJSONArray("metric");
	                        if (eventListJson != null && eventListJson.length() > 0) {
	                            testInfo.metric = new String[eventListJson.length()];
	                            for (int j = 0; j < eventListJson.length(); j++) {
	                                testInfo.metric[j] = eventListJson.getString(j);
	                            }
	                        }
	                        updater.testInfos.add(testInfo);
	                    }
	                    
	                    // Cleared only after a full rebuild, so a failed or empty read leaves the
	                    // update pending.
	                    updater.needsUpdate = false;
	                    
	                    return updater.testInfos.toArray(new TestInfo[0]);
	                }
	            }
	        } else {
	            return updater.testInfos.toArray(new TestInfo[updater.testInfos.size()]);
	        }
		}  catch (Throwable e) {
	            AbTestLog.error("getCurrentTests()" , e);
	    }
		 // Reached when the cache is empty, has no tests array, or anything above throws.
		 return null;
	}

	@Override
	public void setListener(final ABTestListener listener) {
		wrapListener(listener);
	}
	
	/**
	 * A null listener is stored as null, replacing any earlier one; a non-null one is wrapped,
	 * with the enabled flag passed for both boolean arguments.
	 */
	private void wrapListener(ABTestListener listener) {
		if (listener != null)
			listener = new MainThreadListener(this.context, this.config.appKey, this.config.enabled, this.config.enabled, listener);
		this.listener = listener;
	}

	@Override
	public void onActivityResumed(Bundle startParams) {
		LaunchParams ps = startParams == null ? new LaunchParams() : LaunchParams.fromBundle(startParams);
		
		// A density of 0 means the launch carried no metrics, so the stored screen values are left
		// as they were.
		if (ps.density != 0) {
		    AbTestUpdater.density = ps.density;
            AbTestUpdater.screenHeight = ps.screenHeight;
            AbTestUpdater.screenWidth = ps.screenWidth;
            
            AbTestUpdater ctr = controller;
            // Only positive densities are persisted, per appKey.
            if(AbTestUpdater.density > 0){
                AbTestPrefs.put(AbTestUpdater.appContext, ctr.appKey, "density", AbTestUpdater.density);
                AbTestPrefs.put(AbTestUpdater.appContext, ctr.appKey, "screenHeight", AbTestUpdater.screenHeight);
                AbTestPrefs.put(AbTestUpdater.appContext, ctr.appKey, "screenWidth", AbTestUpdater.screenWidth);
            }
		}
		
		// A launch data string is parsed into a callback action and handled against this service.
		if (ps.dataString != null) {
			AbTestCallbackAction.parse(ps.dataString).handle(context, this);
		}
	}

	@Override
	public void onActivityPaused() {
		
	}

	@Override
	public void onNewIntent(String dataString) {
		AbTestCallbackAction.parse(dataString).handle(context, this);
	}

	/**
	 * Both handlers pass true as the third argument of updateTestNow, whereas init and
	 * setCustomLabels pass the result of the label comparison.
	 */
	private NetworkScreenMonitor.StateListener connectivityListener = new NetworkScreenMonitor.StateListener() {

		@Override
		public void onConnectivityChanged(boolean connected, int priority) {
			AbTestLog.logFormatted(null, "targeted onConnectivityChanged,networkIsAvailable:%s", connected);
			if(connected){
				controller.updateTestNow(GlobalConfig.abTestUrl, config, true);
			}
		}
		
		@Override
		public void onScreenOn(boolean sizeChanged, int priority) {
			AbTestLog.logFormatted(null, "targeted onScreenOn,networkIsAvailable:%s", sizeChanged);
			if(sizeChanged){
				controller.updateTestNow(GlobalConfig.abTestUrl, config, true);
			}
		}
		
		@Override
		public void onScreenOff() {
			
		}
	};
	
	@Override
	public void joinTest(final TestInfo testInfo){
		// Runs on the reporter executor, so the caller returns before any preference is read or
		// written.
		BaseTask task =  new BaseTask(false) {
			
			@Override
			public void doTask() throws Throwable {
				try {
					AbTestUpdater updater = controller;
					try {
						String jsonString = AbTestPrefs.getString(AbTestUpdater.appContext, updater.appKey, 
						        "abtest_cachedTests", null);
						if (!TextUtils.isEmpty(jsonString)) {
							JSONObject json = new JSONObject(jsonString);
							JSONArray tests = json.optJSONArray("tests");
							if (tests != null) {
							    
								// The test must appear in the cached tests; otherwise nothing is
								// stored or reported.
								boolean isTestInfo = false;
								for (int i = 0; i < tests.length(); i++) {
									String testId = tests.getJSONObject(i).getString("testId");
									if(testInfo.testId.equals(testId)){
										isTestInfo = true;
										break;
									}
								}
								
								if(!isTestInfo){
									AbTestLog.debug(String.format("test:%s not in cached tests.", testInfo.testId));
									return;
								}
								
								final String testListString = AbTestPrefs.getString(AbTestUpdater.appContext, updater.appKey, 
								        "join_abtest_testList", null);
								TestList oldTestList = new TestList(testListString);
								// A test already in the join list is neither stored again nor
								// reported again.
								if(oldTestList.containsTest(testInfo.testId)){
									AbTestLog.debug(String.format("test:%s already joined tests.",testInfo.testId));
									return;
								}
								// The new join list starts from the server testList entries whose
								// testId is "0", then calls addMatching for each previously joined
								// id other than "0", and last for this test; e.g. with t1 already
								// joined, joining t2 gives the "0" entries plus matches for t1 and
								// t2.
								final String newTestList = json.optString("testList", "");
								TestList testList = new TestList(newTestList);
								TestList.TestSelection sel = testList.createSelection();
								for (TestList.TestEntry ent : testList.entries) {
									if (ent.testId.equals("0")) {
										sel.entries.add(ent);
									}
								}
								for (TestList.TestEntry ent : oldTestList.entries){
								    if(ent.testId.equals("0")){
								        continue;
								    }
									sel.addMatching(ent.testId);
								}
								sel.addMatching(testInfo.testId);
								
								String testListStr = sel.toString();
								AbTestPrefs.put(AbTestUpdater.appContext, updater.appKey, 
								        "join_abtest_testList", testListStr);
								
								HashMap<String, String> eventMap = new HashMap<String, String>();
								eventMap.put("testId", testInfo.testId);
								eventMap.put("planId", testInfo.planId);
								
								// The event is sent only after the new join list has been written.
								QHStatAgent.onEvent(AbTestUpdater.appContext, "$join_test", eventMap,
						                1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
							}
						} else {
						    AbTestLog.debug("joinTest:  not any cached tests");
						}
					} catch (Throwable e) {
		                AbTestLog.error("join" , e);
					}
				} catch (Throwable e) {
					AbTestLog.error("joinTest", e);
				}
			}
		};
		EventReporter.getExecutor(context).execute(task);
	}
}
