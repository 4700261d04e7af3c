package com.solrotro.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.net.RMHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import servers.Servers;

/** The indoor map search: the map screen of a building floor, its POI search (the indoor server's data) and the route to a POI. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorSearchTest {
    @Test
    public void searchingToiletsOnAFloorListsItsPoisAndViewReturnsThePoi() throws Exception {
        try (Servers servers = Servers.start()) {
            RMHttp.server = "http://127.0.0.1:" + Servers.LBS;
            Intent start = new Intent().putExtra("buildId", "860100010030500028").putExtra("floor", "F13");
            ASearchActivity activity = Robolectric.buildActivity(ASearchActivity.class, start).setup().get();

            activity.findViewById(R.id.ltotile).performClick();
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(3, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("男卫生间", ((TextView) row.findViewById(R.id.title)).getText().toString());
            row.findViewById(R.id.watch).performClick();
            ShadowActivity shadow = shadowOf(activity);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertEquals("watch", shadow.getResultIntent().getStringExtra("type"));
            assertEquals("男卫生间", ((POI) shadow.getResultIntent().getSerializableExtra("poi")).getName());
        }
    }

    @Test
    public void theMapScreenOpensTheSearchAndShowsTheRouteToTheChosenPoi() {
        Intent start = new Intent().putExtra("buildingId", "b1").putExtra("curfloor", "F2")
                .putExtra("x", 0f).putExtra("y", 0f);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals("F2", ((TextView) activity.findViewById(R.id.tcurFloor)).getText().toString());

        activity.findViewById(R.id.isearch).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(ASearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("b1", search.getStringExtra("buildId"));

        POI poi = new POI("b1", "F2", 3, "Toilet A", 30, 40);
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("type", "navi").putExtra("poi", poi));
        ViewGroup route = (ViewGroup) activity.findViewById(R.id.rtools);
        assertEquals(View.VISIBLE, route.getVisibility());
        assertEquals("直行50米后", ((TextView) route.findViewById(R.id.route)).getText().toString());
    }
}
