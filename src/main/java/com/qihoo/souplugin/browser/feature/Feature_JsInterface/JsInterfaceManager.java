package com.qihoo.souplugin.browser.feature.Feature_JsInterface;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Java objects reachable from a page's script where WebView.addJavascriptInterface is not used
 * (before Android 4.2): each object becomes a script object whose methods call prompt() with a
 * JSON message {obj, func, args}; onJsPrompt hands the message here, the method runs and its
 * result answers the prompt.
 */
public class JsInterfaceManager {
    static final String PROMPT_TAG = "JsInterfaceManager:";

    private static JsInterfaceManager sInstance;

    /** Objects that answer prompts by name, for any page. */
    private final Map<String, Object> mHandleJsMap = new HashMap<String, Object>();
    /** The objects added to each web view, by name, injected into its pages. */
    private final Map<WebView, Map<String, Object>> mWebViewInterfaces = new WeakHashMap<WebView, Map<String, Object>>();

    public static synchronized JsInterfaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new JsInterfaceManager();
        }
        return sInstance;
    }

    /** Appends the script that defines window[name] with obj's public methods. */
    public void createJsMethod(String name, Object obj, StringBuilder container) {
        container.append("if(typeof(window.").append(name).append(")=='undefined'){window.").append(name).append("={");
        boolean first = true;
        for (Method method : obj.getClass().getMethods()) {
            if (method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            if (!first) {
                container.append(',');
            }
            first = false;
            container.append(method.getName()).append(":function(){return prompt(JSON.stringify({obj:'").append(name)
                    .append("',func:'").append(method.getName())
                    .append("',args:Array.prototype.slice.call(arguments)}),'").append(PROMPT_TAG).append("');}");
        }
        container.append("};}");
    }

    public synchronized void addHandleJsMap(String name, Object obj) {
        mHandleJsMap.put(name, obj);
    }

    public synchronized void addJavascriptInterface(WebView webView, Object obj, String name) {
        Map<String, Object> interfaces = mWebViewInterfaces.get(webView);
        if (interfaces == null) {
            interfaces = new LinkedHashMap<String, Object>();
            mWebViewInterfaces.put(webView, interfaces);
        }
        interfaces.put(name, obj);
    }

    public synchronized void removeJavascriptInterface(WebView webView, String name) {
        Map<String, Object> interfaces = mWebViewInterfaces.get(webView);
        if (interfaces != null) {
            interfaces.remove(name);
        }
    }

    /** Defines the web view's added objects in its current page. */
    public void injectJavascriptInterfaces(WebView webView, String url) {
        Map<String, Object> interfaces;
        synchronized (this) {
            interfaces = mWebViewInterfaces.get(webView);
            if (interfaces == null || interfaces.isEmpty()) {
                return;
            }
            interfaces = new LinkedHashMap<String, Object>(interfaces);
        }
        StringBuilder script = new StringBuilder("javascript:(function(){");
        for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
            createJsMethod(entry.getKey(), entry.getValue(), script);
        }
        script.append("})();");
        webView.loadUrl(script.toString());
    }

    /** Runs the call of a bridge prompt and answers it; false for any other prompt. */
    public boolean handleJsInterface(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        if (!PROMPT_TAG.equals(defaultValue)) {
            return false;
        }
        String answer = "";
        try {
            JSONObject call = new JSONObject(message);
            Object target = findObject(webView, call.getString("obj"));
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            if (target != null) {
                for (Method method : target.getClass().getMethods()) {
                    if (method.getName().equals(call.getString("func")) && method.getParameterTypes().length == count) {
                        Object value = method.invoke(target, convert(method.getParameterTypes(), args));
                        answer = value == null ? "" : String.valueOf(value);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        result.confirm(answer);
        return true;
    }

    private synchronized Object findObject(WebView webView, String name) {
        Map<String, Object> interfaces = mWebViewInterfaces.get(webView);
        if (interfaces != null && interfaces.containsKey(name)) {
            return interfaces.get(name);
        }
        return mHandleJsMap.get(name);
    }

    private static Object[] convert(Class<?>[] types, JSONArray args) throws Exception {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.isNull(i) ? null : args.get(i);
            Class<?> type = types[i];
            if (type == int.class || type == Integer.class) {
                values[i] = args.getInt(i);
            } else if (type == long.class || type == Long.class) {
                values[i] = args.getLong(i);
            } else if (type == boolean.class || type == Boolean.class) {
                values[i] = args.getBoolean(i);
            } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                double d = args.getDouble(i);
                values[i] = (type == float.class || type == Float.class) ? (Object) (float) d : (Object) d;
            } else {
                values[i] = arg == null ? null : String.valueOf(arg);
            }
        }
        return values;
    }

    /** Forgets every object, when the browser closes. */
    public synchronized void destory() {
        mHandleJsMap.clear();
        mWebViewInterfaces.clear();
    }
}
