/*
 * Lets a feature object plug handler objects into five web-view event channels, and lets callers
 * send an event by method name to a list of features through reflection. Setting an extension
 * rebuilds that channel's name:argument-count method table and empties the per-instance receiver
 * cache. Each static raise call then goes through the features in list order: it finds the table
 * field and getter by their string names, caches the pair, and invokes the matching method. The
 * plain variant calls every match, the boolean one stops at the first true, and the object one
 * stops at the first non-null result. Optional timing adds per-feature, per-method milliseconds
 * and an overall nanosecond sum to static state shared by all instances.
 */
package com.qihoo.souplugin.browser.feature;

import android.text.TextUtils;
import android.util.Pair;

import com.qihoo.souplugin.browser.extension.Extension_WebChromeClient;
import com.qihoo.souplugin.browser.extension.Extension_WebViewAction;
import com.qihoo.souplugin.browser.extension.Extension_WebViewBaseUIEvent;
import com.qihoo.souplugin.browser.extension.Extension_WebViewClient;
import com.qihoo.souplugin.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.souplugin.browser.foundation.WebViewController;
import com.qihoo.souplugin.browser.foundation.WebViewEx;
import com.qihoo.souplugin.browser.ui.WebViewBaseUI;
import com.qihoo.souplugin.util.NoProguard;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class FeatureBase extends NoProguard {
	/**
	 * Bit flags tested against enablePerformanceTrace: 0x01 turns on per-method timing in
	 * callExtensionMethod, 0x02 turns on the overall timing in the raise helpers; with the value 0
	 * neither runs.
	 */
	private static final int ENABLE_FEATURE_PERFORMANCE_TRACE = 0x01;
	private static final int ENABLE_TOTAL_PERFORMANCE_TRACE = 0x02;
	/**
	 * Sentinel which, with nilReceiverObj, is stored in cachedReceiver to mark a lookup that found
	 * nothing. HashMap equality compares contents, so any empty method map also matches it and is
	 * treated as not found, which gives the same outcome since no method could be found in it.
	 */
	private static final Map<String, Method> nilMethodObj = new HashMap<String, Method>();
	private static final Object nilReceiverObj = new Object();

	private static int enablePerformanceTrace = 0;
	/**
	 * Static, so timings from all instances add up in one table keyed by the feature class.
	 */
	private static PerformanceTraceData performanceTraceData = new PerformanceTraceData();
	/**
	 * Sum in nanoseconds of the time spent in the raise helpers, printed in milliseconds by
	 * PerformanceTraceData.toString.
	 */
	private static long featureTotalDuration = 0;

	private WebViewController webViewController;
	/**
	 * Each table maps name:argument-count keys to the declared methods of the matching extension.
	 * The raise helpers reach these fields by their name strings, so renaming a field makes every
	 * lookup for it fail without an error.
	 */
	private Map<String, Method> webChromeClientMethodMap = new HashMap<String, Method>();
	private Map<String, Method> webViewClientMethodMap = new HashMap<String, Method>();
	private Map<String, Method> webViewActionMethodMap = new HashMap<String, Method>();
	private Map<String, Method> webViewBaseUIEventMethodMap = new HashMap<String, Method>();
	private Map<String, Method> webViewInterceptorMethodMap = new HashMap<String, Method>();
	/**
	 * Extension objects whose declared methods the raise helpers call; each one is set through its
	 * setter, which also rebuilds its table.
	 */
	private Extension_WebChromeClient extensionWebChromeClient;
	private Extension_WebViewClient extensionWebViewClient;
	private Extension_WebViewAction extensionWebViewAction;
	private Extension_WebViewBaseUIEvent extensionWebViewBaseUIEvent;
	private Extension_WebViewInterceptor extensionWebViewInterceptor;
	/**
	 * Per-instance cache of table and receiver pairs keyed by class and getter name; it is emptied
	 * as a whole whenever any extension is set.
	 */
	private ConcurrentHashMap<Pair<Class, String>, Pair<Map<String, Method>, Object>> cachedReceiver = new ConcurrentHashMap<Pair<Class, String>, Pair<Map<String, Method>, Object>>();

	/**
	 * Empty lifecycle hooks that subclasses can override.
	 */
	public void init() {}
	public void unInit() {}

	public void setWebViewController(WebViewController webViewController) {
		this.webViewController = webViewController;
	}

	public WebViewController getWebViewController() {
		return webViewController;
	}

	/**
	 * Any failure on the way, such as no controller being set, yields null instead of an
	 * exception; getWebView relies on this and does the same one level further.
	 */
	public WebViewBaseUI getWebViewBaseUI() {
		WebViewBaseUI webViewBaseUI = null;
		try {
			webViewBaseUI = this.getWebViewController().getWebViewBaseUI();
		} catch (Throwable e) {}

		return webViewBaseUI;
	}

	public WebViewEx getWebView() {
		WebViewEx webView = null;
		try {
			webView = this.getWebViewBaseUI().getWebView();
		} catch (Throwable e) {}

		return webView;
	}

	/**
	 * Default handler returns null for every event.
	 */
	public Object onReceiveEvent(String eventName, Object... args) { return null; }

	private String getMethodIdentify(String methodName, int methodArgsLen) {
		// Key combining name and argument count, e.g. a method show with two parameters gives
		// show:2; overloads with the same count share a key.
		return methodName + ":" + methodArgsLen;
	}

	private void enumExtensionMethod(Object extensionObj, Map<String, Method> methodMap) {
		// The map is rebuilt from the current extension object each time, and cached receivers
		// are dropped so that the next lookup finds the new one.
		methodMap.clear();
		cachedReceiver.clear();
		if (extensionObj != null) {
			try {
				// getDeclaredMethods covers only methods declared on the extension's own class, so
				// inherited methods it does not override get no entry and are never called.
				Method methods[] = extensionObj.getClass().getDeclaredMethods();
				for (Method method : methods) {
					// Extensions are mostly anonymous classes, whose methods reflection may not call
					// from this package unless they are made accessible.
					method.setAccessible(true);
					String methodIdentify = getMethodIdentify(method.getName(), method.getParameterTypes().length);
					if (methodMap.get(methodIdentify) != null) {
						// same name and argument count already registered; the later method replaces it
					}

					methodMap.put(methodIdentify, method);
				}
			} catch (Throwable e) {}
		}
	}

	private Object callExtensionMethod(Map<String, Method> methodMap, final Object receiver, String methodName, Object... args) {
		// The key uses args.length, so a call only matches a method with exactly that many
		// parameters; with no match or no receiver the method returns null without invoking
		// anything.
		Method methodObj = methodMap.get(getMethodIdentify(methodName, args.length));

		if (methodObj != null && receiver != null) {
			try {
				if ((enablePerformanceTrace & ENABLE_FEATURE_PERFORMANCE_TRACE) != 0) {
					long timeStart = System.currentTimeMillis();
					Object extensionResult = methodObj.invoke(receiver, args);
					long timeDuration = System.currentTimeMillis() - timeStart;
					// Calls that take under a millisecond by this clock are not recorded.
					if (timeDuration > 0) {
						Class clazz = receiver.getClass();
						// Walks outward through enclosing classes until it reaches a class whose
						// direct superclass is FeatureBase, so an anonymous extension declared
						// inside a direct subclass is charged to that subclass. If no such class
						// is found, clazz ends as null and nothing is recorded.
						while (clazz != null) {
							Class superClazz = clazz.getSuperclass();
							if (superClazz != null && superClazz.equals(FeatureBase.class)) {
								break;
							}
							clazz = clazz.getEnclosingClass();
						}

						if (clazz != null) {
							// Adds this call's milliseconds to the running total for the method
							// name, e.g. 3 ms then 5 ms gives 8; the inner map is put back so that
							// a newly created one gets stored.
							ConcurrentHashMap<String, Long> traceData = performanceTraceData.get(clazz);
							if (traceData == null) {
								traceData = new ConcurrentHashMap<String, Long>();
							}

							Long totalDuration = traceData.get(methodName);
							if (totalDuration == null) {
								totalDuration = 0L;
							}
							totalDuration += timeDuration;
							traceData.put(methodName, totalDuration);
							performanceTraceData.put(clazz, traceData);
						}
					}
					return extensionResult;
				}
				else {
					return methodObj.invoke(receiver, args);
				}
			} catch (InvocationTargetException e) {
				//assertion errors are rethrown on the UI thread, other errors are only printed
				if (e.getTargetException() != null
					&& this.getWebView() != null) {

					// Only the exact AssertionError class is rethrown; subclasses of it take the
					// print branch. Posting defers the throw to the web view's thread, outside
					// this method's catch.
					if (e.getTargetException().getClass().equals(AssertionError.class)) {
						this.getWebView().post(
								new Runnable() {
									@Override
									public void run() {
										throw (AssertionError)e.getTargetException();
									}
								});
					}
					else {
						e.getTargetException().printStackTrace();
					}
				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private Pair<Map<String, Method>, Object> getReceiverAndMethodMap(String methodMapName, String extensionGetterName, String methodName, Object... args) {
		//Firstly, get receiver
		Pair<Class, String> cachedKey = new Pair<Class, String>(getClass(), extensionGetterName);
		// Receiver lookups are cached per concrete subclass and getter name. A failed lookup is
		// cached as the nilMethodObj/nilReceiverObj pair, so reflection runs at most once per key
		// until a setter of an extension clears the cache.
		Pair<Map<String, Method>, Object> result = cachedReceiver.get(cachedKey);
		if (result == null) {
			Field methodMap = null;
			Method extensionGetter = null;
			// Searches from the concrete class up the superclass chain, and both names must be
			// declared on the same class in one pass. For the private fields here the match is
			// normally FeatureBase itself. The loop also ends once both are found even if the
			// extension is unset, which leaves result null.
			for (Class clazz = getClass(); (methodMap == null || extensionGetter == null) && clazz != null; clazz = clazz.getSuperclass()) {
				try {
					methodMap = clazz.getDeclaredField(methodMapName);
					extensionGetter = clazz.getDeclaredMethod(extensionGetterName, (Class[]) null);

					methodMap.setAccessible(true);
					extensionGetter.setAccessible(true);

					@SuppressWarnings("unchecked")
					Map<String, Method> tmpMethodMap = (Map<String, Method>) methodMap.get(this);
					// Invoking the getter dispatches virtually, so a subclass override of it
					// supplies the receiver.
					Object tmpReceiver = extensionGetter.invoke(this, (Object[]) null);

					// A pair is cached here only when the extension is set; an unset extension
					// falls through to the sentinel entry below, which stays until a setter clears
					// the cache.
					if (tmpMethodMap != null && tmpReceiver != null) {
						result = new Pair<Map<String, Method>, Object>(tmpMethodMap, tmpReceiver);
						cachedReceiver.put(cachedKey, result);
						break;
					}
				} catch (NoSuchFieldException e) {
				} catch (NoSuchMethodException e) {
				} catch (InvocationTargetException e) {
				} catch (IllegalAccessException e) {
				}
			}
		}

		if (result == null
			|| nilMethodObj.equals(result.first)
			|| nilReceiverObj.equals(result.second)) {

			if (result == null) {
				cachedReceiver.put(cachedKey, new Pair<Map<String, Method>, Object>(nilMethodObj, nilReceiverObj));
			}

			//Not Find
			result = null;
		}
		else if (result.first.get(getMethodIdentify(methodName, args.length)) == null) {
			//Find receiver, don't find methodName
			result = null;
		}

		return result;
	}

	/**
	 * Calls the named method on every feature in the list that has it, in list order, and ignores
	 * the results; null entries are skipped.
	 */
	private static void raiseExtension(List<FeatureBase> featureCallerList, String methodMapName, String extensionGetterName, String methodName, Object... args) {
		if (featureCallerList != null) {
			long timeStart = System.nanoTime();
			try {
				Pair<Map<String, Method>, Object> receiver = null;
				for (FeatureBase featureCaller : featureCallerList) {
					if (featureCaller != null) {
						receiver = featureCaller.getReceiverAndMethodMap(methodMapName, extensionGetterName, methodName, args);
						if (receiver != null) {
							featureCaller.callExtensionMethod(receiver.first, receiver.second, methodName, args);
						}
					}
				}
			} finally {
				// Inside finally, so the time is counted even if a call throws out of the loop.
				if ((enablePerformanceTrace & ENABLE_TOTAL_PERFORMANCE_TRACE) != 0) {
					featureTotalDuration += (System.nanoTime() - timeStart);
				}
			}
		}
	}

	/**
	 * Returns true at the first feature whose method returns Boolean true, and later features are
	 * then not called. Null or false results move on to the next feature; with no true result, or
	 * a null list, the answer is false.
	 */
	private static boolean raiseExtensionWithBooleanResult(List<FeatureBase> featureCallerList, String methodMapName, String extensionGetterName, String methodName, Object... args) {
		if (featureCallerList != null) {
			long timeStart = System.nanoTime();
			try {
				Pair<Map<String, Method>, Object> receiver = null;
				for (FeatureBase featureCaller : featureCallerList) {
					if (featureCaller != null) {
						receiver = featureCaller.getReceiverAndMethodMap(methodMapName, extensionGetterName, methodName, args);
						if (receiver != null) {
							Boolean result = (Boolean) featureCaller.callExtensionMethod(receiver.first, receiver.second, methodName, args);
							if (result != null && result == true) {
								return true;
							}
						}
					}
				}
			} finally {
				if ((enablePerformanceTrace & ENABLE_TOTAL_PERFORMANCE_TRACE) != 0) {
					featureTotalDuration += (System.nanoTime() - timeStart);
				}
			}
		}

		return false;
	}

	/**
	 * Returns the first non-null result in list order and skips the remaining features; returns
	 * null when none gives one.
	 */
	private static Object raiseExtensionWithObjectResult(List<FeatureBase> featureCallerList, String methodMapName, String extensionGetterName, String methodName, Object... args) {
		if (featureCallerList != null) {
			long timeStart = System.nanoTime();
			try {
				Object extensionResult;
				Pair<Map<String, Method>, Object> receiver = null;
				for (FeatureBase featureCaller : featureCallerList) {
					if (featureCaller != null) {
						receiver = featureCaller.getReceiverAndMethodMap(methodMapName, extensionGetterName, methodName, args);
						if (receiver != null) {
							extensionResult = featureCaller.callExtensionMethod(receiver.first, receiver.second, methodName, args);
							if (extensionResult != null) {
								return extensionResult;
							}
						}
					}
				}
			} finally {
				if ((enablePerformanceTrace & ENABLE_TOTAL_PERFORMANCE_TRACE) != 0) {
					featureTotalDuration += (System.nanoTime() - timeStart);
				}
			}

		}

		return null;
	}

	//--------------------------------Extension_WebChromeClient----------------------------------------
	public Extension_WebChromeClient getExtensionWebChromeClient() { return extensionWebChromeClient; }

	/**
	 * Setting the extension, null included, rebuilds this channel's table and empties the whole
	 * receiver cache, so the change takes effect on the next raise call.
	 */
	public void setExtensionWebChromeClient(Extension_WebChromeClient extensionWebChromeClient) {
		this.extensionWebChromeClient = extensionWebChromeClient;

		enumWebChromeClientMethod();
	}

	private void enumWebChromeClientMethod() {
		enumExtensionMethod(getExtensionWebChromeClient(), webChromeClientMethodMap);
	}

	public static void raiseWebChromeClientExtension(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		// The field and getter names are passed as strings and must match the declarations in this
		// class.
		raiseExtension(featureCallerList, "webChromeClientMethodMap", "getExtensionWebChromeClient", methodName, args);
	}

	public static boolean raiseWebChromeClientExtensionWithBooleanResult(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		return raiseExtensionWithBooleanResult(featureCallerList, "webChromeClientMethodMap", "getExtensionWebChromeClient", methodName, args);
	}

	public static Object raiseWebChromeClientExtensionWithObjectResult(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		return raiseExtensionWithObjectResult(featureCallerList, "webChromeClientMethodMap", "getExtensionWebChromeClient", methodName, args);
	}

	//--------------------------------Extension_WebViewClient----------------------------------------
	public Extension_WebViewClient getExtensionWebViewClient() { return extensionWebViewClient; }

	public void setExtensionWebViewClient(Extension_WebViewClient extensionWebViewClient) {
		this.extensionWebViewClient = extensionWebViewClient;

		enumWebViewClientMethod();
	}

	private void enumWebViewClientMethod() {
		enumExtensionMethod(getExtensionWebViewClient(), webViewClientMethodMap);
	}

	public static void raiseWebViewClientExtension(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		raiseExtension(featureCallerList, "webViewClientMethodMap", "getExtensionWebViewClient", methodName, args);
	}

	public static boolean raiseWebViewClientExtensionWithBooleanResult(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		return raiseExtensionWithBooleanResult(featureCallerList, "webViewClientMethodMap", "getExtensionWebViewClient", methodName, args);
	}

	public static Object raiseWebViewClientExtensionWithObjectResult(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		return raiseExtensionWithObjectResult(featureCallerList, "webViewClientMethodMap", "getExtensionWebViewClient", methodName, args);
	}

	//--------------------------------Extension_WebViewAction----------------------------------------
	public Extension_WebViewAction getExtensionWebViewAction() { return extensionWebViewAction; }

	public void setExtensionWebViewAction(Extension_WebViewAction extensionWebViewAction) {
		this.extensionWebViewAction = extensionWebViewAction;

		enumWebViewActionMethod();
	}

	private void enumWebViewActionMethod() {
		enumExtensionMethod(getExtensionWebViewAction(), webViewActionMethodMap);
	}

	public static void raiseWebViewActionExtension(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		raiseExtension(featureCallerList, "webViewActionMethodMap", "getExtensionWebViewAction", methodName, args);
	}

	public static boolean raiseWebViewActionExtensionWithBooleanResult(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		return raiseExtensionWithBooleanResult(featureCallerList, "webViewActionMethodMap", "getExtensionWebViewAction", methodName, args);
	}

	//--------------------------------Extension_WebViewBaseUIEvent----------------------------------------
	public Extension_WebViewBaseUIEvent getExtensionWebViewBaseUIEvent() { return extensionWebViewBaseUIEvent; }

	public void setExtensionWebViewBaseUIEvent(Extension_WebViewBaseUIEvent extensionWebViewUIEvent) {
		this.extensionWebViewBaseUIEvent = extensionWebViewUIEvent;

		enumWebViewBaseUIEventMethod();
	}

	private void enumWebViewBaseUIEventMethod() {
		enumExtensionMethod(getExtensionWebViewBaseUIEvent(), webViewBaseUIEventMethodMap);
	}

	public static void raiseWebViewBaseUIExtension(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		raiseExtension(featureCallerList, "webViewBaseUIEventMethodMap", "getExtensionWebViewBaseUIEvent", methodName, args);
	}

	//--------------------------------Extension_WebViewInterceptor----------------------------------------
	public Extension_WebViewInterceptor getExtensionWebViewInterceptor() { return extensionWebViewInterceptor; }

	public void setExtensionWebViewInterceptor(Extension_WebViewInterceptor extensionWebViewInterceptor) {
		this.extensionWebViewInterceptor = extensionWebViewInterceptor;

		enumWebViewInterceptorMethod();
	}

	private void enumWebViewInterceptorMethod() {
		enumExtensionMethod(getExtensionWebViewInterceptor(), webViewInterceptorMethodMap);
	}

	public static boolean raiseWebViewInterceptorExtensionWithBooleanResult(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		return raiseExtensionWithBooleanResult(featureCallerList, "webViewInterceptorMethodMap", "getExtensionWebViewInterceptor", methodName, args);
	}

	public static Object raiseWebViewInterceptorExtensionWithObjectResult(List<FeatureBase> featureCallerList, String methodName, Object... args) {
		return raiseExtensionWithObjectResult(featureCallerList, "webViewInterceptorMethodMap", "getExtensionWebViewInterceptor", methodName, args);
	}

	/**
	 * Timing table keyed by feature class; each entry maps a method name to its total
	 * milliseconds.
	 */
	private static class PerformanceTraceData
		extends ConcurrentHashMap<Class<? extends FeatureBase>, ConcurrentHashMap<String, Long>> {

		private static final long serialVersionUID = -6117552955596083749L;

		private String prettyClassName(String className) {
			// Removes each listed package text wherever it occurs, and turns a null name into an
			// empty one.
			String prettyName = className == null ? "" : className.replace("com.qihoo.haosou.", "").replace("browser.", "").replace("feature.", "");
			// For an odd length, drops the middle character and keeps one copy when both halves
			// match, e.g. Ab$Ab has length 5 and halves Ab and Ab, so it becomes Ab.
			if (prettyName.length() > 0 && prettyName.length() % 2 == 1) {
				String firstHalf = prettyName.substring(0, prettyName.length() / 2);
				String secondHalf = prettyName.substring(prettyName.length() / 2 + 1);

				if (!TextUtils.isEmpty(firstHalf)
					&& !TextUtils.isEmpty(secondHalf)
					&& firstHalf.equals(secondHalf)) {
					prettyName = firstHalf;
				}
			}

			return prettyName;
		}

		@Override
		public String toString() {
			// Sorted by total duration, largest first; durations are the keys, so entries with the
			// same total keep only the last line put.
			Map<Long, String> sortedMap = new TreeMap<Long, String>(
				new Comparator<Long>() {
					@Override
					public int compare(Long lhs, Long rhs) {
						return rhs.compareTo(lhs);
					}
		        });

			for (Class<? extends FeatureBase> featureBaseClass : this.keySet()) {
				ConcurrentHashMap<String, Long> traceData = this.get(featureBaseClass);
				for (String methodName : traceData.keySet()) {
					Long duration = traceData.get(methodName);
					sortedMap.put(duration, prettyClassName(featureBaseClass.getName()) + ":" + methodName + ": " + duration + "ms\n");
				}
			}

	    	StringBuilder stringBuilder = new StringBuilder();
	    	stringBuilder.append("->\n");
			for (String log : sortedMap.values()) {
				stringBuilder.append(log);
			}

			// The overall line appears only when the total timer has recorded something.
			if (featureTotalDuration != 0) {
				stringBuilder.append("Σ=").append(TimeUnit.NANOSECONDS.toMillis(featureTotalDuration)).append("ms\n");
			}

			return stringBuilder.toString();
		}
	}
}
