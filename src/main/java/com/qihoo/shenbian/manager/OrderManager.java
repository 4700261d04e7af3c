/*
 * Chooses the JavaScript to inject into an order page by matching its URL against regex patterns
 * held in the application's OrderConfig, through a lazily created shared instance.
 */
package com.qihoo.shenbian.manager;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian.bean.OrderConfig;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderManager {
    private static OrderManager instance = null;
    /**
     * The context argument is ignored; the first call creates the instance and later calls return
     * that same object.
     */
    public static OrderManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    /**
     * Returns null for an empty URL, a missing config, a missing entry array or when no pattern
     * matches.
     */
    public String getInjectJs(String order_url) {
        String ret = null;

        if (TextUtils.isEmpty(order_url)) {
            return ret;
        }

        OrderConfig ordreConfig = QihooApplication.getInstance().getOrderConfig();
        if (ordreConfig == null) {
            return ret;
        }

        OrderConfig.OrderInjectJs[] syncObj = ordreConfig.getOrderInjectJs();
        if (syncObj == null) {
            return ret;
        }

        for(OrderConfig.OrderInjectJs syncOrderJs: syncObj) {
            List<String> url_pattern = syncOrderJs.getPattern();
            if (url_pattern != null) {
                int size = url_pattern.size();
                for (int j=0; j<size; j++) {
                    Pattern p = Pattern.compile( url_pattern.get(j) );
                    Matcher matcher = p.matcher(order_url);
                    if (matcher.find()) {
                        String inject_js = syncOrderJs.getInject_js();
                        ret = inject_js;
                        LogUtils.d("order----js 4 inject:"+ inject_js);
                        // Entries are checked in array order and the first matching pattern wins,
                        // even if later entries would also match.
                        return ret;
                    }
                }
            }
        }

        return ret;
    }

}
