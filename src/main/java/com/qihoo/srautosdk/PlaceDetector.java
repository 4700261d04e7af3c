/*
 * Turns detected results into visited places and frequently visited places, and schedules single
 * results for upload. buildUserPlaces walks motion activities and groups consecutive ones that
 * isSamePlace judges equal into enter and exit records. buildFavoritePlaces pairs each enter with
 * the exit just before it, merges stays at the same place, types and scores them from night and
 * weekday hours, and writes the type back onto the input list. The distance and night-hour helpers
 * feed isSamePlace. report starts a Wi-Fi scan on the shared locator and posts a ReportTask that
 * later reads that locator and the client held here.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.cell.HotspotLocator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detects and classifies the places a user visits from detected activity records, and hands single
 * results off for upload after a Wi-Fi scan has had time to refresh.
 */
class PlaceDetector {
    /**
     * Shared with ReportTask, which reads hotspot parameters and the device id from it when a
     * delayed report runs.
     */
    HotspotLocator locationProvider;
    /**
     * ReportTask posts its single-record list through this client.
     */
    SrAutoClient uploader = new SrAutoClient();

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the detector, and delayed ReportTasks run on that thread; that thread must have a
     * Looper for construction to succeed.
     */
    private Handler handler = new Handler();
    /**
     * Read only when report is called; turning it off does not cancel a ReportTask already posted
     * to the handler.
     */
    private boolean enabled = true;

    public PlaceDetector(Context context) {
        this.locationProvider = new HotspotLocator(context);
        // Constructing the detector also runs init on the service's static instanceSign with the
        // same context.
        QSRAutoService.instanceSign.init(context);
    }

    /**
     * When disabled, the callback still fires at once with empty fields, so callers always get
     * exactly one answer. When enabled, the upload waits 3500 ms after starting a Wi-Fi scan, so
     * the task reads fresher hotspot parameters.
     */
    public final void report(QDetectedResult result, String lostActions, JSONArray bluetooth, String carb, JSONObject connb, JSONArray stack, SrAutoClient.ResultCallback callback) {
        if (!enabled) {
            if (callback != null) {
                callback.onResult(result, null, 0, "", "", "", "");
            }
        } else {
            // The scan is only started here; the delay below gives it time to finish before
            // ReportTask reads hotspot parameters.
            locationProvider.refreshWifiScan();
            // The five extra values pass positionally; ReportTask stores them under other field
            // names but copies them back into record fields named lostActions, bluetooth, carb,
            // connb and stack.
            handler.postDelayed(new ReportTask(this, result, lostActions, bluetooth, carb, connb, stack, callback), 3500);
        }
    }

    public final void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Checks run from strongest to weakest evidence and the first decisive one wins: equal
     * non-empty addrDesc and AOI match at any distance; otherwise the points must be under 300 m
     * apart, and then equal addrDesc, a full administrative and street match with a non-empty AOI,
     * the same non-empty AOI under 150 m, or both times at night under 90 m return true. Example:
     * same AOI, 200 m apart, different addrDesc and street, daytime gives false, because 200 m
     * fails the 150 m AOI test.
     */
    public static boolean isSamePlace(QDetectedResult place1, QDetectedResult place2) {
        if (place1 == null || place2 == null || place1.getAddress() == null || place2.getAddress() == null) {
            return false;
        }

        LocAddress address1 = place1.getAddress();
        LocAddress address2 = place2.getAddress();

        if (address1 == null || address2 == null) {
            return false;
        }

        // 首先,如果建筑内基本相同,判断是同一个位置
        if (address1.getAddrDesc() != null && !address1.getAddrDesc().isEmpty() && address1.getAddrDesc().equals(address2.getAddrDesc())
                && address1.getAoi() != null && !address1.getAoi().isEmpty() && address1.getAoi().equals(address2.getAoi())) {
            return true;
        }

        // 判断两个位置的距离是否满足要求
        if (!isWithinDistance(place1.getLocation(), 300, place2.getLocation())) {
            return false;
        }

        // 很像建筑内,判断是同一个位置
        if (address1.getAddrDesc() != null && !address1.getAddrDesc().isEmpty() && address1.getAddrDesc().equals(address2.getAddrDesc())) {
            return true;
        }

        // 判断行政区划和街道地址是否相同
        boolean addressSame = address1.getCountry().equals(address2.getCountry())
                && address1.getProvince().equals(address2.getProvince())
                && address1.getCity().equals(address2.getCity())
                && address1.getDistrict().equals(address2.getDistrict())
                && address1.getTownship().equals(address2.getTownship())
                && address1.getVillage().equals(address2.getVillage())
                && address1.getStreet().equals(address2.getStreet())
                && address1.getAoi() != null && address1.getAoi().equals(address2.getAoi());

        if (addressSame && address1.getAoi() != null && !address1.getAoi().isEmpty()) {
            return true;
        }

        // 属于AOI同一个位置
        if (address1.getAoi() != null && !address1.getAoi().isEmpty()
                && address1.getAoi().equals(address2.getAoi())
                && isWithinDistance(place1.getLocation(), 150, place2.getLocation())) {
            return true;
        }

        // 晚上，并且距离不远，判断为同一个位置
        boolean isNight1 = isNightTime(place1.getTime());
        boolean isNight2 = isNightTime(place2.getTime());

        if (isNight1 && isNight2 && isWithinDistance(place1.getLocation(), 90, place2.getLocation())) {
            return true;
        }

        return false;
    }

    /**
     * The comparison is strict: points exactly distance metres apart are not within it.
     */
    public static boolean isWithinDistance(Location location1, double distance, Location location2) {
        return location1 != null && location2 != null && PlaceDetector.distanceMeters(location2, location1) < distance;
    }

    /**
     * Uses an equirectangular approximation: the longitude difference is scaled by the cosine of
     * the mean latitude, then Pythagoras on the radian offsets is multiplied by 6,371,000 m.
     * Example: two points 0.001° of latitude apart on one meridian give 0.001·π/180·6,371,000 ≈
     * 111 m.
     */
    public static double distanceMeters(Location loc1, Location loc2) {
        double lat1 = Math.toRadians(loc1.getLatitude());
        double lon1 = Math.toRadians(loc1.getLongitude());
        double lat2 = Math.toRadians(loc2.getLatitude());
        double lon2 = Math.toRadians(loc2.getLongitude());

        double meanLatitude = (lat1 + lat2) / 2;

        double x = (lon2 - lon1) * Math.cos(meanLatitude);
        double y = lat2 - lat1;

        // 地球半径（米）
        return Math.sqrt(x * x + y * y) * 6.371E06;
    }

    /**
     * Hours 22 and 23 and 0 through 6 count, so 06:59 is night and 07:00 is not; the hour is read
     * in the default time zone.
     */
    private static boolean isNightTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour <= 6;
    }

    /**
     * Walks the input from last to first and inserts at index 0, so the output follows the input's
     * order while index 0 holds the place built most recently. Only category-0 entries with a
     * non-zero latitude and longitude are used. A null input returns null; an input with no usable
     * entries returns an empty list.
     */
    public static List buildUserPlaces(List detectedList) {
        if (detectedList == null) {
            return null;
        }

        List<QUserPlace> userPlaces = new ArrayList<QUserPlace>();
        // The run of activities judged the same as the place at index 0; it is reset to the new
        // activity whenever a new enter place starts.
        List<QMotionActivity> singleSamePlaceMotionActivities = new ArrayList<QMotionActivity>();

        for (int i = detectedList.size() - 1; i >= 0; --i) {
            QDetectedResult detectedResult = (QDetectedResult) detectedList.get(i);

            if (detectedResult.getCategory() == 0) {
                QMotionActivity motionActivity = (QMotionActivity) detectedList.get(i);
                Location location = motionActivity.getLocation();

                // A coordinate of exactly 0.0 on either axis is treated as having no fix.
                if (location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                    continue;
                }

                if (userPlaces.size() == 0) {
                    QUserPlace place = new QUserPlace(QUserPlace.kPlaceUnknown, motionActivity.getConfidence(), motionActivity.getTime(), motionActivity.getLocation());
                    place.setStatus(QUserPlace.kStatusEnter);
                    place.setAddress(motionActivity.getAddrJSONString());
                    place.setIndoorLocation(motionActivity.getIndoorLocation());
                    place.setIndoorPOI(motionActivity.getIndoorPOI());
                    userPlaces.add(0, place);

                    singleSamePlaceMotionActivities.clear();
                    singleSamePlaceMotionActivities.add(motionActivity);
                    continue;
                }

                QDetectedResult firstPlace = (QDetectedResult) userPlaces.get(0);

                // Matching activities only extend the current run; nothing is emitted until a
                // non-matching activity ends it.
                if (isSamePlace(motionActivity, firstPlace)) {
                    singleSamePlaceMotionActivities.add(motionActivity);
                    continue;
                }

                // 更新坐标
                if (firstPlace.getCategory() == 1 && singleSamePlaceMotionActivities.size() == 1) {
                    userPlaces.remove(0);
                } else if (firstPlace.getCategory() == 1 && singleSamePlaceMotionActivities.size() > 1) {
                    QUserPlace place = (QUserPlace) firstPlace;

                    // 取同一个位置的坐标平均值
                    double sumLatitude = 0.0;
                    double sumLongitude = 0.0;
                    // Every run member passed the location check above, so count equals the run
                    // size and is at least 2 here. Example: latitudes 39.90, 39.91 and 39.92
                    // average to 39.91.
                    double count = 0.0;

                    for (QDetectedResult activity : singleSamePlaceMotionActivities) {
                        if (activity.getLocation() != null) {
                            sumLatitude += activity.getLocation().getLatitude();
                            sumLongitude += activity.getLocation().getLongitude();
                            count++;
                        }
                    }

                    // The averaged coordinates are written onto the head place's Location and set
                    // back on it, so the enter record carries the run's mean position rather than
                    // its first sample.
                    Location newLocation = firstPlace.getLocation();
                    newLocation.setLatitude(sumLatitude / count);
                    newLocation.setLongitude(sumLongitude / count);
                    place.setLocation(newLocation);

                    // Because the walk runs backwards, the last member added is the run entry with
                    // the lowest input index; the exit takes its time, confidence and location.
                    // Inserting it at 0 before the next enter puts each exit directly in front of
                    // its own enter, the layout buildFavoritePlaces looks for.
                    QDetectedResult lastElement = (QDetectedResult) singleSamePlaceMotionActivities.get(singleSamePlaceMotionActivities.size() - 1);
                    QUserPlace exitPlace = new QUserPlace(QUserPlace.kPlaceUnknown, lastElement.getConfidence(), lastElement.getTime(), lastElement.getLocation());
                    exitPlace.setStatus(QUserPlace.kStatusExit);
                    if (lastElement.getAddress() != null) {
                        exitPlace.setAddress(lastElement.getAddress().toJson().toString());
                    }
                    userPlaces.add(0, exitPlace);
                }

                // 新增一个进入的位置
                QUserPlace place = new QUserPlace(QUserPlace.kPlaceUnknown, motionActivity.getConfidence(), motionActivity.getTime(), motionActivity.getLocation());
                place.setStatus(QUserPlace.kStatusEnter);
                place.setAddress(motionActivity.getAddrJSONString());
                place.setIndoorLocation(motionActivity.getIndoorLocation());
                place.setIndoorPOI(motionActivity.getIndoorPOI());
                userPlaces.add(0, place);

                singleSamePlaceMotionActivities.clear();
                singleSamePlaceMotionActivities.add(motionActivity);
            }
        }

        // The final run is never closed, so the last enter place has no exit and is kept even when
        // one activity supports it.
        return userPlaces;
    }

    /**
     * Only enter places with an exit directly before them and at least 30 minutes between the two
     * count as stays. A stay that isSamePlace matches to an existing favourite is added to it,
     * otherwise it starts a new one; each favourite is then typed and scored, and its type is
     * copied onto input places still marked unknown. A null input returns null.
     */
    public static List buildFavoritePlaces(List detectedList) {
        if (detectedList == null) {
            return null;
        }

        List<QFavoritePlace> favoritePlaces = new ArrayList<QFavoritePlace>();
        final long kStayedTime = 30 * 60 * 1000; // 30分钟

        for (int i = 0; i < detectedList.size(); ++i) {
            QDetectedResult detectedResult = (QDetectedResult) detectedList.get(i);

            if (detectedResult.getCategory() != 1) {
                continue;
            }

            QUserPlace place = (QUserPlace) detectedList.get(i);

            if (place.getStatus() != QUserPlace.kStatusEnter) {
                continue;
            }

            QUserPlace exitPlace = null;

            // The exit is looked up only at the immediately preceding index, and only when i is 2
            // or more.
            if (i - 1 > 0 && ((QDetectedResult) detectedList.get(i - 1)).getStatus() == QUserPlace.kStatusExit) {
                exitPlace = (QUserPlace) detectedList.get(i - 1);
            }

            if (exitPlace == null) {
                continue;
            }

            // 计算停留时间
            long stayedTime = exitPlace.getTime() - place.getTime();

            if (stayedTime < kStayedTime) {
                continue;
            }

            // 相同的位置，添加停留时间
            boolean isExisted = false;

            // 收藏位置的数量为0，第一次，直接插入
            if (favoritePlaces.size() == 0) {
                QFavoritePlace favoritePlace = new QFavoritePlace(place);
                favoritePlace.addStayedTime(place.getTime(), stayedTime);
                favoritePlaces.add(favoritePlace);
                continue;
            }

            // Only the first matching favourite receives the stay, so creation order decides when
            // several could match.
            for (int j = 0; j < favoritePlaces.size(); ++j) {
                QFavoritePlace favoritePlace = (QFavoritePlace) favoritePlaces.get(j);

                if (!isSamePlace(favoritePlace.getPlace(), place)) {
                    continue;
                }

                isExisted = true;
                favoritePlace.addStayedTime(place.getTime(), stayedTime);

                // 保存一个有InDoor信息的
                if (hasIndoorLocation(place) && !hasIndoorLocation(favoritePlace.getPlace())) {
                    favoritePlace.setPlace(place);
                }

                break;
            }

            // 不存在，添加新的位置
            if (!isExisted) {
                QFavoritePlace favoritePlace = new QFavoritePlace(place);
                favoritePlace.addStayedTime(place.getTime(), stayedTime);
                favoritePlaces.add(favoritePlace);
            }
        }

        // 计算每个收藏位置的置信度
        long nowTime = System.currentTimeMillis();

        for (QFavoritePlace favoritePlace : favoritePlaces) {
            long totalStayedTime = 0;
            int nightCount = 0;
            int workTimeCount = 0;

            // Each stay counts at most once per category, but a long stay can count as both night
            // and work.
            for (QFavoritePlace.QTimeRange timeRange : (List<QFavoritePlace.QTimeRange>) favoritePlace.getStayedTime()) {
                if (isMostlyNight(timeRange)) {
                    nightCount++;
                }

                if (isMostlyWorkHours(timeRange)) {
                    workTimeCount++;
                }

                totalStayedTime += timeRange.duration;
            }

            // 夜间停留多的是家，工作时段停留多的是办公室
            int confidence = 0;

            // Examples: 3 night stays and no work stays give home at 65; 4 night and 1 work give
            // home at 50 + 20 - 10 = 60; 2 and 2 reach the fifth branch, home at 54; 1 and 1 reach
            // the last branch, which leaves the type unchanged and scores by total hours.
            if (nightCount > 0 && workTimeCount == 0) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50;
                confidence += nightCount * 5;
            } else if (workTimeCount > 0 && nightCount == 0) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50;
                confidence += workTimeCount * 5;
            } else if (nightCount > 1 && nightCount > workTimeCount * 3) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50;
                confidence += nightCount * 5;
                confidence -= workTimeCount * 10;
            } else if (workTimeCount > 1 && workTimeCount > nightCount * 3) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50;
                confidence += workTimeCount * 5;
                confidence -= nightCount * 10;
            } else if (nightCount > 1) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50;
                confidence += (nightCount << 1);
            } else {
                // Integer division floors to whole hours before the half point per hour applies;
                // 9.9 hours counts as 9, giving 54.
                long totalStayedHours = totalStayedTime / (60l * 60l * 1000l);
                confidence = 50 + (int) (totalStayedHours * 0.5);
            }

            if (confidence > 95) {
                confidence = 95;
            }

            // Age in whole days since the representative place's time; each day past the first
            // removes 3 points, so a 10-day-old favourite loses 27 and one under a day old gains
            // 3. The 95 cap comes before this step and the 30 floor after it.
            long nowDays = (nowTime - favoritePlace.getPlace().getTime()) / (60l * 60l * 24l * 1000l);
            confidence = (int) (confidence - (nowDays - 1) * 3l);

            if (confidence < 30) {
                confidence = 30;
            }

            favoritePlace.getPlace().setConfidence(confidence);
        }

        // 更新地址的类型
        for (QDetectedResult detectedResult : (List<QDetectedResult>) detectedList) {
            for (int i = 0; i < favoritePlaces.size(); ++i) {
                QFavoritePlace favoritePlace = (QFavoritePlace) favoritePlaces.get(i);
                if (isSamePlace(favoritePlace.getPlace(), detectedResult)) {
                    QUserPlace userPlace = (QUserPlace) detectedResult;

                    if (userPlace.getType() == QUserPlace.kPlaceUnknown) {
                        userPlace.setType(favoritePlace.getPlace().getType());
                        break;
                    }
                }
            }
        }

        return favoritePlaces;
    }

    /**
     * Samples the stay once per hour from its start, each sample before the end counting if its
     * hour is 23 or below 7; six or more such samples make it a night stay. Example: 22:30 to
     * 06:30 samples 23:30 through 05:30, seven night hours, so it qualifies.
     */
    private static boolean isMostlyNight(QFavoritePlace.QTimeRange timeRange) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(timeRange.startTime);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(timeRange.startTime + timeRange.duration);

        int nightCount = 0;
        int hour = 0;

        while (startCalendar.before(endCalendar)) {
            hour = startCalendar.get(Calendar.HOUR_OF_DAY);

            if ((hour >= 23 || hour < 7)) {
                nightCount++;
            }

            startCalendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        return nightCount > 5;
    }

    /**
     * Same hourly sampling; a sample counts if its hour is 10 through 17 on a weekday outside 1–7
     * October, and four or more are needed. Example: a Monday stay from 09:00 to 14:00 samples
     * hours 9 to 13 and counts 10 to 13, four hours, so it qualifies.
     */
    private static boolean isMostlyWorkHours(QFavoritePlace.QTimeRange timeRange) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(timeRange.startTime);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(timeRange.startTime + timeRange.duration);

        int workTimeCount = 0;
        int hour = 0;

        while (startCalendar.before(endCalendar)) {
            hour = startCalendar.get(Calendar.HOUR_OF_DAY);

            if (hour > 9 && hour < 18) {
                int dayOfWeek = startCalendar.get(Calendar.DAY_OF_WEEK);
                boolean isHoliday = (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY);

                // 10月份的1号到7号，强制计算为节假日
                if (!isHoliday) {
                    int month = startCalendar.get(Calendar.MONTH); // 月份从0开始计数
                    int day = startCalendar.get(Calendar.DATE);
                    isHoliday = (month == Calendar.OCTOBER && day > 0 && day <= 7);
                }

                if (!isHoliday) {
                    workTimeCount++;
                }
            }

            startCalendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        return workTimeCount > 3;
    }

    private static boolean hasIndoorLocation(QUserPlace place) {
        return place != null && place.getIndoorLocation() != null && !place.getIndoorLocation().isEmpty();
    }

    /**
     * Matches the code by prefix: dividing by 10000 drops the last four digits and dividing by
     * 1000000 the last six, and the first test that matches wins. Example: 13130000 gives 1313,
     * outside the sport and entertainment lists, so it returns kPlaceSPA; 11020000 gives 11 at the
     * million level and returns kPlaceRestaurant. Codes matching nothing return kPlaceUnknown.
     */
    public static int placeCategoryOf(int placeType) {
        boolean isUniversity = (placeType / 10000 == 1509 || placeType / 10000 == 1510 || placeType / 10000 == 1511 || placeType / 10000 == 1512 || placeType / 10000 == 1514 || placeType / 10000 == 1515);

        if (isUniversity) {
            return QUserPlace.kPlaceSchool;
        }

        boolean isShoppingMall = (placeType / 1000000  == 14);

        if (isShoppingMall) {
            return QUserPlace.kPlaceShopping;
        }

        boolean isHospital = (placeType / 1000000 == 17);

        if (isHospital) {
            return QUserPlace.kPlaceHospital;
        }

        boolean isRailwayStation = (placeType / 10000 == 1902);

        if (isRailwayStation) {
            return QUserPlace.kPlaceRailwayStation;
        }

        boolean isAirot = (placeType / 10000 == 1901);

        if (isAirot) {
            return QUserPlace.kPlaceAirport;
        }

        boolean isHotel = (placeType / 1000000 == 12);

        if (isHotel) {
            return QUserPlace.kPlaceHotel;
        }

        boolean isParkingLot = (placeType / 10000 == 2004);

        if (isParkingLot) {
            return QUserPlace.kPlaceParkingLot;
        }

        boolean isSport = (placeType / 10000 == 1301 || placeType / 10000 == 1302 || placeType / 10000 == 1303);

        if (isSport) {
            return QUserPlace.kPlaceSports;
        }

        boolean isScenery = (placeType / 1000000 == 16);

        if (isScenery) {
            return QUserPlace.kPlaceAttraction;
        }

        boolean isRestaurant = (placeType / 1000000 == 11);

        if (isRestaurant) {
            return QUserPlace.kPlaceRestaurant;
        }

        boolean isBusStation = (placeType / 10000 == 1903 || placeType / 10000 == 1916);

        if (isBusStation) {
            return QUserPlace.kPlaceBusStation;
        }

        boolean isSubway = (placeType / 10000 == 1905);

        if (isSubway) {
            return QUserPlace.kPlaceSubwayStation;
        }

        boolean isGasStation = (placeType / 10000 == 2005 || placeType / 10000 == 2006 || placeType / 10000 == 2007 || placeType / 10000 == 2008);

        if (isGasStation) {
            return QUserPlace.kPlaceGasStation;
        }

        boolean isEntertainment = (placeType / 10000 == 1304 || placeType / 10000 == 1305 || placeType / 10000 == 1306 || placeType / 10000 == 1307
                || placeType / 10000 == 1308 || placeType / 10000 == 1309 || placeType / 10000 == 1310 || placeType / 10000 == 1311
                || placeType / 10000 == 1312 || placeType / 10000 == 1316 || placeType / 10000 == 1317);

        if (isEntertainment) {
            return QUserPlace.kPlaceEntertainment;
        }

        boolean isMuseum = (placeType / 10000 == 1502 || placeType / 10000 == 1503 || placeType / 10000 == 1504 || placeType / 10000 == 1505
                || placeType / 10000 == 1506 || placeType / 10000 == 1507 || placeType / 10000 == 1508);

        if (isMuseum) {
            return QUserPlace.kPlaceMuseum;
        }

        boolean isGovernment = (placeType / 1000000 == 18);

        if (isGovernment) {
            return QUserPlace.kPlaceGovernment;
        }

        boolean isSPA = (placeType / 10000 == 1313 || placeType / 10000 == 1314 || placeType / 10000 == 1315);

        if (isSPA) {
            return QUserPlace.kPlaceSPA;
        }

        boolean isCarService = (placeType / 10000 == 2009 || placeType / 10000 == 2013 || placeType / 10000 == 2014 || placeType / 10000 == 2015
                || placeType / 10000 == 2016 || placeType / 10000 == 2017 || placeType / 10000 == 2018 || placeType / 10000 == 2021
                || placeType / 10000 == 2407);

        if (isCarService) {
            return QUserPlace.kPlaceCarService;
        }

        boolean isBuilding = (placeType / 1000000 == 21);

        if (isBuilding) {
            return QUserPlace.kPlaceBuilding;
        }

        boolean isBank = (placeType / 1000000 == 22);

        if (isBank) {
            return QUserPlace.kPlaceBank;
        }

        boolean isAgency = (placeType / 10000 == 2406);

        if (isAgency) {
            return QUserPlace.kPlaceAgency;
        }

        // Group 2020 is tested only here, so a code like 20200000 passes the parking, gas, car
        // service, building, bank and agency tests and lands in this branch.
        boolean isLogistics = (placeType / 10000 == 2410 || placeType / 10000 == 2414 || placeType / 10000 == 2020);

        if (isLogistics) {
            return QUserPlace.kPlaceLogistics;
        }

        boolean isTelecom = (placeType / 10000 == 2408 || placeType / 10000 == 2413);

        if (isTelecom) {
            return QUserPlace.kPlaceTelecom;
        }

        return QUserPlace.kPlaceUnknown;
    }
}
