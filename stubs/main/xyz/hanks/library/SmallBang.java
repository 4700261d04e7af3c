/*
 * Stand-in for the SmallBang animation library (xyz.hanks, not served by any registry): bang()
 * gives the view a short pop (scale up and back).
 */
package xyz.hanks.library;

import android.app.Activity;
import android.view.View;

public class SmallBang {

    public static SmallBang attach2Window(Activity activity) {
        return new SmallBang();
    }

    public void bang(final View view) {
        if (view == null) {
            return;
        }
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }
}
