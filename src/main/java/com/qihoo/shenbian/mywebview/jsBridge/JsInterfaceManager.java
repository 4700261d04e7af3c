package com.qihoo.shenbian.mywebview.jsBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.shenbian.jsInterface.InjdectJs;
import com.qihoo.shenbian.mywebview.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Calls of the injected JS interfaces through prompt(), for pages that can't reach them directly:
 * the prompt message is {"obj": interface name, "func": method name, "args": [string arguments]}; the
 * method's result (as text) is the prompt's answer.
 */
public class JsInterfaceManager {
    private static JsInterfaceManager sInstance;

    public static synchronized JsInterfaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new JsInterfaceManager();
        }
        return sInstance;
    }

    /** True when the prompt was such a call and has been answered. */
    public boolean handleJsInterface(WebView view, String url, String message, String defaultValue,
                                     JsPromptResult result) {
        if (!(view instanceof BridgeWebView) || message == null || !message.trim().startsWith("{")) {
            return false;
        }
        try {
            JSONObject call = new JSONObject(message);
            String name = call.optString("obj");
            if (!InjdectJs.CheckIsOurInterface(name)) {
                return false;
            }
            Object target = ((BridgeWebView) view).getJavascriptInterface(name);
            if (target == null) {
                return false;
            }
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            Method method = findMethod(target.getClass(), call.optString("func"), count);
            if (method == null) {
                return false;
            }
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                values[i] = args.isNull(i) ? null : args.getString(i);
            }
            Object ret = method.invoke(target, values);
            if (result != null) {
                result.confirm(ret == null ? "" : String.valueOf(ret));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Method findMethod(Class<?> cls, String name, int count) {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                boolean allStrings = true;
                for (Class<?> type : method.getParameterTypes()) {
                    allStrings &= type == String.class;
                }
                if (allStrings) {
                    return method;
                }
            }
        }
        return null;
    }
}
