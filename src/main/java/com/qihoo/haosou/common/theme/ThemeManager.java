package com.qihoo.haosou.common.theme;

import com.qihoo.msearch.activity.AppGlobal;

/** The themes of the application by name: "theme_day" (the plain resources), "theme_night", "theme_privacy". */
public class ThemeManager {
    /** One theme; its resources are the same for every group of views. */
    public static class Theme {
        private final SkinResources mResources;

        Theme(String name) {
            String suffix = name.startsWith("theme_") ? name.substring("theme_".length()) : name;
            mResources = new SkinResources(AppGlobal.getBaseApplication(), "day".equals(suffix) ? null : suffix);
        }

        public SkinResources getResources(String group) {
            return mResources;
        }
    }

    private static final ThemeManager sInstance = new ThemeManager();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public Theme getTheme(String name) {
        return new Theme(name);
    }
}
