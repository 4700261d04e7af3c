package com.qihoo.souplugin;

import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.souplugin.properties.UrlConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;

/**
 * Points the servers that the browser's screens reach on their own (news feeds, suggestions, the
 * statistics SDK's addresses) at a closed port of this machine, so no test sends anything out.
 */
public final class ThisMachine {
    private static final String CLOSED_PORT = "http://127.0.0.1:1";

    private ThisMachine() {
    }

    public static void pointServersHere() throws Exception {
        UrlConfig.NEWS_HOST = CLOSED_PORT;
        UrlConfig.SUG_HOST = CLOSED_PORT;
        for (Field field : GlobalConfig.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (field.getType() == String.class && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof String && ((String) value).startsWith("http")) {
                    URI uri = URI.create((String) value);
                    field.set(null, CLOSED_PORT + (uri.getRawPath() == null ? "" : uri.getRawPath()));
                }
            }
        }
    }
}
