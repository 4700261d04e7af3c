package com.qihoo.haosou.common.theme;

/** A view that repaints itself from the resources of a theme when the theme changes. */
public interface SkinSwitchable {
    void onSwitchSkin(SkinResources skin);
}
