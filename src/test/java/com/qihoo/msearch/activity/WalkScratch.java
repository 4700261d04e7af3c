package com.qihoo.msearch.activity;

import android.support.v4.app.FragmentActivity;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalkScratch {
    @Test
    public void walk() throws Exception {
        ScreenDriver d = new ScreenDriver();
        d.launch();
        d.tap("btn_agree");
        MapManager m = ((NavigationActivity) d.current()).getMapMediator().getMapManager();
        SearchResult.PoiInfo p = new SearchResult.PoiInfo();
        p.name = "天安门"; p.x = 116.397; p.y = 39.908; p.address = "东城区";
        String[] names = {"detail", "routineResult", "favorites", "busline", "poilist", "settingNavigate", "offline"};
        for (int i = 0; i < names.length; i++) {
            try {
                if (i == 0) m.go2SingleAndDetail("MapFragment", SingleAndDetailInfo.buildWithLongClick(p));
                if (i == 1) m.go2routineResult("MapFragment");
                if (i == 2) m.go2Favorites();
                if (i == 3) m.go2BusLineCollapsed("{\"keyword\":\"1路\",\"poi\":[],\"busline\":[{\"name\":\"1路(甲-乙)\",\"cityname\":\"北京\",\"buslineStation\":[]}]}");
                if (i == 4) m.go2mapPoiList("餐厅", "{\"keyword\":\"餐厅\",\"poi\":[{\"name\":\"一号餐厅\",\"x\":116.39,\"y\":39.9,\"address\":\"东城区\",\"pguid\":\"p1\"}]}");
                if (i == 5) m.go2settingNavigate();
                if (i == 6) m.go2settingDownload();
                d.settle();
                System.out.println("WALK " + names[i] + ": " + ((FragmentActivity) d.current()).getSupportFragmentManager().findFragmentById(R.id.main_container));
                for (String t : d.texts()) System.out.println("   " + t);
                d.screenshot(new File("/tmp/shell2/walk-" + names[i] + ".png"));
            } catch (Throwable t) {
                System.out.println("WALK-FAIL " + names[i] + ": " + t);
                t.printStackTrace(System.out);
            }
            d.back();
        }
    }
}
