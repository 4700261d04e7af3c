package com.qihoo.msearch.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.base.utils.QSRSelfService;
import com.qihoo.msearch.fragment.ParkingHistoryFragment;
import com.qihoo.msearch.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.Servers;

/**
 * A parked car that the scene service reports shows at once in the open parking history; the panel of a
 * record with another one nearby opens the parking history from its row 附近停车记录.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingRecordTest {

    @Test
    public void parkedCarReachesTheOpenParkingHistory() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("shezhi");
            driver.tap("add_parking_history");
            assertFalse(driver.texts().toString(), driver.texts().toString().contains("停车时间"));

            Location location = new Location("gps");
            location.setLatitude(39.9035);
            location.setLongitude(116.3893);
            QUserPlace parked = new QUserPlace(QUserPlace.kPlaceParkedCar, 90, System.currentTimeMillis(), location);
            LocAddress address = new LocAddress();
            address.setAoi("国家大剧院");
            address.setAddrDesc("西长安街2号");
            parked.setAddress(new Gson().toJson(address));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(QSRSelfService.USER_PLACE_UPDATE)
                    .putExtra(QSRSelfService.USER_PLACE, parked));
            driver.settle();
            assertTrue(driver.texts().toString(), driver.texts().toString().contains("停车时间"));
            // named by the reverse geocode's nearest place, once
            assertTrue(driver.texts().toString(), driver.texts().contains("停车地点(天安门广场附近)"));

            // a second record at the same place: the panel of one offers the nearby records
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(QSRSelfService.USER_PLACE_UPDATE).putExtra(
                    QSRSelfService.USER_PLACE, new QUserPlace(QUserPlace.kPlaceParkedCar, 90, System.currentTimeMillis(), location)));
            driver.settle();
            assertTrue(driver.tapText("查看"));
            assertTrue(driver.tap("single_item_container"));
            assertTrue(driver.tapText("附近停车记录"));
            assertTrue(((FragmentActivity) driver.current()).getSupportFragmentManager()
                    .findFragmentById(R.id.main_container) instanceof ParkingHistoryFragment);
        }
    }
}
