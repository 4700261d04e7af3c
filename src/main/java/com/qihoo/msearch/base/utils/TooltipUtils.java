/*
 * Builds small text tooltips anchored to a view. Each public method inflates tooltip_textview,
 * sets the text, sizes it to wrap its content and resolves tooltip_color for the tip. It then
 * passes these to a private method that configures a Tooltip.Builder, attaches the result to the
 * anchor's root view and shows it. The two paths differ: one places the tooltip by a position
 * value, always auto-adjusts, auto-cancels after the given milliseconds and uses animation type 1.
 * The other places it at given coordinates, leaves auto-adjust to the caller, uses type 0 and sets
 * no padding or auto-cancel.
 */
package com.qihoo.msearch.base.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.tips.Tooltip;
import com.qihoo.msearch.base.tips.TooltipAnimation;
import com.qihoo.msearch.map.R;

/**
 * Tooltip 工具类
 */
public class TooltipUtils {
    /**
     * A colour resource id, not a colour value; it is resolved at each call, so changing it
     * affects only tooltips shown later.
     */
    public static int tooltip_color = R.color.google_green;

    /**
     * @param timeInMilli 显示多少毫秒后消失
     */
    public static Tooltip showTooltip(View anchorView, String showText, int position,  int timeInMilli) {
        int color = anchorView.getContext().getResources().getColor(tooltip_color);
        // Inflated with no parent, so layout params are set by hand a few lines below.
        TextView textView = (TextView) LayoutInflater.from(anchorView.getContext()).inflate(R.layout.tooltip_textview, null);
        textView.setText(showText);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Passes auto-adjust true and animation type 1 whatever the caller wants.
        return showTooltip(anchorView, textView, position, true, 1, color,timeInMilli);
    }

    private static Tooltip  showTooltip(final View anchorView, View contentView, int position,
                                       boolean isAutoAdjust, int type, int tipColor,  int timeInMilli) {
        // The tip is 16.0F converted by DisplayUtils.toPixel in both width and height; padding
        // uses 10.0F and the tip's last argument 2.0F, converted the same way.
        int size = DisplayUtils.toPixel ( 16.0F);
        // The anchor's root view is cast to ViewGroup, so the anchor must be attached to a
        // hierarchy whose root is a ViewGroup or the cast throws.
        Tooltip tooltip = new Tooltip.Builder(anchorView.getContext())
                .anchor(anchorView, position)
                .animate(new TooltipAnimation(type, 500))
                .autoAdjust(isAutoAdjust)
                .withPadding(DisplayUtils.toPixel(10.0F))
                .cancelable(false)
                .autoCancel(timeInMilli)
                .content(contentView)
                .withTip(new Tooltip.Tip(size, size, tipColor, DisplayUtils.toPixel(2.0F)))
                .into((ViewGroup)anchorView.getRootView()).debug(false)
                .show();
        return tooltip;
    }

    public static Tooltip showTooltip(View anchorView,String showText, int posX, int posY, boolean isAutoAdjust) {
        int color = anchorView.getContext().getResources().getColor(tooltip_color);
        TextView textView = (TextView) LayoutInflater.from(anchorView.getContext()).inflate(R.layout.tooltip_textview, null);
        textView.setText(showText);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Animation type 0 here, with auto-adjust taken from the caller.
        return showTooltip(anchorView, textView, posX, posY, isAutoAdjust, 0, color);
    }

    private static Tooltip showTooltip(final View anchorView, View contentView, int posX, int posY, boolean isAutoAdjust, int type, int tipColor) {
        int size = DisplayUtils.toPixel(16.0F);
        // This Tip takes only size and colour, and no padding, cancel or auto-cancel settings are
        // applied.
        Tooltip tooltip = new Tooltip.Builder(anchorView.getContext())
                .anchor(anchorView, posX, posY)
                .animate(new TooltipAnimation(type, 500))
                .autoAdjust(isAutoAdjust)
                .content(contentView)
                .withTip(new Tooltip.Tip(size, size, tipColor))
                .into((ViewGroup)anchorView.getRootView()).debug(false)
                .show();
        return tooltip;
    }
}
