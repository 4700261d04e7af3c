/*
 * Owns one WebViewBaseUI and a priority-ordered list of FeatureBase plug-ins, and wires that list
 * into both WebView client extensions so page events reach every feature. Features are unique per
 * class. Each feature's priority is stored in a class-keyed map, and the list is kept sorted by
 * that priority, highest first. Navigation and query methods delegate to the WebView and swallow
 * any Throwable, so a missing WebView yields defaults instead of crashes. Construction builds the
 * UI first and then registers the JS-inject and JS-interface features; destroy reverses this by
 * notifying features, tearing down the WebView and dropping the UI.
 */
package com.qihoo.souplugin.browser.foundation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.ApkUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.browser.feature.FeatureBase;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.Feature_JsInject;
import com.qihoo.souplugin.browser.feature.Feature_JsInterface.Feature_JsInterface;
import com.qihoo.souplugin.browser.ui.WebViewBaseUI;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewController {
    protected Context context;
    /**
     * A copy-on-write list: loops iterate a snapshot, so features added or removed during a
     * dispatch loop do not throw and are not seen by that loop.
     */
    List<FeatureBase>         featureList       = new CopyOnWriteArrayList<>();
    /**
     * Keyed by feature class, which is why only one feature per class may be registered; the
     * comparator reads priorities from here.
     */
    ConcurrentHashMap<Class<? extends FeatureBase>, FeaturePriority> mFeaturePriorityMap = new ConcurrentHashMap<>();
    private WebViewBaseUI     webViewBaseUI;

    private FeatureBase       mFeature_JsInject;
    private FeatureBase       mFeature_JsInterface;
    /**
     * Static, so the debug decision is shared by all controllers and made at most once per
     * process.
     */
    private static DebugStatus debugStatus = DebugStatus.DEBUG_OFF;

    private enum DebugStatus {
        DEBUG_ON,
        DEBUG_OFF,
        RELEASE_PACK,
        UNSUPPORT_OS
    }

    public WebViewController(Context context) {
        this.context = context;

        initWebViewUI();
        // By now webViewBaseUI is set, so both features are initialised immediately by addFeature.
        // JsInject gets priority 0 and JsInterface gets 127, which places JsInterface ahead of
        // JsInject in the list.
        setJsInjectEnabled(true);
        setJsInterfaceEnabled(true);
    }

    private void initWebViewUI() {
        // Assigned before the WebView check, so addFeature will still call init even when
        // getWebView returned null.
        webViewBaseUI = new WebViewBaseUI(context);
        if (webViewBaseUI.getWebView() != null) {
            // set WebViewExtension
            // 设置WebViewBaseUI
            webViewBaseUI.setFeatureList(featureList);
            webViewBaseUI.setWebViewController(this);
            WebViewClientExtension webViewClient = new WebViewClientExtension(featureList);
            WebChromeClientExtension webChromeClient = new WebChromeClientExtension(featureList);
            webViewBaseUI.getWebView().setWebChromeClient(webChromeClient);
            webViewBaseUI.getWebView().setWebViewClient(webViewClient);


            // Runs inside the constructor before any addFeature call, so the list is still empty
            // here.
            for(FeatureBase featureObj : featureList){
                if(featureObj != null){
                    featureObj.setWebViewController(this);
                    featureObj.init();
                }
            }
        }

    }


    private void turnDebugSwitchOn() {
        // Any state other than DEBUG_OFF is final, so the package and OS checks run only on the
        // first call.
        if (debugStatus == DebugStatus.DEBUG_ON || debugStatus == DebugStatus.RELEASE_PACK
                || debugStatus == DebugStatus.UNSUPPORT_OS) {
            return;
        }
        boolean isReleasePack = ApkUtil.isProductionPackage(AppGlobal.getBaseApplication()
                .getApplicationContext());
        if (isReleasePack) {
            debugStatus = DebugStatus.RELEASE_PACK;
            return;
        }
        // Below API 19, WebView has no setWebContentsDebuggingEnabled, so the status is pinned to
        // UNSUPPORT_OS.
        if (Build.VERSION.SDK_INT < 19) {
            debugStatus =  DebugStatus.UNSUPPORT_OS;
            return;
        }

        try {
            // Set before the reflective call, so a failed invoke still leaves DEBUG_ON and is not
            // retried; the Throwable is swallowed.
            debugStatus =  DebugStatus.DEBUG_ON;

            // setWebContentsDebuggingEnabled是静态的
            Method method = WebView.class.getDeclaredMethod("setWebContentsDebuggingEnabled",
                    new Class[]{Boolean.TYPE});
            // The method is static, so the target argument is ignored by reflection.
            method.invoke(WebView.class, true);
        } catch (Throwable tr) {
        }
    }

    /** get Context **/
    public Context getContext() {
        return this.context;
    }

    /** set WebViewBaseUI **/
    public void setWebViewBaseUI(WebViewBaseUI webViewBaseUI) {
        this.webViewBaseUI = webViewBaseUI;
    }

    /** get WebViewBaseUI **/
    public WebViewBaseUI getWebViewBaseUI() {
        return this.webViewBaseUI;
    }

    /** get WebView **/
    public WebViewEx getWebView() {
        WebViewEx webView = null;
        try {
            // A null webViewBaseUI throws here and is caught, so callers receive null rather than
            // an exception.
            webView = getWebViewBaseUI().getWebView();
        } catch (Throwable th) {

        }
        return webView;
    }

    /** add Feature **/
    public void addFeature(FeatureBase featureObj) {
        addFeature(featureObj, FeaturePriority.PRIORITY_MEDIUM());
    }

    public void addFeature(FeatureBase featureObj, FeaturePriority.LowerPriorityBuilder priorityBuilder) {
        // If the reference class has no priority, the new feature falls back to medium (256).
        // Otherwise it takes one less: reference 128 gives 127. A reference at 0 gives -1, which
        // is invalid, so the feature shares 0.
        FeaturePriority referPriority = mFeaturePriorityMap.get(priorityBuilder.clazz);
        if (referPriority == null) {
            addFeature(featureObj);
        } else {
            int destPriority = referPriority.getPriorityValue() - 1;
            if (FeaturePriority.isValidPriority(destPriority)) {
                addFeature(featureObj, new FeaturePriority(destPriority));
            } else {
                addFeature(featureObj, new FeaturePriority(referPriority.getPriorityValue()));
            }
        }
    }

    public void addFeature(FeatureBase featureObj, FeaturePriority priority) {

        // 判断是否有相同类型的Feature
        for (FeatureBase f : featureList) {
            if (f.getClass().equals(featureObj.getClass())) {
                return;
            }
        }

        mFeaturePriorityMap.put(featureObj.getClass(), priority);
        FeaturePriorityComparator compartor = new FeaturePriorityComparator();
        int index = -1;
        // The new feature is inserted before the first entry whose priority is lower or equal. For
        // example, adding 127 to [512, 256, 0] compares 512 and 256 as greater and 0 as less, so
        // index 2 gives [512, 256, 127, 0]. An equal priority goes ahead of the existing entries;
        // if no entry qualifies, it is appended.
        for (FeatureBase f : featureList) {
            if (compartor.compare(f, featureObj) <= 0) {
                index = featureList.indexOf(f);
                break;
            }
        }
        if (index == -1) {
            featureList.add(featureObj);
        } else {
            featureList.add(index, featureObj);
        }
        featureObj.setWebViewController(this);

        // Before a UI exists, features are only registered; after destroy clears the UI, new
        // features are no longer initialised.
        if (webViewBaseUI != null) {
            featureObj.init();
        }
    }

    /** remove Feature **/
    public void removeFeature(FeatureBase featureObj) {
        // The feature is uninitialised before its controller is cleared, so unInit can still reach
        // the controller. A null or unknown feature is a no-op, which makes disabling a
        // never-created JS feature harmless.
        if (featureList.indexOf(featureObj) != -1) {
            featureObj.unInit();
            featureObj.setWebViewController(null);
            featureList.remove(featureObj);
            mFeaturePriorityMap.remove(featureObj.getClass());
        }
    }


    /**
     * 用于在Remove/Add Feature与WebView的生命周期同步时使用
     */
    public void removeAllFeatures() {
        for(FeatureBase featureObj : featureList){
            featureObj.unInit();
            featureObj.setWebViewController(null);
        }
        featureList.clear();
        mFeaturePriorityMap.clear();
    }


    /**
     * 根据类型获取Feature
     */
    public FeatureBase getFeature(Class<? extends FeatureBase> featureClass) {

        FeatureBase featureObj = null;
        for (FeatureBase f : featureList) {
            // Matches the exact runtime class only, so subclasses of featureClass are not found.
            if (f.getClass().equals(featureClass)) {
                featureObj = f;
                break;
            }
        }

        return featureObj;
    }

    /**
     * 将消息派发到指定类型的Feature
     */
    public Object raiseEventToFeature(Class<? extends FeatureBase> featureClass, String eventName, Object... info) {

        for (FeatureBase f : featureList) {
            if (f.getClass().equals(featureClass)) {
                // Only the first exact-class match receives the event. A null return cannot be
                // told apart from no matching feature.
                return f.onReceiveEvent(eventName, info);
            }
        }
        return null;
    }

    // loadUrl  调用WebView.loadUrl
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Null or empty URLs are ignored. Headers are used only when the map is non-empty;
        // otherwise the plain overload is called.
        if(!TextUtils.isEmpty(url)) {
            try {
                if (webViewBaseUI != null) {
                    // Hides any unsafe-URL view before navigating, as goBack and goForward also
                    // do.
                    webViewBaseUI.showUrlUnsafeView(false);
                }
                if (additionalHttpHeaders != null && additionalHttpHeaders.size() != 0) {
                    getWebView().loadUrl(url, additionalHttpHeaders);
                } else {
                    getWebView().loadUrl(url);
                }
            } catch (Throwable th) {

            }
        }
    }


    public void reload() {
        try {
            getWebView().reload();
        } catch (Throwable th) {

        }
    }


    public void goBack() {
        try {
            if (webViewBaseUI != null) {
                webViewBaseUI.showUrlUnsafeView(false);
            }
            getWebView().goBack();
        } catch (Throwable th) {

        }

    }


    public void goForward() {
        try {
            if (webViewBaseUI != null) {
                webViewBaseUI.showUrlUnsafeView(false);
            }
            getWebView().goForward();
        } catch (Throwable th) {

        }

    }


    public boolean canGoBack() {
        boolean result = false;
        if (getWebView() != null) {

            WebBackForwardList mWebBackForwardList = getWebView().copyBackForwardList();
            if (mWebBackForwardList == null) {
                result = getWebView().canGoBack();
            } else {
                int curindex  = mWebBackForwardList.getCurrentIndex();
                // A previous entry that is about:blank or has no URL counts as no history. For
                // example, the list [about:blank, page] at index 1 returns false even though
                // WebView could go back.
                if (curindex > 0) {
                    String urlPrev = mWebBackForwardList.getItemAtIndex(curindex - 1).getUrl();
                    if (urlPrev == null || urlPrev.equals("about:blank")) {
                        result = false;
                    } else {
                        result = getWebView().canGoBack();
                    }
                } else {
                    result =  getWebView().canGoBack();
                }
            }
        }
        return result;

    }


    public boolean canGoForward() {
        return getWebView() == null ? false : getWebView().canGoForward();
    }

    public void destroy() {
        if (getWebViewBaseUI() != null && getWebView() != null) {
            // Features are notified while still registered, before the WebView is detached and
            // cleared.
            FeatureBase.raiseWebViewActionExtension(featureList, "preAction_destroy");
            ((ViewGroup)getWebView().getParent()).removeAllViews();
            clearContent();
            clearHistory();
            // Features are removed after content and history are cleared but before the WebView is
            // paused and destroyed.
            removeAllFeatures();
            getWebView().onPause();
            getWebView().destroy();
            getWebViewBaseUI().removeAllViews();
            // With the UI gone, getWebView now returns null, so later calls to this controller
            // fall into the caught exceptions and return defaults.
            this.setWebViewBaseUI(null);
            FeatureBase.raiseWebViewActionExtension(featureList, "postAction_destroy");
        }
    }



    public void clearHistory() {
        try {
            getWebView().clearHistory();
        } catch (Throwable th) {

        }
    }


    public void clearContent() {
        try {
            getWebView().clearContent();
        } catch (Throwable th) {

        }
    }


    public String getUrl() {
        // The empty string is returned only when the call throws; a null from WebView itself is
        // passed through. The following getters follow the same pattern.
        String url = "";
        try {
            url = getWebView().getUrl();
        } catch (Throwable th) {

        }
        return url;
    }


    public String getOriginalUrl() {
        String url = "";
        try {
            url = getWebView().getOriginalUrl();
        } catch (Throwable th) {

        }
        return url;
    }


    public String getTitle() {
        String title = "";
        try {
            title = getWebView().getTitle();
        } catch (Throwable th) {

        }
        return title;
    }


    public String getReferer() {
        String referer = "";
        try {
            referer = getWebView().getReferer();
        } catch (Throwable th) {

        }
        return referer;
    }


    public void setReferer(String referer) {
        try {
            getWebView().setReferer(referer);
        } catch (Throwable th) {

        }

    }


    public Bitmap getFavicon() {
        Bitmap b = null;
        try {
            b = getWebView().getFavicon();
        } catch (Exception e) {
        }
        return b;
    }


    public void onPause() {
        try {
            // Looked up by name at runtime on the WebView's actual class; any failure is silently
            // ignored.
            getWebView().getClass().getMethod("onPause").invoke(getWebView());
        } catch (Throwable th) {

        }
    }


    public void onResume() {
        try {
            getWebView().getClass().getMethod("onResume").invoke(getWebView());
        } catch (Throwable th) {

        }
    }

    public void setJsInjectEnabled(boolean enabled) {
        if (enabled) {
            if (mFeature_JsInject == null) {
                mFeature_JsInject = new Feature_JsInject(this);
            }
            addFeature(mFeature_JsInject, FeaturePriority.PRIORITY_LAST());
        } else {
            removeFeature(mFeature_JsInject);
        }
    }

    public void setJsInterfaceEnabled(boolean enabled) {
        if (enabled) {
            if (mFeature_JsInterface == null) {
                mFeature_JsInterface = Feature_JsInterface.getInstance();
            }
            // Priority 127 is one below LOW and still above JsInject at 0.
            addFeature(mFeature_JsInterface, FeaturePriority.PRIORITY_LOW(-1));
        } else {
            removeFeature(mFeature_JsInterface);
        }
    }

    private class FeaturePriorityComparator implements Comparator<FeatureBase> {

        @Override
        public int compare(FeatureBase arg0, FeatureBase arg1) {
            FeaturePriority priority0 = mFeaturePriorityMap.get(arg0.getClass());
            FeaturePriority priority1 = mFeaturePriorityMap.get(arg1.getClass());
            if (priority0 != null && priority1 != null) {
                // Both values lie between 0 and 512, so the subtraction cannot overflow. A class
                // missing from the map compares as equal, which puts a new feature ahead of it.
                return priority0.getPriorityValue() - priority1.getPriorityValue();
            }
            return 0;
        }
    }

    /**
     * A priority value limited to 0..512, where a higher value means earlier in the feature list.
     */
    public static class FeaturePriority {
        public static final int PRIORITY_LAST = 0;
        public static final int PRIORITY_LOW = 128;
        public static final int PRIORITY_MEDIUM = 256;
        public static final int PRIORITY_HIGH = 384;
        public static final int PRIORITY_FIRST = 512;
        private final int mPriority;
        private FeaturePriority(int priority) {
            // An out-of-range value falls back to medium rather than being clamped. For example,
            // PRIORITY_HIGH(200) is 584, which is invalid and becomes 256.
            mPriority = isValidPriority(priority) ? priority : PRIORITY_MEDIUM;
        }
        public static FeaturePriority PRIORITY_FIRST() {
            return PRIORITY_FIRST(0);
        }
        public static FeaturePriority PRIORITY_FIRST(int delta) {
            // Positive deltas are dropped so FIRST never exceeds 512; LAST likewise drops negative
            // deltas so it never goes below 0.
            if (delta > 0) {
                delta = 0;
            }
            return new FeaturePriority(PRIORITY_FIRST + delta);
        }
        public static FeaturePriority PRIORITY_HIGH() {
            return PRIORITY_HIGH(0);
        }
        public static FeaturePriority PRIORITY_HIGH(int delta) {
            return new FeaturePriority(PRIORITY_HIGH + delta);
        }
        public static FeaturePriority PRIORITY_MEDIUM() {
            return PRIORITY_MEDIUM(0);
        }
        public static FeaturePriority PRIORITY_MEDIUM(int delta) {
            return new FeaturePriority(PRIORITY_MEDIUM + delta);
        }
        public static FeaturePriority PRIORITY_LOW() {
            return PRIORITY_LOW(0);
        }
        public static FeaturePriority PRIORITY_LOW(int delta) {
            return new FeaturePriority(PRIORITY_LOW + delta);
        }
        public static FeaturePriority PRIORITY_LAST() {
            return PRIORITY_LAST(0);
        }
        public static FeaturePriority PRIORITY_LAST(int delta) {
            if (delta < 0) {
                delta = 0;
            }
            return new FeaturePriority(PRIORITY_LAST + delta);
        }
        public static LowerPriorityBuilder PRIORITY_LOWER_THAN(Class<? extends FeatureBase> clazz) {
            return LowerPriorityBuilder.get(clazz);
        }
        public static boolean isValidPriority(int priority) {
            return priority >= 0 && priority <= 512;
        }
        public int getPriorityValue() {
            return mPriority;
        }
        public static class HigherPriorityBuilder {
            private Class<? extends FeatureBase> clazz;
            private HigherPriorityBuilder(Class<? extends FeatureBase> clazz) {
                this.clazz = clazz;
            }
            public static HigherPriorityBuilder get(Class<? extends FeatureBase> clazz) {
                return new HigherPriorityBuilder(clazz);
            }
        }
        /**
         * Carries the reference class that addFeature reads directly, which the outer class may do
         * because the field is nested.
         */
        public static class LowerPriorityBuilder {
            private Class<? extends FeatureBase> clazz;
            private LowerPriorityBuilder(Class<? extends FeatureBase> clazz) {
                this.clazz = clazz;
            }
            public static LowerPriorityBuilder get(Class<? extends FeatureBase> clazz) {
                return new LowerPriorityBuilder(clazz);
            }
        }
    }
}
