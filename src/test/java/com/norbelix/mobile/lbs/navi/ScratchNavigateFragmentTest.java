package com.norbelix.mobile.lbs.navi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.HostSigning;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** scratch, not kept */
@RunWith(RobolectricTestRunner.class)
public class ScratchNavigateFragmentTest {
    private static String poi(String name, double lat, double lng) {
        SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
        poi.name = name;
        poi.y = lat;
        poi.x = lng;
        return new Gson().toJson(poi);
    }

    @Test
    public void scratch() throws Exception {
        HostSigning.sign(RuntimeEnvironment.getApplication());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        MapMediator mediator = activity.getMapMediator();
        mediator.getMapManager().go2quicknavigate1("test", poi("A", 39.90, 116.40), poi("B", 39.91, 116.40));
        shadowOf(Looper.getMainLooper()).idle();
        Object shown = activity.getSupportFragmentManager().findFragmentById(com.qihoo.msearch.map.R.id.main_container);
        System.out.println("SCRATCH shown " + shown);
        MapViewController controller = mediator.getMapViewController();
        System.out.println("SCRATCH dist " + controller.getNaviControl().getRouteDistance() + " state " + controller.getNaviState());
    }
}
