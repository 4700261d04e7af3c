/*
 * Binds native bridge objects to a WebView under fixed JavaScript names. Each JsNode entry pairs a
 * name with either a ready object or a class to build. InjectAllJsNode walks every entry, obtains
 * its object, gives that object the context and WebView, and registers it with
 * addJavascriptInterface.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.souplugin.jsInterface.JsDidiCall;
import com.qihoo.souplugin.jsInterface.JsInterface;

import java.lang.reflect.Constructor;

public class InjectJsInterface {

    @SuppressLint("JavascriptInterface")
    public static boolean InjectAllJsNode(Context context, WebView web){
        boolean ret = false;
        // Returns false only for a null WebView. Entries that yield no object, or whose object
        // refuses injection, are skipped without changing the result.
        if (web != null){
            for (JsNode node : JsNode.values()) {
                JsInterface obj = node.GetObject();
                if (obj != null && obj.canInject()) {
                    obj.setContext(context);
                    obj.setWebview(web);
                    web.addJavascriptInterface(obj, node.name);
                }
            }
            ret = true;
        }

        return ret;
    }

    public enum  JsNode
    {
        /**
         * No ready object is given, so GetObject builds a new JsDidiCall through its public
         * no-argument constructor on each call.
         */
        JS_NEARBY("didisdk",null,JsDidiCall.class);

        private String name;
        private JsInterface mobj;
        private Class<? extends JsInterface> fclass;

        JsNode(String name,JsInterface obj, Class<? extends JsInterface> clz)
        {
            this.name = name;
            this.mobj = obj;
            this.fclass = clz;
        }

        public JsInterface GetObject()
        {
            if (mobj != null)
            {
                return mobj;
            }

             if (fclass != null)
             {
                JsInterface jsobj = null;
                // Any reflection failure is logged and null is returned, such as a missing public
                // no-argument constructor or a constructor that throws. The injector then skips
                // that entry.
                try {
                    Constructor<? extends JsInterface> ctor = fclass.getConstructor();
                    if (ctor != null) {
                        jsobj = ctor.newInstance();
                    }
                }catch (Exception e){
                    LogUtils.e(e);
                }

                return jsobj;
            }
            return null;
        }
    }

}
