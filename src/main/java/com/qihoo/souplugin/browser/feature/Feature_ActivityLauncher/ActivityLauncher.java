/*
 * Decides whether a URL from the WebView should open in another app instead of loading.
 * startActivityForUrl parses the URL into a browsable Intent and launches it only when an app with
 * a specific data filter handles it; when nothing resolves, it may launch a market search for the
 * missing package instead. TryStartActivity is a looser fallback that lets the current activity
 * start any matching intent. Both return true when the URL counts as handled, and neither keeps
 * state.
 */
package com.qihoo.souplugin.browser.feature.Feature_ActivityLauncher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.haosou.msearchpublic.util.UrlUtils;

import java.util.List;

//发起一个activity到响应的app 如qhvideo
public class ActivityLauncher {
    /**
     * Only static helpers exist, and the private constructor keeps the class from being
     * instantiated.
     */
    private ActivityLauncher() {
    }

    //启动一个与浏览器相关的app
    public static boolean startActivityForUrl(Context cxt, String url) {
        boolean handle = false;
        if (cxt != null) {
            // intent:, content: and dianping: URLs are reported as handled without launching
            // anything, so the caller does not load them.
            if (url.startsWith("intent:") || url.startsWith("content:")||url.startsWith("dianping:") ) {
                handle = true;
            } else {
                Intent intent = null;
                try {
                    // URI_INTENT_SCHEME parsing turns any URI string into an Intent. BROWSABLE is
                    // added and the component and selector are cleared, so only matching browsable
                    // intent filters can pick the target. A parse failure returns false.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return handle;
                }

                //如果没有可以识别的activity 则进行下载
                ResolveInfo resolveinfo = cxt.getPackageManager().resolveActivity(intent, 0);
                // When no activity resolves and the intent names a package, a market search for
                // that package is tried instead. It is launched only if a store app with a
                // specific filter handles it.
                if ( resolveinfo == null) {
                    String packagename = intent.getPackage();
                    if ( packagename != null ) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri .parse("market://search?q=pname:" + packagename));
                        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        //如果没能找到包 也没法下载
                        boolean canBeHandled = isSpecializedHandlerAvailable(cxt, marketIntent);
                        if(canBeHandled) {
                            try {
                                cxt.startActivity(marketIntent);
                                handle = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // 如果link可以被webview支持，则由webview处理
                    boolean bIsAccept = UrlUtils.isAcceptUrl(url);
                    if (!bIsAccept) {
                        boolean canBeHandled = isSpecializedHandlerAvailable(cxt, intent);
                        if (canBeHandled) {
                            cxt.startActivity(intent);
                            handle = true;
                        }
                    }
                }
            }
        }
        return handle;
    }

    /**
     * GET_RESOLVED_FILTER makes each ResolveInfo carry its matched filter, and the first handler
     * whose filter declares a data authority or path gives true. A filter matching by scheme alone
     * has 0 authorities and 0 paths, so it is skipped as generic. A null or empty list gives
     * false.
     */
    private static boolean isSpecializedHandlerAvailable(Context cxt, Intent intent) {
        boolean result = false;
        PackageManager pm = cxt.getPackageManager();
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (handlers == null || handlers.size() == 0) {
            return result;
        }
        for (ResolveInfo resolveInfo : handlers) {
            IntentFilter filter = resolveInfo.filter;
            if (filter == null) {
                // No intent filter matches this intent?
                // Error on the side of staying in the browser, ignore
                continue;
            }
            if (filter.countDataAuthorities() == 0 && filter.countDataPaths() == 0) {
                // Generic handler, skip
                continue;
            }
            result = true;
            break;
        }
        return result;
    }


    /**
     * 尝试启动 Application
     */
    public static boolean TryStartActivity(Context cxt, String url) {
        boolean bHandled = true;
        if (cxt != null) {
            if (url.startsWith("about:") || url.startsWith("http:") ||
                    url.startsWith("https://") || url.startsWith("file")) {
                bHandled = false;
            } else if (!url.startsWith("intent:") && !url.startsWith("content:") && !url.startsWith("dianping:")) {
                //用Intent去解析url
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } catch (Exception ex) {
                    return false;
                }
                try {
                    // Request code -1 asks for no result, and the call reports whether an activity
                    // was started. With no current activity the result is false, and an exception
                    // leaves the true default.
                    bHandled = ActivityHandler.currentActivity() != null && ActivityHandler.currentActivity().startActivityIfNeeded(intent, -1);
                } catch (Exception e) {
                    // 启动异常时保持已处理
                }
            }
        } else {
            bHandled = false;
        }
        return bHandled;
    }


}
