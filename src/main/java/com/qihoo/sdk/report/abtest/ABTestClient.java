/*
 * Sets up one A/B test service per app key and hands out clients that forward calls to it. init
 * logs the configuration and stamps a start time into the config params. It then picks
 * RemoteTestService when the config's enabled flag is set and LocalTestService otherwise, stores a
 * client under the appKey, and publishes a config source on QHStatAgent. If the application
 * context is an Application, lifecycle callbacks send screen metrics and the launch intent's data
 * string to the service on each resume, and notify it on pause. getInstance gives a no-op client
 * for keys init has not stored, so init must run before a caller can reach a real service.
 */
package com.qihoo.sdk.report.abtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ABTestClient {
	
	/**
	 * Clients keyed by appKey; a second init with the same key replaces the earlier client.
	 */
	private static Map<String, ABTestClient> instances = new HashMap<String, ABTestClient>();
	
	volatile static Context appContext;
	
    public static void init(Context context, String appKey, ABTestConfig abTestConfig){
    	// Stores the application context, not the passed one, before any other setup runs.
    	ABTestProvider.contextHolder.setContext(context.getApplicationContext());
    	
        // Builds a JSON view of the config only for the trace log; any failure here is logged and
        // does not stop initialisation.
        try {
            JSONObject papram = new JSONObject();
            papram.putOpt("appKey", abTestConfig.appKey);
            papram.putOpt("channel", abTestConfig.name);
            papram.putOpt("userId", abTestConfig.id);
            papram.putOpt("enableMultiProcess", abTestConfig.enabled);
            papram.putOpt("enableIntegrateMode", abTestConfig.debugMode);
            papram.putOpt("listener", abTestConfig.listener != null ? abTestConfig.listener.toString() : null);
            papram.putOpt("customLabels", ABTestConverter.bundleToJson(abTestConfig.extras));
            papram.putOpt("extras", ABTestConverter.bundleToJson(abTestConfig.params));
            String dataString = papram.toString(2);
            AbTestLog.logFormatted(new Throwable(),"init,context:%s,appKey:%s,abTestConfig:%s" ,context, appKey,dataString);
        } catch (Throwable e) {
            AbTestLog.error("trace error." , e);
        }

        appContext = context.getApplicationContext();
    	try {
    		long start_time = System.currentTimeMillis();
    		// The appKey argument overwrites the config's own key, so the service, the provider
    		// URI and getInstance all use the argument.
    		abTestConfig.appKey = appKey;
    		// Params is created when absent so the start time can always be stored;
    		// LocalTestService.init reads it back under the same $start_time key.
    		if (abTestConfig.params == null)
    		    abTestConfig.params = new Bundle(ABTestClient.class.getClassLoader());
    		abTestConfig.params.putLong("$start_time", start_time);
    		    		
    		ABTestService service = abTestConfig.enabled ? new RemoteTestService() : new LocalTestService();
    		ABTestClient abTestClient = new ABTestClient(service);
    		// If anything before the put below throws, the catch only logs it and getInstance for
    		// this key keeps returning the no-op client.
    		service.init(context.getApplicationContext(), abTestConfig);
    		instances.put(appKey, abTestClient);
            
    		// 以下方法添加ABTest的API
            AbTestConfigSource abTestSource = new AbTestConfigSource();
            boolean includeIsTest = abTestConfig.debugMode;
            boolean useProvider = abTestConfig.enabled;
            Uri providerUri = Uri.parse("content://com.qihoo.sdk.report.abtest." + appKey);
            abTestSource.providerUri = providerUri;
            abTestSource.appKey = appKey;
            abTestSource.useProvider = useProvider;
            abTestSource.includeIsTest = includeIsTest;
            // QHStatAgent holds a single static source, so the most recent init decides it across
            // all app keys.
            QHStatAgent.qhABTestAPI = abTestSource;
    		
    		// With an application context that is not an Application, init ends here and the
    		// service gets no resume or pause calls.
    		if(!(context.getApplicationContext() instanceof Application)){
    			return;
    		}
    		
            // 注册生命周期回调，将 onActivityResumed / onActivityPaused 转发给 service
        	((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {
				@Override
				public void onActivityResumed(Activity activity) {
					// The first resume after onNewIntent is skipped because the service already
					// got that intent's data string; clearing the flag lets the next resume be
					// handled.
					if (newIntentReceived) {
					    newIntentReceived = false;
					    return;
					}
					try {
					    LaunchParams ps = new LaunchParams();
					    WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
					    if (wm != null) {
					        DisplayMetrics metrics = new DisplayMetrics();
					        wm.getDefaultDisplay().getMetrics(metrics);
					        ps.density = metrics.density;
					        // Width takes the larger and height the smaller pixel size, so the
					        // values do not depend on orientation: a 1080x2340 portrait screen
					        // gives width 2340 and height 1080.
					        ps.screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
					        ps.screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
					    }
					    ps.dataString = activity.getIntent().getDataString();
					    
					    ABTestService target = service;
					    Bundle params = new Bundle();
					    // Only non-null and non-zero values are put, so an absent key means the
					    // value was unknown; LocalTestService treats a missing density as no
					    // metrics.
					    if (ps.dataString != null) {
					        params.putString("dataString", ps.dataString);
					    }
					    if (ps.density != 0) {
					        params.putFloat("density", ps.density);
					    }
					    if (ps.screenHeight != 0) {
					        params.putInt("screenHeight", ps.screenHeight);
					    }
					    if(ps.screenWidth != 0) {
					        params.putInt("screenWidth", ps.screenWidth);
					    }
					    target.onActivityResumed(params);
					} catch (Throwable e) {
					    AbTestLog.error("onActivityResumed", e);
					}
				}
				
				@Override
				public void onActivityPaused(Activity activity) {
					try {
                        service.onActivityPaused();
					} catch (Throwable e) {
					    AbTestLog.error("onActivityPaused", e);
					}
				};
        	});
        	
    	} catch (Throwable e) {
    	    AbTestLog.error("init" , e);
    	}
	}
	
	/**
	 * Never returns null; an unknown key yields the shared NoOpClient.
	 */
	public static ABTestClient getInstance(String appKey) {
		ABTestClient client = instances.get(appKey);
		if (client == null)
			client = NoOpClient.noOp;
		
		AbTestLog.logFormatted(null, "getInstance,appKey:%s", appKey);
		
		return client;
	}
	
	public ABTestSnapshot getSnapshot() {
        AbTestLog.logFormatted(null, "getSnapshot");
		// Each call wraps the same service in a new snapshot.
		return new ABTestSnapshot(service);
	}
	
	/**
	 * Null labels are logged and dropped before reaching the service; otherwise the map is
	 * converted to a Bundle and forwarded.
	 */
	public void setCustomLabels(Map<String, Object> extras) {
	    try {
	        String dataString = extras != null ? ABTestConverter.mapToJson(extras).toString(2) : null;
	        AbTestLog.logFormatted(null, "setCustomLabels,labels:%s" , dataString);
        } catch (Throwable e) {
            AbTestLog.error("trace error." , e);
        }
		
		try {
		    if(null == extras){
		        AbTestLog.debug("labels=null");
		        return ;
		    }
		    Bundle customLabels = ABTestConverter.toBundle(extras);
		    service.setCustomLabels(customLabels);
		} catch (Throwable e) {
            AbTestLog.error("getSnapshot", e);
		}
	}
	
	public void onNewIntent(Intent intent) {
	    try {
	        String dataString = intent != null ? intent.toString() : null;
	        AbTestLog.logFormatted(null, "onNewIntent,intent:%s" , dataString);
	    } catch (Throwable e) {
	        AbTestLog.error("trace error." , e);
	    }
	        
	    try {
		    // Only intents that carry a data string are forwarded, and only then is the skip flag
		    // set for the next resume.
		    if (intent != null && intent.getDataString() != null) {
		        service.onNewIntent(intent.getDataString());
			    
			    // 标记，使下一次 onActivityResumed 跳过处理
			    newIntentReceived = true;
		    }
        } catch (Throwable e) {
            AbTestLog.error("onNewIntent" , e);
        }
	}
	
	public void setListener(ABTestListener listener) {
        AbTestLog.logFormatted(null, "setListener,listener:%s" , listener);
        
	    try {
            service.setListener(listener);
        } catch (Throwable e) {
            AbTestLog.error("setListener" , e);
        }
	}
	
	private final ABTestService service;
	/**
	 * Static, so one flag is shared by every client and by the lifecycle callback registered in
	 * init.
	 */
	private static volatile boolean newIntentReceived = false;
	
	/**
	 * Builds a client without a service; NoOpClient uses it and overrides the public methods so
	 * none of them reach the null service.
	 */
	ABTestClient() {
		this(null);
	}
	
	private ABTestClient(ABTestService service) {
		this.service = service;
	}

	/**
	 * Stand-alone client for unregistered keys: variable getters return the caller's default,
	 * getTests an empty array, getTestByEventName null, and the setters do nothing.
	 */
	static final class NoOpClient extends ABTestClient {
		
		@SuppressLint("StaticFieldLeak")
		static final ABTestClient noOp = new NoOpClient();
		
		@Override
		public ABTestSnapshot getSnapshot() {
			return new ABTestSnapshot(null) {
				@Override
				public boolean getBooleanVar(String varName, boolean defaultValue) {
					return defaultValue;
				}
				
				@Override
				public String getStringVar(String varName, String defaultValue) {
					return defaultValue;
				}
				
				@Override
				public double getDoubleVar(String varName, double defaultValue) {
					return defaultValue;
				}
				
				@Override
				public TestInfo[] getTests() {
					return new TestInfo[0];
				}
				
				@Override
				public TestInfo getTestByEventName(String eventId) {
					return null;
				}
			};
		}
		
		@Override
		public void setCustomLabels(Map<String, Object> customProps) {}
		
		@Override
		public void onNewIntent(Intent intent) {}
		
		@Override
		public void setListener(ABTestListener listener) {}
	}
}
