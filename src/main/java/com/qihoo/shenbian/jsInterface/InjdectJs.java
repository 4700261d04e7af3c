/*
 * Registers a fixed set of script-facing objects on a BridgeWebView under their JavaScript names,
 * and checks whether a name belongs to that set. Each JsNode either holds one shared instance or a
 * class that is built fresh on each request. InjectAllJsNode asks each node for an object, hands
 * it the context before the webview, then adds it with addJavascriptInterface.
 */
package com.qihoo.shenbian.jsInterface;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.mywebview.BridgeWebView;

import java.lang.reflect.Constructor;

public class InjdectJs {
	// 添加所有的 js 调用节点.
	public enum JsNode {
		JS_LOGIN("around_login", null, JsLogin.class),
		JS_WEB_ACTION("around_web_action", null, JsWebAction.class),
		JS_SHAKE_AWARD("around_shake_award", null, JsShakeAward.class),
		JS_ANDROID_WEBVIEW("AndroidWebview", null, JsAndroidWebview.class),
		JS_LOCATION("position", Position.GetInstace(), null),
		JS_LIMITS("limits", JsLimits.GetInstace(), null);

		JsNode(String name, JsInterface instance, Class<? extends JsInterface> classobj) {
			this.name = name;
			this.mobj = instance;
			this.fclass = classobj;
		}

		/**
		 * Prefers the shared instance, so position and limits are the same object on every
		 * webview; otherwise calls the public no-argument constructor by reflection, logging and
		 * returning null if it is missing or throws.
		 */
		public JsInterface GetObject() {
			JsInterface jsInterface = null;
			if (this.mobj != null)
				jsInterface = this.mobj;
			else if (this.fclass != null) {
				try {
					Constructor<?> mcreator = this.fclass.getConstructor();
					if (mcreator != null)
						jsInterface = (JsInterface) mcreator.newInstance();
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}

			return jsInterface;
		}

		private String name;
		private JsInterface mobj;
		private Class<? extends JsInterface> fclass;
	}

	public static boolean InjectAllJsNode(Context ctx, BridgeWebView webview) {
		boolean result = false;

		if (webview != null) {
			JsNode[] nodes = JsNode.values();

			for (JsNode node : nodes) {
				JsInterface ctx_item = node.GetObject();
				// A null object, or one whose canInject is false, is skipped silently.
				if (ctx_item != null && ctx_item.canInject()) {
					ctx_item.setContext(ctx);
					ctx_item.setWebview(webview);
					webview.addJavascriptInterface(ctx_item, node.name);
				}
			}

			// True whenever the webview is non-null, even if no node was added.
			result = true;
		}

		return result;
	}

	public static boolean CheckIsOurInterface(String jsname) {
		boolean result = false;

		if (!TextUtils.isEmpty(jsname)) {
			JsNode[] nodes = JsNode.values();

			for (JsNode node : nodes) {
				// Case-insensitive, so "POSITION" matches position; empty or null input returns
				// false.
				if (jsname.equalsIgnoreCase(node.name)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}
}
