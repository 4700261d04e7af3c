package com.qihoo.msearch.scratch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InflateAllScratch {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.R.style.Theme_Material_Light);
        LayoutInflater inf = LayoutInflater.from(a);
        int n = 0, bad = 0;
        for (Field f : com.qihoo.msearch.map.R.layout.class.getFields()) {
            n++;
            try {
                inf.inflate(f.getInt(null), new FrameLayout(a), false);
            } catch (Throwable t) {
                bad++;
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                System.out.println("INFLATE-FAIL " + f.getName() + ": " + c);
            }
        }
        System.out.println("INFLATE-DONE " + n + " bad " + bad);
    }
}
