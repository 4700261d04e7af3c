package com.qihoo.haosou.common.theme;

import java.util.Map;
import java.util.WeakHashMap;

/** The current theme, and the views on screen that repaint when it is switched. */
public class ThemeController {
    private static final ThemeController sInstance = new ThemeController();

    private final Map<SkinSwitchable, String> mViews = new WeakHashMap<SkinSwitchable, String>();
    private String mCurrentTheme = "theme_day";

    public static ThemeController getInstance() {
        return sInstance;
    }

    public String getCurrentThemeName() {
        return mCurrentTheme;
    }

    /** Registers a view under a group of views and paints it with the current theme at once. */
    public void register(String group, SkinSwitchable view) {
        mViews.put(view, group);
        view.onSwitchSkin(ThemeManager.getInstance().getTheme(mCurrentTheme).getResources(group));
    }

    public void unregister(SkinSwitchable view) {
        mViews.remove(view);
    }

    public void switchTheme(String themeName) {
        mCurrentTheme = themeName;
        ThemeManager.Theme theme = ThemeManager.getInstance().getTheme(themeName);
        for (Map.Entry<SkinSwitchable, String> entry : new java.util.ArrayList<Map.Entry<SkinSwitchable, String>>(mViews.entrySet())) {
            entry.getKey().onSwitchSkin(theme.getResources(entry.getValue()));
        }
    }
}
