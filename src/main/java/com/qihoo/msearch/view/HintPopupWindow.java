package com.qihoo.msearch.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

/**
 * A small menu at a touched point: one entry a key of the map (in its order, the value an icon
 * resource or -1); ClickOk gets the index of the chosen entry, or -1 when the menu is dismissed
 * otherwise.
 */
public class HintPopupWindow {

    public interface ClickOk {
        void onClick(int whatPosition);
    }

    private final PopupWindow popupWindow;
    private boolean chosen;

    public HintPopupWindow(Activity activity, Map<String, Integer> items, final ClickOk clickOk) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int index = 0;
        for (Map.Entry<String, Integer> item : items.entrySet()) {
            final int position = index++;
            TextView entry = new TextView(activity);
            entry.setText(item.getKey());
            entry.setTextColor(Color.BLACK);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
            if (item.getValue() != null && item.getValue() > 0) {
                entry.setCompoundDrawablesWithIntrinsicBounds(item.getValue(), 0, 0, 0);
            }
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosen = true;
                    popupWindow.dismiss();
                    if (clickOk != null) {
                        clickOk.onClick(position);
                    }
                }
            });
            layout.addView(entry);
        }
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!chosen && clickOk != null) {
                    clickOk.onClick(-1);
                }
            }
        });
    }

    /** Shows the menu at the touched point (x, y on the screen) over the given view. */
    public void showPopupWindow(View anchor, float x, float y) {
        chosen = false;
        popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, (int) x, (int) y);
    }
}
